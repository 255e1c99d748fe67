/*
 * Holds one day's activity totals as a row of the "dayActivity" table, mapped through xUtils
 * column annotations. The account, date and id come from EntityBase. The fields are public, so
 * callers can assign them directly or go through the accessors.
 */
package com.sh.xlshouhuan.db_entities;

import android.content.Context;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;

@Table(name = "dayActivity")
public class DayActivtyData extends EntityBase {

    // 总活动时长，单位分钟
    @Column(column = "activityTimeMin")
    public int activityTimeMin;


    // 总步数
    @Column(column = "stepCount")
    public int stepCount;

    // 总里程，单位  CM
    @Column(column = "mileageCM")
    public int mileageCM;


    // 实际消耗
    @Column(column = "heatCost")
    public int heatCost;

    /**
     * Returns activityTimeMin, which is in minutes.
     */
    public int getActivityTimeMim() {
        return activityTimeMin;
    }

    public DayActivtyData() {
    }

    /**
     * Passes the context and date through to the EntityBase constructor.
     */
    public DayActivtyData(Context c, Date date) {
        super(c, date);
    }


    /**
     * Despite its name, this is the setter for activityTimeMin.
     */
    public void sctivityTimeMin(int activityTimeMin) {
        this.activityTimeMin = activityTimeMin;
    }

    public int getStepCount() {
        return stepCount;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public int getMileageCM() {
        return mileageCM;
    }

    public void setMileageCM(int mileageCM) {
        this.mileageCM = mileageCM;
    }

    public int getHeatCost() {
        return heatCost;
    }

    public void setHeatCost(int heatCost) {
        this.heatCost = heatCost;
    }

    @Override
    public String toString() {
        // Calls date.toString(), so it throws NullPointerException when date is null, for example
        // on an object built with the no-argument constructor.
        return "Parent{" +
                "id=" + getId() +
                ", account='" + account + '\'' +
                ", date='" + date.toString() + '\''+
                ", activityTimeMin='" + activityTimeMin + '\'' +
                ", stepCount=" + stepCount +
                ", mileageCM='" + mileageCM + '\'' +
                ", heatCost='" + heatCost + '\'' +
                '}';
    }
}
