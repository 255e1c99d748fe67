/*
 * Holds app-wide settings as shared static state: storage paths on external storage, two lazily
 * created key-value stores (one inside the app, one backed by an XML file in the data folder),
 * helpers for splitting chart data into segments, a Bluetooth connection check, the day and night
 * target choices, and cached screen metrics. globalInit is meant to run first: it creates the data
 * folder, caches the screen metrics, creates both stores and seeds default targets. Each store
 * getter and screen getter can also create or load its value on demand, so callers that skip
 * globalInit still get a store and metrics, though without the seeded targets.
 */
package com.sh.xlshouhuan.localconfig;

import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.jaltetro.common.ble.BluetoothLeService;
import com.evnerix.common_util.CommonUtils;
import com.evnerix.common_util.data_save.IGlobalData;
import com.evnerix.common_util.data_save.LocalDataSaveTool;
import com.evnerix.common_util.tlog.TLog;

import java.io.File;

public class MyGlobalConfig  extends IGlobalData {
	private static String TAG = "MyGlobalData";
	
	/*应用内的本地数据存储*/
	private static LocalDataSaveTool UserDataAtApp = null;
	/*保存在SD卡配置文件中的本地数据存储*/
	private static LocalDataSaveTool UserDataAtSdcard = null;


	//文件保存路径
	//以下定义存储目录，存储的文件名
	public static String SDCARD_DATA_ROOT_DIR_SHARE	= getPathFromPhone() + File.separator;
	/*相关文件存放全路径*/
	public static String SDCARD_DATA_ROOT_DIR	= getPathFromPhone() + File.separator + ".xlsh";
	//用户配置文件全路径
	public static String SDCARD_DATA_USERCONFIG_FILE = SDCARD_DATA_ROOT_DIR + "/user_config.xml";
	//版本的zip包保存路径
	public static String SDCARD_APP = SDCARD_DATA_ROOT_DIR + "/update.zip";

	public static final int TriedMaxValue = 120;
	/**
	 * Upper limit on the number of segments a chart is drawn in; getDrawSplitCount and
	 * getDrawEachArrayNumber both use it.
	 */
	public static final int DRAW_SPLIT	= 30;

	//绘制时分段的数量，最多DRAW_SPLIT段
	public static int getDrawSplitCount(float curAllCount){
		// The cast truncates, so 12.7 gives 12, while 75 is capped at 30.
		return (int) ((curAllCount<DRAW_SPLIT)?curAllCount:DRAW_SPLIT);
	}
	public static int getDrawEachArrayNumber(float curAllCount){
		int eachValCount = 1;
		
		// Up to 30 values gives one value per segment; above that the quotient is truncated, e.g.
		// 75 / 30 = 2.5 gives 2.
		if(curAllCount>DRAW_SPLIT){
			eachValCount = (int) (curAllCount/DRAW_SPLIT);
		}
		
		return eachValCount;
	}

	//外部存储可写时使用其路径，否则使用默认路径
	public static String getPathFromPhone(){
		File fil = Environment.getExternalStorageDirectory();
		String result;
		// The static path fields call this when the class loads, so the root used by every path is
		// fixed at that moment even if storage becomes writable later.
		if(fil.canWrite()){
			result = fil.getPath();
		}else{
			result = "/storage/emulated/0";
		}
		return result;
	}
	
	//一些临时变量的保存
	public static final String FROM_REGIST = "from regist";
	public static final String FROM_ENTER_NOW = "from enter now";
	public static final String FROM_SHOW_INFO = "from show info";

	public static String startCameraReturnData	=	"startCameraReturnData";
	public static String renameResult			=	"renameResult";

	public static String weatherResult			=	"weatherResult";
	
	public static String weatherResultWeather	=	"weatherResultWeather";
	public static String weatherResultTemp		=	"weatherResultTemp";
	public static String weatherResultIndex		=	"weatherResultIndex";
	
	public static String weatherResultFl1		=	"weatherResultFl1";
	public static String weatherResultFx1		=	"weatherResultFx1";
	
	public static String LOGIN_AND_CLOSE_OTHRE	=	"login and close other";
	
	public static final String WHERE_ARE_YOU_FROM		=	"where are you from";
	
	public static String METRICORBRITISH		=	"choose the metric or british";
	public static String METRIC					=	"metric";
	public static String BRITISH				=	"british";
	
	//蓝牙相关的key值及状态判断
	public static class sBLE{
		public static String BLEConnectDevice			=	"BLEConnectDeviceName";
		
		//判断蓝牙是否连接可用
		public static boolean isDeviceConnected(){
			boolean is_connected = false;
			// Reports false when the service instance is null; otherwise a device that is still
			// connecting also counts as connected.
			if(BluetoothLeService.getInstance() != null){
				boolean is_connecting 	= BluetoothLeService.getInstance().isConnectingDevice();//正在连接的状态
				boolean isDevice_connected		= BluetoothLeService.getInstance().isConnectedDevice();	//已完全连接的状态
				is_connected = is_connecting || isDevice_connected;
			}
			return is_connected;
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////
	//锻炼设置
	//白天
	public static final String [] baitianVals	 = {"2000", "5000", "8000", "11000", "14000", "17000", "20000"};
	//夜晚
	public static final String [] yewanVals		 = {"4", "5", "6", "7", "8", "9", "10", "11", "12"};
	////////////////////////////////////////////////////////////////////////////////////////////
	//初始化操作
	public static void globalInit(Context context){
		// The folder is created before the SD-card store, because that store's XML file lives
		// inside it.
		createAllDir(context);
		getScreenDensity(context);

		// Seeding runs only when this call creates the app store; if getUserDataAtApp was called
		// earlier, the store already exists and the default targets are not written here.
		if(UserDataAtApp==null){
			UserDataAtApp = new LocalDataSaveTool(context, null, null);
			
			// An empty read counts as unset; the default is index 4 of each array, so "14000" for
			// day and "8" for night.
			if(getUserDataAtApp(context).read("bt_target").equals("")){
				getUserDataAtApp(context).write("bt_target", baitianVals[4]);
			}
			
			if(getUserDataAtApp(context).read("yw_target").equals("")){
				getUserDataAtApp(context).write("yw_target", yewanVals[4]);
			}
		}
		if(UserDataAtSdcard==null)
			UserDataAtSdcard = new LocalDataSaveTool(context,SDCARD_DATA_USERCONFIG_FILE, "xml");
	}
	
	//应用内保存的一些数据
	public static LocalDataSaveTool getUserDataAtApp(Context mContext){
		if(UserDataAtApp==null)
			UserDataAtApp = new LocalDataSaveTool(mContext, null, null);
		return UserDataAtApp;
	}

	//存放配置信息到：SDCARD_DATA_USERCONFIG_FILE
	public static LocalDataSaveTool getUserDataAtSdcard(Context mContext){
		if(UserDataAtSdcard==null)
			UserDataAtSdcard = new LocalDataSaveTool(mContext,SDCARD_DATA_USERCONFIG_FILE, "xml");
		return UserDataAtSdcard;
	}
	////////////////////////直接在根目录下创建文件夹//////////////////
	////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 创建数据根目录
	 */
	private static void createAllDir(Context con){
		File dir = new File(SDCARD_DATA_ROOT_DIR);
		if(!dir.exists()){
			// The result of mkdirs is ignored, so a folder that cannot be created is not reported
			// here.
			dir.mkdirs();
		}
	}
	////////////////////////////////////////////////////////////////////////////////////
	//创建各种文件的全路径
	//root 文件夹下所参数文件集合
	////////////////////////////////////////////////////////////////////////////////////
	public static String getTempFilePath(String strSaveFile){
		return MyGlobalConfig.SDCARD_DATA_ROOT_DIR + "/" + strSaveFile;
	}
	public static String getTempFilePath(){
		return MyGlobalConfig.SDCARD_DATA_ROOT_DIR + "/tmp.jpeg";
	}

	/**一些工具类**/
	/**
	 * 获取屏幕的高度减去100dp后的值
	 */
	public static int getMenu_1_height(Context context) 
	{
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();	
		
		// Screen height in pixels minus 100dp turned into pixels; if Dp2Px gives 300px at density
		// 3, a 1920px screen yields 1620.
		return (int)(displayMetrics.heightPixels - CommonUtils.Dp2Px(context, 100.0F));
	}
	
	//将屏幕信息保存下来，方便其他位置使用
	private static int mSceenWidthPixels 	= 0;
	/**
	 * Zero means "not loaded yet"; the getters below use it to load the metrics on first use.
	 */
	private static int mSceenHeightPixels	= 0;
	private static float mSceenDensity  	= 0;
	private static float mSceenDensityDpi 	= 0;
	//保存屏幕的基本信息
	private static void getScreenDensity(Context context) 
	{
		DisplayMetrics mDisplayMetrics = context.getResources().getDisplayMetrics();	
		mSceenWidthPixels 	= mDisplayMetrics.widthPixels;
		mSceenHeightPixels	= mDisplayMetrics.heightPixels;
		mSceenDensity	 	= mDisplayMetrics.density;
		mSceenDensityDpi	= mDisplayMetrics.densityDpi;
		// Logged at error level so it appears even when lower log levels are filtered.
		TLog.e(TAG, "shen, screen Ratio: [" + mSceenWidthPixels + "x" + mSceenHeightPixels + "],density=" 
				+ mSceenDensity + ",densityDpi="+mSceenDensityDpi);
	}
	public static int getSceenWidthPixels(Context context){
		// If globalInit has not run, the first call reads the metrics from this context and caches
		// every field together.
		if(mSceenWidthPixels == 0)
			getScreenDensity(context);
		return mSceenWidthPixels;
	}
	public static int getSceenHeightPixels(Context context){
		if(mSceenHeightPixels == 0)
			getScreenDensity(context);
		return mSceenHeightPixels;
	}
	public static float getSceenDensity(Context context){
		if(mSceenDensity == 0)
			getScreenDensity(context);
		return mSceenDensity;
	}
	public static float getSceenDensityDpi(Context context){
		if(mSceenDensityDpi == 0)
			getScreenDensity(context);
		return mSceenDensityDpi;
	}
}
