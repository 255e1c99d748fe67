/*
 * Draws a line chart of fatigue values against their dates on an ImageView. setTiredDatas copies
 * the list into an array, and onDraw draws only when at least three entries are held. Each entry
 * gets a vertical grid line, a dot and a segment to the previous dot, with date labels thinned out
 * for 14 or 30 entries. Six faint horizontal lines labelled 120 down to 20 follow, plus a solid
 * baseline. The height is cut into eight rows, and 20 value units span one row.
 */
package com.sh.xlshouhuan.jigsaw_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sh.xlshouhuan.db_entities.TriedDataBase;
import com.evnerix.common_util.CommonUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 疲劳 评估结果 折线图，x轴为数据的日期
 */
public class TiredResultView extends ImageView {
    private static final String TAG = "TiredSvgLineImageView";
    public TiredResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    public TiredResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public TiredResultView(Context context) {
        super(context);
        init();
    }
    private static final int textSizeDp = 18;
    private float textH;//单个文字的高度
    private void init(){
        textH = CommonUtils.getTextViewWidth(getContext(),"A", textSizeDp);
    }

    private static final int XSplit = 22;
    private static final int YSplit = 6;
    private TriedDataBase[] mAllValues;//疲劳数据

    /**
     * Only the element references are copied into a new array, replacing any earlier data.
     */
    public void setTiredDatas(List<TriedDataBase> datas ){
        int size = datas.size();
        mAllValues = new TriedDataBase[size];
        for(int i=0;i<size;i++){//把数据中转
            mAllValues[i] = datas.get(i);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if(mAllValues!=null&&mAllValues.length>2){
            subDraw(canvas);
        }
        super.onDraw(canvas);
    }

    private void subDraw(Canvas canvas ){

        //纯色画笔初始化
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1);
        paint.setTextSize(textH);
        paint.setAlpha(50);
        float width = getMeasuredWidth();//视图的宽度
        float height = getMeasuredHeight();//视图的高度

        int dateCount = mAllValues.length-1;
        float leftPadding = CommonUtils.Dp2Px(getContext(),40);
        // Entries span the width minus 1.5 left paddings, so the first sits at leftPadding and the
        // last at width minus half a padding, where the horizontal lines end.
        float eachWidth = (width-leftPadding*1.5f)/dateCount;//x轴每个点
        float eachHeight = height/8;
        //从底部开始画
        float beginY0 = height - eachHeight;
        float beginX0 = leftPadding;
        float oneValHeight = eachHeight/20;

        stPoint lastPoint = null;
        // A date label appears every modVal entries: every entry by default, every second for
        // exactly 14 entries, every sixth for exactly 30.
        int modVal = 1;//天数多时隔几天显示一个日期
        if(mAllValues.length==14){
            modVal = 2;
        }else if(mAllValues.length==30){
            modVal = 6;
        }
        for(int i=0;i<=dateCount;i++) {
            //1.画竖线
            int needOut = 0;
            paint.setColor(Color.BLACK);
            // The first vertical line is opaque and serves as the y axis; the others are faint and
            // extend 5 px below the baseline.
            if(i==0){
                paint.setAlpha(255);
            }else{
                paint.setAlpha(50);//透明度
                needOut = 5;
            }
            float d_x = i*eachWidth+beginX0;
            canvas.drawLine(d_x, eachHeight, d_x, height - eachHeight + needOut, paint);
            //画日期
            if(i%modVal==0||i==dateCount){//加上 最后一个点
                // The last entry is always labelled; when thinning, the entry just before it gets
                // no label.
                if((i!=dateCount-1)||modVal==1){
                    paint.setAlpha(255);
                    String showDate = getFormatDate(mAllValues[i].date);
                    // The label is shifted left by a third of its measured width.
                    float textLen = CommonUtils.getTextViewWidth(getContext(),showDate, textSizeDp)/3;
                    canvas.drawText(showDate,d_x-textLen,height-eachHeight+10+textH, paint);
                }
            }
            //2.画点 画线
            stPoint nowPoint = new stPoint();
            nowPoint.x = d_x;
            // Example: a triedVal of 60 lies 60/20 = 3 rows above the baseline, exactly on the
            // line labelled 60.
            nowPoint.y = beginY0 - mAllValues[i].triedVal*oneValHeight;
            // drawValue sets the paint to opaque blue, since setColor also sets alpha; the next
            // pass resets color and alpha.
            drawValue(canvas,paint,nowPoint,lastPoint);
            lastPoint = nowPoint;
        }
        //纵向坐标画分划线 120 100 80 60 40 20，每格递减20
        for(int j=0;j<=YSplit;j++){
            paint.setColor(Color.BLACK);
            if(j==YSplit){
                paint.setAlpha(255);
            }else{
                paint.setAlpha(50);//透明度
            }

            float d_y =j*eachHeight+eachHeight;
            canvas.drawLine(leftPadding, d_y, width-leftPadding/2, d_y, paint);
            //提示文字
            if(j!=YSplit) {
                paint.setAlpha(255);
                canvas.drawText("" + (120 - j * 20), leftPadding / 2, d_y + textH / 2, paint);
            }
        }
    }

    /**
     * Draws the current point as a 6 px dot and, when a previous point exists, the segment back to
     * it.
     */
    private void drawValue(Canvas canvas,Paint paint,stPoint nowPoint ,stPoint lastPoint){
        //纯色画笔初始化
        paint.setColor(Color.BLUE);
        int radius = 6;
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        canvas.drawCircle(nowPoint.x,nowPoint.y,radius, paint);//圆点
        //划当前线
        if(lastPoint!=null){
            canvas.drawLine(nowPoint.x,nowPoint.y,lastPoint.x,lastPoint.y, paint);
        }
    }

    public class stPoint{
        float x;
        float y;
    }
    private String getFormatDate(Date date){
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar months are zero-based, hence the +1, giving a month/day label such as 3/5.
        return (c.get(Calendar.MONTH)+1)+"/"+c.get(Calendar.DAY_OF_MONTH);
    }

}
