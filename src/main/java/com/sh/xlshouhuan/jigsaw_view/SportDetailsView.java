/*
 * Draws a workout chart on an ImageView. setData decodes hex strings of heart-rate and intensity
 * bytes into the lists in mAllData, and stores the time range and the maximum rate. onDraw then
 * paints, under the image itself, five colored zone bands whose split depends on that maximum.
 * Over them go the averaged heart-rate polyline with its start and end times, and a legend at the
 * bottom. setData should run before the view draws, because the zone split and the time labels
 * read its fields. Repeated setData calls append to the same lists rather than replacing them.
 */
package com.sh.xlshouhuan.jigsaw_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jaltetro.common.util.FormatUtils;
import com.sh.xlshouhuan.R;
import com.sh.xlshouhuan.localconfig.MyGlobalConfig;
import com.sh.xlshouhuan.localutils.DateUtils;
import com.evnerix.common_util.CommonUtils;
import com.evnerix.common_util.tlog.TLog;

import java.util.ArrayList;
import java.util.List;

public class SportDetailsView extends ImageView {
    private static final String TAG = "SportDetailsView";
    public SportDetailsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }
    public SportDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }
    public SportDetailsView(Context context) {
        super(context);
        this.context = context;
        init();
    }
    private Context context;

    private void init(){
        // textH is the measured width of "A" at 22 dp; it serves both as the paint text size and
        // as the unit for the vertical layout.
        textH = CommonUtils.getTextViewWidth(getContext(),"A", textSizeDp);
    }

    private static final int textSizeDp = 22;
    private float textH;//单个文字的高度
    int mMinTime;
    int mMaxTime;
    int mMaxRateValue;
    int Color_A = 0xFFCA9EFF;
    int Color_B = 0xFFA99AFF;
    int Color_C = 0xFF7E87FF;
    int Color_D = 0xFF7E9BFF;
    int Color_E = 0xFF76BDFF;
    /**
     * Zone colors run from top to bottom, and index i pairs with the label at the same index in
     * ColorName, so both arrays must keep the same length and order.
     */
    int[] ColorArray =  new int[]{Color_A,Color_B,Color_C,Color_D,Color_E};
    /**
     * Field initializers run after the ImageView super constructor has returned, so getResources()
     * is already usable here.
     */
    String[] ColorName =  new String[]{
            getResources().getString(R.string.weixian),
            getResources().getString(R.string.wuyang),
            getResources().getString(R.string.youyang),
            getResources().getString(R.string.ranzhi),
            getResources().getString(R.string.reshen),
    };


    int Color_PJ = 0xFF13EECE;
    int Color_QD = 0xFF11437E;

    stData mAllData = new stData();
    int mMaxYDQDValue = 5;
    public void setData(int beginTime ,int endTime ,String rates , float maxRate,String speeds){
        // Rate bytes are read unsigned (0..255), and bytes equal to 0xFF are dropped, so the rate
        // list can be shorter than the decoded byte count.
        byte[]rateData=FormatUtils.hexString2ByteArray(rates);
        for(int r=0;r<rateData.length;r++){
            if(rateData[r]!=(byte)0xFF){
                float tmp=rateData[r] & 0xff;
                mAllData.sport_rate_Arrary.add((int)tmp);
            }
        }
        // Intensity bytes are all kept; a 0xFF byte becomes 255.
        byte[]speedsData=FormatUtils.hexString2ByteArray(speeds);
        for(int r=0;r<speedsData.length;r++){
            float tmp=speedsData[r] & 0xff;
            mAllData.sport_ydqd_Arrary.add((int)tmp);
            TLog.e("","speedsData ["+r+"] = "+speedsData[r]);
        }
        // Truncated to int; this value only moves the boundary of the first zone band, while the
        // line's vertical scale stays fixed at 220.
        mMaxRateValue = (int)maxRate;//最大心率量程范围
        mMinTime = beginTime;
        mMaxTime = endTime;
        TLog.e(TAG,"SportDetailsViewsetData beginTime = "+beginTime);
        TLog.e(TAG,"SportDetailsViewsetData endTime = "+endTime);
        TLog.e(TAG,"SportDetailsViewsetData sport_rate_Arrary = "+mAllData.sport_rate_Arrary.size());
        TLog.e(TAG,"SportDetailsViewsetData sport_ydqd_Arrary = "+mAllData.sport_ydqd_Arrary.size());
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The chart is drawn before super.onDraw, so any drawable set on the ImageView is painted
        // over it.
        subDraw(canvas);
        super.onDraw(canvas);
    }

    private void subDraw(Canvas canvas ){
        //纯色画笔初始化
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        paint.setTextSize(textH);
        float width = getMeasuredWidth();
        float height = getMeasuredHeight();
        {
            // Bands and line fill the area from the top down to 5 text heights above the bottom;
            // the strip below holds the time labels and the legend.
            float sy_begin = height - 5 * textH;
            float blockH = sy_begin / ColorArray.length;
            //第一个色阶的比率，由最大心率决定
            float first = 1-(float)mMaxRateValue/(float)220+0.1f;
            TLog.i(TAG,"第一个色阶比率"+first);
            paint.setColor(ColorArray[0]);
            canvas.drawRect(0, 0, width, sy_begin*first, paint);
            paint.setColor(Color.WHITE);
            // The first label sits at half of blockH, an equal fifth of the area, and not at the
            // middle of the first band.
            canvas.drawText(ColorName[0], 20, 0+blockH/2, paint);

            paint.setColor(ColorArray[1]);
            canvas.drawRect(0, sy_begin*first, width, sy_begin*(first+0.1f), paint);
            paint.setColor(Color.WHITE);
            // Each later label sits 8% of the area height below the top of its band.
            canvas.drawText(ColorName[1], 20, sy_begin*first+sy_begin*0.08f, paint);

            paint.setColor(ColorArray[2]);
            canvas.drawRect(0, sy_begin*(first+0.1f), width, sy_begin*(first+0.2f), paint);
            paint.setColor(Color.WHITE);
            canvas.drawText(ColorName[2], 20, sy_begin*(first+0.1f)+sy_begin*0.08f, paint);

            paint.setColor(ColorArray[3]);
            canvas.drawRect(0, sy_begin*(first+0.2f), width, sy_begin*(first+0.3f), paint);
            paint.setColor(Color.WHITE);
            canvas.drawText(ColorName[3], 20, sy_begin*(first+0.2f)+sy_begin*0.08f, paint);

            paint.setColor(ColorArray[4]);
            canvas.drawRect(0, sy_begin*(first+0.3f), width, sy_begin*1.0f, paint);
            paint.setColor(Color.WHITE);
            canvas.drawText(ColorName[4], 20, sy_begin*(first+0.3f)+sy_begin*0.08f, paint);
            //底部再强制画一个第一色阶
            paint.setColor(ColorArray[0]);
            // Repaints the area from 17/22 of its height down to its bottom in the first color,
            // covering that part of the fifth band, and labels it at 19/22 plus the same 0.08
            // offset.
            canvas.drawRect(0, sy_begin*17/22f, width, sy_begin*1.0f, paint);
            paint.setColor(Color.WHITE);
            canvas.drawText(ColorName[0],20 , sy_begin*19/22f+sy_begin*0.08f, paint);

            // The line is drawn after the bands so that it lies on top of them.
            drawRate(canvas,paint,width,height,sy_begin);

        }

        drawBottom(canvas,paint,width,height);
    }

    private void drawRate(Canvas canvas,Paint paint,float width,float height,float sy_begin){
        paint.setColor(Color_PJ);
        paint.setStrokeWidth(3);
        //每个心率值 在屏幕上的高度
        float eachY = sy_begin / (220);
        //上一次的X\Y位置（开始取）
        float last_step_x=-1,last_step_y=-1;
        // The y scale is fixed: the full area height is 220, so a rate of 110 sits halfway up.
        // Width is divided by one less than the point count, so the first point lands at x=0 and
        // the last at the right edge.
        float allCount = mAllData.sport_rate_Arrary.size();
        //每个点的间隔 0 1 2
        float eachDistanceW = width/(MyGlobalConfig.getDrawSplitCount(allCount )-1);
        TLog.i(TAG,"屏幕宽度:"+width+"数据:"+allCount+"eachDistanceW:"+eachDistanceW);
        //绘制所用的数据
        int[] showData = new int[MyGlobalConfig.getDrawSplitCount(allCount)];
        //每个点对应的 数据多少 0 1 2
        int eachValCount = MyGlobalConfig.getDrawEachArrayNumber(allCount);
        //计算前期的处理后的数据
        for(int ow =0;ow<showData.length;ow++){
            // Each drawn point averages eachValCount consecutive readings. The MyGlobalConfig
            // helpers derive both counts from the list size, and every index ow*eachValCount+i has
            // to fall within the list.
            for(int i =0;i<eachValCount;i++){
                showData[ow] += mAllData.sport_rate_Arrary.get(ow*eachValCount+i);
            }
            // Integer division truncates the average; for example, readings 70, 71 and 73 sum to
            // 214, and 214/3 gives 71.
            showData[ow]/=eachValCount;
        }
        //计算 绘制的 点
        for(int sv=0;sv<showData.length;sv++){
            //（没有考虑对齐）
            float step_x = eachDistanceW*sv;
            TLog.i(TAG,"x轴的位置:"+step_x);
            float step_y = sy_begin - showData[sv] * eachY;
            // The -1 markers mean no previous point, so the first point only records its position
            // and draws no segment.
            if(last_step_x!=-1&&last_step_y!=-1) {
                canvas.drawLine(last_step_x, last_step_y, step_x, step_y, paint);
            }
            last_step_x = step_x;
            last_step_y = step_y;
        }
        String begin = DateUtils.getFormart_HH_MM(mMinTime);
        String end = DateUtils.getFormart_HH_MM(mMaxTime);
        paint.setColor(Color.BLACK);
        paint.setTextSize(textH*0.5f);
        //画X轴的起止时间
        float align_bottom_Y = sy_begin+0.08f*sy_begin;
        canvas.drawText(begin,20, align_bottom_Y, paint);
        // At half text size, the end time starts 1.5 text heights from the right edge. The full
        // text size is then restored, because drawBottom reuses this paint.
        canvas.drawText(end,width-textH*1.5f,align_bottom_Y, paint);
        paint.setTextSize(textH);
    }
    private void drawYDQD(Canvas canvas,Paint paint,float width,float height,float sy_begin){
        paint.setColor(Color_QD);
        paint.setStrokeWidth(3);
        float eachY = sy_begin / (mMaxYDQDValue);
        float all_length = sy_begin-(sy_begin / mMaxYDQDValue/2);//算出上边到最上边的 距离
        eachY = ((sy_begin / mMaxYDQDValue/2)+all_length)/mMaxYDQDValue;
        float last_step_x=-1,last_step_y=-1;
        float allCount = mAllData.sport_ydqd_Arrary.size();
        float eachDistanceW = width/ MyGlobalConfig.getDrawSplitCount(allCount);
        //绘制所用的数据
        int[] showData = new int[MyGlobalConfig.getDrawSplitCount(allCount)];
        //每个点对应的 数据多少 0 1 2
        int eachValCount = MyGlobalConfig.getDrawEachArrayNumber(allCount);
        for(int ow =0;ow<showData.length;ow++){
            for(int i =0;i<eachValCount;i++){
                showData[ow] += mAllData.sport_ydqd_Arrary.get(ow*eachValCount+i);
            }
            showData[ow]/=eachValCount;
        }
        //计算数据 并且绘制
        for(int sv=0;sv<showData.length;sv++){
            //（没有考虑对齐）
            float step_x = eachDistanceW*sv;//x轴的 是均等分配的
            float step_y = all_length - showData[sv] * eachY;
            if(step_y!=last_step_y||showData[sv]==0||sv==showData.length-1){//数值不变时跳过中间的点
                if(last_step_x!=-1&&last_step_y!=-1) {
                    canvas.drawLine(last_step_x, last_step_y, step_x, step_y, paint);
                }
                last_step_x = step_x;
                last_step_y = step_y;
            }
        }
    }
    /**
     * The legend is a thin bar in the line color, one eighth of the width wide and starting a
     * third of the way across, followed by the PJXL string at full text size.
     */
    private void drawBottom(Canvas canvas,Paint paint,float width,float height){
        float bottomEach3 = width/3;
        float bottomEACH = width/8;
        paint.setColor(Color_PJ);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        canvas.drawRect(bottomEach3, height - 1.8f* textH, bottomEach3 + bottomEACH, height-1.6f*textH, paint);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(getResources().getString(R.string.PJXL),bottomEach3+bottomEACH+10, height - 1.3f* textH, paint);
    }

    /**
     * Holds decoded heart-rate and intensity samples in the order setData appended them.
     */
    private class stData{
        List<Integer> sport_rate_Arrary = new ArrayList<>();
        List<Integer> sport_ydqd_Arrary = new ArrayList<>();
    }


}
