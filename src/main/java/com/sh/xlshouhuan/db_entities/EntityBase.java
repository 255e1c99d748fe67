/*
 * Columns shared by every per-day table row: the account it belongs to and its day, plus the key
 * id, which LocalDataBaseUtils fills in on the first save and uses for later updates.
 */
package com.sh.xlshouhuan.db_entities;

import android.content.Context;

import com.lidroid.xutils.db.annotation.Column;
import com.sh.xlshouhuan.localconfig.MyGlobalConfig;
import com.sh.xlshouhuan.localconfig.UserInfoConfig;

import java.util.Date;

/**
 * A row that belongs to one user's account and one day (the day's local start).
 */
public class EntityBase {
    /** The row's key; 0 until it is stored. */
    public int id;

    @Column(column = "account")
    public String account;

    /**
     * LocalDataBaseUtils stores it as milliseconds since the epoch in an INTEGER column.
     */
    @Column(column = "date")
    public Date date;

    public EntityBase() {
    }

    /** A row of the logged-in account (empty when there is none) for that day. */
    public EntityBase(Context c, Date date) {
        // The account is read once here, so the row keeps the account that was logged in when it
        // was created.
        this.account = MyGlobalConfig.getUserDataAtApp(c).read(UserInfoConfig.account);
        this.date = date;
    }

    public int getId() {
        return id;
    }
}
