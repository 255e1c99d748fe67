/*
 * Draws a fixed reference chart under the view's own image and marks one position on it with a
 * bitmap. The grid has 15 columns labeled 10 to 80 in steps of 5 and ten rows labeled 90 down to
 * 0, with a caption rotated beside the y axis. Green, blue and red bent lines, each captioned,
 * plus a fourth caption below them, divide the area, and the marker goes where setPointXY's values
 * fall on the same scale. Geometry is recomputed from the measured size on each draw.
 */
package com.sh.xlshouhuan.jigsaw_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sh.xlshouhuan.R;
import com.evnerix.common_util.CommonUtils;

import java.util.Calendar;
import java.util.Date;

public class TiredTestResult extends ImageView {
    private static final String TAG = "TiredSvgLineImageView";
    private static final int textSizeDp = 18;
    private static final int XSplit = 20 + 2;
    private static final int YSplit = 6;
    private float textH = 0.0f;

    public class stPoint {
        float x;
        float y;
    }

    public TiredTestResult(Context context) {
        super(context);
        init();
    }

    public TiredTestResult(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TiredTestResult(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        textH = CommonUtils.getTextViewWidth(getContext(), "A", textSizeDp);
    }

    @Override
    public void onDraw(Canvas canvas) {
        subDraw(canvas);
        super.onDraw(canvas);
    }

    private void subDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1);
        paint.setTextSize(textH);
        paint.setAlpha(50);
        // Rows are height/11 and span 10 units, columns span 5 units starting at 10, so a value
        // (vx, vy) maps to (beginX0 + (vx − 10)·oneValWidth, beginY0 − vy·oneValHeight); e.g.
        // height 1100 gives 100 px rows and vy 60 lands at 1000 − 600 = 400, the line labeled 60.
        float width = getMeasuredWidth();
        float height = getMeasuredHeight();
        // x轴的格数
        int valideDays = 14;
        // 四周的边界
        float padding = CommonUtils.Dp2Px(getContext(), 40);
        // 每个点的宽度
        float eachWidth = (width - padding * 1.5f) / (valideDays);
        // 每一格的高度
        float validHeight = height / 11;
        // y轴起始值
        float beginY0 = height - validHeight;
        // x轴起始值,多出来的padding不使用，用在y轴左边
        float beginX0 = padding;
        // 一个数值代表的高度
        float oneValHeight = validHeight / 10;
        // 一个数值代表的宽度
        float oneValWidth = eachWidth / 5;
        // Kept at 1, so the label test below passes for every column.
        int modVal = 1;
        // SDNN的画法
        float d_x1 = beginX0;
        float textLen1 = CommonUtils.getTextViewWidth(getContext(), "55", textSizeDp);
        paint.setAlpha(255);
        // Rotated −90° about its anchor to read bottom to top, left of the axis by 1.2 times the
        // width of "55".
        drawText(canvas, getContext().getString(R.string.tired_test_result_SDNN), d_x1 - textLen1 * 1.2f, height - 4
                * validHeight, paint, -90);
        // 画15条竖线
        for (int i = 0; i <= valideDays; ++i) {
            paint.setColor(Color.BLACK);
            int needOut = 0;
            float d_x = i * eachWidth + beginX0;
            if (i == 0) {
                paint.setAlpha(255);
            } else {
                paint.setAlpha(50);
                // 长一点
                needOut = 5;
            }
            canvas.drawLine(d_x, validHeight, d_x, height - validHeight + needOut, paint);
            if ((i % modVal == 0 || i == valideDays) && (modVal == 1 || i != valideDays - 1)) {
                paint.setAlpha(255);
                // Column i reads i·5 + 10, giving 10, 15, … 80.
                String showDate = i * 5 + 10 + "";
                float textLen = CommonUtils.getTextViewWidth(getContext(), showDate, textSizeDp) / 3;
                canvas.drawText(showDate, d_x - textLen, height - validHeight + 10 + textH, paint);
            }
        }
        // 10根横线
        for (int j = 0, k = 9; j <= 9; ++j, --k) {
            paint.setColor(Color.BLACK);
            if (j == 9) {
                paint.setAlpha(255);
            } else {
                paint.setAlpha(50);
            }
            float d_y = j * validHeight + validHeight;
            canvas.drawLine(padding, d_y, width - padding / 2, d_y, paint);
            // 写文字
            if (j != 10) {
                paint.setAlpha(255);
                canvas.drawText("" + (10 * k + 0), padding / 2, textH / 2 + d_y, paint);
            }
        }
        Paint linePaint = new Paint();
        // Both point objects are reused for all three lines, so every field is set again before
        // each drawValue call.
        stPoint nowPoint = new stPoint();
        stPoint lastPoint = new stPoint();
        // 画三个给分线 * 完美的线
        nowPoint.x = padding;
        // Each line runs from the y axis down to x value 67 (57 units in), then flat to 80 at the
        // right edge; this one falls from 60 to 26.
        nowPoint.y = beginY0 - 60 * oneValHeight;
        lastPoint.x = 57 * oneValWidth + beginX0;
        lastPoint.y = beginY0 - 26 * oneValHeight;
        linePaint.setColor(Color.GREEN);
        linePaint.setAlpha(255);
        drawValue(canvas, linePaint, nowPoint, lastPoint);
        nowPoint.x = 70 * oneValWidth + beginX0;
        nowPoint.y = beginY0 - 26 * oneValHeight;
        drawValue(canvas, linePaint, lastPoint, nowPoint);
        linePaint.setTextSize(textH);
        // drawText forces black at full alpha, so captions are black and the next line's color
        // must be set afresh; each caption sits 8 units right of the axis, 3 units under its
        // line's start.
        drawText(canvas, getStringFromstrings(R.string.tired_test_result_Perfect), padding + 8 * oneValWidth, beginY0
                - 57 * oneValHeight, linePaint, 0);
        // 普通的线
        nowPoint.x = padding;
        nowPoint.y = beginY0 - 48 * oneValHeight;
        lastPoint.x = 57 * oneValWidth + beginX0;
        lastPoint.y = beginY0 - 14 * oneValHeight;
        linePaint.setColor(Color.BLUE);
        linePaint.setAlpha(255);
        drawValue(canvas, linePaint, nowPoint, lastPoint);
        nowPoint.x = 70 * oneValWidth + beginX0;
        nowPoint.y = beginY0 - 14 * oneValHeight;
        drawValue(canvas, linePaint, lastPoint, nowPoint);
        linePaint.setTextSize(textH);
        drawText(canvas, getStringFromstrings(R.string.tired_test_result_Normal), padding + 8 * oneValWidth, beginY0
                - 45 * oneValHeight, linePaint, 0);
        // 注意的线
        nowPoint.x = padding;
        nowPoint.y = beginY0 - 37 * oneValHeight;
        lastPoint.x = 57 * oneValWidth + beginX0;
        lastPoint.y = beginY0 - 4 * oneValHeight;
        linePaint.setColor(Color.RED);
        linePaint.setAlpha(255);
        drawValue(canvas, linePaint, nowPoint, lastPoint);
        nowPoint.x = 70 * oneValWidth + beginX0;
        nowPoint.y = beginY0 - 4 * oneValHeight;
        drawValue(canvas, linePaint, lastPoint, nowPoint);
        linePaint.setTextSize(textH);
        drawText(canvas, getStringFromstrings(R.string.tired_test_result_Warning), padding + 8 * oneValWidth, beginY0
                - 34 * oneValHeight, linePaint, 0);
        // 有风险
        linePaint.setTextSize(textH);
        // No line of its own; the caption sits at 22, below the red line's start at 37.
        drawText(canvas, getStringFromstrings(R.string.tired_test_result_Risky), padding + 8 * oneValWidth, beginY0
                - 22 * oneValHeight, linePaint, 0);

        Bitmap point = BitmapFactory.decodeResource(getResources(), R.drawable.test_result_point);
        // The box is 3 units wide ending 1.5 units right of x, centring the bitmap on x, and 7
        // units tall with its bottom edge on y.
        float pointX = (x - 10) * oneValWidth + beginX0 + oneValWidth * 1.5f;
        float pointY = beginY0 - y * oneValHeight;
        RectF dst = new RectF(pointX - 3 * oneValWidth, pointY - 7 * oneValHeight, pointX, pointY);
        canvas.drawBitmap(point, null, dst, linePaint);
    }

    /**
     * Marker position in chart units; both stay 0 until setPointXY is called.
     */
    private int x, y;

    public void setPointXY(int x, int y) {
        this.x = x;
        this.y = y;
    }

    private String getStringFromstrings(int id) {
        return getContext().getString(id);
    }

    // 画点与点的连线
    private void drawValue(Canvas canvas, Paint paint, stPoint nowPoint, stPoint lastPoint) {
        paint.setStyle(Style.FILL);
        paint.setAntiAlias(true);
        if (lastPoint != null) {
            canvas.drawLine(nowPoint.x, nowPoint.y, lastPoint.x, lastPoint.y, paint);
        }
    }

    private String getFormatDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return "" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The rotation is undone right after drawing so later drawing uses the unrotated canvas; an
     * angle of zero skips both rotations.
     */
    private void drawText(Canvas canvas, String text, float x, float y, Paint paint, float ro) {
        paint.setColor(Color.BLACK);
        paint.setAlpha(255);
        if (ro != 0) {
            canvas.rotate(ro, x, y);
        }
        canvas.drawText(text, x, y, paint);
        if (ro != 0) {
            canvas.rotate(-ro, x, y);
        }
    }
}
