/*
 * Entry screen for users who are not logged in, offering three choices: log in, register, or enter
 * directly. Each button starts its target screen in a new task. The direct-entry intent carries an
 * origin extra so the profile screen can tell how it was reached. While the screen exists, it
 * listens for the login-and-close broadcast and finishes itself when that arrives. The receiver is
 * registered in onCreate and unregistered in onDestroy, and these two calls must stay paired.
 */
package com.sh.xlshouhuan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.sh.xlshouhuan.ce_view.PersionInfoActivity;
import com.sh.xlshouhuan.localconfig.MyGlobalConfig;
import com.sh.xlshouhuan.user_mag.LoginActivity;
import com.sh.xlshouhuan.user_mag.RegisterActivity;
import com.evnerix.common_util.tlog.TLog;

public class NextEnterActivity extends Activity {
	public static final String TAG = NextEnterActivity.class.getSimpleName();
	private View underLine;
	private RelativeLayout loginButton, registButton, enterButton;
	private MyRececyer recycer;

	/**
	 * A single listener serves all three buttons and branches on the clicked view's id; any other
	 * id falls through to default and is ignored.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_button:
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(NextEnterActivity.this, LoginActivity.class);
				startActivity(intent);
				break;
			case R.id.regist_button:
				intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(NextEnterActivity.this, RegisterActivity.class);
				startActivity(intent);
				break;
			case R.id.enter_button:
				intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(NextEnterActivity.this, PersionInfoActivity.class);
				// The profile screen reads this extra through the same MyGlobalConfig names.
				intent.putExtra(MyGlobalConfig.WHERE_ARE_YOU_FROM, MyGlobalConfig.FROM_ENTER_NOW);
				startActivity(intent);
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_next_enter);
		initView();
		// The receiver must exist before registration because onDestroy unregisters this same
		// instance; unregistering a receiver that was never registered throws.
		recycer = new MyRececyer();
		IntentFilter filter = new IntentFilter(MyGlobalConfig.LOGIN_AND_CLOSE_OTHRE);
		registerReceiver(recycer, filter);
	}

	private void initView() {
		underLine = findViewById(R.id.underline);
		loginButton = (RelativeLayout) findViewById(R.id.login_button);
		registButton = (RelativeLayout) findViewById(R.id.regist_button);
		enterButton = (RelativeLayout) findViewById(R.id.enter_button);
		loginButton.setOnClickListener(listener);
		registButton.setOnClickListener(listener);
		enterButton.setOnClickListener(listener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(recycer);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the first onResume, layout may not have run yet, so this width can be logged as 0.
		int width = enterButton.getWidth();
		TLog.i(TAG, "直接登陆的宽度:" + width);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.next_enter, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed here with no action taken.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 登录成功后收到广播，关闭当前页面
	 */
	class MyRececyer extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(MyGlobalConfig.LOGIN_AND_CLOSE_OTHRE)) {
				// The receiver is an inner class, so it finishes the enclosing screen through its
				// outer instance.
				NextEnterActivity.this.finish();
			}
		}

	}
}
