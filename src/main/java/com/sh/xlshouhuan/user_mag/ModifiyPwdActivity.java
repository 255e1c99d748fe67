/*
 * Change-password screen: three masked fields for the old, new and repeated new password are
 * checked locally, then the MD5 of each is POSTed to the update endpoint. The request goes through
 * HttpRequestTool, the class whose static cookie store LoginActivity fills on login. On success
 * the new hash replaces the saved password, so a later loginAtBackend sends it, and the screen
 * closes.
 */
package com.sh.xlshouhuan.user_mag;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.jaltetro.common.util.ToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sh.xlshouhuan.R;
import com.sh.xlshouhuan.localconfig.MyGlobalConfig;
import com.sh.xlshouhuan.localconfig.UserInfoConfig;
import com.sh.xlshouhuan.localutils.LocalActivity;
import com.evnerix.common_util.tlog.TLog;
import com.lantaza.HttpRequestTool;
import com.lantaza.WebGlobalConfig;
import com.lantaza.seriaWebResponse;

public class ModifiyPwdActivity extends LocalActivity {
	public static String TAG="RegisterActivity";
	
	EditText old_pwd,new_pwd,new_pwd_conform;
	
	View conform_modified;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_modify_pwd);
		// 标题选项
		setActivityTitle(R.string.modified_pwd);
		
		initViewAndSetOnClick();

	}
	
	protected void initViewAndSetOnClick(){
		old_pwd=(EditText)findViewById(R.id.old_pwd);
		new_pwd=(EditText)findViewById(R.id.new_pwd);
		new_pwd_conform=(EditText)findViewById(R.id.new_pwd_conform);
		conform_modified=findViewById(R.id.conform_modified);
		
		old_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		new_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		new_pwd_conform.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		conform_modified.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				conform_modified();
			}	
		});
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	/**
	 * Checks run in order and stop at the first hit. Each trimmed field needs at least 4
	 * characters, and setError marks the first short one. Then the confirmation must differ from
	 * the old password, and then it must equal the new one. Example: old "abcd", new "abce" and
	 * confirm "abcd" stop at the same-as-old toast before the mismatch is seen.
	 */
	private void conform_modified() {
		String sold_pwd=old_pwd.getText().toString().trim();
		final String snew_pwd=new_pwd.getText().toString().trim();
		String sconform_modified=new_pwd_conform.getText().toString().trim();
		
		if(sold_pwd.length()<4){
			old_pwd.setError(mContext.getString(R.string.pwdxiugai));
		}else if(snew_pwd.length()<4){
			new_pwd.setError(mContext.getString(R.string.pwdxiugai));
		}else if(sconform_modified.length()<4){
			new_pwd_conform.setError(mContext.getString(R.string.pwdxiugai));
		}else if(sold_pwd.equals(sconform_modified)){
			ToastUtil.showShort(mContext, mContext.getString(R.string.pwdxiangtong));
		}else if(!snew_pwd.equals(sconform_modified)){
			ToastUtil.showShort(mContext, mContext.getString(R.string.pwdbutong));
		}else{
			
			 //Str转MD5
			String sold_pwd_md5=WebGlobalConfig.get32MD5Str(sold_pwd);
			// All three values are hashed, and the server receives newPwd and newPwd2 separately.
			// snew_pwd_md5 is read again in onSuccess to update the saved hash.
			String snew_pwd_md5=WebGlobalConfig.get32MD5Str(snew_pwd);
			String sconform_modified_md5=WebGlobalConfig.get32MD5Str(sconform_modified);
			
			RequestParams params = new RequestParams();
			
			params.addQueryStringParameter("oldPwd", sold_pwd_md5);
			params.addQueryStringParameter("newPwd", snew_pwd_md5);
			params.addQueryStringParameter("newPwd2", sconform_modified_md5);
			
			HttpRequestTool http = new HttpRequestTool(mContext);
			http.send(HttpRequest.HttpMethod.POST,WebGlobalConfig.WebRoot_UpdatePwd,params,new RequestCallBack<String>() {
				
		            @Override
		            public void onStart() {
		            	ToastUtil.showShort(mContext, mContext.getString(R.string.midifyint));
		            }
		            @Override
		            public void onLoading(long total, long current,boolean isUploading) {
		            }
		            @Override
		            public void onSuccess(ResponseInfo<String> responseInfo) {
		            	seriaWebResponse obj=new seriaWebResponse(responseInfo.result); 
		            	
		            	if(obj.getCode()==WebGlobalConfig.WEB_OPT_SUCESS){
		            		// This keeps the stored hash matching the server, so background login
		            		// still works after the change.
		            		MyGlobalConfig.getUserDataAtApp(mContext).write(UserInfoConfig.pwd, snew_pwd_md5);
		            		ToastUtil.showShort(mContext, mContext.getString(R.string.midify));
		            		finish();
						}else{
							// Any non-success code shows the same check_net toast as a transport
							// failure, and the screen stays open for another try.
							ToastUtil.showShort(mContext, mContext.getString(R.string.check_net));
						}
		            }
		            @Override
		            public void onFailure(HttpException error, String msg) {
		         	   ToastUtil.showLong(mContext, mContext.getString(R.string.check_net));
		            }
		        });
		}
	}
}
