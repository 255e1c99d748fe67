/*
 * Draws a horizontal selector over an ImageView. setValues appends labels, marks each one equal to
 * defSet as chosen and stores a callback. Drawing spaces the items evenly as circles along a line
 * at mid-height, with chosen items larger, yellow and labelled above. subDraw records each item's
 * x position, and onTouchEvent compares the touch x against those positions to move the selection,
 * report the chosen name and redraw. Hit-testing therefore depends on positions from the last
 * draw.
 */
package com.sh.xlshouhuan.jigsaw_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.evnerix.common_util.CommonUtils;
import com.evnerix.common_util.tlog.TLog;

import java.util.ArrayList;
import java.util.List;

public class Mubiao_ImageView extends ImageView {

	private final static String TAG = "Mubiao_ImageView";
	/**
	 * The heights are measured as the width of "A" at 22 and 14 dp, and init reuses them as circle
	 * radii; subDraw also uses them as text sizes.
	 */
	private float bigTextH, smallTextH;
	private float bigCircle, smallCircle;
	/**
	 * Items in display order; setValues appends without clearing, so a second call keeps the
	 * earlier entries.
	 */
	private List<stDataCtrl> mAllValues = new ArrayList<stDataCtrl>();
	private static final int bigDP = 22, smallDP = 14;
	private Mubiao_ImageViewCB mMubiao_ImageViewCB;

	public interface Mubiao_ImageViewCB {
		void callBack(String value);
	}

	public Mubiao_ImageView(Context context) {
		super(context);
		init();
	}

	public Mubiao_ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public Mubiao_ImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// 得到两种字的宽 ，长一样
		bigTextH = CommonUtils.getTextViewWidth(getContext(), "A", bigDP);
		smallTextH = CommonUtils.getTextViewWidth(getContext(), "A", smallDP);
		bigCircle = bigTextH;
		smallCircle = smallTextH;

	}

	/**
	 * A null defSet throws; a defSet absent from val leaves nothing chosen; each duplicate equal
	 * to defSet is chosen.
	 */
	public void setValues(String[] val, String defSet,
			Mubiao_ImageViewCB cb) {
		TLog.e(TAG, "defSet = " + defSet);
		for (int i = 0; i < val.length; i++) {
			stDataCtrl stData = new stDataCtrl();
			stData.name = val[i];
			if (defSet.equals(stData.name)) {
				stData.choosed = true;
			}
			mAllValues.add(stData);
		}
		mMubiao_ImageViewCB = cb;
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Custom drawing happens only with three or more items, and super.onDraw then paints the
		// image on top of it.
		if (mAllValues.size() > 2) {
			subDraw(canvas);
		}
		super.onDraw(canvas);
	}

	private void subDraw(Canvas canvas) {
		float g_Screen_W = getMeasuredWidth();
		float g_Screen_H = getMeasuredHeight();
		Log.e(TAG, "width = " + g_Screen_W + "; height = " + g_Screen_H);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(4);

		float y = g_Screen_H / 2;
		float x = bigCircle + 10;
		// Width 400 and bigCircle 30 give x = 40; with five items stepX = (400 - 80) / 4 = 80, so
		// the centres fall at 40, 120, 200, 280 and 360.
		float stepX = (g_Screen_W - x * 2) / (mAllValues.size() - 1);
		canvas.drawLine(x, g_Screen_H / 2 - 2, g_Screen_W - x,
				g_Screen_H / 2 - 2, paint);
		for (int i = 0; i < mAllValues.size(); i++, x += stepX) {
			stDataCtrl stData = mAllValues.get(i);
			if (stData.choosed) {
				paint.setColor(Color.YELLOW);
				stData.x = x;
				stData.y = y;
				canvas.drawCircle(stData.x, stData.y, bigCircle, paint);
				paint.setTextSize(bigTextH);
				float tmpW = CommonUtils.getTextViewWidth(getContext(),
						stData.name, bigDP);
				// The label starts a third of its width left of the centre, and its baseline sits
				// 1.5 text heights above the line.
				canvas.drawText(stData.name, x - tmpW / 3, g_Screen_H / 2 - 2
						- bigTextH * 1.5f, paint);
			} else {
				paint.setColor(Color.WHITE);
				stData.x = x;
				stData.y = y;
				canvas.drawCircle(stData.x, stData.y, smallCircle, paint);
				paint.setTextSize(smallTextH);
				float tmpW = CommonUtils.getTextViewWidth(getContext(),
						stData.name, smallDP);
				canvas.drawText(stData.name, x - tmpW / 3, g_Screen_H / 2 - 2
						- smallTextH * 1.5f, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float touch_x = event.getX();
		// Every action falls to default, so down, move and up all reselect, and dragging moves the
		// choice; returning true keeps the rest of the gesture coming here.
		switch (event.getAction()) {
		default: {
			for (int i = 0; i < mAllValues.size(); i++) {
				float dx = Math.abs(touch_x - mAllValues.get(i).x);
				// The hit zone is horizontal only, bigCircle on either side of each centre, even
				// for small circles; the first match wins and fires the callback on every matching
				// event.
				if (dx < bigCircle) {
					for (int j = 0; j < mAllValues.size(); j++)
						mAllValues.get(j).choosed = false;
					mAllValues.get(i).choosed = true;
					if (mMubiao_ImageViewCB != null)
						mMubiao_ImageViewCB.callBack(mAllValues.get(i).name);
					invalidate();
					break;
				}
			}
			break;
		}
		}
		return true;
	}

	/**
	 * Per-item state; x and y are written only while drawing.
	 */
	private class stDataCtrl {
		public String name;
		public float x;
		public float y;
		public boolean choosed;

	}
}
