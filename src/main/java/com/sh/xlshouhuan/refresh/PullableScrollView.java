/*
 * Lets a PullToRefreshLayout start a pull-down only when scrolled to the very top, and never a
 * pull-up, so the layout's load-more path is not reached with this content.
 */
package com.sh.xlshouhuan.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Scrolling content of a PullToRefreshLayout: it can be pulled down when scrolled to its top.
 * Loading more by pulling up is not offered.
 */
public class PullableScrollView extends ScrollView implements Pullable {
    public PullableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullDown() {
        return getScrollY() == 0;
    }

    @Override
    public boolean canPullUp() {
        return false;
    }
}
