/*
 * Paints one bar of a step chart beneath the ImageView's own drawing. Each of addData,
 * addDataAsWeek and addDataAsMouth stores the count, the scale and the kind of label to show,
 * replacing whatever was set before. onDraw then draws the bar, the count above it and the label
 * under it, but only once a count of 0 or more has been set. Bar heights are relative to the
 * caller's maxStep, so all bars of one chart need the same maxStep to be comparable.
 */
package com.sh.xlshouhuan.jigsaw_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sh.xlshouhuan.R;
import com.sh.xlshouhuan.localutils.DateUtils;
import com.evnerix.common_util.CommonUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Draws one step bar with its value above it and a date, week or month label under it. Each add
 * call replaces the previous data.
 */
public class StepZhu_ImageView extends ImageView {

    private static final int smallDP = 12;
    private static final int[] MONTHS = { R.string.month_1, R.string.month_2, R.string.month_3, R.string.month_4,
            R.string.month_5, R.string.month_6, R.string.month_7, R.string.month_8, R.string.month_9,
            R.string.month_10, R.string.month_11, R.string.month_12 };
    private int mStepCountMax = 1;
    private Date mDate;
    /**
     * -1 means unset; getLabel checks mDate, then the week, then the month, and the add methods
     * set only one of them.
     */
    private int mWeekOfYear = -1, mMonthOfYear = -1;
    /**
     * -1 until data is added, and onDraw draws nothing of its own while the value is negative.
     */
    private int mStepCount = -1;

    public StepZhu_ImageView(Context context) {
        super(context);
    }

    public StepZhu_ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addData(Date day, int stepCount, int maxStep) {
        set(day, -1, -1, stepCount, maxStep);
    }

    public void addDataAsWeek(int week, int stepCount, int maxStep) {
        set(null, week, -1, stepCount, maxStep);
    }

    public void addDataAsMouth(int month, int stepCount, int maxStep) {
        set(null, -1, month, stepCount, maxStep);
    }

    /**
     * Stores the label kind and the values; maxStep 10000 gives a scale of 10500, and maxStep 0
     * gives 1, so subDraw never divides by zero.
     */
    private void set(Date day, int week, int month, int stepCount, int maxStep) {
        mDate = day;
        mWeekOfYear = week;
        mMonthOfYear = month;
        mStepCount = stepCount;
        // a bar of the largest value leaves 5% of the room free
        mStepCountMax = Math.max(1, (int) (maxStep * 1.05f));
    }

    @Override
    public void onDraw(Canvas canvas) {
        // This class's drawing goes first, so the ImageView's own content, if any, is painted over
        // the bar.
        if (mStepCount >= 0) {
            subDraw(canvas);
        }
        super.onDraw(canvas);
    }

    private void subDraw(Canvas c) {
        Paint p = new Paint();
        p.setAntiAlias(true);
        // The bar runs from x 10 to two thirds of the width; the division is in int, so a
        // 301-pixel width gives 301 / 3 = 100 and a bar ending at 200.
        float width = getMeasuredWidth() / 3 * 2;
        float height = getMeasuredHeight();
        float textPx = CommonUtils.Dp2Px(getContext(), smallDP);
        float heightcut = CommonUtils.Dp2Px(getContext(), 15);
        // Pixels per step, taken over the height minus four text heights to leave room for the
        // value above and the label below.
        float eachStep = (height - textPx * 4) / mStepCountMax;
        // Example: height 400, textPx 36, heightcut 45 and scale 10500 give eachStep (400 - 144) /
        // 10500 ≈ 0.0244, so 10000 steps make a bar about 244 px tall that ends 45 px above the
        // bottom.
        float top = height - eachStep * mStepCount - heightcut;

        p.setColor(getContext().getResources().getColor(R.color.bt_zhu_color));
        c.drawRect(10f, top, width, height - heightcut, p);

        p.setColor(Color.BLACK);
        p.setTextSize(textPx);
        String label = getLabel();
        // The label is centred under the bar using its measured width, shifted 5 px right, and
        // placed in the heightcut strip at the bottom.
        c.drawText(label, width / 2 - CommonUtils.getTextViewWidth(getContext(), label, smallDP) / 2 + 5,
                height - heightcut / 2 + CommonUtils.Dp2Px(getContext(), 4), p);
        // A count of zero draws a flat bar with no number above it.
        String value = mStepCount == 0 ? "" : String.valueOf(mStepCount);
        c.drawText(value, 12f, top - 2, p);
    }

    /** "M-d" of the day, else the week, else the month. */
    private String getLabel() {
        // Chinese locales get a 第N周 week label and a Chinese month name; other locales use the
        // string resources.
        boolean zh = Locale.getDefault().getLanguage().equals("zh");
        if (mDate != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(mDate);
            // Calendar months start at 0, hence the +1: 5 March gives "3-5".
            return (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DATE);
        } else if (mWeekOfYear != -1) {
            return zh ? "第" + mWeekOfYear + "周" : getContext().getString(R.string.week) + mWeekOfYear;
        } else if (mMonthOfYear >= 1 && mMonthOfYear <= 12) {
            // MONTHS is 0-based, so month 1 reads month_1; months outside 1..12 fall through to an
            // empty label.
            return zh ? DateUtils.getZW(mMonthOfYear) + "月" : getContext().getString(MONTHS[mMonthOfYear - 1]);
        }
        return "";
    }
}
