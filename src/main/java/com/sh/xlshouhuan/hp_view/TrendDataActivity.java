/*
 * Shows trend charts as three swipeable pages. Each page is inflated from the same item layout and
 * driven by a TrendSubDataView helper built with index 0, 1 or 2. Clicks on the trend_as_day,
 * trend_as_week and trend_as_mouth tabs and swipes both go through updateNav. updateNav marks the
 * active tab and its indicator, reapplies the current Baitian or Yewan mode to that page's helper,
 * then calls the helper's show. The change_day and change_sleep buttons act as one toggle: only
 * one is visible at a time, and the hidden one tells which mode is active.
 */
package com.sh.xlshouhuan.hp_view;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jaltetro.common.util.ToastUtil;
import com.sh.xlshouhuan.R;
import com.sh.xlshouhuan.hp_view.sub_view.TrendSubDataView;
import com.sh.xlshouhuan.localutils.LocalActivity;
import com.sh.xlshouhuan.localutils.ShotScreenForShare;
import com.evnerix.haarman.listviewanimations.ViewPagerAdapter;

import java.util.ArrayList;

public class TrendDataActivity extends LocalActivity {
    public static String TAG = "TrendDataActivity";
    private ViewPager trend_image;
    private ArrayList<View> mViewList = new ArrayList<View>();
    /**
     * Helpers are kept in the same order as mViewList, so a pager index also indexes this list.
     */
    private ArrayList<TrendSubDataView> mViewsHelper = new ArrayList<TrendSubDataView>();
    private TextView trend_as_day, trend_as_week, trend_as_mouth;

    View.OnClickListener switchPageView = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.trend_as_day:
                    showPage(0);
                    break;
                case R.id.trend_as_week:
                    showPage(1);
                    break;
                case R.id.trend_as_mouth:
                    showPage(2);
                    break;
            }
        }
    };
    int mCurrentPage;
    /**
     * Indicator views under the tabs, one per page; these are not the pager pages, which are local
     * variables of the same names in initViewAndSetOnClick.
     */
    View view1, view2, view3;
    View change_day;
    View change_sleep;

    View share_icon;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hp_trend_data);
        setActivityTitle(R.string.hp_trend_data);
        setActivityTitleBkColor(R.color.transTitle);
        this.initViewAndSetOnClick();
    }

    protected void initViewAndSetOnClick() {
        view1 = findViewById(R.id.zhong);
        view2 = findViewById(R.id.zhong_1);
        view3 = findViewById(R.id.zhong_2);
        trend_as_day = (TextView) findViewById(R.id.trend_as_day);
        trend_as_week = (TextView) findViewById(R.id.trend_as_week);
        trend_as_mouth = (TextView) findViewById(R.id.trend_as_mouth);
        trend_as_day.setOnClickListener(switchPageView);
        trend_as_week.setOnClickListener(switchPageView);
        trend_as_mouth.setOnClickListener(switchPageView);

        trend_image = (ViewPager) findViewById(R.id.trend_image);
        trend_image.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentPage = position;
                updateNav(mCurrentPage);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });

        change_day = findViewById(R.id.change_day);
        change_sleep = findViewById(R.id.change_sleep);

        // Clicking change_day hides it, shows change_sleep and switches all three pages to
        // showBaitianData at once; change_sleep does the reverse with showYewanData.
        change_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change_day.setVisibility(View.GONE);
                change_sleep.setVisibility(View.VISIBLE);

                for (int i = 0; i < mViewsHelper.size(); i++) {
                    mViewsHelper.get(i).showBaitianData();
                }
            }
        });
        change_sleep.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                change_day.setVisibility(View.VISIBLE);
                change_sleep.setVisibility(View.GONE);
                for (int i = 0; i < mViewsHelper.size(); i++) {
                    mViewsHelper.get(i).showYewanData();
                }

            }
        });

        // viewpager start
        View view1 = LayoutInflater.from(this).inflate(R.layout.hp_trend_data_item, null);
        // These locals shadow the indicator fields; they are the pager pages, each paired with its
        // helper at the same index.
        mViewList.add(view1);
        TrendSubDataView viewHelper1 = new TrendSubDataView(this, view1, 0);
        mViewsHelper.add(viewHelper1);

        View view2 = LayoutInflater.from(this).inflate(R.layout.hp_trend_data_item, null);
        mViewList.add(view2);
        TrendSubDataView viewHelper2 = new TrendSubDataView(this, view2, 1);
        mViewsHelper.add(viewHelper2);

        View view3 = LayoutInflater.from(this).inflate(R.layout.hp_trend_data_item, null);
        mViewList.add(view3);
        TrendSubDataView viewHelper3 = new TrendSubDataView(this, view3, 2);
        mViewsHelper.add(viewHelper3);
        // viewpager end

        // 设置一个观点pager的adapter
        trend_image.setAdapter(new ViewPagerAdapter(mViewList));

        share_icon = findViewById(R.id.share_trend);
        share_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showLong(TrendDataActivity.this, R.string.open_shareView);
                // Takes a screenshot first, then opens ShareActivity.
                new ShotScreenForShare(TrendDataActivity.this).takeshotScreen(TrendDataActivity.this);
                startActivity(ShareActivity.class);
            }

        });
    }

    public void onResume() {
        super.onResume();
        // Always returns to the first page, so the chosen page is not kept across pauses.
        showPage(0);
    }

    /**
     * Applies the current mode to one page: a hidden change_day means showBaitianData, otherwise
     * showYewanData, matching the last toggle click.
     */
    private void isDay(int pos) {
        if (change_day.getVisibility() == View.GONE) {
            mViewsHelper.get(pos).showBaitianData();
        } else {
            mViewsHelper.get(pos).showYewanData();
        }
    }

    /**
     * Clears every tab to black and every indicator to invisible, then highlights the tab at pos.
     * pos must be 0 to 2, since it indexes mViewsHelper.
     */
    protected void updateNav(int pos) {
        trend_as_day.setTextColor(getResources().getColor(R.color.black));
        trend_as_week.setTextColor(getResources().getColor(R.color.black));
        trend_as_mouth.setTextColor(getResources().getColor(R.color.black));
        view1.setVisibility(View.INVISIBLE);
        view2.setVisibility(View.INVISIBLE);
        view3.setVisibility(View.INVISIBLE);

        switch (pos) {
            case 0:
                trend_as_day.setTextColor(getResources().getColor(R.color.blue));
                view1.setVisibility(View.VISIBLE);
                isDay(pos);
                break;
            case 1:
                trend_as_week.setTextColor(getResources().getColor(R.color.blue));
                view2.setVisibility(View.VISIBLE);
                isDay(pos);
                break;
            case 2:
                trend_as_mouth.setTextColor(getResources().getColor(R.color.blue));
                view3.setVisibility(View.VISIBLE);
                isDay(pos);
                break;
        }
        mViewsHelper.get(pos).show();

    }

    /**
     * Redraws first, then moves the pager only when the page changes; that move fires
     * onPageSelected, which runs updateNav again.
     */
    protected void showPage(int page) {
        updateNav(page);
        if (mCurrentPage != page) {
            trend_image.setCurrentItem(page);
        }
    }
}
