/*
 * Finds the device's location once, turns the reported city into a city id, downloads that city's
 * weather over HTTP and pushes each weather field to the wristband over Bluetooth. startGps posts
 * a delayed start of the location client on mHandler. The listener turns the location result into
 * a message for mHandler and stops the client. On success the handler looks up the city id through
 * LocalCity and issues a GET request, whose callback hands the body to analyticalData.
 * analyticalData parses the JSON and sends the date and then five fields, resending each one once
 * when the code cached for it does not match.
 */
package com.sh.xlshouhuan.gps;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ixreno.cmd_message.BleCmd_sendWeatherData;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sh.xlshouhuan.localconfig.MyGlobalConfig;
import com.evnerix.common_util.tlog.TLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 执行定位操作
 */
public class gpsToGetLocation {
	/**
	 * Message codes sent from the location listener to mHandler; handleMessage switches on them.
	 */
	private final int LOCATION_SUCESS = 1;
	private final int LOCATION_FAILED = 0;
	private Context context;
	private LocationClient locationClient;
	private Runnable runnable;
	/**
	 * The city id from LocalCity is appended directly after this base, with nothing in between.
	 */
	private String url="http://weatherapi.market.xiaomi.com/wtr-v2/weather?cityId=";
	private String urlEnd=".html";
	public gpsToGetLocation(Context context) {
		this.context = context;
		TLog.i("", "=========gpsToGetLocation(Context context)");
		locationClient = new LocationClient(context);
		// Field initializers run before the constructor body, so gpsListener and mHandler already
		// exist when they are used here.
		locationClient.registerLocationListener(gpsListener);// 注册监听函数
		LocationClientOption mLocationClientOption = new LocationClientOption();
		mLocationClientOption.setOpenGps(true);
		mLocationClientOption.setAddrType("all");// 返回的定位结果包含地址信息
		mLocationClientOption.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		mLocationClientOption.setPoiNumber(5); // 最多返回POI个数
		mLocationClientOption.disableCache(true);// 禁止启用缓存定位
		mLocationClientOption.setPoiDistance(1000); // poi查询距离
		mLocationClientOption.setPoiExtraInfo(true); // 是否需要POI的电话和地址等详细信息
		locationClient.setLocOption(mLocationClientOption);
	}

	// 监听函数：定位结果接受函数和POI检索接受函数
	private BDLocationListener gpsListener = new BDLocationListener() {
		@Override
		public void onReceivePoi(BDLocation arg0) {
			TLog.i("", "=====onReceivePoi, arg0::"+arg0);
		}
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Every path below sends exactly one message to mHandler, so the handler runs on its
			// own thread rather than inside the location callback.
			Message msg = mHandler.obtainMessage();
			if (location != null) {
				String city = location.getCity();// 获取城市
				String address = location.getAddrStr();

				if (city == null) {
					msg.what = LOCATION_FAILED;
					msg.sendToTarget();
				} else {

					// Cuts the city name at the first "市", e.g. "北京市" becomes "北京".
					int temp_city = city.indexOf("市");
					if (temp_city != -1) {
						city = city.substring(0, temp_city);
					}
					
                    // Keeps only the text after the first "市", e.g. "北京市海淀区" becomes "海淀区".
                    int temp_add = address.indexOf("市");
					if (temp_add != -1) {
					     address = address.substring(temp_add+1, address.length());
					}
					Map<String, String> locationNow = new HashMap<String, String>();
					locationNow.put("myCity", city);
					locationNow.put("myAddress", address);
					msg.what = LOCATION_SUCESS;
					msg.obj = locationNow;
					msg.sendToTarget();
				}
                TLog.i("", "城市："+city+"－－－具体地址："+address);
			} else {
				msg.what = LOCATION_FAILED;
				msg.sendToTarget();
			}
			// The client is stopped after every result, so each startGps gives at most one fix.
			locationClient.stop();
		}
	};

	/**
	 * A Handler built without a Looper binds to the Looper of the thread that constructs this
	 * object.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOCATION_FAILED:// 定位失败
				TLog.i("", "定位失败...");
				break;
			case LOCATION_SUCESS:// 当前所在的城市
				@SuppressWarnings("unchecked")
				Map<String, String> map = (HashMap<String, String>) msg.obj;
				String myCity = map.get("myCity");//获取到当前的城市名称
				String cityId=LocalCity.getCityIdByName(myCity);//根据城市名称，查询城市名称对应的id
                TLog.i("", "当前城市的id::"+cityId);
                // The request uses a 5000 ms timeout; on failure only a log entry is written and
                // nothing is sent to the wristband.
                final HttpUtils httpUtils = new HttpUtils(5000);
                httpUtils.send(HttpRequest.HttpMethod.GET, url+cityId, new RequestCallBack<String>(){

					@Override
					public void onFailure(HttpException exception, String error) {
						   exception.printStackTrace();
						   TLog.i("", "获取天气失败："+error);
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						 String results=responseInfo.result;
						 TLog.i("", "当前城市的天气情况："+results);
						 if (results!=null){
							 analyticalData(results);
						 }
					}
                });
				break;
			default:
				break;
			}
		};
	};
	/**
	 * 解析天气的数据
	 */
	private void analyticalData(String weatherData) {
        try{
        	// Expects a top-level object holding "forecast" and "aqi" objects; getString throws
        	// JSONException on any missing key, which is caught below, so from that point on
        	// nothing is sent.
        	JSONObject types = new JSONObject(weatherData);
        	String forecast=types.getString("forecast");
        	String aqi=types.getString("aqi");

        	// getString returns the nested object's JSON text, which is parsed again here.
        	JSONObject forecastTypes = new JSONObject(forecast);
        	JSONObject aqiTypes = new JSONObject(aqi);
        	String weatherDate=aqiTypes.getString("pub_time");
        	String weather=forecastTypes.getString("weather1");
        	String temp=forecastTypes.getString("temp1");
        	String index_uv=forecastTypes.getString("index_uv");
        	String fl1=forecastTypes.getString("fl1");
        	String fx1=forecastTypes.getString("fx1");
        	TLog.i("", "解析天气数据的时间：："+ weatherDate);
        	TLog.i("", "解析天气数据的天气：："+ weather);
        	TLog.i("", "解析天气数据的温度：："+ temp);
        	TLog.i("", "解析天气数据的紫外线：："+ index_uv);
        	TLog.i("", "解析天气数据的风力：："+ fl1);
        	TLog.i("", "解析天气数据的风向：："+ fx1);
        	//通过蓝牙向手环写入数据
        	BleCmd_sendWeatherData sendData=new BleCmd_sendWeatherData();
 
        	//发送当前日期到手环
        	sendData.sendDateToKeyband(weatherDate);//datetime
        	//通过蓝牙，将天气的情况发送给手环，根据手环返回的状态判断 发送失败的时候，重新发送数据。
        	if (!toCheckTheReturnCode("0", MyGlobalConfig.weatherResult)){
        		sendData.sendDateToKeyband(weatherDate);
        	}
        	
            //发送天气
        	sendData.sendWeatherData(weather,(byte)1);//weather
        	if (!toCheckTheReturnCode("1", MyGlobalConfig.weatherResultWeather)){
        		sendData.sendWeatherData(weather,(byte)1);//weather
        	}
        	
        	
        	//发送温度
        	sendData.sendWeatherData(temp,(byte)2);//temp
        	if (!toCheckTheReturnCode("2", MyGlobalConfig.weatherResultTemp)){
        		sendData.sendWeatherData(temp,(byte)2);//temp
        	}
        	
        	//发送紫外线
        	sendData.sendWeatherData(index_uv,(byte)3);//index_uv
        	if (!toCheckTheReturnCode("3", MyGlobalConfig.weatherResultIndex)){
        		sendData.sendWeatherData(index_uv,(byte)3);//index_uv
        	}
        	
        	//发送风力
        	sendData.sendWeatherData(fl1,(byte)4);//fl1
        	if (!toCheckTheReturnCode("4", MyGlobalConfig.weatherResultFl1)){
        		sendData.sendWeatherData(fl1,(byte)4);//fl1
        	}
        	sendData.sendWeatherData(fx1,(byte)5);//fx1
        	if (!toCheckTheReturnCode("5", MyGlobalConfig.weatherResultFx1)){
        		sendData.sendWeatherData(fx1,(byte)5);//fx1
        	}
        } catch(JSONException ex){
            ex.printStackTrace();
        }
	}
	
	/**
	 * 根据缓存中手环返回的数据判断是否成功
	 */
	private boolean toCheckTheReturnCode(String returnCode,String key){
		// Reads the string stored under key in the app's user data; success means it equals
		// returnCode exactly.
		String weatherCacheReturnData=MyGlobalConfig.getUserDataAtApp(this.context).read(key);
		TLog.i("", "返回的数据结果写入缓存的：："+weatherCacheReturnData);
		if (weatherCacheReturnData.equals(returnCode)){
			return true;
		}else{
			return false;
		}
	}

	public void startGps() {
		// Cancels any start still pending, so several calls within one second start the client
		// only once; on the first call runnable is still null.
		mHandler.removeCallbacks(runnable);
		runnable = new Runnable() {
			@Override
			public void run() {
				TLog.i("", " =======void startGps()");
				locationClient.start();
			}
		};
		// The client starts 1000 ms after the call, on mHandler's thread.
		mHandler.postDelayed(runnable, 1000);
	}

	public void stopGps() {
		if (locationClient != null) {
			locationClient.stop();
		}
	}
}
