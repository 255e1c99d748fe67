/*
 * Plots a list of TriedDataBase entries as a line chart under the view's own image. setTiredDatas
 * copies the entries into mAllValues, and each onDraw turns them into a grid, date labels and blue
 * points joined by lines. Entries are spaced evenly along x in list order, while triedVal sets the
 * height on a fixed 0 to 120 scale. Layout comes from the measured size on every draw, and nothing
 * is drawn until more than two entries are set.
 */
package com.sh.xlshouhuan.jigsaw_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sh.xlshouhuan.db_entities.TriedDataBase;
import com.evnerix.common_util.CommonUtils;
import com.evnerix.common_util.tlog.TLog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TiredSvgLineImageView extends ImageView {
    private static final String TAG = "TiredSvgLineImageView";
    /**
     * Turned into textH by init, which serves both as the paint's text size and as a vertical
     * label offset.
     */
    private static final int textSizeDp = 18;
    private static final int XSplit = 20 + 2;
    private static final int YSplit = 6;
    private float textH = 0.0f;

    public class stPoint {
        float x;
        float y;
    }

    public TiredSvgLineImageView(Context context) {
        super(context);
        init();
    }

    public TiredSvgLineImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TiredSvgLineImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        textH = CommonUtils.getTextViewWidth(getContext(), "A", textSizeDp);
    }

    private TriedDataBase[] mAllValues;

    /**
     * Replaces any earlier data with a fresh array; datas must not be null, and its first entry
     * becomes the leftmost column.
     */
    public void setTiredDatas(List<TriedDataBase> datas) {
        int size = datas.size();
        mAllValues = new TriedDataBase[size];
        for (int i = 0; i < size; ++i) {
            mAllValues[i] = datas.get(i);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // With no data or fewer than three entries only the image is drawn; super.onDraw runs
        // last, so the image is painted over the chart.
        if (mAllValues != null && mAllValues.length > 2) {
            subDraw(canvas);
        }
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
        // Rows are height/8 and each spans 20 units, so 120 sits on the top line; e.g. height 800
        // gives 100 px rows and 5 px per unit, putting 60 at 700 − 300 = 400, the line labeled 60.
        float width = getMeasuredWidth();
        float height = getMeasuredHeight();
        // 有效的天数
        int valideDays = mAllValues.length - 1;
        // 四周的边界
        float padding = CommonUtils.Dp2Px(getContext(), 40);
        // 每个点的宽度
        float eachWidth = (width - padding * 1.5f) / (valideDays);
        // 每一格的高度，代表20个数值
        float validHeight = height / 8;
        // y轴起始值
        float beginY0 = height - validHeight;
        // x轴起始值,多出来的padding不使用，用在y轴左边
        float beginX0 = padding;
        // 一个数值代表的高度
        float oneValHeight1 = validHeight / 20;
        // Stays null until the first positive value, so that point gets no connecting line; values
        // of zero or below are skipped and the line joins across them.
        stPoint lastPoint = null;
        // Thins date labels only for 14 or 30 entries; any other length labels every column.
        int modVal = 1;
        // 按照2天的跨度刻度来显示 需要控制
        if (mAllValues.length == 14) {
            modVal = 2;
        }
        else if (mAllValues.length == 30) {
            modVal = 6;
        }
        for (int i = 0; i <= valideDays; ++i) {
            // drawValue leaves the paint blue, so black at full alpha is restored for each column.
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
            // Labels every modVal-th column plus the last, dropping the second-to-last when
            // thinning; e.g. 14 entries (valideDays 13, modVal 2) label columns 0, 2, 4, 6, 8, 10
            // and 13.
            if ((i % modVal == 0 || i == valideDays) && (modVal == 1 || i != valideDays - 1)) {
                paint.setAlpha(255);
                String showDate = getFormatDate(mAllValues[i].date);
                float textLen = CommonUtils.getTextViewWidth(getContext(), showDate, textSizeDp) / 3;
                canvas.drawText(showDate, d_x - textLen, height - validHeight + 10 + textH, paint);

            }
            stPoint nowPoint = new stPoint();
            nowPoint.x = d_x;
            int tried = mAllValues[i].triedVal;
            // 值大于0，那么画点
            if (tried > 0) {
                nowPoint.y = beginY0 - tried * oneValHeight1;
                drawValue(canvas, paint, nowPoint, lastPoint);
                lastPoint = nowPoint;
                TLog.i("", "心率值：beginY0" + beginY0);
                TLog.i("", "心率值：tried * oneValHeight" + tried * oneValHeight1);
                TLog.i("", "心率值：nowPoint.y" + nowPoint.y);
            }
        }
        // 7根横线
        for (int j = 0; j <= YSplit; ++j) {
            paint.setColor(Color.BLACK);
            if (j == YSplit) {
                paint.setAlpha(255);
            } else {
                paint.setAlpha(50);
            }
            // Rows 1 to 7; the last (j == 6) is the opaque x axis at beginY0 and stays unlabeled,
            // the others read 120 down to 20.
            float d_y = j * validHeight + validHeight;
            canvas.drawLine(padding, d_y, width - padding / 2, d_y, paint);
            // 写文字
            if (j != YSplit) {
                paint.setAlpha(255);
                canvas.drawText("" + (120 - j * 20), padding / 2, textH / 2 + d_y, paint);
            }
        }
    }

    // 画点与点的连线
    private void drawValue(Canvas canvas, Paint paint, stPoint nowPoint, stPoint lastPoint) {
        paint.setColor(Color.BLUE);
        paint.setStyle(Style.FILL);
        paint.setAntiAlias(true);
        canvas.drawCircle(nowPoint.x, nowPoint.y, 6, paint);
        if (lastPoint != null) {
            canvas.drawLine(nowPoint.x, nowPoint.y, lastPoint.x, lastPoint.y, paint);
        }
    }

    private String getFormatDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Month/day without leading zeros; Calendar months start at zero, hence the + 1.
        return "" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH);
    }
}
