package com.evnerix.common_util.mag_activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

/**
 * Base screen: mContext is the screen itself from construction on.
 */
public class IActivity extends Activity {
	protected Context mContext = this;

	public void startActivity(Class<?> cls) {
		Intent intent = new Intent();
		intent.setClass(this, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	public String getEditTextVal(EditText editText) {
		return editText.getText().toString();
	}
}
