/*
 * Base screen with a shortcut for starting a screen by its class, reading EditText text and hiding
 * the soft keyboard.
 */
package com.evnerix.common_util.mag_activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Base screen: mContext is the screen itself from construction on.
 */
public class IActivity extends Activity {
	protected Context mContext = this;

	public void startActivity(Class<?> cls) {
		Intent intent = new Intent();
		intent.setClass(this, cls);
		// Every screen started through this method carries the new-task flag.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	public String getEditTextVal(EditText editText) {
		// Returns the current text as a String; an empty field gives "".
		return editText.getText().toString();
	}

	/** Hides the soft keyboard that the view's window shows. */
	public void HideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the view's window token, so v must belong to the window whose keyboard should
		// close.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
}
