/*
 * Checks a server for a newer app version and, when one is found, offers to download and install
 * it. The no-argument doXLSH_updateApp GETs the version endpoint with a language chosen from the
 * device locale. parserJson then reads the newest version, the minimum version, a description, a
 * size and a URL, compares them with the installed versionName through compareVersion, and calls
 * showUpdateDialog when the server's version is higher. Choosing to update calls updateApp, which
 * downloads the APK to a fixed path while showing a progress dialog. installApk then starts the
 * system installer only if the archive's package name and signer set match the running app, and
 * exits the process afterwards.
 */
package com.sh.xlshouhuan.localutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sh.xlshouhuan.R;
import com.sh.xlshouhuan.localconfig.MyGlobalConfig;
import com.evnerix.common_util.tlog.TLog;
import com.jaltetro.common.util.ToastUtil;
import com.lantaza.WebGlobalConfig;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateTool {
	private AlertDialog.Builder builder;
	private String TAG = "AppUpdateTool";
	/**
	 * Activity that hosts the dialogs and supplies strings, package information, startActivity and
	 * finish.
	 */
	Activity mActivity;
	
	public AppUpdateTool(Activity mActivity) {
		this.mActivity = mActivity;
	}
	
	/**
	 * Sends the same locale-dependent request with a 5-second timeout but hands the reply to rcb,
	 * so no parsing, dialog or download happens here.
	 */
	public void doXLSH_updateApp(RequestCallBack<String> rcb)
	{
		String curLanguage = Locale.getDefault().getLanguage();
		String getVersionLink = "";
		// Only a language code of exactly "zh" gets Chinese text; any other code, e.g. "fr", falls
		// back to en-us.
		if(curLanguage.equals("zh")){
			getVersionLink = WebGlobalConfig.WebRoot_androidVersion + "?language=zh-cn";
		}else{
			getVersionLink = WebGlobalConfig.WebRoot_androidVersion + "?language=en-us";
		}
		HttpUtils http = new HttpUtils(5000);
		http.send(HttpRequest.HttpMethod.GET, getVersionLink, rcb);
	}
	
	/**
	 * 检测是不是有新的版本，如果有新的版本就提示升级
	 */
	public void doXLSH_updateApp() {
		// 请求最新的版本号

		String curLanguage = Locale.getDefault().getLanguage();
		String getVersionLink = "";
		if(curLanguage.equals("zh")){
			getVersionLink = WebGlobalConfig.WebRoot_androidVersion + "?language=zh-cn";
		}else{
			getVersionLink = WebGlobalConfig.WebRoot_androidVersion + "?language=en-us";
		}
		
		TLog.i("", "当前语言环境：：" + curLanguage
				+ "链接：" + getVersionLink);
		// Uses a 5000 ms timeout, and onFailure below does nothing, so a network error simply
		// means no update prompt appears.
		HttpUtils httpUtils = new HttpUtils(5000);
		// 发送GET请求
		httpUtils.send(HttpRequest.HttpMethod.GET, getVersionLink,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 最新的版本号
						// 对json数据进行解析
						String res = responseInfo.result;
						TLog.i(TAG, "virson ：" + res);
						parserJson(res);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// 失败
					}
				});
	}

	/**
	 * 解析json
	 * 
	 * @param strJson
	 */
	private boolean parserJson(String strJson) {
		boolean jexflag = false;
		try {
			JSONObject jsonObject = new JSONObject(strJson);
			String result = jsonObject.getString("result");
			// Any result other than "1" skips the check. A missing key makes getString,
			// getJSONObject or getInt throw JSONException, which is caught below, so a partial
			// reply shows no dialog.
			if ((result).equals("1")) {
				JSONObject jsb = jsonObject.getJSONObject("param");
				String verson = jsb.getString("version"); // 最新版本号
				String minverson = jsb.getString("minVersion");// 最低版本号
				String description = jsb.getString("description");// 描述
				int fileSize = jsb.getInt("fileSize");// 大小
				String url = jsb.getString("url");// 地址

				Log.i(TAG, "virson ：" + verson);
				Log.i(TAG, "minverson ：" + minverson);
				Log.i(TAG, "description ：" + description);
				Log.i(TAG, "fileSize ：" + fileSize);

				// 本地软件的版本号
				String currentVerson = getCurrentVerson();
				Log.i(TAG, "currentVerson ：" + currentVerson);

				// 将本地软件的版本号分割到数组中
				String[] curVerson = currentVerson.split("\\.");

				// 将新的版本号分割到数组中
				String[] newVerson = verson.split("\\.");

				// 将最低支持的版本号 进行 分割 存入到数组中
				String[] minVerson = minverson.split("\\.");

				// aa becomes true when the server's minimum version is above the installed one,
				// which makes the dialog forced; bb becomes true when the newest version is above
				// the installed one, which makes the dialog appear.
				boolean aa = false;
				boolean bb = false;
				// Both server strings must be non-empty and not the literal "null", or both flags
				// stay false. Example: installed 1.2, version 1.3 and minVersion 1.0 give bb true
				// and aa false, so an optional dialog appears.
				if ((verson != null) && !verson.equals("null")
						&& !verson.equals("")) {
					if ((minverson != null) && !minverson.equals("null")
							&& !minverson.equals("")) {
						if (curVerson != null) {
							aa = compareVersion(minVerson, curVerson); // 最低版本号与本地版本号做比较
							bb = compareVersion(newVerson, curVerson);// 最新版本号与本地版本号做比较
						}
					}
				}

				Log.i(TAG, "与最低版本比较：" + aa);
				Log.i(TAG, "与新版本比较 : " + bb);

				if (bb) {
					// 如果有更新的版本则弹出dialog
					showUpdateDialog(description, url, fileSize, aa);
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jexflag;
	}

	/**
	 * 弹出版本更新提示
	 * 
	 * @param description
	 * @param url
	 * @param fileSize
	 * @param mustSet
	 */
	public void showUpdateDialog(String description, String url, int fileSize,
			boolean mustSet) {
		// A new builder is made on each call, so each call shows its own dialog.
		builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(mActivity.getString(R.string.new_version));
		builder.setMessage(description);
		builder.setPositiveButton(mActivity.getString(R.string.update_now), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 立即升级
						updateApp(url, fileSize);
					}
				});
		builder.setNegativeButton(mActivity.getString(R.string.update_next_time), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// When forced, "next time" finishes the activity, so a user below
						// minVersion can only update or leave this screen.
						if (mustSet) {
							// 如果是强制更新，点击下一次，则退出系统
							mActivity.finish();
						} else {
							dialog.dismiss();

						}
					}
				});
		builder.create();
		builder.show();
	}

	private ProgressDialog progressDialog;

	/**
	 * 下载新的版本
	 * 
	 * @param url
	 * @param totalSize
	 */
	public void updateApp(String url, final int totalSize) {

		// autoRename is false, so the file is always written to the fixed SDCARD_APP path, and
		// autoResume is off, so an older file there is replaced.
		HttpUtils httpUtils = new HttpUtils(10000);
		// 发送GET请求
		// download(url,target,autoResume,autoRename,callback)
		// url 下载地址
		// target 本地保持路径
		// autoResume 断点续传
		// autoRename 重命名
		// callback 回调，需要一个RequestCallBack<File>() 封装文件
		httpUtils.download(url, MyGlobalConfig.SDCARD_APP, false, false,
				new RequestCallBack<File>() {

					@Override
					public void onStart() {
						// 在刚刚开始下载的时候控制
						super.onStart();
						// The dialog is created here but first shown in onLoading, so it appears
						// only once progress arrives. The field is shared with onSuccess and
						// onFailure, which dismiss it.
						progressDialog = new ProgressDialog(mActivity);
						progressDialog
								.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 以进度条的方式显示
						progressDialog.setTitle(mActivity.getString(R.string.downloading_app));
						progressDialog.setCanceledOnTouchOutside(false);// 设置触摸Dialog以外的地方，不能取消Dialog

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// 下载过程中
						super.onLoading(total, current, isUploading);
						// total 总长度
						// current 当前完成的进度
						// 将当前的进度显示到Dialog当中
						Log.i(TAG, "总长度: " + total);
						Log.i(TAG, "当前进度长度: " + current);
						// The percentage uses the server's fileSize rather than the download's own
						// total. For example, current 512000 with totalSize 1024000 gives 50. The
						// multiplication is done in long before the cast.
						progressDialog.setProgress((int) ((current * 100) / totalSize));
						progressDialog.show();
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						// 下载成功，跳转到一个安装界面
						progressDialog.dismiss();
						// result is the downloaded file at SDCARD_APP, which installApk checks
						// before installing.
						installApk(responseInfo.result.getPath());
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// 下载失败
						progressDialog.dismiss();
						ToastUtil.showLong(mActivity, mActivity.getString(R.string.check_net));
					}
				});
	}

	/**
	 * 下载完成之后，做一个安装的动作
	 * 
	 * @param sd
	 */
	protected void installApk(String sd) {
		// 创建File对象，参数为SD卡上apk文件的路径
		File file = new File(sd);
		// 根据apk文件创建Intent对象
		if (file.exists() && isSignedLikeThisApp(file.getPath())) {
			// Intent.ACTION_VIEW是启动新程序、新应用的系统动作
			// 开启一个activity是startActivity方法
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// 设置意图对象的数据和文件的MIME类型
			intent.setDataAndType(Uri.parse("file://" + file.toString()),
					"application/vnd.android.package-archive");
			// 不需要接返回值，真接启动安装程序即可
			mActivity.startActivity(intent);
			// 退出程序
			System.exit(0);
		}

	}

	/**
	 * 检查apk文件的包名和签名是否与当前应用一致
	 */
	private boolean isSignedLikeThisApp(String apkPath) {
		try {
			// Reads the archive's package name and signatures without installing it. An unreadable
			// file returns null and gives false, and so does any exception, so the installer is
			// not launched.
			PackageManager pm = mActivity.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !mActivity.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(mActivity.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			// Set equality ignores the order and repeats of signers. An APK with an extra or a
			// missing signer gives false.
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 比较版本号的大小
	 * 
	 */
	private boolean compareVersion(String[] split1, String[] split2) {
		// Returns true only when split1 is a strictly higher version than split2. Segments are
		// compared as integers, so "1.10" beats "1.9".
		boolean isNew = false;
		// When split1 has no more segments than split2, a tie on every compared segment gives
		// false: "1.2" vs "1.2.5" and "1.2" vs "1.2" are both false, while "1.3" vs "1.2.5" is
		// true at the second segment.
		if (split1.length <= split2.length) {
			for (int i = 0; i < split1.length; i++) {
				if (new Integer(split1[i]).intValue() > new Integer(split2[i])
						.intValue()) {
					isNew = true;
					break;
				}
				if (new Integer(split1[i]).intValue() < new Integer(split2[i])
						.intValue()) {
					isNew = false;
					break;
				}
			}
		} else {
			boolean isBigger = true;
			for (int i = 0; i < split2.length; i++) {
				if (new Integer(split1[i]).intValue() > new Integer(split2[i])
						.intValue()) {
					return true;
				}
				if (new Integer(split1[i]).intValue() == new Integer(split2[i]).intValue()) {
					continue;
				} else {
					// The first smaller segment in split1 stops the loop, e.g. "1.1.9" vs "1.2",
					// and the result stays false.
					isBigger = false;
					break;
				}
			}
			// Here split1's extra segments decide: "1.2.3" and "1.2.1.0" vs "1.2" give true,
			// "1.2.0" vs "1.2" gives false.
			if (isBigger) { // 全部相等,但是split1多了几位
				for (int i = split2.length; i < split1.length; i++) {
					if (new Integer(split1[i]).intValue() > 0) {
						isNew = true;
					}
				}
			}
		}
		return isNew;
	}

	/**
	 * 获得当前版本号
	 * 
	 * @return
	 */
	private String getCurrentVerson() {
		// Stays null if the package manager cannot find this app's own package.
		String verson = null;
		try {
			PackageInfo packageInfo = mActivity.getPackageManager()
					.getPackageInfo(mActivity.getPackageName(), 0);
			verson = packageInfo.versionName; // 获得当前版本号
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verson;
	}
	
	public interface AppUpdateToolCB{
	    public void callback(int count);
	}
}
