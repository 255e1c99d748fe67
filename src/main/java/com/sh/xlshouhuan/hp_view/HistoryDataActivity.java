/*
 * Shows two history pages, sport and sleep, in a ViewPager, and keeps the header toggle images and
 * date bars in step with the current page. The starting page comes from the intent extra "page",
 * which defaults to 0. Header clicks and swipes both go through showPage, which sets the title
 * colour and visibilities and moves the pager only when mCurrentPage differs.
 */
package com.sh.xlshouhuan.hp_view;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sh.xlshouhuan.R;
import com.sh.xlshouhuan.hp_view.sub_view.History_bt_View;
import com.sh.xlshouhuan.hp_view.sub_view.History_yw_View;
import com.sh.xlshouhuan.localutils.LocalActivity;
import com.evnerix.haarman.listviewanimations.ViewPagerAdapter;

import java.util.ArrayList;

/**
 * 历史数据
 */
public class HistoryDataActivity extends LocalActivity{
	
	public static String TAG="HistoryDataActivity";
	
	private ViewPager hp_history_data;
	private ArrayList<View>mViewList=new ArrayList<View>();
	
	History_bt_View mHistory_bt_View;
	History_yw_View mHistory_yw_View;
	
	LinearLayout title_info_layout;
	/**
	 * Last page reported by onPageSelected, starting at 0; showPage compares against it to avoid
	 * moving the pager again.
	 */
	int mCurrentPage;
	ImageView btn_baitian,btn_baitian1;
	View date_sleep,date_sport;
	ImageView btn_heiye,btn_heiye1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hp_history_data);
		setActivityTitle("");
		// Views must be looked up before the visibility changes below.
		initViewAndSetOnClick();
		// A value of 0 selects the sport page; any other value takes the sleep branch.
		int page=this.getIntent().getIntExtra("page", 0);
		if(page==0){
			btn_heiye1.setVisibility(View.VISIBLE);
			btn_baitian1.setVisibility(View.GONE);
			
			date_sport.setVisibility(View.VISIBLE);
			date_sleep.setVisibility(View.GONE);
			
		}else{
			btn_heiye1.setVisibility(View.GONE);
			btn_baitian1.setVisibility(View.VISIBLE);
			date_sport.setVisibility(View.GONE);
			date_sleep.setVisibility(View.VISIBLE);
		}
		// Moving to page 1 fires onPageSelected, and through it showPage(1); page 0 is already
		// current, so no callback fires for it.
		hp_history_data.setCurrentItem(page);
	}

	protected void initViewAndSetOnClick() {
		btn_baitian1=(ImageView) findViewById(R.id.head_bar_fun_day);
		btn_heiye1=(ImageView) findViewById(R.id.head_bar_fun_sleep);
		date_sleep=findViewById(R.id.date_sleep);
		date_sport=findViewById(R.id.date_sport);
		// The day image is visible only while the sleep page is shown, and clicking it returns to
		// the sport page.
		btn_baitian1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btn_baitian1.setVisibility(View.GONE);
				btn_heiye1.setVisibility(View.VISIBLE);
				
				date_sport.setVisibility(View.VISIBLE);
				date_sleep.setVisibility(View.GONE);
				
				showPage(0);
			}
		});
		btn_heiye1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btn_baitian1.setVisibility(View.VISIBLE);
				btn_heiye1.setVisibility(View.GONE);

				date_sport.setVisibility(View.GONE);
				date_sleep.setVisibility(View.VISIBLE);
				
				showPage(1);
			}
		});
		
		       hp_history_data=(ViewPager) findViewById(R.id.hp_history_data);
		       // Swipes update mCurrentPage before calling showPage, so showPage does not call
		       // setCurrentItem again.
		       hp_history_data.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

	        @Override
	        public void onPageSelected(int arg0) {
                                      mCurrentPage = arg0;
			              showPage(mCurrentPage);
			       }
	
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		      });
		
		// The order of adds fixes the indices: view1 is page 0 (sport) and view2 is page 1
		// (sleep), which showPage and the "page" extra rely on.
		View view1=LayoutInflater.from(this).inflate(
				R.layout.hp_history_data_bt, null);
		mViewList.add(view1);
		mHistory_bt_View=new History_bt_View(this, view1);
		
		
		
		View view2=LayoutInflater.from(this).inflate(
				R.layout.hp_history_data_hy, null);
		mViewList.add(view2);
		mHistory_yw_View=new History_yw_View(this, view2);
		
		
		hp_history_data.setAdapter(new ViewPagerAdapter(mViewList));
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	protected void showPage(int i) {
		if(i==0){
			//运动
			setActivityTitleBkColor(R.color.main_background);
			btn_baitian1.setVisibility(View.GONE);
			btn_heiye1.setVisibility(View.VISIBLE);
			date_sport.setVisibility(View.VISIBLE);
			date_sleep.setVisibility(View.GONE);
		}else{
			//睡眠
			setActivityTitleBkColor(R.color.main_background_gray);
			btn_baitian1.setVisibility(View.VISIBLE);
			btn_heiye1.setVisibility(View.GONE);
			date_sport.setVisibility(View.GONE);
			date_sleep.setVisibility(View.VISIBLE);
		}
		// After a click mCurrentPage still holds the old page. For example, on page 0 a click
		// calls showPage(1), which calls setCurrentItem(1). That fires onPageSelected(1), which
		// sets mCurrentPage to 1, and the second showPage(1) stops here.
		if(mCurrentPage!=i){
			hp_history_data.setCurrentItem(i);
		}
	}
}
