/*
 * Draws a full ring in one colour and, over it, a clockwise arc in another whose sweep is
 * progress's share of max. Colours, stroke width and max are read from the layout once in the
 * constructor. setProgress clamps the value to 0 to max and posts a redraw, so it may be called
 * off the UI thread.
 */
package com.sh.xlshouhuan.localutils;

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
 * A ring that fills clockwise from the top as the progress grows to max (360 unless the layout
 * gives another).
 */
public class RoundProgressBar extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private final int mRoundColor;
	private final int mProgressColor;
	private final float mRoundWidth;
	private final int mMax;
	private int mProgress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBarDecl);
		mRoundColor = a.getColor(R.styleable.RoundProgressBarDecl_roundColor, Color.LTGRAY);
		mProgressColor = a.getColor(R.styleable.RoundProgressBarDecl_roundProgressColor, Color.GREEN);
		mRoundWidth = a.getDimension(R.styleable.RoundProgressBarDecl_roundWidth, 10);
		mMax = a.getInteger(R.styleable.RoundProgressBarDecl_max, 360);
		a.recycle();
		mPaint.setStyle(Paint.Style.STROKE);
	}

	public synchronized void setProgress(int progress) {
		mProgress = Math.max(0, Math.min(progress, mMax));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float half = mRoundWidth / 2;
		float size = Math.min(getWidth(), getHeight());
		// The oval fills the square of the smaller side at the top left, inset by half the stroke
		// so the ring stays inside the view.
		mOval.set(half, half, size - half, size - half);
		mPaint.setStrokeWidth(mRoundWidth);
		mPaint.setColor(mRoundColor);
		canvas.drawOval(mOval, mPaint);
		mPaint.setColor(mProgressColor);
		// A start of -90 degrees puts the arc at twelve o'clock. With max 360 and progress 90, the
		// sweep is 360 * 90 / 360 = 90 degrees, a quarter ring; multiplying as a float first keeps
		// small shares from rounding to zero.
		canvas.drawArc(mOval, -90, 360f * mProgress / mMax, false, mPaint);
	}
}
