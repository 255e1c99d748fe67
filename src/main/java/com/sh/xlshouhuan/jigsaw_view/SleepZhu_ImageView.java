/*
 * Draws a three-bar sleep summary over an ImageView: deep, light and awake totals for one day,
 * week or month, with a period label below and the deep value above the tallest bar. Each addData
 * method replaces mData and sets the vertical scale in mStepCountMax. Until one of them has been
 * called, invalidate requests are dropped and onDraw paints only the ImageView itself. subDraw
 * reads just mData and mStepCountMax, so the last add call before a redraw decides what is shown.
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

public class SleepZhu_ImageView extends ImageView {

    private static final int smallDP = 12;
    private static final int bigDP = 14;
    private float mBigTextPx,mSmallTextPx;
    public SleepZhu_ImageView(Context context) {
        super(context);
        init();
    }

    public SleepZhu_ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SleepZhu_ImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        mBigTextPx = CommonUtils.Dp2Px(getContext(),bigDP);
        mSmallTextPx = CommonUtils.Dp2Px(getContext(),smallDP);
    }
    private int DEF_ZHU = 13;
    /**
     * Value that maps to the full bar height; stays 1 until data arrives.
     */
    private int mStepCountMax = 1;

    /**
     * Stores one day; each add call builds a fresh stData, so week or month fields from an earlier
     * call never affect the label choice.
     */
    public void addData(Date sDate,int deepSleep,int qianduSleep,int weakSleep,int maxSleep){
        mData = new stData();
        mData.theDate = sDate;
        mData.deepSleep = deepSleep;
        mData.qianduSleep = qianduSleep;
        mData.weakSleep = weakSleep;
        mStepCountMax = maxSleep;
        // The compound assignment truncates back to int: a max of 100 becomes 105, while 10 stays
        // 10 because 10.5 rounds down.
        mStepCountMax *= 1.05f;
    }

    public void addDataAsWeek(int week,int deepSleep,int qianduSleep,int weakSleep,int maxSleep){
        mData = new stData();
        mData.weekOfYear = week;
        mData.deepSleep = deepSleep;
        mData.qianduSleep = qianduSleep;
        mData.weakSleep = weakSleep;
        mStepCountMax = maxSleep;
        mStepCountMax *= 1.05f;
    }

    public void addDataAsMouth(int mouth,int deepSleep,int qianduSleep,int weakSleep,int maxSleep){
        mData = new stData();
        mData.monthOfYear = mouth;
        mData.deepSleep = deepSleep;
        mData.qianduSleep = qianduSleep;
        mData.weakSleep = weakSleep;
        mStepCountMax = maxSleep;
        mStepCountMax *= 1.05f;
    }

    public boolean isHaveData(){
        return mData != null;
    }
    /**
     * Redraw requests are dropped until data has been added.
     */
    @Override
    public void invalidate(){
        if(isHaveData()) {
            super.invalidate();
        }
    }

    /**
     * Holds the one period to draw; null means nothing has been added.
     */
    stData mData = null;

    private class stData{
        int deepSleep;
        int qianduSleep;
        int weakSleep;
        Date theDate;
        /**
         * -1 marks week or month as unset; subDraw checks theDate first, then week, then month.
         */
        int weekOfYear = -1,monthOfYear = -1;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if(isHaveData()) {
            subDraw(canvas);
        }
        super.onDraw(canvas);
    }

    private void subDraw(Canvas c){
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.FILL);
        p.setStrokeWidth(1);

        // The division is integer before widening, so a 100px view gives 66 rather than 66.67; the
        // bars use two thirds of the view.
        float width = getMeasuredWidth()/3*2;
        float height = getMeasuredHeight();

        // The bar area, 7dp narrower than that, is split into three equal bars starting at x = 10.
        float eachZhuWidth = width - CommonUtils.Dp2Px(getContext(), 7);
        // Pixels per unit: the height minus four lines of 14dp text, divided by the scaled
        // maximum; all bars share a baseline 15dp above the bottom.
        float eachStep = (height - mBigTextPx*4)/mStepCountMax;

        float heightcut = CommonUtils.Dp2Px(getContext(),15);
        float zhuBeginX = 10f;
        float x1,x2,y1,y2;


        p.setColor(getContext().getResources().getColor(R.color.shenzi_qushi));
        x1 = zhuBeginX;
        y1 = height - eachStep * mData.deepSleep - heightcut;
        c.drawRect(x1,y1,x1 + eachZhuWidth/3,height - heightcut,p);

        p.setColor(getContext().getResources().getColor(R.color.qianzi_qushi));
        x2 = x1 + eachZhuWidth/3;
        y2 = height - eachStep * mData.qianduSleep - heightcut;
        c.drawRect(x2, y2, x2 + eachZhuWidth / 3, height - heightcut, p);

        p.setColor(getContext().getResources().getColor(R.color.wuzi_qushi));
        x2 = x2 + eachZhuWidth/3;
        y2 = height - eachStep * mData.weakSleep - heightcut;
        c.drawRect(x2, y2, x2 + eachZhuWidth / 3, height - heightcut, p);

        String showDate = "";
        if(null != mData.theDate) {
            showDate = getFormatDate(mData.theDate);
        }else if(-1 != mData.weekOfYear){
            // The zh locale puts the number inside a literal pattern; other locales append it to
            // the week string.
            if (Locale.getDefault().getLanguage().equals("zh")) {
                showDate = "第" + mData.weekOfYear + "周";
            } else {
                showDate = getContext().getString(R.string.week)+mData.weekOfYear;
            }
        }else if(-1 != mData.monthOfYear){
            // The month text from DateUtils.getZW has to parse as an integer for the non-zh
            // branch; a value outside 1–12 leaves the label empty.
            String mon = DateUtils.getZW(mData.monthOfYear);
            if (Locale.getDefault().getLanguage().equals("zh")) {
                showDate = mon + "月";
            } else {
                switch (Integer.parseInt(mon)){
                    case 1:showDate = getContext().getString(R.string.month_1);break;
                    case 2:showDate = getContext().getString(R.string.month_2);break;
                    case 3:showDate = getContext().getString(R.string.month_3);break;
                    case 4:showDate = getContext().getString(R.string.month_4);break;
                    case 5:showDate = getContext().getString(R.string.month_5);break;
                    case 6:showDate = getContext().getString(R.string.month_6);break;
                    case 7:showDate = getContext().getString(R.string.month_7);break;
                    case 8:showDate = getContext().getString(R.string.month_8);break;
                    case 9:showDate = getContext().getString(R.string.month_9);break;
                    case 10:showDate = getContext().getString(R.string.month_10);break;
                    case 11:showDate = getContext().getString(R.string.month_11);break;
                    case 12:showDate = getContext().getString(R.string.month_12);break;
                }
            }
        }

        // Half the label width measured at 14dp, used to centre the label under the bars, while
        // the text is drawn at 12dp (zh) or 10dp.
        float showDateLen = CommonUtils.getTextViewWidth(getContext(), showDate, bigDP)/2;
        float date_w_x = width/2 - showDateLen;
        p.setColor(Color.BLACK);
        if (Locale.getDefault().getLanguage().equals("zh")) {
            p.setTextSize(CommonUtils.Dp2Px(getContext(), smallDP));
        } else {
            p.setTextSize(CommonUtils.Dp2Px(getContext(), 10));
        }
        c.drawText("\t"+showDate, date_w_x + CommonUtils.Dp2Px(getContext(),5), height - heightcut/2 + CommonUtils.Dp2Px(getContext(),4), p);

        String showStep = "" + mData.deepSleep;
        p.setColor(getContext().getResources().getColor(R.color.black));
        p.setTextSize(mSmallTextPx);
        // Only the deep value is printed; a zero is hidden only when awake is also zero.
        if(showStep.equals("0")){
            if(mData.weakSleep == 0){
                showStep = "";
            }
        }
        // The value sits at the top of the tallest of the three bars.
        int max = mData.deepSleep > mData.qianduSleep ? mData.deepSleep:mData.qianduSleep;
        max = max > mData.weakSleep ? max:mData.weakSleep;
        c.drawText(showStep, 12f, height - eachStep * max - heightcut, p);
    }

    /**
     * Calendar months start at 0, hence the +1: 5 March gives "3-5".
     */
    private String getFormatDate(Date date){
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTime(date);
        return nowCalendar.get(Calendar.MONTH)+1 + "-"+nowCalendar.get(Calendar.DATE);
    }
}
