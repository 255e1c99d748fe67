/*
 * Builds a dialog in the CustomProgressDialog style and sets its content in the private
 * constructor, so setMessage finds its text view as soon as createDialog returns.
 */
package com.sh.xlshouhuan.localutils;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.sh.xlshouhuan.R;

/**
 * A waiting dialog: a spinner and a message.
 */
public class CustomProgressDialog extends Dialog {

	private CustomProgressDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
		setContentView(R.layout.my_progress_dialog);
	}

	public static CustomProgressDialog createDialog(Context context) {
		return new CustomProgressDialog(context);
	}

	public void setMessage(String message) {
		((TextView) findViewById(R.id.id_tv_loadingmsg)).setText(message);
	}
}
