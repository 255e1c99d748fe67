/*
 * Contract for putting an image into an ImageView, either from a Bitmap or from an int id.
 */
package com.sh.xlshouhuan.ce_view_sub_photo.imageloader.displayer;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface BitmapDisplayer {
	public void display(Bitmap bmp,ImageView imageView);
	public void display(int id, ImageView imageView);
}
