/*
 * Shows two target settings, stored under bt_target and yw_target in the app's user data, each
 * picked on a Mubiao_ImageView from a value list in MyGlobalConfig. initViewAndSetOnClick reads
 * each stored value, hands it to the control together with its list and a callback, and shows it
 * in the paired TextView. The callback writes any new value back and updates that TextView.
 */
package com.sh.xlshouhuan.ce_view;

import android.os.Bundle;
import android.widget.TextView;

import com.sh.xlshouhuan.R;
import com.sh.xlshouhuan.jigsaw_view.Mubiao_ImageView;
import com.sh.xlshouhuan.localconfig.MyGlobalConfig;
import com.sh.xlshouhuan.localutils.LocalActivity;

public class TargetSetActivity extends LocalActivity
{
	 public static String TAG = "TargetSetActivity";
	
	 Mubiao_ImageView target_baitian_ctrl;
	 Mubiao_ImageView target_heiye_ctrl;
	 TextView target_baitian;
	 TextView target_heiye;
	
	 @Override
	 public void onCreate(Bundle savedInstanceState) 
	 {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.ce_target_set);
		 setActivityTitle(R.string.target_set);
		 setActivityTitleBkColor(R.color.trans);
		// Must run after setContentView, because it looks up views from that layout.
		initViewAndSetOnClick();
	 }
	 
	 protected void initViewAndSetOnClick()
	 {
		target_baitian = (TextView) findViewById(R.id.target_baitian);
		target_heiye = (TextView) findViewById(R.id.target_heiye);
		target_baitian_ctrl = (Mubiao_ImageView)findViewById(R.id.target_baitian_ctrl);
		target_heiye_ctrl = (Mubiao_ImageView)findViewById(R.id.target_heiye_ctrl);
		/**白天*/
		String defSet = MyGlobalConfig.getUserDataAtApp(mContext).read("bt_target");
		// The callback keeps the stored value and the label equal; the label is also set below so
		// that it shows the stored value before any change is made.
		target_baitian_ctrl.setValues(MyGlobalConfig.baitianVals, defSet, new Mubiao_ImageView.Mubiao_ImageViewCB() {
			@Override
			public void callBack(String value) {
				MyGlobalConfig.getUserDataAtApp(mContext).write("bt_target", value);
				target_baitian.setText(value);
			}
		});
		target_baitian.setText(defSet);
		/**夜晚*/
		defSet = MyGlobalConfig.getUserDataAtApp(mContext).read("yw_target");
		target_heiye_ctrl.setValues(MyGlobalConfig.yewanVals, defSet, new Mubiao_ImageView.Mubiao_ImageViewCB() {
			@Override
			public void callBack(String value) {
				MyGlobalConfig.getUserDataAtApp(mContext).write("yw_target", value);
				target_heiye.setText(value);
			}
		});
		target_heiye.setText(defSet);
	 }
	 
	
}
