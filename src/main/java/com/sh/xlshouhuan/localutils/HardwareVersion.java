/*
 * Asks a server whether a firmware update exists for the band and shows the answer as a badge on a
 * given view. The version strings come from stored user data via fillSHVersion. mLocalHandler
 * retries fillSHVersion every 200 ms, creating a BleCmd36_getVersion each time, until a hardware
 * version is stored. getHardVersion sends the versions in a GET request; the response fills res,
 * type, description, downloadUrl and fileSize, which the getters return, and shows or hides the
 * badge. Because the request is asynchronous, these fields and the badge change only after it
 * completes.
 */
package com.sh.xlshouhuan.localutils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.ixreno.cmd_message.BleCmd36_getVersion;
import com.jaltetro.common.util.ToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sh.xlshouhuan.BadgeView;
import com.sh.xlshouhuan.R;
import com.sh.xlshouhuan.localconfig.MyGlobalConfig;
import com.sh.xlshouhuan.localconfig.VersionConfig;
import com.evnerix.common_util.tlog.TLog;
import com.lantaza.HttpRequestTool;
import com.lantaza.WebGlobalConfig;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 判断硬件版本
 *
 */
public class HardwareVersion {
	private Context context;
	private View view;
	private BadgeView badgeView;
	/**
	 * This path is appended to WebGlobalConfig.WebRoot; the software version goes directly after
	 * its "=".
	 */
	private static String updateVersion="bracelet/bracelet_version?softversion=";//检查版本,拼参数版本号
	
	/**
	 * Result code from the last successful response; 1 means an update is available. It stays 0
	 * until a response arrives.
	 */
	private int res;
	private String type;//软件版本类型
	private int fileSize;//软件大小
	private String description;
	private String downloadUrl;//下载地址
	private String softwareVersionName,hardwareVersionName,bluetoothVersion;
	
	/**
	 * The single shared instance, replaced whenever getInstance is called with a different view.
	 */
	private static HardwareVersion hardwareVersion = null;
	/**
	 * 私有构造
	 */
	private HardwareVersion(Context context,View view){
		this.context = context;
		this.view = view;
		// The badge is bound to the view passed here, which is why a different view needs a new
		// instance.
		badgeView = new BadgeView(context, view);
	}
	
	/**
	 * Later calls with the same view return the same instance; a new screen's view gets a new one,
	 * so its badge shows there.
	 */
	public static HardwareVersion getInstance(Context context,View view){
		// Views are compared by reference, so only the very same View object reuses the instance.
		if(hardwareVersion == null || hardwareVersion.view != view)
			hardwareVersion = new HardwareVersion(context, view);
		return hardwareVersion;
	}
	

	private Handler mLocalHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			boolean isOk = fillSHVersion();
			if (!isOk) {// 再次请求
				new BleCmd36_getVersion();
				mLocalHandler.sendEmptyMessageDelayed(0, 200);
			}
		}
	};
	
	 /**
     * 用于检测手环固件版本更新状态
     */
	public BadgeView getHardVersion() {
		String lan = Locale.getDefault().getLanguage();
		HttpRequestTool httpUtil = null;
		String url;
		// Chooses the language parameter: "zh" maps to zh-cn, and every other language maps to
		// en-us.
		if(lan!=null&&lan.equals("zh")){
			 // The version fields are concatenated as they are, so they appear as "null" unless
			 // fillSHVersion has filled them first.
			 url = WebGlobalConfig.WebRoot + updateVersion + softwareVersionName + "&hardversion=" + hardwareVersionName + "&blueversion=" + bluetoothVersion + "&language=zh-cn";
		}else{
			 url = WebGlobalConfig.WebRoot + updateVersion + softwareVersionName + "&hardversion=" + hardwareVersionName + "&blueversion=" + bluetoothVersion + "&language=en-us";
		} 
		TLog.i("", "tttttttt"+softwareVersionName+"--"+hardwareVersionName+"--"+bluetoothVersion);
		httpUtil = new HttpRequestTool(context);
		httpUtil.send(HttpRequest.HttpMethod.GET, url, null, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				TLog.i("", "获取更新信息：" + arg1);
				ToastUtil.showLong(context, context.getString(R.string.check_net));
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				JSONArray jsonArr;
				String result = arg0.result;
				TLog.i("", "获取更新信息：" + result);

				try {
					// Expects {"result": int, "param": [{type, description, url, fileSize}, ...]},
					// and only the first array element supplies the stored fields. A missing key
					// throws JSONException, which is printed; any field not yet assigned at that
					// point keeps its old value.
					JSONObject jsonobject1 = new JSONObject(result);
					res = jsonobject1.getInt("result");
					jsonArr = jsonobject1.getJSONArray("param");
					JSONObject jsonobject2 = (JSONObject) jsonArr.get(0);

					if (jsonArr.length() > 1) {// 增量更新
						((JSONObject) jsonArr.get(1)).getString("description");
					}
					type = jsonobject2.getString("type");
					description = jsonobject2.getString("description");
					downloadUrl = jsonobject2.getString("url");
					fileSize = jsonobject2.getInt("fileSize");
					
					//手环能更新，进行提示框显示
					if(res == 1){
						badgeView.setText(context.getString(R.string.shouhuan)+" "+ type + " " +context.getString(R.string.can_update));
						badgeView.setTextSize(12);
						badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
						badgeView.show();
					}else{//手环不能更新
						if(badgeView!=null&&badgeView.isShown()){
							TLog.i("", "走了这里？？？？？");
							badgeView.hide();
						}
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		});

		TLog.i("", "badgeView:---------" + badgeView);
		// Returns before the response arrives; the caller gets the badge whose content the
		// callback sets later.
		return badgeView;
	}

	/**
	 * .获取软件更新地址
	 */
	public String getUrl() { 
		return downloadUrl;
	}
	/**
	 * .获取软件版本类型
	 * @return 
	 */
	public String getType() {
		return type;
	}
	
	/**
	 * 软件大小
	 * @return 
	 */
	public int getFileSize() {
		return fileSize;
	}
	
	/**
	 * 获取判断手环软件是否需要更新的结果码        结果码result == 1代表可以更新
	 */
	public int getResult() {
		return res;
	}
	
	/**
	 * 获取硬件版本号
	 */
	public String getHardware(){
		return hardwareVersionName;
	}
	
	/**
	 * 获取软件版本号
	 */
	public String getSoftware(){
		return softwareVersionName;
	}
	
	/**
	 * 获取蓝牙版本号
	 */
	public String getBluetooth(){
		return bluetoothVersion;
	}
	
	/**
	 * 获取更新子描述
	 */
	public String getDescription(){
		return description;
	}	
	/**
	 * 只检测数据有没有初始化
	 * return 手环版本号是否存在
	 */
	public boolean fillSHVersion(){
		// Success depends only on the hardware version. When it is empty, the software and
		// Bluetooth versions are not re-read and keep their previous values.
		boolean isOk = false;
		hardwareVersionName = MyGlobalConfig.getUserDataAtApp(context).read(VersionConfig.SH_HARDWARE_VERSION);//手环硬件
		if(hardwareVersionName.equals("")){//若初始化为空,返回初始异常
			isOk = false;
		}else{//有初始化
			softwareVersionName = MyGlobalConfig.getUserDataAtApp(context).read(VersionConfig.SH_SOFTWARE_VERSION);//手环软件
			bluetoothVersion = MyGlobalConfig.getUserDataAtApp(context).read(VersionConfig.SH_BLE_VERSION);//手环蓝牙
			isOk = true;
		}
		return isOk;
	}
}
