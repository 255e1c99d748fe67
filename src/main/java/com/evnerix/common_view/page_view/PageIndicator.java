package com.evnerix.common_view.page_view;

import android.support.v4.view.ViewPager;

/**
 * Since an indicator is itself a page-change listener, it can receive the bound pager's events.
 * setOnPageChangeListener takes another listener for them.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    /**
     * 绑定ViewPager
     * Bind the indicator to a ViewPager.
     * 
     * @param view
     */
    void setViewPager(ViewPager view);

    /**
     * 绑定ViewPager
     * Bind the indicator to a ViewPager.
     * 
     * @param view
     * @param stype
     */
    void setViewPager(ViewPager view, int stype);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * 通知自定义视图,图片数据刷新
     * Notify the indicator that the fragment list has changed.
     */
    void notifyDataSetChanged();

}
