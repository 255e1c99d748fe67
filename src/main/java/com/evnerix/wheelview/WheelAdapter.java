package com.evnerix.wheelview;

/**
 * Supplies the text items and their count to a wheel view.
 */
public interface WheelAdapter {
	/**
	 * Gets the maximum item length
	 */
	public int getMaximumLength();
	/**
	 * Gets items count
	 * @return the count of wheel items
	 */
    public int getItemsCount();
    /**
     * Gets a wheel item by index.
     * @param index the item index
     * @return the wheel item text or null
     */
    public String getItem(int index);
}
