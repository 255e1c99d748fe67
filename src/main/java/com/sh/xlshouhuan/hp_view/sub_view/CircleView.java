/*
 * Draws a grey full ring with a coloured arc over it for a percentage set through setProgress; the
 * colour comes from the color_size attribute, and green is used when it is unset.
 */
package com.sh.xlshouhuan.hp_view.sub_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sh.xlshouhuan.R;

/**
 * A ring that shows a percentage (0..100) in the colour color_size.
 */
public class CircleView extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private final int mColor;
	private int mProgress;

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleView);
		mColor = a.getColor(R.styleable.CircleView_color_size, Color.GREEN);
		a.recycle();
		mPaint.setStyle(Paint.Style.STROKE);
	}

	public void setProgress(int percent) {
		// Values are clamped, so -5 gives 0 and 150 gives 100; invalidate then schedules a redraw.
		mProgress = Math.max(0, Math.min(100, percent));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is a twelfth of the shorter side, and the oval is inset by it so the stroke
		// stays inside the view: a 120x120 view gives stroke 10 and an oval from 10 to 110.
		float stroke = Math.min(getWidth(), getHeight()) / 12f;
		mOval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawArc(mOval, 0, 360, false, mPaint);
		mPaint.setColor(mColor);
		// Starts at -90 degrees, the top, and sweeps clockwise 3.6 degrees per percent, so 25
		// gives a quarter ring.
		canvas.drawArc(mOval, -90, 3.6f * mProgress, false, mPaint);
	}
}
