/*
 * Password-recovery screen: the user types an account name, and a tap on the button POSTs it to
 * the find-password endpoint and reports the result in toasts. onCreate inflates the layout, sets
 * the title and wires the button. find_now checks the field and sends the request, and the xUtils
 * callback turns the server code into a success or failure message. No state is kept between taps,
 * so each tap sends a new request.
 */
package com.sh.xlshouhuan.user_mag;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jaltetro.common.util.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sh.xlshouhuan.R;
import com.sh.xlshouhuan.localutils.LocalActivity;
import com.evnerix.common_util.tlog.TLog;
import com.lantaza.WebGlobalConfig;
import com.lantaza.seriaWebResponse;

public class FindPwdActivity extends LocalActivity {
	public static String TAG="ForgetPwdActivity";
	
	Button btn_findpwd_now;
	EditText find_account_val;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_find_pwd);
		// 标题选项
		setActivityTitle(R.string.find_pwd);
		
		initViewAndSetOnClick();
	}
	
	protected void initViewAndSetOnClick(){
		btn_findpwd_now=(Button)findViewById(R.id.btn_findpwd_now);
		find_account_val=(EditText)findViewById(R.id.find_account_val);
		
		btn_findpwd_now.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				find_now();
			}	
		});
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	/**
	 * 提交账号到服务器以找回密码
	 */
	private void find_now() {
		// The value is trimmed, so an entry of only spaces counts as empty and is never sent.
		String account=find_account_val.getText().toString().trim();
		
		if(account.equals("")){
			ToastUtil.showShort(mContext, mContext.getString(R.string.enter_username));
			find_account_val.requestFocus();
		}else{
				// The account goes as a query-string parameter even though the method is POST, and
				// a new HttpUtils is built for every tap.
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("account", account);
				
				HttpUtils http = new HttpUtils();				
				http.send(HttpRequest.HttpMethod.POST,WebGlobalConfig.WebRoot_FindPwd,params,new RequestCallBack<String>() {
		            @Override
		            public void onStart() {
		            	ToastUtil.showShort(mContext, mContext.getString(R.string.send_now));
		            }
		            @Override
		            public void onLoading(long total, long current,boolean isUploading) {
		            }
		            @Override
		            public void onSuccess(ResponseInfo<String> responseInfo) {
		            	seriaWebResponse obj=new seriaWebResponse(responseInfo.result); 
		            	TLog.e("reg", "onSuccess： login getCode:"+obj.getCode());
		            	TLog.e("reg", "onSuccess： login getMsg:"+obj.getMsg());
		            	TLog.e("reg", "onSuccess： login getData:"+obj.getData());
		            	// Only WEB_OPT_SUCESS counts as success. Every other server code gets the
		            	// same findpwd_fail toast, while transport errors reach onFailure and get
		            	// the network hint instead.
		            	if(obj.getCode()==WebGlobalConfig.WEB_OPT_SUCESS){
		            		ToastUtil.showShort(mContext, mContext.getString(R.string.new_pwd_send_ok));
		            	}else{
		            		ToastUtil.showShort(mContext, mContext.getString(R.string.findpwd_fail));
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
