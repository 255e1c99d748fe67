/*
 * First step of sign-up: collects account, password and email and checks their lengths and the
 * email format. It then caches the email in user data and hands account and password to
 * PersionInfoActivity as extras marked FROM_REGIST. A receiver registered in onCreate and removed
 * in onDestroy finishes this screen when LoginActivity broadcasts LOGIN_AND_CLOSE_OTHRE after a
 * successful login.
 */
package com.sh.xlshouhuan.user_mag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.sh.xlshouhuan.R;
import com.sh.xlshouhuan.ce_view.PersionInfoActivity;
import com.sh.xlshouhuan.localconfig.MyGlobalConfig;
import com.sh.xlshouhuan.localconfig.UserInfoConfig;
import com.sh.xlshouhuan.localutils.LocalActivity;
import com.evnerix.common_util.CXTools;

public class RegisterActivity extends LocalActivity {
	public static String TAG="RegisterActivity";
	
	EditText login_account_val,login_pwd_val,login_email_val;
	
	View btn_next_step;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register);
		// 标题选项
		setActivityTitle(R.string.register);
		
		initViewAndSetOnClick();
		// The receiver is registered after the views are set up and unregistered in onDestroy. The
		// two calls must stay paired, because unregisterReceiver throws for a receiver that is not
		// registered.
		recycler = new MyRecycer();
		IntentFilter filter = new IntentFilter(MyGlobalConfig.LOGIN_AND_CLOSE_OTHRE);
		registerReceiver(recycler,filter);
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		unregisterReceiver(recycler);
	}
	
	/**
	 * Besides wiring the views, this resets all saved user info every time the screen is created,
	 * before any input is taken.
	 */
	protected void initViewAndSetOnClick(){
		login_account_val=(EditText)findViewById(R.id.login_account_val);
		login_pwd_val=(EditText)findViewById(R.id.login_pwd_val);
		login_email_val=(EditText)findViewById(R.id.login_email_val);
		
		login_pwd_val.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		btn_next_step=findViewById(R.id.btn_next_step);
		
		btn_next_step.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				next_step();
			}	
		});
		//重置用户信息
				UserInfoConfig.retsetAllUserInfo(this);
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	private void next_step() {
		String account=login_account_val.getText().toString().trim();
		String pwd=login_pwd_val.getText().toString().trim();
		String email=login_email_val.getText().toString().trim();
		
		// Trimmed values are checked in order, and the first failure is marked on its field. The
		// account must be non-empty and 4 to 32 characters: "abc" gets the too-short error and 33
		// characters the too-long one. The password must be 4 to 32 characters, and the email at
		// most 74 characters and accepted by CXTools.validateEmail.
		if(account.equals("")){
			login_account_val.setError(mContext.getString(R.string.enter_username));
			login_account_val.requestFocus();
		}else if(account.length()<4){
			login_account_val.setError(mContext.getString(R.string.enter_username_short));
			login_account_val.requestFocus();
		}else if(account.length()>32){
			login_account_val.setError(mContext.getString(R.string.enter_username_long));
			login_account_val.requestFocus();
		}else if(pwd.length()<4||pwd.length()>32){
			login_pwd_val.setError(mContext.getString(R.string.enter_four_pwd));
			login_pwd_val.requestFocus();
		}else if(email.length()>74){
			/**
			 * 判断邮箱长度和格式
			 */
			login_email_val.setError(mContext.getString(R.string.enter_email_long));
			login_email_val.requestFocus();
		}else if(!CXTools.validateEmail(email)){
			login_email_val.setError(mContext.getString(R.string.enter_email));
			login_email_val.requestFocus();
		}else{
			//把email缓存
			MyGlobalConfig.getUserDataAtApp(mContext).write(UserInfoConfig.email, email);
			
			//跳转
			Intent intent = new Intent();
			// Account and plain password travel only as intent extras; the email is the only value
			// written to user data at this step.
			intent.setClass(this, PersionInfoActivity.class);
			intent.putExtra("account", account);
			intent.putExtra("pwd", pwd);
			intent.putExtra(MyGlobalConfig.WHERE_ARE_YOU_FROM, MyGlobalConfig.FROM_REGIST);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
	private MyRecycer recycler;
	class MyRecycer extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is checked again, even though the filter admits only this one action.
			if(intent.getAction().equals(MyGlobalConfig.LOGIN_AND_CLOSE_OTHRE)){
				finish();
			}		
		}
	}
}
