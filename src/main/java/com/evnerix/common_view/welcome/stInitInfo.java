/*
 * Plain holder of layout and resource ids, views and the page-indicator count, passed to the
 * welcome activity.
 */
package com.evnerix.common_view.welcome;

import android.view.View;

public class stInitInfo {
	public int[] pages_point_view_id;
	public int[] pages_point_select_image;
	public View[] welcome_allview;
	public int welcome_main_id;
	public int welcome_view_pager;
	public int current_pages_count = 0;
	public stInitInfo() {
	}
}
