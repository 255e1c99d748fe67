/*
 * Holds one sport session. Begin, end and type are given at construction. The calorie and step
 * counts, the per-minute heart-rate and intensity text with their progress, and the custom type
 * name are set afterwards. Begin and end have no setters, while the type can still be changed.
 */
package com.sh.xlshouhuan.db_entities.serializ;

/**
 * One sport session: begin and end (seconds), type, calories and steps, the heart rate and
 * intensity of each minute as hex text with how much of each the band has sent (0..1), and the
 * name of a custom type.
 */
public class stSport {
    private int sportTimeBegin;
    private int sportTimeEnd;
    private int sportType;
    private int kll_cost;
    private int step_count;
    /**
     * The text fields start empty rather than null, so readers can use them before any data has
     * been set.
     */
    private String heartRate = "";
    /**
     * A fraction from 0 to 1 per the class description; nothing here checks that range.
     */
    private float heartRatePrecent;
    private String sportIntensity = "";
    private float sportIntensityPrecent;
    private String sportCustom = "";

    /**
     * The counts and progress values start at 0 until their setters are called.
     */
    public stSport(int beginTime, int endTime, int sportType) {
        this.sportTimeBegin = beginTime;
        this.sportTimeEnd = endTime;
        this.sportType = sportType;
    }

    public int getSportTimeBegin() {
        return sportTimeBegin;
    }

    public int getSportTimeEnd() {
        return sportTimeEnd;
    }

    public int getSportType() {
        return sportType;
    }

    /**
     * The type is the only one of the three constructor values that can be changed later.
     */
    public void setSportType(int sportType) {
        this.sportType = sportType;
    }

    public int getKll_cost() {
        return kll_cost;
    }

    public void setKll_cost(int kll_cost) {
        this.kll_cost = kll_cost;
    }

    public int getStep_count() {
        return step_count;
    }

    public void setStep_count(int step_count) {
        this.step_count = step_count;
    }

    public String getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(String heartRate) {
        this.heartRate = heartRate;
    }

    public float getHeartRatePrecent() {
        return heartRatePrecent;
    }

    public void setHeartRatePrecent(float heartRatePrecent) {
        this.heartRatePrecent = heartRatePrecent;
    }

    public String getSportIntensity() {
        return sportIntensity;
    }

    public void setSportIntensity(String sportIntensity) {
        this.sportIntensity = sportIntensity;
    }

    public float getSportIntensityPrecent() {
        return sportIntensityPrecent;
    }

    public void setSportIntensityPrecent(float sportIntensityPrecent) {
        this.sportIntensityPrecent = sportIntensityPrecent;
    }

    public String getSportCustom() {
        return sportCustom;
    }

    public void setSportCustom(String sportCustom) {
        this.sportCustom = sportCustom;
    }
}
