/*
 * Shows an image in an ImageView from a local cache file and, when needed, refreshes that file
 * from the server. downloadAndCache first decodes any existing file at filePath into the view. If
 * isCanUseCache is true that ends the call; otherwise, or when no file exists, it logs in at the
 * backend through LoginActivity.loginAtBackend. After a successful login it POSTs the filename
 * with the shared cookie store and overwrites filePath. The downloaded file is decoded on the UI
 * thread and replaces the image only when decoding succeeds.
 */
package com.sh.xlshouhuan.localutils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sh.xlshouhuan.user_mag.LoginActivity;
import com.evnerix.common_util.tlog.TLog;
import com.lantaza.HttpRequestTool;
import com.lantaza.WebGlobalConfig;

import java.io.File;
import java.io.FileInputStream;

public class BitmapHelper {
	
	public static void downloadAndCache(final Activity act,final String urlPara , final String filePath, final ImageView img,boolean isCanUseCache){
		TLog.e("", "downloadAndCache  urlPara = " +urlPara );
		TLog.e("", "downloadAndCache  filePath = " + filePath);
		TLog.e("", "downloadAndCache  isCanUseCache = " + isCanUseCache);
		
		// 如果本地已经缓存有该图片
		File f=new File(filePath ) ;
		TLog.e("", "downloadAndCache  f.exists() = " + f.exists());
		// A cached file is shown at once even when a refresh follows, so the old image stays
		// visible until a new one decodes.
		if(f.exists()){
			Bitmap bm = BitmapFactory.decodeFile(filePath);
            img.setImageBitmap(bm);
            if(isCanUseCache){
            	return;
            }
		}
		
		// An empty, null or literal "null" urlPara skips the network, leaving only the cached
		// image, if any.
		if(urlPara !=null && !urlPara.equals("") && !urlPara.equals("null") ){
		
			// The download is nested in the login callback because it relies on the session held
			// in HttpRequestTool.mCookieStore; a failed login downloads nothing.
			LoginActivity.loginAtBackend(act, new LoginActivity.LoginAtBackendCB(){
				@Override
				public void callBack(boolean isSucess) {
					// 登录成功后
					if(isSucess){
						TLog.e("", "downloadAndCache  ----2 urlPara = " +urlPara );
						HttpUtils http = new HttpUtils();
			           // Sharing the cookie store carries the login session into this request.
			           http.configCookieStore(HttpRequestTool.mCookieStore);
			           
			           //指定同时发起请求为1个
			           http.configRequestThreadPoolSize(1);
			           
			           RequestParams params = new RequestParams();
			           params.addQueryStringParameter("filename", urlPara);

			           // Posts filename as a query parameter and writes the reply over filePath,
			           // replacing what was there.
			           http.download(HttpRequest.HttpMethod.POST,WebGlobalConfig.WebRoot_getHeader, filePath, params, false, new RequestCallBack<File>(){
	                    @Override
	                    public void onLoading(long total, long current, boolean isUploading) {

	                         TLog.e("","downloadAndCache, total = "+total + "; current = "+ current + "; isUploading=" + isUploading);
	                    }

	                    @Override
	                    public void onSuccess(ResponseInfo<File> responseInfo) {
	                    	TLog.e("", "downloadAndCache, responseInfo = " + responseInfo.toString());
	                    	TLog.e("", "downloadAndCache, responseInfo.result = " + responseInfo.result);
	                    	TLog.e("", "downloadAndCache, responseInfo.statusCode = " + responseInfo.statusCode);
	                    	TLog.e("", "downloadAndCache, responseInfo.contentLength = " + responseInfo.contentLength);
	                   
	                    	
	                    	
	                    	// 下载成功之后，如果文件存在，就显示到界面上来
	                    	
	                    	if(responseInfo.result.exists()){
	                    		// Decoding and setImageBitmap run through runOnUiThread because
	                    		// the ImageView must be touched on the UI thread.
	                    		act.runOnUiThread(
	                                   new Runnable() {
	                                     @Override
	                                     public void run() {
	                                    	 responseInfo.result.getAbsolutePath();
	                                    	 boolean isCanRead = responseInfo.result.canRead();
	                                    	 try {
	                                    		FileInputStream fis = new FileInputStream(responseInfo.result);
		                                    	Bitmap bm = BitmapFactory.decodeStream(fis);
		                                    	TLog.e("", "downloadAndCache, bm = " + bm + "; isCanRead = " + isCanRead);
		                                    	// A file that is not a decodable image gives null,
		                                    	// so the image set earlier stays in place.
		                                    	if(bm != null){
		                                    		img.setImageBitmap(bm);
		                                    	}
		                                    	fis.close();
											} catch (Exception e) {
												e.printStackTrace();
											}
	                                    	
	                                     } 
	                                });
	                    	}
	                    }

						@Override
						public void onFailure(HttpException error, String msg) {
							// A failure is only logged, and the view keeps whatever cached image
							// it already shows.
							TLog.e("", "图片下载失败：" + msg);
						}});
					}
				}
			});
		}
	}
}
