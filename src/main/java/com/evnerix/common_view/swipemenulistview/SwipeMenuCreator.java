package com.evnerix.common_view.swipemenulistview;

/**
 * SwipeMenuCreator is used to set up menu items.
 */
public interface SwipeMenuCreator {

	/**
	 * Adds the menu items to the given menu, which is passed in to be filled rather than returned.
	 */
	public void create(SwipeMenu menu);

}
