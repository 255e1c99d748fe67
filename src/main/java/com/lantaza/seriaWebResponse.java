/*
 * Wraps a web server's JSON reply, parsed once in the constructor, and reads its code, msg and
 * data fields on demand. getCode drives getMsg, which maps known codes to fixed messages and
 * otherwise falls back to the reply's own msg text.
 */
package com.lantaza;

import com.evnerix.common_util.tlog.TLog;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class seriaWebResponse implements Serializable
{
	/**
	 * 网站返回信息
	 */
	private JSONObject mJSONObject;

	/**
	 * 获取状态码
	 */
	public int getCode()
	{
		try
		{
			if (mJSONObject == null)
			{
				return -1;
			}
			// A missing code key throws here and a non-numeric value fails in parseInt; both are
			// caught below, so either failure yields -1.
			String code = mJSONObject.getString("code");
			TLog.e("reg", "getCode code: " + code);
			return code == null ? WebGlobalConfig.WEB_OPT_SUCESS : Integer.parseInt(code);
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}

	public String getMsg()
	{
		String msg;
		// getCode is called again for each branch, re-reading and logging the code every time;
		// code 402, for example, is read six times before it matches.
		if (100 == getCode())
		{
			msg = "：该账号已经被注册!";
		}
		else if (200 == getCode())
		{
			msg = "：该账号不存在!";
		}
		else if (201 == getCode())
		{
			msg = "：该账号没有设置有效的邮箱!";
		}
		else if (400 == getCode())
		{
			msg = "：关注用户不能超过5个!";
		}
		else if (401 == getCode())
		{
			msg = "：该用户已关注，不可重复操作!";
		}
		else if (402 == getCode())
		{
			msg = "：被关注的用户的生日输入错误!";
		}
		else if (403 == getCode())
		{
			msg = "：关注的用户不存在!";
		}
		else if (404 == getCode())
		{
			msg = "：不能关注自己!";
		}
		else
		{
			// This default stays when the reply was not parsed or has no msg key.
			msg = "获取msg错误";
			if (mJSONObject != null)
			{
				try
				{
					msg = mJSONObject.getString("msg");
				}
				catch (JSONException e)
				{
				}
			}
		}
		return msg;
	}

	public String getData()
	{
		String data = "";
		try
		{
			// A null object throws here and is caught, leaving the empty string.
			data = mJSONObject.getString("data");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * 解析网站返回信息
	 */
	public seriaWebResponse(String data)
	{
		try
		{
			// Unparseable data leaves mJSONObject null, so getCode then reports -1 and getData
			// returns "".
			mJSONObject = new JSONObject(data);
			// The getters run once here for logging, so getMsg's repeated getCode lookups already
			// happen during construction.
			TLog.e("reg", "http：reg mJSONObject: " + mJSONObject.toString());
			TLog.e("reg", "http：reg getCode: " + getCode());
			TLog.e("reg", "http：reg getMsg: " + getMsg());
			TLog.e("reg", "http：reg getData: " + getData());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
