/*
 * Custom view that draws a filled circle with the lock icon at its centre. When progress is above
 * zero, it also draws a coloured ring arc over the circle. setProgress stores the values and
 * redraws. setOnTouch switches the fill between gray and white for the next draw.
 */
package com.sh.xlshouhuan.localutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sh.xlshouhuan.R;
import com.evnerix.common_util.tlog.TLog;

/**
 * 自定义 可旋转进度圈 审核Bar类
 * 
 */
public class HpSportLockBar extends View {

	/** 进度值-展示站余 **/
	private int mProgressCurrent;
	/** 进度最大值-展示最大值 **/
	private int mProgressMax;
	/**
	 * Selects the fill colour: gray while true, white otherwise. The change shows only on the next
	 * draw, because setOnTouch does not call invalidate.
	 */
	private boolean isOnTouch = false;
	
	public HpSportLockBar(Context context) {
		this(context, null);
	}

	public HpSportLockBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HpSportLockBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();           
		// 获得图片         
		BitmapFactory.Options opts = new BitmapFactory.Options();  
    	// The bitmap is decoded on every draw; opts.outWidth and opts.outHeight then give its size
    	// for centring.
    	Bitmap bmp2 = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.lock_icon, opts);
    	
    	// 创建操作图片用的Matrix对象        
		Matrix matrix = new Matrix();        
		// 缩放原图         
		matrix.reset();        
		matrix.postScale(1f, 1f);
		int bmW = opts.outWidth;
		int bmH = opts.outHeight;
		// The measured width serves as the diameter on both axes, so the circle and icon are
		// centred only in a square view.
		float centre = getMeasuredWidth();
		
		if (isOnTouch) {
			paint.setColor(Color.GRAY);
		}else {
			paint.setColor(Color.WHITE);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		canvas.drawCircle(centre/2, centre/2, centre/2, paint);

		canvas.drawBitmap(bmp2, (centre-bmW)/2, (centre-bmH)/2, paint);	
		// The sweep starts at 0 degrees, the 3 o'clock position, and uses mProgressCurrent
		// directly as the sweep angle in degrees: 90 draws a quarter ring and 360 a full one. The
		// oval is inset by the 5 px stroke width so the stroke stays inside the view.
		if (mProgressCurrent > 0) {
			// 画最里面的大圆环
			int width = 5;//圆环宽度
			
			paint.setStrokeWidth(width);
			paint.setColor(0xFFF5785A);
			paint.setStyle(Paint.Style.STROKE);
			RectF oval = new RectF(width, width, centre - width, centre - width);// 用于定义的圆弧的形状和大小的界限
			canvas.drawArc(oval, 0, mProgressCurrent, false, paint); // 根据进度画圆弧
		}
	}

	
	/**
	 * Callers must pass the progress already in degrees, since onDraw uses it as the arc's sweep
	 * angle.
	 */
	public synchronized void setProgress(int progress , int max) {
		mProgressMax = max;
		mProgressCurrent = progress;
		TLog.e("",  "setProgress(), mProgressCurrent = " + mProgressCurrent);
        invalidate();
	}
	
	public void setOnTouch(boolean onTouch) {
	    isOnTouch = onTouch;
	}
	
}
