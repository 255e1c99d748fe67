/*
 * Login screen plus a static background login; both POST the account and the MD5 of the password
 * to the login endpoint. On the screen, login_now checks the fields and LoginNow sends them. On
 * success LoginNow saves the account and hash, loads the response data into seriaWebLogin, opens
 * MainActivity and broadcasts LOGIN_AND_CLOSE_OTHRE so other screens close. loginAtBackend replays
 * the saved account and hash without UI and reports through LoginAtBackendCB. Both paths copy
 * their client's cookie store into the static HttpRequestTool.mCookieStore, so it holds the
 * cookies of the latest login response.
 */
package com.sh.xlshouhuan.user_mag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltetro.common.util.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sh.xlshouhuan.MainActivity;
import com.sh.xlshouhuan.R;
import com.sh.xlshouhuan.commonUtils.KeyBoardUtils;
import com.sh.xlshouhuan.localconfig.MyGlobalConfig;
import com.sh.xlshouhuan.localconfig.UserInfoConfig;
import com.sh.xlshouhuan.localutils.CustomProgressDialog;
import com.sh.xlshouhuan.localutils.LocalActivity;
import com.evnerix.common_util.mag_activity.ActivityStack;
import com.evnerix.common_util.tlog.TLog;
import com.lantaza.HttpRequestTool;
import com.lantaza.WebGlobalConfig;
import com.lantaza.seriaWebLogin;
import com.lantaza.seriaWebResponse;

import java.util.List;
import java.util.Locale;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

public class LoginActivity extends LocalActivity {
	public static String TAG="LoginActivity";
	/**
	 * The dialog is built in onCreate and shown from the request's onStart, and every outcome of
	 * LoginNow dismisses it.
	 */
	CustomProgressDialog progressDialog;
	
	Button btn_login_now;
	EditText login_account_val,login_pwd_val;
	View btn_register,btn_forget;
    TextView tv_account;
	TextView tv_password;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login);

		initViewAndSetOnClick();
		// finishAll, clear and add, in that order, close the screens ActivityStack tracked before
		// and leave this screen as its only entry.
		ActivityStack.getInstance().finishAll();
		ActivityStack.getInstance().clear();
		ActivityStack.getInstance().add(LoginActivity.this);//把自己加入到堆栈中
		
		progressDialog=CustomProgressDialog.createDialog(this);
		progressDialog.setTitle(null);
		progressDialog.setMessage(mContext.getString(R.string.user_login));
		// Touches outside the dialog do not dismiss it while a login is pending.
		progressDialog.setCanceledOnTouchOutside(false);
	}
	
	protected void initViewAndSetOnClick(){
		tv_account = (TextView)findViewById(R.id.account);
		tv_password = (TextView)findViewById(R.id.tv_password);
		// For a French locale both labels are set to 13, which TextView.setTextSize(float) reads
		// as scaled pixels.
		if (Locale.getDefault().getLanguage().equals("fr")) {
			tv_account.setTextSize(13.0f);
			tv_password.setTextSize(13.0f);
		}
		btn_login_now=(Button)findViewById(R.id.btn_login_now);
		login_account_val=(EditText)findViewById(R.id.login_account_val);
		login_pwd_val=(EditText)findViewById(R.id.login_pwd_val);
		btn_register=findViewById(R.id.btn_register);
		btn_forget=findViewById(R.id.btn_forget);
		
		// The input type masks the password as it is typed.
		login_pwd_val.setInputType(InputType.TYPE_CLASS_TEXT|
				InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		btn_login_now.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				login_now();
			}	
		});
		btn_register.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				register_now();
			}	
		});
		btn_forget.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				forget_now();
			}	
		});
		// A tap on the background layout hides the soft keyboard.
		findViewById(R.id.main_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyBoardUtils.closeKeybord(v.getWindowToken(), LoginActivity.this.mContext);
			}
		});
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	/**
	 * 进入忘记密码界面 
	 */
	private void forget_now() {
		startActivity(FindPwdActivity.class);
	}
	/**
	 * 跳转到注册注册界面 
	 */
	private void register_now() {
		startActivity(RegisterActivity.class);
	}
	/**
	 * 校验输入的账号和密码，然后向服务器登录
	 */
	private void login_now() {
		// Neither value is trimmed, so surrounding spaces are sent as typed.
		String account=login_account_val.getText().toString();
		String pwd=login_pwd_val.getText().toString();
		
		if(account.equals("")){
			ToastUtil.showShort(mContext, mContext.getString(R.string.enter_username));
			login_account_val.requestFocus();
		}else if(pwd.equals("")||pwd.length()<4){
			ToastUtil.showShort(mContext, mContext.getString(R.string.enter_pwd));
			login_pwd_val.requestFocus();
		}else{
			TLog.i("","账号："+account);
				LoginNow(account,pwd);
		}
	}
	
	private void LoginNow(final String save_account,final String save_pwd) {				
		// Only this hash goes to the server and into saved user data; the plain text is not
		// written anywhere here.
		String pwd_md5=WebGlobalConfig.get32MD5Str(save_pwd);
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("account", save_account);
		params.addQueryStringParameter("password", pwd_md5);
		
		// The client is final so that the callback can read its cookie store after the response
		// arrives.
		final HttpUtils http = new HttpUtils();
		
		http.send(HttpRequest.HttpMethod.POST,WebGlobalConfig.WebRoot_Login,params,new RequestCallBack<String>() {
            @Override
            public void onStart() {
            	progressDialog.show();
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
            	
            	// The client is cast to DefaultHttpClient to reach its cookie store. The store is
            	// published before the result code is checked, so a rejected login replaces it
            	// too.
            	DefaultHttpClient  dh = (DefaultHttpClient) http.getHttpClient();  
                HttpRequestTool.mCookieStore = dh.getCookieStore();  
                //获取cookie
                CookieStore cs=dh.getCookieStore();
                List<Cookie> cookies = cs.getCookies();
                String aa=null;
				// The loop looks for the JSESSIONID cookie only to log its value; aa stays null
				// when no such cookie was set.
				for (int i = 0; i < cookies.size(); i++) {
					if ("JSESSIONID".equals(cookies.get(i).getName())) {
						aa =  cookies.get(i).getValue();
						break;
					}
				}
                TLog.d("jack", "比较sessionid"+aa);
                
            	
            	// The account and hash are saved first so that loginAtBackend can replay them
            	// later.
            	if(obj.getCode()==WebGlobalConfig.WEB_OPT_SUCESS){
            		MyGlobalConfig.getUserDataAtApp(mContext).write(UserInfoConfig.account, save_account);
            		MyGlobalConfig.getUserDataAtApp(mContext).write(UserInfoConfig.pwd, pwd_md5);
            		//保存至全局参数
            		new seriaWebLogin(mContext, obj.getData());
            		//跳转至主界面
        			Intent intent=new Intent();
					intent.setClass(LoginActivity.this, MainActivity.class);
					// NEW_TASK together with the finish() below means back from MainActivity does
					// not return here; loginOK is passed as a boolean extra.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("loginOK", true);
					startActivity(intent);
        			// finish() only schedules teardown, so the broadcast and the dismiss below
        			// still run. RegisterActivity is one receiver of that broadcast and finishes
        			// itself on it.
        			finish();
        			//通知其他界面关闭
        			sendBroadcast(new Intent(MyGlobalConfig.LOGIN_AND_CLOSE_OTHRE));
					 
					progressDialog.dismiss();
				}else{
					// WEB_OPT_FAILED gets the wrong-account-or-password toast; any other
					// non-success code gets the generic login_failed toast.
					if(WebGlobalConfig.WEB_OPT_FAILED==obj.getCode()){
						ToastUtil.showShort(getApplicationContext(),mContext.getString(R.string.wrong_pwd_or_account));
					}else{
						ToastUtil.showShort(getApplicationContext(),mContext.getString(R.string.login_failed));
					}
					progressDialog.dismiss();
				}
            }
            @Override
            public void onFailure(HttpException error, String msg) {
         	   // Only transport errors arrive here; server rejections come through onSuccess with
         	   // a non-success code.
         	   ToastUtil.showLong(getApplicationContext(), mContext.getString(R.string.check_net));
         	  progressDialog.dismiss();
            }
        });
	}
	/**
	 * 用保存的账号和密码在后台自动登录
	 */
	public static void loginAtBackend(final Context context,final LoginAtBackendCB cb){
		String save_account=MyGlobalConfig.getUserDataAtApp(context).read(UserInfoConfig.account);
		// With no saved account the callback gets false at once and no request is sent.
		if(save_account.equals("")){
			cb.callBack(false);
		}else{
			// The password is kept only as the MD5 that the server takes.
			String save_pwd_md5=MyGlobalConfig.getUserDataAtApp(context).read(UserInfoConfig.pwd);
			
			// The saved hash is sent unchanged as the password, which is the same form LoginNow
			// sends, so it is not hashed again.
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("account", save_account);
			params.addQueryStringParameter("password", save_pwd_md5);
			TLog.e("", "loginAtBackend() save_account="+save_account);
			
			final HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST,WebGlobalConfig.WebRoot_Login,params,new RequestCallBack<String>() {
	            @Override
	            public void onStart() {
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
	            	
	            	DefaultHttpClient  dh = (DefaultHttpClient) http.getHttpClient();  
                    // The cookie store is published just as in LoginNow, again before the result
                    // code is checked.
                    HttpRequestTool.mCookieStore = dh.getCookieStore();  
                    //获取cookie
                    CookieStore cs=dh.getCookieStore();
                    List<Cookie> cookies = cs.getCookies();
                    String aa=null;
    				for (int i = 0; i < cookies.size(); i++) {
    					if ("JSESSIONID".equals(cookies.get(i).getName())) {
    						aa =  cookies.get(i).getValue();
    						break;
    					}
    				}
                    TLog.d("jack", "比较sessionid"+aa);
	            	
	            	// is_login is written yes or no on every path except the empty-account one,
	            	// which leaves it unchanged.
	            	if(obj.getCode()==WebGlobalConfig.WEB_OPT_SUCESS){
	            		//保存至全局参数
	            		new seriaWebLogin(context, obj.getData());	
	            		MyGlobalConfig.getUserDataAtApp(context).write("is_login", "yes");//登陆成功			
						cb.callBack(true);
					}else{
						cb.callBack(false);
						
						MyGlobalConfig.getUserDataAtApp(context).write("is_login", "no");//登陆失败
					}
	            }
	            @Override
	            public void onFailure(HttpException error, String msg) {
	            	TLog.i("","登录失败......");
	            	error.printStackTrace();
	         	   	// This toast appears even though the call has no screen of its own; it uses
	         	   	// whatever context the caller passed.
	         	   	ToastUtil.showLong(context, context.getString(R.string.check_net));
	         	  	MyGlobalConfig.getUserDataAtApp(context).write("is_login", "no");
	            	cb.callBack(false);
	            }
	        });
		}	
	}
	/**
	 * Each loginAtBackend call ends in one callBack. It passes false for no saved account, a
	 * non-success code or a network error, and true only for WEB_OPT_SUCESS.
	 */
	public interface LoginAtBackendCB{
		public void callBack(boolean isOK);
	}
	
}
