/*
 * Screen base that loads the about layout and fills a header bar, whose back button closes the
 * screen and whose title comes from a string resource or plain text. It also watches touches: on
 * each press-down, if the focused view is a text field and the press lands outside it, the soft
 * keyboard is hidden before the event goes on.
 */
package com.sh.xlshouhuan.localutils;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sh.xlshouhuan.R;
import com.evnerix.common_util.mag_activity.IActivity;

public class LocalActivity extends IActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ce_about);
		setActivityTitle(R.string.about);
	}
	/**
	 * Both overloads need the header views from the layout set in onCreate; if setContentView has
	 * not run yet, findViewById returns null and this throws.
	 */
	protected void setActivityTitle(int id)
	{
		View head_bar_back_btn=findViewById(R.id.head_bar_back_btn);
		head_bar_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//返回
				finish();
			}
		});
		TextView head_bar_title=(TextView)findViewById(R.id.head_bar_title);
		head_bar_title.setText(getResources().getString(id));
	}
	protected void setActivityTitle(String id)
	{
		View head_bar_back_btn=findViewById(R.id.head_bar_back_btn);
		head_bar_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//返回
				finish();
			}
		});
		TextView head_bar_title=(TextView)findViewById(R.id.head_bar_title);
		head_bar_title.setText(id);
	}
	public void setActivityTitleBkColor(int color)
	{
		// The argument is a color resource id that gets resolved here, not a packed color value.
		RelativeLayout head_title_container=(RelativeLayout)findViewById(R.id.head_title_container);
		head_title_container.setBackgroundColor(getResources().getColor(color));
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only press-down can hide the keyboard, and it is still passed to super so the touched
		// view gets the event normally.
		if(ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if(isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if(imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if(getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	public  boolean isShouldHideInput(View v, MotionEvent event) {
		if(v != null && v instanceof EditText) {
			int[] leftTop = { 0, 0 };
			//获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// Bounds are strict, so a touch exactly on an edge counts as outside. Example: a field
			// at window (20,100), 200x50, spans 20..220 and 100..150; a touch at (230,120) fails
			// x<220, so this returns true and the keyboard is hidden.
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		// No focus or a focused view that is not an EditText means there is no keyboard to
		// dismiss.
		return false;
	}
}
