/*
 * Draws a fixed test figure instead of the image content: a diagonal line, a filled rectangle, a
 * circle, a text string with a horizontal rule, and a shrunken launcher icon. Coordinates are
 * written for a 500×550 reference area and multiplied by the ratio of the measured width or height
 * to it, so the figure stretches with the view.
 */
package com.sh.xlshouhuan.jigsaw_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.sh.xlshouhuan.R;

public class Demo_ImageView extends ImageView {

    public Demo_ImageView(Context context) {
        super(context);
    }

    public Demo_ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Demo_ImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // super.onDraw is not called, so a drawable set on this ImageView is not painted; only the
        // figure appears.
        test(canvas);
    }





    private void test(Canvas canvas) {
        float g_Screen_W = getMeasuredWidth();
        float g_Screen_H = getMeasuredHeight();
        Log.e("View", "width = " + g_Screen_W + "; height = " + g_Screen_H);
        float con_Swidth = 500, con_Sheigth = 550;   // 控制分辨率
        // A 250×275 view gives rw = rh = 0.5, so the first line ends at (100, 100) and the text
        // size is 50.
        float rw = g_Screen_W / con_Swidth;
        float rh = g_Screen_H / con_Sheigth;
        Log.e("View", "zoomX = " + rw + "; zoomY = " + rh);
        Paint paint = new Paint();
        paint.setColor(Color.RED);

        /** 文字的操作: */
        paint.setTextSize(100 * rw);

        /** 画线操作*/
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5 * rw);
        canvas.drawLine(0, 0, 200 * rw, 200 * rh, paint);

        /** 绘制矩形：（实心） */
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(200 * rw, 500 * rh, 300 * rw, 300 * rh, paint);
        /**  绘制圆形 （空心） */
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GREEN);
        // This stroke width is not scaled by rw, unlike the 5 * rw used for the first line.
        paint.setStrokeWidth(2);
        canvas.drawCircle(200 * rw, 200 * rh, 100 * rw, paint);

        /**  绘制文字  */
        canvas.drawText("I Love U", 60 * rw, 60 * rh, paint);
        canvas.drawLine(0, 60 * rh, 500 * rw, 60 * rh, paint);

        Bitmap bmp2 = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        // 缩放图片
        Matrix matrix = new Matrix();
        matrix.reset();
        // The icon is resized to 75% of its width and 50% of its height; a 48×48 icon becomes
        // 36×24. It is drawn at the top-left corner without the rw/rh scaling.
        matrix.postScale(0.75f, 0.5f);
        Bitmap bitmapDisplay = Bitmap.createBitmap(bmp2, 0, 0, bmp2.getWidth(), bmp2.getHeight(), matrix, true);

        canvas.drawBitmap(bitmapDisplay, 0, 0, paint);
    }


}
