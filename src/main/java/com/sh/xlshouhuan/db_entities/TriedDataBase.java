/*
 * Stores a row of the "tried" table holding statistics, triedVal and keepSeconds, together with
 * the account, date and id inherited from EntityBase. The fields are public and can be set
 * directly or through the plain accessors.
 */
package com.sh.xlshouhuan.db_entities;

import android.content.Context;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;

@Table(name = "tried")
public class TriedDataBase extends EntityBase {

    @Column(column = "statistics")
    public int statistics;

    @Column(column = "triedVal")
    public int triedVal;

    @Column(column = "keepSeconds")
    public int keepSeconds;

    public TriedDataBase() {
    }

    /**
     * Passes the context and date through to the EntityBase constructor.
     */
    public TriedDataBase(Context c, Date date) {
        super(c, date);
    }

    public int getStatistics() {
        return statistics;
    }

    public void setStatistics(int statistics) {
        this.statistics = statistics;
    }

    public int getTriedVal() {
        return triedVal;
    }

    public void setTriedVal(int triedVal) {
        this.triedVal = triedVal;
    }

    public int getKeepSeconds() {
        return keepSeconds;
    }

    public void setKeepSeconds(int keepSeconds) {
        this.keepSeconds = keepSeconds;
    }

    @Override
    public String toString() {
        // Leaves keepSeconds out of the text. It also calls date.toString(), so it throws
        // NullPointerException when date is null.
        return "TriedDataBase{" +
                "id=" + getId() +
                ", account='" + account + '\'' +
                ", date='" + date.toString() + '\'' +
                ", statistics='" + statistics + '\'' +
                ", triedVal=" + triedVal +
                '}';
    }
}
