package com.jaltetro.common.vc;

import android.content.Context;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.FrontiaData;
import com.baidu.frontia.FrontiaQuery;
import com.baidu.frontia.api.FrontiaStorage;
import com.baidu.frontia.api.FrontiaStorageListener.DataInfoListener;
import com.baidu.frontia.api.FrontiaStorageListener.DataInsertListener;
import com.baidu.frontia.api.FrontiaStorageListener.DataOperationListener;

import java.util.List;

/**
 * 百度云库操作接口
 *
 */
public class BDInterface {
	
	private static BDInterface sInterface = null;
	
	public static synchronized BDInterface getInstance(){
		if(sInterface==null){
			sInterface=new BDInterface();
		}
		return sInterface;
	}
	
	private FrontiaStorage mCloudStorage = null;

	private BDInterface(){
		mCloudStorage = Frontia.getStorage();
	}
	
	
	void registAppInfo(AppInfo user, DataInsertListener listener) {
		final FrontiaData data = new FrontiaData();
		data.putAll(user.toJsonObj());
		mCloudStorage.insertData(data, listener);
	}
	

	void queryUser(Context ctx, DataInfoListener dataInfoListener ) { 
		final FrontiaQuery query = new FrontiaQuery();
		query.equals(Base.TABLE_NAME, AppInfo.TABLE_NAME_APPINFO);
		query.equals(AppInfo.APP_PKG_NAME,ctx.getPackageName() );
		mCloudStorage.findData(query, dataInfoListener);
	}
	

	public void updateUserInfo(AppInfo user,DataOperationListener listener) {
		final FrontiaQuery query = new FrontiaQuery();
		query.equals(Base.TABLE_NAME, AppInfo.TABLE_NAME_APPINFO);
		query.equals(AppInfo.APP_PKG_NAME, user.getmPkgName());

		final FrontiaData newData = new FrontiaData();
		newData.putAll(user.toJsonObj());
		mCloudStorage.updateData(query, newData, listener);
	}
	
	
	public void queryAllAppInfo(DataInfoListener listener) {
		final FrontiaQuery query = new FrontiaQuery();
		query.equals(Base.TABLE_NAME, AppInfo.TABLE_NAME_APPINFO);
		mCloudStorage.findData(query, listener);
	}

	
	
	void queryAllTableInfo() {
		final FrontiaQuery query = new FrontiaQuery();
		mCloudStorage.findData(query, new DataInfoListener() {

			@Override
			public void onSuccess(List<FrontiaData> dataList) {
				
				if(dataList==null || dataList.isEmpty()){
					Log.e("queryAllTableInfo empty");
				}else{
				for (int i = 0; i < dataList.size(); ++i) {
					FrontiaData FrontiaData = dataList.get(i);
					
					Log.e(String.format("queryAllTableInfo [%d]>>>%s", i,FrontiaData.toJSON().toString()));
				}
				}
				
			}

			@Override
			public void onFailure(int errCode, String errMsg) {
				
				Log.e("queryAllTableInfo fail:"+errMsg);
			}
		});
	}
	
	
	void deleteUserJoinedGroup(AppInfo appinfo,DataOperationListener listener) {
		final FrontiaQuery query = new FrontiaQuery();
		query.equals(Base.TABLE_NAME, AppInfo.TABLE_NAME_APPINFO);
		query.equals(AppInfo.APP_PKG_NAME, appinfo.getmPkgName());

		mCloudStorage.deleteData(query, listener);
	}

	void deleteAllTable() {
		Log.e("delete all table");
		final FrontiaQuery query = new FrontiaQuery();
		mCloudStorage.deleteData(query, new DataOperationListener() {
			@Override
			public void onSuccess(long count) {
				Log.e("delete success count:"+count);
			}

			@Override
			public void onFailure(int errCode, String errMsg) {
				Log.e("delete fail errorCode:"+errCode+" errMsg:"+errMsg);
			}
		});
	}
	
}
