/*
 * Application subclass that publishes itself and a shared preference helper as process-wide
 * statics in onCreate, and adds helpers for the rest of the app: Java serialization of objects to
 * private app files, a network check and a foreground check. saveObject and readObject pair up on
 * the same file name, and the last-teapot pair wraps them under one fixed name. readObject returns
 * null when the file is absent or unreadable, and deletes the file on a class mismatch. Both
 * static getters return null until onCreate has run.
 */
package com.ixreno.bracelet;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jaltetro.common.util.SharePreferenceUtil;
import com.jaltetro.common.vc.BaseApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

public class BLEApplication extends BaseApplication {
	private static SharePreferenceUtil mSharePreferenceUtil = null;

	public synchronized SharePreferenceUtil getSPUtilInstance() {
		return mSharePreferenceUtil;
	}
	
	/**
	 * Plain flag, true at start, that callers set and read; nothing in this class changes it.
	 */
	private boolean isResponed = true;
	public boolean isResponed() {
		return isResponed;
	}
	public void setResponed(boolean isResponed) {
		this.isResponed = isResponed;
	}
	
	private static BLEApplication mInstance = null;
	public static synchronized BLEApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mSharePreferenceUtil = new SharePreferenceUtil(this);
		mInstance = this;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public boolean saveObject(Serializable ser, String file) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// MODE_PRIVATE replaces any earlier content of the file, so each save holds only the
			// latest object.
			fos = openFileOutput(file, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// If opening failed, the streams are still null; the close calls then throw, the empty
			// catches swallow that, and the method still returns false.
			try {
				oos.close();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}

	public Serializable readObject(String file) {
		// The existence check keeps the common no-cache case from raising an exception.
		if (!isExistDataCache(file))
			return null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = openFileInput(file);
			ois = new ObjectInputStream(fis);
			return (Serializable) ois.readObject();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
			// 反序列化失败 - 删除缓存文件
			if (e instanceof InvalidClassException) {
				File data = getFileStreamPath(file);
				data.delete();
			}
		} finally {
			try {
				ois.close();
			} catch (Exception e) {
			}
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * 判断缓存是否存在
	 */
	private boolean isExistDataCache(String cachefile) {
		boolean exist = false;
		File data = getFileStreamPath(cachefile);
		if (data.exists())
			exist = true;
		return exist;
	}

	/**
	 * 判断缓存数据是否可读
	 */
	private boolean isReadDataCache(String cachefile) {
		return readObject(cachefile) != null;
	}
	
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// With no active network the lookup gives null, so the result is false; a network that is
		// still connecting counts as connected.
		return ni != null && ni.isConnectedOrConnecting();
	}

	private static final String KEY_CACHE_LAST_TEAPOT = "key_cache_last_teapot";
	public Serializable getLocalSerializable() throws Exception {
		return readObject(KEY_CACHE_LAST_TEAPOT);
	}

	public boolean saveLocalSerializable(Serializable teapot) {
		return saveObject(teapot, KEY_CACHE_LAST_TEAPOT);
	}

	/**
	 * 检测应用是否被切换到后台
	 */
	public boolean isApplicationBroughtToBackground() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is fetched; an empty list is treated as foreground.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(getPackageName())) {
				return true;
			}
		}
		return false;
	}
	
	

}
