/*
 * Keeps a day's sport events in the "SportEvent" table as a list of stSport, persisted only as the
 * string that Js.to produces. As in the sleep entity, each read, save or update rebuilds the
 * transient list from the string first and serializes it back afterwards. saveSportInfo merges a
 * chunk into the event with the same time span, and updateItem changes an existing event's type
 * and custom text.
 */
package com.sh.xlshouhuan.db_entities;

import android.content.Context;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.sh.xlshouhuan.db_entities.serializ.stSport;
import com.evnerix.common_util.EqAndJs.Js;
import com.evnerix.common_util.tlog.TLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Table(name = "SportEvent")
public class SportEventData extends EntityBase {

    /**
     * Not persisted; rebuilt from mAllSportSeriaData before use.
     */
    @Transient
    private List<stSport> mAllSport = new ArrayList<stSport>();

    /**
     * The persisted form of mAllSport, which is the value that actually reaches the database.
     */
    @Column(column = "all_sports")
    private String mAllSportSeriaData;

    public SportEventData() {
    }

    public SportEventData(Context c, Date date) {
        super(c, date);
    }

    /**
     * Merges one chunk of event data. A kll_cost or step_count of -1 leaves the stored value as it
     * is. Heart rate and intensity are appended only when their percent is higher than the stored
     * one, and sportCustom replaces the stored text whenever it is non-null. If the same span is
     * found with a different type, the method returns before changing or serializing anything.
     */
    public void   saveSportInfo(
            Date date,
            int sportType,
            int beginTime,
            int endTime,
            int kll_cost,
            int step_count,
            String heartRate,
            float heartRatePrecent,
            String sportIntensity,
            float sportIntensityPrecent,
            String sportCustom
    )
    {
        this.date = date;
        TLog.e("","SPort, saveSportInfo() ---b mAllSportSeriaData = "+mAllSportSeriaData);
        if(mAllSportSeriaData != null && !mAllSportSeriaData.equals("")) {
            mAllSport = Js.toList(mAllSportSeriaData, stSport.class);
        }
        int r;
        int find = -1;
        if(mAllSport != null) {
            // An entry matches only when begin, end and type are all equal.
            for (r = 0; r < mAllSport.size(); r++) {
                TLog.e("","SPort, saveSportInfo() mAllSport.get(r).sportTimeBegin = "+mAllSport.get(r).getSportTimeBegin() +"; beginTime="+beginTime);
                if (mAllSport.get(r).getSportTimeBegin() == beginTime && mAllSport.get(r).getSportTimeEnd() == endTime) {
                    if(mAllSport.get(r).getSportType() == sportType) {
                        find = r;
                        break;
                    }
                    else {
                        // same time span but another sport type: keep the stored entry
                        Log.e("", "SPort, saveSportInfo() abort！！ beginTime" + beginTime);
                        Log.e("", "SPort, saveSportInfo() abort！！ endTime" + endTime);
                        Log.e("", "SPort, saveSportInfo() abort！！ sportType" + sportType);
                        return;
                    }
                }
            }
        }
        TLog.e("","SPort, saveSportInfo() find = "+find);
        stSport theSport;
        if(find != -1) {
            theSport = mAllSport.get(find);
        }
        else {
            // No entry has this span, so a new event is added with zeroed progress.
            theSport = new stSport(beginTime, endTime, sportType);
            mAllSport.add(theSport);
        }

        // For example, kll_cost -1 with step_count 1200 updates the steps and keeps the stored
        // calories.
        if(-1 != kll_cost) theSport.setKll_cost(kll_cost);
        if(-1 != step_count) theSport.setStep_count(step_count);
        if(heartRate != null && heartRatePrecent > theSport.getHeartRatePrecent()) {
            String tmp = theSport.getHeartRate();
            tmp += heartRate;
            theSport.setHeartRate(tmp);
            theSport.setHeartRatePrecent(heartRatePrecent);
        }
        if(sportIntensity != null && sportIntensityPrecent > theSport.getSportIntensityPrecent()) {
            String tmp = theSport.getSportIntensity();
            tmp += sportIntensity;
            theSport.setSportIntensity(tmp);
            theSport.setSportIntensityPrecent(sportIntensityPrecent);
        }
        if(null != sportCustom) theSport.setSportCustom(sportCustom);

        // Writes the merged list back into the persisted column.
        mAllSportSeriaData = Js.to(mAllSport);
        TLog.e("","SPort, mAllSportSeriaData = "+mAllSportSeriaData);
    }

    /**
     * Re-parses the string on every call and returns the working list itself. Edits made to the
     * returned list are not persisted.
     */
    public List<stSport> getSportsData() {
        TLog.e("", "SPort, getSportsData() ---b mAllSportSeriaData = " + mAllSportSeriaData);
        if(mAllSportSeriaData != null && !mAllSportSeriaData.equals("")) {
            mAllSport = Js.toList(mAllSportSeriaData, stSport.class);
        }

        TLog.e("", "SPort, getSportsData() ---b mAllSport.size() = " + mAllSport.size());

        return mAllSport;
    }

    /**
     * Does nothing when the string is null or empty. Matches on the time span alone, so the stored
     * type is overwritten whatever it was, and only the first match is changed.
     */
    public void updateItem(int beginTime, int endTime, int sportType, String sportCustom) {
        if(mAllSportSeriaData != null && !mAllSportSeriaData.equals("")) {
            mAllSport = Js.toList(mAllSportSeriaData, stSport.class);
            // only the first matching entry is updated
            for(int i=0; i<mAllSport.size(); i++) {
                stSport sp = mAllSport.get(i);
                if(sp.getSportTimeBegin() == beginTime && sp.getSportTimeEnd() == endTime) {
                    sp.setSportType(sportType);
                    // The custom text is replaced only when sportCustom is non-null.
                    if(sportCustom != null || sportCustom == "")
                        sp.setSportCustom(sportCustom);
                    break;
                }
            }
            // Serializes the list again even when no entry matched.
            mAllSportSeriaData = Js.to(mAllSport);
        }
        TLog.e("", "SPort,updateItem() mAllSportSeriaData = " + mAllSportSeriaData);
    }
}
