/*
 * Shows the progress_view layout with no title, and a touch outside does not dismiss it. The
 * message can be given at construction or changed later by resource id.
 */
package com.jaltetro.common.ui;

import android.content.Context;
import android.os.Bundle;
import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import com.jaltetro.common.R;

/**
 * A spinning progress dialog with an optional message.
 */
public class MyProgressDialog extends Dialog {
	private CharSequence mMessage;

	public MyProgressDialog(Context context, CharSequence message) {
		super(context);
		mMessage = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progress_view);
		setCanceledOnTouchOutside(false);
		showMessage();
	}

	/**
	 * Before onCreate the view does not exist yet, so the text is only stored and appears when
	 * onCreate calls showMessage.
	 */
	public void setMessage(int resId) {
		mMessage = getContext().getString(resId);
		showMessage();
	}

	private void showMessage() {
		TextView text = (TextView) findViewById(R.id.progress_message);
		if (text != null) {
			// A null message shows as empty text.
			text.setText(mMessage == null ? "" : mMessage);
		}
	}
}
