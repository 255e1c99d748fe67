/*
 * Sends xUtils HTTP requests with the static cookie store attached, so every request shares the
 * session cookies of the last login.
 */
package com.lantaza;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.client.CookieStore;

/**
 * Requests that belong to the logged-in user: they carry the session cookies of the last login.
 */
public class HttpRequestTool {
	/** The cookies of the last login, null before it. */
	public static CookieStore mCookieStore;

	/**
	 * The context is not kept.
	 */
	public HttpRequestTool(Context context) {
	}

	public void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
		// A new HttpUtils is made per request, and the cookie store is read at send time. A login
		// after construction therefore still applies.
		new HttpUtils().configCookieStore(mCookieStore).send(method, url, params, callBack);
	}
}
