package com.jaltetro.common.vc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.FrontiaData;
import com.baidu.frontia.api.FrontiaStorageListener.DataInfoListener;
import com.baidu.frontia.api.FrontiaStorageListener.DataInsertListener;

import java.util.List;

public class BaseActivity extends FragmentActivity {
	
	private final static String  KEY_OPEN_VCMONITOR="vc_minitor";

	protected Bundle enableVCMonitor(Bundle savedInstanceState){
		
		Bundle state = null;
		if (savedInstanceState == null) { 
			state = new Bundle();
			state.putBoolean(KEY_OPEN_VCMONITOR, true); 
			}else{
				state = savedInstanceState;
				state.putBoolean(KEY_OPEN_VCMONITOR, true);
			}
		return state;
	}
	
	private final static String ACTION_EXIT_APP="action.closeapp";
	private boolean isOpenVCInThisPage = false;
	
	private String getExitAction(Context ctx){
		StringBuilder sb = new StringBuilder();
		sb.append(ctx.getPackageName()).append(".").append(ACTION_EXIT_APP);
		return sb.toString();
	}
	
	
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			BaseActivity.this.finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		if (savedInstanceState != null) {
			isOpenVCInThisPage = savedInstanceState.getBoolean(KEY_OPEN_VCMONITOR);
			Log.i("<<@"+isOpenVCInThisPage+"@>>");
			
		}
		
		super.onCreate(savedInstanceState);

		BaseApplication application = (BaseApplication) getApplicationContext();
		final String api_key=BaseApplication.getMetaValue(this, "api_key");
		Frontia.init(this,api_key);
		
		if (isOpenVCInThisPage) {
		try{
		final IntentFilter intentFilter = new IntentFilter(getExitAction(BaseActivity.this)); 
		registerReceiver(mBroadcastReceiver, intentFilter);
		
		BDInterface.getInstance().queryUser(BaseActivity.this,new DataInfoListener() {
			
			@Override
			public void onSuccess(List<FrontiaData> dataList) {
				try{
					if(dataList==null||dataList.isEmpty())
					{
						final AppInfo u= new AppInfo(getPackageName());
						BDInterface.getInstance().registAppInfo(u,new DataInsertListener() {
							
							@Override
							public void onSuccess() {
								Log.i("regist new app");
							}
							
							@Override
							public void onFailure(int errCode, String errMsg) {
								Log.e("fail "+errMsg);
							}
						});
					}
					else if(dataList.size()==1)
					{
						final FrontiaData x = dataList.get(0);
						final AppInfo info=AppInfo.parseJson2AppInfo(x.toJSON());
						final boolean isEnable = info.isEnable();
						if(isEnable)
						{
							Log.w("app ok");
						}else{
							Log.e("app not allow!!");
							sendBroadcast(new Intent(getExitAction(BaseActivity.this)));
							Toast.makeText(getApplicationContext(), "请及时付清尾款，否则无法使用！", Toast.LENGTH_LONG).show();
						}
					}else
					{
						Log.e("pkg size error");
					}
					
				}catch(Exception e){
					Log.e("error", e);
				}
			}
			
			@Override
			public void onFailure(int errCode, String errMsg) {
				Log.e("fail "+errMsg);
			}
		});
		

		}catch(Exception e){
			Log.e("error", e);
		}
	
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy(){
		if (isOpenVCInThisPage) {
		try{
		unregisterReceiver(mBroadcastReceiver);
		}catch(Exception e){
			Log.e("error", e);
		}
		}
		super.onDestroy();
	}
}
