/*
 * Draws a step chart on an ImageView from one or more sessions. Each setStepData call decodes a
 * hex string into unsigned step bytes, stores them as a session, and widens the overall time range
 * and the maximum step value; resetData clears all of this. Until a session exists, onDraw adds
 * nothing. After that it writes the start and end times, a 30-tick minute scale near the bottom,
 * and a white line of averaged step values with all sessions joined end to end.
 */
package com.sh.xlshouhuan.jigsaw_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.jaltetro.common.util.FormatUtils;
import com.sh.xlshouhuan.localconfig.MyGlobalConfig;
import com.sh.xlshouhuan.localutils.DateUtils;
import com.evnerix.common_util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class StepCountView extends ImageView {
    private static final String TAG = "StepCountView";
    public StepCountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    public StepCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public StepCountView(Context context) {
        super(context);
        init();
    }
    private void init(){
        // textH is the measured width of "A" at 18 dp, used as text size and layout unit.
        textH = CommonUtils.getTextViewWidth(getContext(),"A", textSizeDp);
    }

    private static final int textSizeDp = 18;
    private float textH;//单个文字的高度
    int mMinTime;
    int mMaxTime;
    int mMaxStepValue;

    private class stData{
        int beginTime;
        int endTime;
        List<Integer> stepArrary = new ArrayList<>();
    }
    List<stData> mAllData = new ArrayList<>();

    /**
     * setStepData only appends sessions and only widens the time range and maximum, so this must
     * run before a fresh set of sessions is loaded.
     */
    public void resetData(){
        mAllData.clear();
        mMinTime = 0;
        mMaxTime = 0;
        mMaxStepValue = 0;
    }

    public void setStepData(int beginTime ,int endTime ,String Steps){//hex String 添加进来数据
        stData mstData = new stData();
        mstData.beginTime = beginTime;
        mstData.endTime = endTime;
        byte[] stepData = FormatUtils.hexString2ByteArray(Steps);
        for(int r=0;r<stepData.length;r++){
            // Masking with 0xFF reads each byte as an unsigned step count from 0 to 255.
            int tmp = stepData[r] & 0xFF;
            mstData.stepArrary.add(tmp);
            if(tmp>mMaxStepValue){
                mMaxStepValue = tmp;
            }
        }
        mAllData.add(mstData);
        // A mMinTime of 0 means not yet set, so the first session's begin time is always taken.
        if(beginTime<mMinTime || mMinTime==0){
            mMinTime = beginTime;
        }
        // mMaxTime also starts at 0, so any positive end time replaces it.
        if(endTime>mMaxTime){
            mMaxTime = endTime;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if(mAllData.size()>0){
            subDraw(canvas);
        }
        super.onDraw(canvas);
    }

    private void subDraw(Canvas canvas ){
        //纯色画笔初始化
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        paint.setTextSize(textH);
        float width = getMeasuredWidth();//视图的宽度
        float height = getMeasuredHeight();//视图的高度
        //画时间轴的起止时间
        paint.setColor(Color.BLUE);
        String begin = DateUtils.getFormart_HH_MM(mMinTime);
        String end = DateUtils.getFormart_HH_MM(mMaxTime);
        Log.e("","history_bt_view: mMaxTime = "+mMaxTime +"; mMinTime = "+mMinTime);
        Log.e("","history_bt_view: begin = "+begin +"; end = "+end);
        canvas.drawText(begin,0,height-textH/2, paint);
        float end_text_len = CommonUtils.getTextViewWidth(getContext(),end, textSizeDp);
        // The end label is right-aligned by measuring its width at the same dp size used for
        // textH.
        canvas.drawText(end,width-end_text_len,height-textH/2, paint);
        //视图的宽度按照半个小时 画出 刻度
        float eachDistanceW = width / 30;
        int rb_index = begin.indexOf(":");
        // Reads the minutes after the colon of the formatted begin time, so this relies on the
        // HH:MM form from DateUtils.
        int rb_min = Integer.parseInt(begin.substring(rb_index+1));
        int BigKeduMinLine = rb_min %10;//十分钟每一大格
        //10分钟的格子绘制的内容
        paint.setColor(Color.BLACK);
        float temper_Inside_bottomY = height - 2*textH;
        float temper_inside_top = height - 3*textH;
        float temper_inside_topBIG = height - 2.5f*textH;
        // Minutes ending in 0 get a tall tick reaching 3 text heights above the bottom, other even
        // minutes a shorter one to 2.5, and odd minutes none. Example: a begin minute of 07 gives
        // nothing at w=0, a short tick at w=1 (08), nothing at w=2 (09) and a tall tick at w=3
        // (10).
        for(int w=0;w<30;w++){
            if(BigKeduMinLine==0){
                canvas.drawLine(w*eachDistanceW, temper_Inside_bottomY, w*eachDistanceW, temper_inside_top, paint);//大刻度画在最上边
            }else{
                if(rb_min %2==0){//双数
                    canvas.drawLine(w*eachDistanceW, temper_Inside_bottomY, w*eachDistanceW, temper_inside_topBIG, paint);//小刻度
                }
            }
            rb_min++;
            BigKeduMinLine = rb_min %10;//十分钟每一大格
        }
        // The line area ends where the tall ticks reach, 3 text heights above the bottom.
        float sy_begin = height - 3*textH;
        drawYDQD(canvas,paint,width,height,sy_begin);

    }

    private void drawYDQD(Canvas canvas,Paint paint,float width,float height,float sy_begin){
        int Color_QD = Color.WHITE;
        paint.setColor(Color_QD);
        // The largest step value reaches the top of the chart area; with no steps the line lies flat.
        float eachY = mMaxStepValue > 0 ? sy_begin / (mMaxStepValue) : 0;//每一步在屏幕上的高度
        float last_step_x=-1,last_step_y=-1;
        float all_count = 0;
        // Sessions are concatenated in the order they were added, with no gap for time between
        // sessions.
        for(int r=0;r<mAllData.size();r++){
            all_count += mAllData.get(r).stepArrary.size();
        }
        // Spacing is width divided by the point count, so the last point falls one spacing short
        // of the right edge.
        float eachDistanceW = width / MyGlobalConfig.getDrawSplitCount(all_count);
        //所有原始数据拼接到一起
        int[] srcData = new int[(int)all_count];
        int srcDataB = 0;
        for(int r=0;r<mAllData.size();r++){
            for(int sv=0;sv<mAllData.get(r).stepArrary.size();sv++){
                srcData[srcDataB] = mAllData.get(r).stepArrary.get(sv);
                srcDataB++;
            }
        }
        //绘制所用的数据
        int[] showData = new int[MyGlobalConfig.getDrawSplitCount(all_count)];
        //每个点对应的 数据多少 0 1 2
        int eachValCount = MyGlobalConfig.getDrawEachArrayNumber(all_count);
        // Each point is the integer average of eachValCount consecutive samples, as in the other
        // charts.
        for(int ow =0;ow<showData.length;ow++){
            for(int i =0;i<eachValCount;i++){
                showData[ow] += srcData[ow*eachValCount+i];
            }
            showData[ow]/=eachValCount;
        }
        //计算 描点并绘制
        for(int sv=0;sv<showData.length;sv++){
            //（没有考虑对齐）
            float step_x = eachDistanceW*sv;
            float step_y = sy_begin - showData[sv] * eachY;
            // A point is kept only if its height differs from the last kept point, its value is 0,
            // or it is the last point. A run of equal values thus collapses into one straight
            // segment: values 5,5,5,8 draw a single line from the first point to the fourth.
            if(step_y!=last_step_y||showData[sv]==0||sv==showData.length-1){
                if(last_step_x!=-1&&last_step_y!=-1) {
                    canvas.drawLine(last_step_x, last_step_y, step_x, step_y, paint);
                }
                last_step_x = step_x;
                last_step_y = step_y;
            }
        }
    }

}
