/*
 * Shows the result of a fatigue test. It reads an average heart rate and a fatigue value from the
 * launching intent and plots the fatigue value against the user's age. onCreate inflates the
 * layout and binds the views through initViewAndSetOnClick. onResume then reads the extras each
 * time the screen comes back and caps the fatigue value at 90. It clamps the age to 10–80, passes
 * both to the TiredTestResult view, and offsets a marker along a bar through its right margin. The
 * share button shows a toast and calls ShotScreenForShare.takeshotScreen before starting
 * ShareActivity.
 */
package com.sh.xlshouhuan.hp_view.sub_view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltetro.common.util.ToastUtil;
import com.sh.xlshouhuan.R;
import com.sh.xlshouhuan.hp_view.ShareActivity;
import com.sh.xlshouhuan.jigsaw_view.TiredTestResult;
import com.sh.xlshouhuan.localconfig.MyGlobalConfig;
import com.sh.xlshouhuan.localconfig.UserInfoConfig;
import com.sh.xlshouhuan.localutils.DateUtils;
import com.sh.xlshouhuan.localutils.LanguageUtils;
import com.sh.xlshouhuan.localutils.LocalActivity;
import com.sh.xlshouhuan.localutils.ShotScreenForShare;
import com.evnerix.common_util.tlog.TLog;

public class TiredTestResultActivity extends LocalActivity {
	TextView tv_test_pjxl,tv_unit_tired;
	TextView pj_xinlv_val;
	RelativeLayout test_result_bk;
	ImageView tried_bar,tried_point;
	TiredTestResult tiredTestResult;
	ImageView share_icon;
	
	public static String TAG ="TiredTestDetatilsActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hp_tired_test_result);
		setActivityTitle(R.string.hp_tired_test_result);
		initViewAndSetOnClick();
	}

	// 初始化控件ID并设置对应监听器
	protected void initViewAndSetOnClick() {
		tv_test_pjxl = (TextView) findViewById(R.id.tv_test_pjxl);
		tv_unit_tired = (TextView) findViewById(R.id.tv_unit_tired);
		// For a Portuguese or French default language both labels are set to 20, which
		// TextView.setTextSize(float) treats as scaled pixels.
		if(LanguageUtils.getLanguagedefault().equals("pt")||LanguageUtils.getLanguagedefault().equals("fr")){
			       
			    tv_test_pjxl.setTextSize(20);
			    tv_unit_tired.setTextSize(20);
	        }
		pj_xinlv_val = (TextView) findViewById(R.id.pj_xinlv_val);
		test_result_bk = (RelativeLayout) findViewById(R.id.test_result_bk);
		tried_bar = (ImageView)findViewById(R.id.tried_bar);
		tried_point=(ImageView)findViewById(R.id.tried_point);
		// This view receives the age and fatigue pair in onResume.
		tiredTestResult = (TiredTestResult)findViewById(R.id.test_result_point);
		share_icon = (ImageView)findViewById(R.id.share_btn);
		share_icon.setVisibility(View.VISIBLE);
	
		share_icon.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				ToastUtil.showLong(TiredTestResultActivity.this, R.string.open_shareView);
				// The capture runs before ShareActivity is started, while this result screen is
				// still the one displayed.
				ShotScreenForShare jietu =new ShotScreenForShare(TiredTestResultActivity.this);
				jietu.takeshotScreen(TiredTestResultActivity.this);
				startActivity(ShareActivity.class);
			}
		});
		final TextView head_bar_title = (TextView)findViewById(R.id.head_bar_title);
		head_bar_title.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
			}
			
		});
	
	}
	
	@Override
	public void onResume(){
		super.onResume();
		//平均心率
		int pj_xinlv = (int) getIntent().getFloatExtra("pj_xinlv", 0);
		pj_xinlv_val.setText(pj_xinlv+"");
		
		//疲劳值 限制在90
		int tiredVal = getIntent().getIntExtra("tiredVal", 0);
		// Only an upper bound is applied here, so a value below 10 still reaches the chart and the
		// bar marker unchanged.
		if(tiredVal>90) tiredVal = 90;
		
		//age 10 - 80 岁
		test_result_bk.measure(0, 0);
		int retBkW = test_result_bk.getMeasuredWidth();
		int retBkH = test_result_bk.getMeasuredHeight();
		TLog.e(TAG, "retBkW = "+retBkW+"; retBkH="+retBkH);
		String birthday = MyGlobalConfig.getUserDataAtApp(mContext).read(UserInfoConfig.birthday);
		// A computed age of 7 is plotted as 10, and 85 is plotted as 80.
		int age = DateUtils.getAge(birthday);
		if(age<10) age = 10;
		if(age>80) age = 80;
		int clampedTiredVal = tiredVal;
		if(clampedTiredVal<10) clampedTiredVal = 10;
		if(clampedTiredVal>90) clampedTiredVal = 90;
		
		float y0Bili = 0.76058203f;
		float y90Bili = 0.01984127f;
		
		// Because pointY = y0Now - val*eachY, a value of 0 lands on y0Now and 90 lands on y90Now;
		// with height 378, y0Now is about 287.5, y90Now about 7.5, and a value of 30 gives about
		// 194.2.
		float y0Now = retBkH * y0Bili;
		float y90Now = retBkH * y90Bili;
		
		float x10Bili = 55f/450f;
		float x80Bili = 0.9351852f;
		
		float x10Now = retBkW * x10Bili;
		float x80Now = retBkW * x80Bili;
		
		
		float eachX = (x80Now-x10Now)/(80-10);
		float eachY = (y0Now-y90Now)/(90-0);
		// With width 450, x10Now = 55 and x80Now ≈ 420.8, so eachX ≈ 5.23 and age 45 gives pointX
		// ≈ 237.9.
		float pointX = x10Now + (age-10)*eachX;
		float pointY = y0Now - clampedTiredVal*eachY;
		
		
		tried_bar.measure(0, 0);
		int triedBarW = tried_bar.getMeasuredWidth();
		int triedBarH = tried_bar.getMeasuredHeight();
		
		TLog.e(TAG, "triedBarW = "+triedBarW+"; triedBarH="+triedBarH);
		
		// One hundredth of the bar width, so the marker's right margin is tiredVal percent of the
		// bar: a 300 px bar with value 60 gives 180 px, and the cap at 90 keeps it within 90%.
		float eachBar = triedBarW/100f;
		if(tiredVal>100) tiredVal = 100;
		
		TLog.e("", "王明：年龄："+age+"  疲劳值："+tiredVal);
		tiredTestResult.setPointXY(age, tiredVal);
		RelativeLayout.LayoutParams triedLp = (RelativeLayout.LayoutParams) tried_point.getLayoutParams();
		triedLp.rightMargin = (int) (eachBar*tiredVal);
		tried_point.setLayoutParams(triedLp);
	}

}
