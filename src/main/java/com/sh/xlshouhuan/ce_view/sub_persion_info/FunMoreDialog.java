/*
 * Shows a menu anchored to the bottom as soon as it is constructed, and reports the chosen action
 * to the caller through FunMoreDialogCB as an int code. Three buttons report a code and then close
 * the menu; cancel closes it without a callback.
 */
package com.sh.xlshouhuan.ce_view.sub_persion_info;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.sh.xlshouhuan.R;

public class FunMoreDialog {
	public static final String TAG = "FunMoreDialog";

	public static interface FunMoreDialogCB {
		public void callBack(int type);
	}
	public FunMoreDialog(Context context, final FunMoreDialogCB cb) {
		LayoutInflater inflaters = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflaters.inflate(R.layout.ce_persion_menu, null);

		Button persion_info_modify = (Button) layout
				.findViewById(R.id.persion_info_modify);
		Button modified_pwd = (Button) layout.findViewById(R.id.modified_pwd);
		Button cancel = (Button) layout.findViewById(R.id.cancel);
		Button change=(Button) layout.findViewById(R.id.change_mertic);

		final Dialog alertDialog = new Dialog(context, R.style.bottom_dialog);
		alertDialog.getWindow().getAttributes();

		// The no-title feature has to be requested before setContentView, since Android rejects
		// feature requests once content is set.
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(layout);

		//重新设置dialog位置
		alertDialog.getWindow().setGravity(Gravity.BOTTOM);


		persion_info_modify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Code 2 means persion_info_modify, modified_pwd sends 1 and change_mertic sends
				// 3, so callers switch on these values; each callback runs before dismiss.
				cb.callBack(2);
				alertDialog.dismiss();
			}

		});

		modified_pwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cb.callBack(1);
				alertDialog.dismiss();
			}
		});
		change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cb.callBack(3);
				alertDialog.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel sends no code, so the caller gets no notice of it.
				alertDialog.dismiss();
			}
		});

		alertDialog.show();
	}

}
