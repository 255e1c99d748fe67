/*
 * Keeps one row of sleep segments in the "sleep" table. The segments are held as a list of
 * stSleep, persisted only as the string that Js.to produces in column all_sports. The transient
 * list is rebuilt from that string at the start of every read and save, and saveSleepInfo writes
 * it back to the string after each change, so the string is what counts. The counting methods
 * decode a hex status string into bytes and count how many bytes hold a given status code.
 */
package com.sh.xlshouhuan.db_entities;

import android.content.Context;

import com.jaltetro.common.util.FormatUtils;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.sh.xlshouhuan.db_entities.serializ.stSleep;
import com.evnerix.common_util.EqAndJs.Js;
import com.evnerix.common_util.tlog.TLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Table(name = "sleep")
public class SleepDataBase extends EntityBase {

    /**
     * Status codes, compared against each byte of a decoded sleep status string.
     */
    public static final int SLEEP_STATUS_WEAK          = 0;  //清醒
    public static final int SLEEP_STATUS_QIANDU        = 1;  //浅眠
    public static final int SLEEP_STATUS_DEEP          = 2;  //深眠

    /**
     * Not persisted; a working copy rebuilt from mAllSleepSeriaData.
     */
    @Transient
    private List<stSleep> mAllSleep = new ArrayList<stSleep>();

    /**
     * The persisted form of mAllSleep. Changes to the list reach the database only after they are
     * serialized back into this field.
     */
    @Column(column = "all_sports")
    private String mAllSleepSeriaData;

    public SleepDataBase() {
    }

    public SleepDataBase(Context c, Date date) {
        super(c, date);
    }

    /**
     * Merges one chunk of a segment, matching an existing segment by identical begin and end, or
     * appending a new one. A status or heart-rate string is appended only when its percent is
     * higher than the stored one. For example, with "0102" stored at 0.5, a call with "0201" at
     * 0.75 gives "01020201" at 0.75, while a repeat at 0.5 is ignored. Also overwrites the
     * entity's date.
     */
    public void  saveSleepInfo(
                                 Date date,
                                 int sleepTimeBegin,
                                 int sleepTimeEnd,
                                 String sleepStatus,
                                 float sleepStatusyPrecent,
                                 String sleepHeartRate,
                                 float sleepHeartRatePrecent
    )
    {
        this.date = date;

        // When the string is null or empty, the in-memory list is kept as it is.
        if(mAllSleepSeriaData != null && !mAllSleepSeriaData.equals("")) {
            mAllSleep = Js.toList(mAllSleepSeriaData, stSleep.class);
        }
        int r;
        int find = -1;
        if(mAllSleep != null) {
            for (r = 0; r < mAllSleep.size(); r++) {
                if (mAllSleep.get(r).getSleepTimeBegin() == sleepTimeBegin && mAllSleep.get(r).getSleepTimeEnd() == sleepTimeEnd) {
                    find = r;
                    break;
                }
            }
        }
        TLog.e("","SPort, saveSportInfo() find = "+find);
        stSleep theSleep;
        if(find != -1) {
            theSleep = mAllSleep.get(find);
        }
        else {
            theSleep = new stSleep(sleepTimeBegin, sleepTimeEnd);
            mAllSleep.add(theSleep);
        }

        // A percent that is equal to or lower than the stored one leaves the string untouched, so
        // resending the same chunk does not append it twice.
        if(sleepStatus != null && sleepStatusyPrecent > theSleep.getSleepStatusyPrecent()) {
            String tmp = theSleep.getSleepStatus();
            tmp += sleepStatus;
            theSleep.setSleepStatus(tmp);
            theSleep.setSleepStatusyPrecent(sleepStatusyPrecent);
        }

        if(sleepHeartRate != null && sleepHeartRatePrecent > theSleep.getSleepHeartRatePrecent()) {
            String tmp = theSleep.getSleepHeartRate();
            tmp += sleepHeartRate;
            theSleep.setSleepHeartRate(tmp);
            theSleep.setSleepHeartRatePrecent(sleepHeartRatePrecent);
        }

        // Serializes the list back into the persisted column. Without this step, the change would
        // live only in the transient list.
        mAllSleepSeriaData = Js.to(mAllSleep);
        TLog.e("","SPort, mAllSportSeriaData = "+mAllSleepSeriaData);
    }

    /**
     * Re-parses the string on every call and returns the working list itself. Edits made to the
     * returned list are not copied into the persisted string.
     */
    public List<stSleep> getSleepData() {
        TLog.e("", "Sleep, getSleepData() ---b mAllSleepSeriaData = " + mAllSleepSeriaData);
        if(mAllSleepSeriaData != null && !mAllSleepSeriaData.equals("")) {
            mAllSleep = Js.toList(mAllSleepSeriaData, stSleep.class);
        }
        TLog.e("", "Sleep, getSleepData() ---b mAllSleep.size() = " + mAllSleep.size());

        return mAllSleep;
    }

    //清醒时间 :
    public int getWeakSleepMin() {
        // Counts the bytes equal to 0 across every segment's status. A segment whose status
        // decodes to {0,1,0} adds 2. getSleepData is called on every iteration, so the string is
        // re-parsed each time.
        int iReturn = 0;
        for(int i=0; i<getSleepData().size(); i++) {
            String data = getSleepData().get(i).getSleepStatus();
            byte[] by = FormatUtils.hexString2ByteArray(data);
            for(int j=0; j<by.length; j++) {
                if(by[j] == SLEEP_STATUS_WEAK)
                    iReturn++;
            }
        }
        return iReturn;
    }

    /**
     * Same scan as getWeakSleepMin, counting bytes equal to 1.
     */
    public int getQianduSleepMin() {
        int iReturn = 0;
        for(int i=0; i<getSleepData().size(); i++) {
            String data = getSleepData().get(i).getSleepStatus();
            byte[] by = FormatUtils.hexString2ByteArray(data);
            for(int j=0; j<by.length; j++) {
                if(SLEEP_STATUS_QIANDU == by[j])
                    iReturn++;
            }
        }
        return iReturn;
    }

    /**
     * Same scan, counting bytes equal to 2.
     */
    public int getDeepSleepMin() {
        int iReturn = 0;
        for(int i=0; i<getSleepData().size(); i++) {
            String data = getSleepData().get(i).getSleepStatus();
            byte[] by = FormatUtils.hexString2ByteArray(data);
            for(int j=0; j<by.length; j++) {
                if(SLEEP_STATUS_DEEP == by[j])
                    iReturn++;
            }
        }
        return iReturn;
    }

    /**
     * Static versions that count codes in a single status string rather than across the stored
     * segments.
     */
    public static int getWeakSleepMin(String data) {
        int iReturn = 0;

        byte[] by = FormatUtils.hexString2ByteArray(data);
        for(int j=0; j<by.length; j++) {
            if(by[j] == SLEEP_STATUS_WEAK)
                iReturn++;
        }

        return iReturn;
    }

    public static int getQianduSleepMin(String data) {
        int iReturn = 0;

        byte[] by = FormatUtils.hexString2ByteArray(data);
        for(int j=0; j<by.length; j++) {
            if(SLEEP_STATUS_QIANDU == by[j])
                iReturn++;
        }

        return iReturn;
    }

    public static int getDeepSleepMin(String data) {
        int iReturn = 0;

        byte[] by = FormatUtils.hexString2ByteArray(data);
        for(int j=0; j<by.length; j++) {
            if(SLEEP_STATUS_DEEP == by[j])
                iReturn++;
        }

        return iReturn;
    }

    /**
     * Averages the heart-rate bytes, read as unsigned, skipping the 0xff bytes. For example, {60,
     * 0xff, 71} gives sum 131, count 2 and a result of 65 by integer division. Returns 0 when
     * nothing decodes or every byte is 0xff.
     */
    public static int getMeanHeartRate(String data) {
        int iReturn = 0;

        byte[] by = FormatUtils.hexString2ByteArray(data);
        TLog.e("", "rateData = " + by);

        if(by == null || by.length == 0)
            return iReturn;

        TLog.e("", "sleepHeartRates = " + data+"; rateData.len="+by.length);

        // 0xff marks a missing sample
        int sum = 0;
        int count = 0;
        for(int i=0; i<by.length; i++) {
            if(by[i] != (byte)0xff) {
                sum = sum+(by[i] & 0x000000ff);
                count++;
            }
        }

        if(count != 0)
            iReturn = sum/count;

        return iReturn;
    }

}
