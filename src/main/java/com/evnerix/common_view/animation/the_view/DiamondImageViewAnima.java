/*
 * An ImageView that owns an ImageSourceAnima, built from the view's context and the view itself in
 * every constructor. Its stop() is called after the superclass runs clearFocus,
 * destroyDrawingCache, finalize or clearAnimation, so each of these hooks also halts the animation
 * source. onDraw only flips a first-draw flag and then draws as a plain ImageView.
 */
package com.evnerix.common_view.animation.the_view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evnerix.common_view.animation.ImageSourceAnima;

public class DiamondImageViewAnima extends ImageView {

	/**
	 * Becomes true on the first onDraw call and is never reset.
	 */
	private boolean mIsStarted = false;
	/**
	 * Assigned in every constructor, so it is non-null once construction finishes.
	 */
	private ImageSourceAnima mImageSourceAnima;
	
	public DiamondImageViewAnima(Context context) {
		super(context);
		
		mImageSourceAnima = new ImageSourceAnima(context, this);
	}

	public DiamondImageViewAnima(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mImageSourceAnima = new ImageSourceAnima(context, this);
	}

	public DiamondImageViewAnima(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		mImageSourceAnima = new ImageSourceAnima(context, this);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (false == mIsStarted) {
			mIsStarted = true;
		}
		super.onDraw(canvas);
	}
	
	@Override
	public void clearFocus() {
		super.clearFocus();
		if (null != mImageSourceAnima) {
			// Runs after super.clearFocus(), so losing focus also stops the animation source.
			mImageSourceAnima.stop();
		}
	}
	
	@Override
	public void destroyDrawingCache() {
		super.destroyDrawingCache();
		if (null != mImageSourceAnima) {
			// Stopped after the drawing cache is released.
			mImageSourceAnima.stop();
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (null != mImageSourceAnima) {
			mImageSourceAnima.stop();
		}
	}
	
	@Override
	public void clearAnimation() {
		super.clearAnimation();
		if (null != mImageSourceAnima) {
			mImageSourceAnima.stop();
		}
	}
}
