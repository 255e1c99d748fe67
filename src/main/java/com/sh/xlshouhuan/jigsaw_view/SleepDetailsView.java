/*
 * Draws a four-band sleep report on top of an ImageView: a heart-rate curve, a bar strip of sleep
 * stages, a time axis with minute ticks, and a colour legend. Callers feed one or more records
 * through setSleepData, which decodes hex strings into stage bytes and heart-rate values, appends
 * them to mAllData and widens the shared time span in mMinTime and mMaxTime. On each draw, subDraw
 * splits the measured height into bands and each drawModeN paints one band from that shared state.
 * Data has to be added before the view is drawn, since every scale comes from the accumulated span
 * and sample counts.
 */
package com.sh.xlshouhuan.jigsaw_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.jaltetro.common.util.FormatUtils;
import com.sh.xlshouhuan.R;
import com.sh.xlshouhuan.db_entities.SleepDataBase;
import com.sh.xlshouhuan.localconfig.MyGlobalConfig;
import com.sh.xlshouhuan.localutils.DateUtils;
import com.evnerix.common_util.CommonUtils;
import com.evnerix.common_util.tlog.TLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SleepDetailsView extends ImageView {
    private static final String TAG = "SportDetailsView";

    private static final int textSizeDp = 14;
    private static final int textSizeDpSmall = 10;

    public static final int BackColor_2 = -9020279;
    final int BackColor_1 = -8953965;
    final int BackColor_3 = -4090175;

    public static final int XinlvColor = -15470898; //心率曲线颜色
    public static final int ShenduColor = -4832769;
    public static final int QianduColor = -2194964;
    public static final int WeakColor = -1860097;

    /**
     * Values from CommonUtils.getTextViewWidth for "A" at 14dp and 10dp, used both as paint text
     * size and as the unit of band heights in subDraw.
     */
    private float textH;
    private float textHSmall;

    public SleepDetailsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SleepDetailsView(Context context) {
        super(context);
        init();
    }

    public SleepDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();


    }

    private void init() {
        textH = CommonUtils.getTextViewWidth(getContext(), "A", textSizeDp);
        textHSmall = CommonUtils.getTextViewWidth(getContext(), "A", textSizeDpSmall);
    }

    /**
     * Earliest begin and latest end across all added records; 0 or below in mMinTime counts as
     * unset, so the first record sets it. drawMode2 and drawMode3 divide their difference by 60 to
     * get the number of minute columns.
     */
    int mMinTime, mMaxTime;

    /**
     * Appends one record: sleepStatus is a hex string of one byte per stage column, heartRates a
     * hex string of two characters per value. For heartRates "48FF52" the array becomes {72, 0,
     * 82}, since the skipped FF slot keeps its default 0.
     */
    public void setSleepData(int beginTime,int endTime,String sleepStatus,String heartRates){
        stData data = new stData();
        data.sleepTimeBegin = beginTime;
        if(beginTime < mMinTime || mMinTime <= 0){
            mMinTime = beginTime;
        }
        if(endTime > mMaxTime){
            mMaxTime = endTime;
        }
        data.sleepStatus2 = FormatUtils.hexString2ByteArray(sleepStatus);
        final int len2 = heartRates.length();
        data.sleepHeartRate = new int[len2/2];
        for(int i = 0,jj = 0;i < len2;i += 2,jj++){
            String temp = heartRates.substring(i,i+2);
            // Read unsigned: "FF" is skipped, "48" gives 72 and "82" gives 130.
            int val = Short.parseShort(temp,16) & 0xff;
            // 0xFF marks a minute without a heart rate value
            if(val != 0xff) {
                data.sleepHeartRate[jj] = val;
                TLog.i("", "SleepDetailView:"+val);
                // mMaxRateValue keeps the highest reading plus 20 as headroom, so a peak of 130
                // stores 150; drawMode1 uses a fixed 220 scale instead.
                if(data.sleepHeartRate[jj]+ 20 > mMaxRateValue){
                    mMaxRateValue = data.sleepHeartRate[jj]+ 20;
                }
            }
        }
        mAllData.add(data);
    }

    int mMaxRateValue;

    @Override
    public void onDraw(Canvas canvas) {
        // The chart is painted before super.onDraw, so any drawable set on the ImageView is drawn
        // over it.
        subDraw(canvas);
        super.onDraw(canvas);
    }

    /**
     * 使用均值坐标系
     */
    private void subDraw(Canvas canvas) {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.FILL);
        p.setStrokeWidth(1);
        p.setTextSize(textH);
        float width = getMeasuredWidth();
        float height = getMeasuredHeight();
        // Bands from the top: heart curve from 0 to half of (height − 6·textH), stage bars down to
        // height − 6·textH, time axis down to height − 3·textH, legend to the bottom. With height
        // 600 and textH 20 the bands are 0–240, 240–480, 480–540 and 540–600.
        float show1_y_b = 0;
        float show4_y_b = height - 3 * textH;
        float show3_y_b = height - 6 * textH;
        float show2_y_b = show3_y_b/2;

        drawMode1(canvas,p,width,show1_y_b,show2_y_b);
        drawMode2(canvas,p,width,show2_y_b,show3_y_b);
        drawMode3(canvas,p,width,show3_y_b,show4_y_b);
        drawMode4(canvas,p,width,show4_y_b,height);


    }
    private void drawMode1(Canvas c,Paint p,float width,float height_b,float height_e){

        p.setColor(XinlvColor);
        float eachDistanceW;
        float eachY;


        float last_step_x = -1, last_step_y = -1;
        float allCount = 0;
        for(int r = 0;r < mAllData.size();r ++){
            allCount += mAllData.get(r).sleepHeartRate.length;
        }
        // Dividing by one less than the point count puts the first point at x = 0 and the last at
        // x = width.
        eachDistanceW = width / (MyGlobalConfig.getDrawSplitCount(allCount) -1);
        // One vertical unit per beat on a fixed 0–220 scale, so value v is drawn at height_e −
        // v·eachY.
        eachY = (height_e - height_b)/220f;
        // Flattens every record's heart rates, in call order, into one array.
        int[] srcData = new int[(int)allCount];
        int srcDataB = 0;

        //原始数据
        for(int s = 0;s < mAllData.size();s ++){
            for(int sv = 0;sv < mAllData.get(s).sleepHeartRate.length;sv ++) {
                srcData[srcDataB] = mAllData.get(s).sleepHeartRate[sv];
                srcDataB++;
            }
        }
        //展示数据
        int[] showData = new int[MyGlobalConfig.getDrawSplitCount(allCount)];
        // Each shown point is the integer mean of eachValCount consecutive samples; the loop
        // relies on showData.length × eachValCount not exceeding allCount, e.g. 300 samples in
        // groups of 5 give at most 60 points.
        int eachValCount = MyGlobalConfig.getDrawEachArrayNumber(allCount);
        for(int ow = 0;ow < showData.length;ow ++){
            for(int i = 0;i < eachValCount;i ++){
                showData[ow] += srcData[ow * eachValCount + i];
            }
            showData[ow] = showData[ow]/eachValCount;
        }
        for(int s = 0;s < showData.length;s ++){
            float step_x = s * eachDistanceW;
            float step_y = height_e - showData[s]*eachY;
            // The -1 sentinel makes the first point only set the start; each later point is joined
            // to the previous one.
            if (last_step_x != -1f && last_step_y != -1f) {
                c.drawLine(last_step_x, last_step_y, step_x, step_y, p);
            }
            last_step_x = step_x;
            last_step_y = step_y;
        }
        String[] texts = new String[7] ;
        texts[0] = "" + 220+" -";
        texts[1] = "" + 190+" -";
        texts[2] = "" + 160+" -";
        texts[3] = "" + 130+" -";
        texts[4] = "" + 100 + " -";
        texts[5] = "" + 70+" -";
        texts[6] = "" + 40+" -";
        p.setColor(XinlvColor);
        p.setTextSize(textHSmall);
        for(int i = 0;i < texts.length;i ++) {
            // Each label stands at its own value on the 0–220 scale of the curve.
            c.drawText(texts[i], 0, height_b + eachY*30*i + textHSmall/3, p);
        }
    }
    private void drawMode2(Canvas c,Paint p,float width,float height_b,float height_e){
        // The span divided by 60 gives the column count, one column per status byte; a span of
        // 28800 gives 480 columns, 2px each on a 960px width.
        int allTime = mMaxTime - mMinTime;
        float eachDistanceW = width / (allTime/60);
        float deepSleep_y = (height_e - height_b); //深睡
        float qianSleep_y = 2*deepSleep_y/3;
        float weakup_y = deepSleep_y/3;
        float step_x = 0;
        float step_y = 0;
        // ws counts columns across all records, so records are laid end to end in call order and
        // sleepTimeBegin plays no part in placement.
        int ws = 0;
        //原始数据
        for(int s = 0;s < mAllData.size();s ++){
            for(int sv = 0;sv < mAllData.get(s).sleepStatus2.length;sv ++){
                step_x = ws * eachDistanceW;
                ws ++;
                // Bars grow up from the band bottom: deep fills the whole band, light two thirds,
                // awake one third; any other byte gives a zero-height bar.
                if(mAllData.get(s).sleepStatus2[sv] == SleepDataBase.SLEEP_STATUS_WEAK){
                    step_y = weakup_y;
                    p.setColor(WeakColor);
                }else if(SleepDataBase.SLEEP_STATUS_QIANDU == mAllData.get(s).sleepStatus2[sv]){
                    step_y = qianSleep_y;
                    p.setColor(QianduColor);
                }else if(SleepDataBase.SLEEP_STATUS_DEEP == mAllData.get(s).sleepStatus2[sv]){
                    step_y = deepSleep_y;
                    p.setColor(ShenduColor);
                }else{
                    step_y = 0;
                }
                c.drawRect(step_x, height_e - step_y, step_x + eachDistanceW, height_e, p);
            }
        }
    }
    private void drawMode3(Canvas c,Paint p,float width,float height_b,float height_e){
        p.setColor(0xffffffff);

        String begin = DateUtils.getFormart_HH_MM(mMinTime);
        String end = DateUtils.getFormart_HH_MM(mMaxTime);
        Log.e("", "begin = " + begin + "; end = " + end);
        c.drawText("" + begin, 0, height_e - textH/2, p);
        // The end label is measured at 14dp so that it ends flush with the right edge.
        float end_text_len = CommonUtils.getTextViewWidth(getContext(), end, textSizeDp);
        c.drawText("" + end, width - end_text_len, height_e - textH/2, p);

        //画刻度
        int allTime = mMaxTime - mMinTime;
        allTime = allTime/60;
        // One tick slot per minute, the same width as a stage column in drawMode2.
        float keduLen_v = width/allTime;

        int rb_index = begin.indexOf(":");
        // Minute of the start time, parsed from the text after the colon of the formatted begin
        // time.
        int rb_min = Integer.parseInt(begin.substring(rb_index+1));

        int BigKeduMinLine = rb_min%10;
        p.setColor(0xffffffff);
        float dx = 0;
        // Ticks rise from 2·textH above the band bottom, by 0.5·textH for short ones and 1·textH
        // for long ones, leaving the lower part for the begin and end labels.
        float dy_b = height_e - 2*textH;
        float dy_short = height_e - 2.5f*textH;
        float dy_long = height_e - 3*textH;
        // Long tick where the minute is a multiple of 10, short on other even minutes, none on odd
        // ones. Starting at 23:07, slot 0 gets nothing, slot 1 (minute 8) a short tick and slot 3
        // (minute 10) a long one. rb_min runs past 59 without wrapping, which keeps the pattern
        // aligned because 60 is a multiple of both 10 and 2.
        for(int w = 0;w < allTime;w ++){
            if(BigKeduMinLine == 0){
                c.drawLine(dx + w*keduLen_v, dy_b, dx + w*keduLen_v, dy_long, p);
            }else if(rb_min%2 == 0){
                c.drawLine(dx + w*keduLen_v, dy_b, dx + w*keduLen_v, dy_short, p);
            }
            rb_min ++;
            BigKeduMinLine = rb_min%10;
        }


    }
    private void drawMode4(Canvas c,Paint p,float width,float height_b,float height_e){
        //绘制右下边的图示
        p.setTextSize(textH);
        TLog.i(TAG, "宽度---" + width);
        float textLen = CommonUtils.getTextViewWidth(getContext(), "  深度睡眠", textSizeDp);
        // Legend slots start at quarters of the width: the heart-curve icon at the left edge, then
        // deep, light and awake swatches at 1/4, 2/4 and 3/4.
        float bottomPointX_b = width/4; //第一个点，x坐标
        // Swatches span from 2/5 to 3/5 of the band height, and labels use the lower edge as their
        // baseline.
        float bottomPointY_b = height_b + (height_e - height_b)/5*2; //第一个点，y坐标
        float bottomPointY_e = height_b + (height_e - height_b)/5*3; //第二个点，y坐标
        float perHightLen = 30;
        float sekuaiLen = textLen/2; //色块的宽度
        float y_b = bottomPointY_e - bottomPointY_b;
        Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.xinlvquxian_icon);
        RectF showRect;
        if (Locale.getDefault().getLanguage().equals("fr")) {
            // The icon spans from a third of the swatch height above the swatch top down to the
            // swatch bottom; for French the icon width and the label offset are halved.
            showRect = new RectF(0, (bottomPointY_b - y_b/3), sekuaiLen/2, bottomPointY_b + y_b);
        } else {
            showRect = new RectF(0, (bottomPointY_b - y_b/3), sekuaiLen, bottomPointY_b + y_b);
        }
        c.drawBitmap(bitmap2, null, showRect, p);
        p.setColor(Color.WHITE);
        if (Locale.getDefault().getLanguage().equals("fr")) {
            c.drawText(getResources().getString(R.string.circle_hr), sekuaiLen / 2, bottomPointY_e, p);
        } else {
            c.drawText(getResources().getString(R.string.circle_hr), sekuaiLen, bottomPointY_e, p);
        }

        //深睡
        p.setColor(ShenduColor); //深度睡眠
        // Each swatch runs from slot x + 35 to slot x + 30 + textLen/2, so it is textLen/2 − 5
        // wide, and its label starts at the swatch's right edge.
        c.drawRect(35f + bottomPointX_b, (bottomPointY_b), (float) 1 * bottomPointX_b + perHightLen + sekuaiLen, bottomPointY_e, p);
        p.setColor(Color.WHITE);
        c.drawText(getResources().getString(R.string.deep_times2), (float) 1 * bottomPointX_b + perHightLen + sekuaiLen, bottomPointY_e, p);
        //普睡
        p.setColor(QianduColor);
        c.drawRect(35f + (float) 2 * bottomPointX_b, (bottomPointY_b), (float) 2 * bottomPointX_b + perHightLen + sekuaiLen, bottomPointY_e, p);
        p.setColor(Color.WHITE);
        c.drawText(getResources().getString(R.string.light_time2), (float) 2 * bottomPointX_b + perHightLen + sekuaiLen, bottomPointY_e, p);
        //较弱
        p.setColor(WeakColor); //较弱
        c.drawRect(35f + (float) 3 * bottomPointX_b, (bottomPointY_b), (float) 3 * bottomPointX_b + perHightLen + sekuaiLen, bottomPointY_e, p);
        p.setColor(Color.WHITE);

        c.drawText(getResources().getString(R.string.no_sleep), (float) 3 * bottomPointX_b + perHightLen + sekuaiLen, bottomPointY_e, p);

    }

    /**
     * Data from one setSleepData call: begin time, one stage byte per column and one heart-rate
     * value per sample.
     */
    private class stData {
        int sleepTimeBegin;
        byte[] sleepStatus2;
        int[] sleepHeartRate;
    }

    /**
     * Records in call order; drawMode1 and drawMode2 read them in this order.
     */
    List<stData> mAllData = new ArrayList<stData>();
}
