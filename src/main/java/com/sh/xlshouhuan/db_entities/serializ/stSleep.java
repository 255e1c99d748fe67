/*
 * Holds one sleep session as read from the band: its begin and end, the per-minute status and
 * heart-rate text, and how much of each has arrived. Begin and end are fixed at construction,
 * while the text and progress fields are set as data comes in.
 */
package com.sh.xlshouhuan.db_entities.serializ;

/**
 * One sleep session: its begin and end (seconds), the sleep state of each minute and the heart
 * rate of each minute as hex text, and how much of each the band has sent (0..1).
 */
public class stSleep {
    private int sleepTimeBegin;
    private int sleepTimeEnd;
    /**
     * Starts as empty text, so the getter returns no null unless a setter is given null.
     */
    private String sleepStatus = "";
    private float sleepStatusyPrecent;
    private String sleepHeartRate = "";
    private float sleepHeartRatePrecent;

    /**
     * Begin and end have no setters, so a session with other times needs a new object.
     */
    public stSleep(int sleepTimeBegin, int sleepTimeEnd) {
        this.sleepTimeBegin = sleepTimeBegin;
        this.sleepTimeEnd = sleepTimeEnd;
    }

    public int getSleepTimeBegin() {
        return sleepTimeBegin;
    }

    public int getSleepTimeEnd() {
        return sleepTimeEnd;
    }

    public String getSleepStatus() {
        return sleepStatus;
    }

    public void setSleepStatus(String sleepStatus) {
        this.sleepStatus = sleepStatus;
    }

    public float getSleepStatusyPrecent() {
        return sleepStatusyPrecent;
    }

    public void setSleepStatusyPrecent(float sleepStatusyPrecent) {
        this.sleepStatusyPrecent = sleepStatusyPrecent;
    }

    public String getSleepHeartRate() {
        return sleepHeartRate;
    }

    public void setSleepHeartRate(String sleepHeartRate) {
        this.sleepHeartRate = sleepHeartRate;
    }

    public float getSleepHeartRatePrecent() {
        return sleepHeartRatePrecent;
    }

    public void setSleepHeartRatePrecent(float sleepHeartRatePrecent) {
        this.sleepHeartRatePrecent = sleepHeartRatePrecent;
    }
}
