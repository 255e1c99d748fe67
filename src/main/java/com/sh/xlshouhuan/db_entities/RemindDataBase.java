/*
 * Stores the reminder switches for one device, covering lost-device, incoming-call and message
 * alerts, in the "remind" table. The @Unique constraint on deviceAddr allows at most one row per
 * device address.
 */
package com.sh.xlshouhuan.db_entities;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Unique;

@Table(name = "remind")
public class RemindDataBase {
    /**
     * Row key. It carries no annotation, so how it is mapped is left to the ORM's defaults.
     */
    public int id;

    /**
     * Because of the unique constraint, inserting a second row with the same address conflicts in
     * the database instead of creating a duplicate.
     */
    @Unique
    @Column(column = "deviceAddr")
    public String deviceAddr;   // 设备地址；唯一的


    @Column(column = "remindLost")
    public boolean remindLost;  // 防丢提醒

    @Column(column = "remindPhone")
    public boolean remindPhone; // 来电提醒

    @Column(column = "remindSms")
    public boolean remindSms; // 信息提醒


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDeviceAddr() {
        return deviceAddr;
    }

    public void setDeviceAddr(String deviceAddr) {
        this.deviceAddr = deviceAddr;
    }

    /**
     * The boolean accessors use the get prefix instead of is.
     */
    public boolean getRemindLost() {
        return remindLost;
    }

    public void setRemindLost(boolean remindLost) {
        this.remindLost = remindLost;
    }

    public boolean getRemindPhone() {
        return remindPhone;
    }

    public void setRemindPhone(boolean remindPhone) {
        this.remindPhone = remindPhone;
    }


    public boolean getRemindSms() {
        return remindSms;
    }

    public void setRemindSms(boolean remindSms) {
        this.remindSms = remindSms;
    }
}
