/*
 * Stores the app's per-day records in SQLite through a hand-written mapper. Table and column names
 * come from the entities' @Table and @Column annotations, read by reflection, and the CREATE TABLE
 * statements are built from the field types. save and query copy fields to and from rows. Each
 * public method finds the current account's row for a day, creates it when missing, changes it and
 * saves it. All of them hold the instance lock, so two such read-modify-write steps never
 * interleave.
 */
package com.sh.xlshouhuan.db_entities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.annotation.Unique;
import com.sh.xlshouhuan.localconfig.MyGlobalConfig;
import com.sh.xlshouhuan.localconfig.UserInfoConfig;
import com.sh.xlshouhuan.localutils.DateUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The app's local database. Each entity is a table named by its @Table, with a column per
 * @Column field and the key "id". The dated tables keep one row per account and day: the day's
 * totals, its sport sessions, its sleep (filed under the day the sleep ends) and its fatigue
 * value. The reminder switches are kept per band address.
 */
public class LocalDataBaseUtils {
    private static final String DB_NAME = "xlsh.db";
    /**
     * onCreate runs only for a new database file; an existing file at a lower version goes to
     * onUpgrade instead.
     */
    private static final int DB_VERSION = 1;
    private static final Class<?>[] TABLES = { DayActivtyData.class, SportEventData.class, SleepDataBase.class,
            TriedDataBase.class, RemindDataBase.class };

    /**
     * One shared instance, so all callers use the same helper and the same lock.
     */
    private static LocalDataBaseUtils sInstance;
    private final Context mContext;
    private final SQLiteOpenHelper mHelper;

    public static synchronized LocalDataBaseUtils getInstance(Context context) {
        if (sInstance == null) {
            // The application context is kept, so the singleton does not hold on to the calling
            // activity.
            sInstance = new LocalDataBaseUtils(context.getApplicationContext());
        }
        return sInstance;
    }

    private LocalDataBaseUtils(Context context) {
        mContext = context;
        mHelper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Runs once, when the database file does not yet exist.
                for (Class<?> table : TABLES) {
                    db.execSQL(createSql(table));
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    // ---------------------------------------------------------------- day totals

    /** dayTag is "y-m-d". */
    public synchronized void updateBaitianData(String dayTag, int stepCount, int mileage, int heatCost, int activityTime) {
        // A tag that does not parse gives null, and the update is dropped without an error.
        Date day = DateUtils.parseDayString(dayTag);
        if (day == null) {
            return;
        }
        // The new values replace what the day's row held; they are not added to it.
        DayActivtyData data = getBaitianData(day);
        if (data == null) {
            data = new DayActivtyData(mContext, day);
        }
        data.stepCount = stepCount;
        data.mileageCM = mileage;
        data.heatCost = heatCost;
        data.activityTimeMin = activityTime;
        save(data);
    }

    public synchronized DayActivtyData getBaitianData(Date day) {
        return findOne(DayActivtyData.class, day);
    }

    public synchronized List<DayActivtyData> getBaitianData(Date begin, Date end) {
        return findRange(DayActivtyData.class, begin, end);
    }

    // ---------------------------------------------------------------- sport sessions

    /** The session is filed under the day it begins; -1 and null mean "no value". */
    public synchronized void saveASPortEvent(int sportType, int beginTime, int endTime, int kll_cost, int step_count,
            String heartRate, float heartRatePrecent, String sportIntensity, float sportIntensityPrecent,
            String sportCustom) {
        // Multiplying seconds by 1000L keeps the product in long: 1,500,000,000 seconds times an
        // int 1000 would overflow int.
        Date day = DateUtils.getTodayNYR(new Date(beginTime * 1000L));
        SportEventData data = getASPortEvent(day);
        if (data == null) {
            data = new SportEventData(mContext, day);
        }
        // The day's row gets the new session through SportEventData.saveSportInfo and is then
        // written back as a whole.
        data.saveSportInfo(day, sportType, beginTime, endTime, kll_cost, step_count, heartRate, heartRatePrecent,
                sportIntensity, sportIntensityPrecent, sportCustom);
        save(data);
    }

    public synchronized SportEventData getASPortEvent(Date day) {
        return findOne(SportEventData.class, day);
    }

    public synchronized void updateASPortEvent(Date day, int beginTime, int endTime, int sportType, String sportCustom) {
        SportEventData data = getASPortEvent(day);
        // A day without a row is left alone; no row is created for it.
        if (data != null) {
            data.updateItem(beginTime, endTime, sportType, sportCustom);
            save(data);
        }
    }

    // ---------------------------------------------------------------- sleep

    /** The night is filed under the day it ends. */
    public synchronized void updateYewanData2Db(int sleepTimeBegin, int sleepTimeEnd, String sleepStatus,
            float sleepStatusyPrecent, String sleepHeartRate, float sleepHeartRatePrecent) {
        // Keyed by the end time, so a night from 23:00 to 07:00 belongs to the morning's day.
        Date day = DateUtils.getTodayNYR(new Date(sleepTimeEnd * 1000L));
        SleepDataBase data = getSleepData(day);
        if (data == null) {
            data = new SleepDataBase(mContext, day);
        }
        data.saveSleepInfo(day, sleepTimeBegin, sleepTimeEnd, sleepStatus, sleepStatusyPrecent, sleepHeartRate,
                sleepHeartRatePrecent);
        save(data);
    }

    public synchronized SleepDataBase getSleepData(Date day) {
        return findOne(SleepDataBase.class, day);
    }

    public synchronized List<SleepDataBase> getSleepData(Date begin, Date end) {
        return findRange(SleepDataBase.class, begin, end);
    }

    // ---------------------------------------------------------------- fatigue

    /** Today's fatigue value; statistics counts the tests of the day. */
    public synchronized void updateTiredData(int keepSeconds, int triedVal) {
        // The row is keyed by getTodayNYR(null), and findOne passes that through getTodayNYR again
        // for its lookup.
        Date day = DateUtils.getTodayNYR(null);
        TriedDataBase data = findOne(TriedDataBase.class, day);
        if (data == null) {
            data = new TriedDataBase(mContext, day);
        }
        data.triedVal = triedVal;
        data.keepSeconds = keepSeconds;
        // statistics counts the calls of the day, while triedVal and keepSeconds keep only the
        // latest: three tests give statistics 3 and the third test's values.
        data.statistics++;
        save(data);
    }

    public synchronized List<TriedDataBase> getTiredDataArray(Date begin, Date end) {
        return findRange(TriedDataBase.class, begin, end);
    }

    // ---------------------------------------------------------------- reminder switches

    public synchronized RemindDataBase getRemindSetting(String deviceAddr) {
        // String.valueOf turns a null address into the text "null", which is then matched like any
        // other address; when several rows share an address, the first is returned.
        List<RemindDataBase> rows = query(RemindDataBase.class, "deviceAddr=?", new String[] { String.valueOf(deviceAddr) });
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Stores the switches of the row's band, replacing what was kept for that address. */
    public synchronized void updateRemindSetting(RemindDataBase remind) {
        RemindDataBase old = getRemindSetting(remind.deviceAddr);
        if (old != null) {
            // Taking the stored row's id makes save update that row instead of inserting a second
            // one for the same address.
            remind.id = old.id;
        }
        save(remind);
    }

    // ---------------------------------------------------------------- mapping

    private String account() {
        // Read on every call, so after a login change the lookups and new rows follow the new
        // account.
        return MyGlobalConfig.getUserDataAtApp(mContext).read(UserInfoConfig.account);
    }

    private <T extends EntityBase> T findOne(Class<T> cls, Date day) {
        // The day goes through getTodayNYR, and its milliseconds are bound as text; the date
        // column's INTEGER affinity makes SQLite compare them as numbers, so the match is on those
        // exact milliseconds.
        Date start = DateUtils.getTodayNYR(day);
        List<T> rows = query(cls, "account=? AND date=?",
                new String[] { account(), String.valueOf(start.getTime()) });
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The rows of the days from begin to end, both included, oldest first. */
    private <T extends EntityBase> List<T> findRange(Class<T> cls, Date begin, Date end) {
        // ORDER BY rides at the end of the where text, which query appends last. Example: begin at
        // 3 March 18:00 and end at 7 March both go through getTodayNYR, and the rows dated from
        // the first to the second value, both included, come back oldest first.
        return query(cls, "account=? AND date>=? AND date<=? ORDER BY date",
                new String[] { account(), String.valueOf(DateUtils.getTodayNYR(begin).getTime()),
                        String.valueOf(DateUtils.getTodayNYR(end).getTime()) });
    }

    private static String tableName(Class<?> cls) {
        // Precondition: the class carries @Table, since getAnnotation returns null otherwise.
        return cls.getAnnotation(Table.class).name();
    }

    /** The key "id" and the @Column fields, the superclass's first. */
    private static List<Field> fields(Class<?> cls) {
        // Recursion climbs up to Object, whose superclass is null, so EntityBase's id, account and
        // date come before a subclass's own columns.
        List<Field> result = new ArrayList<Field>();
        if (cls.getSuperclass() != null) {
            result.addAll(fields(cls.getSuperclass()));
        }
        for (Field f : cls.getDeclaredFields()) {
            // Static and @Transient fields never become columns.
            if (Modifier.isStatic(f.getModifiers()) || f.isAnnotationPresent(Transient.class)) {
                continue;
            }
            // id is taken even without @Column, and its column name is then the field name.
            if (f.getName().equals("id") || f.isAnnotationPresent(Column.class)) {
                // setAccessible lets save and query read and write private fields too.
                f.setAccessible(true);
                result.add(f);
            }
        }
        return result;
    }

    private static String column(Field f) {
        Column c = f.getAnnotation(Column.class);
        // Fields without @Column, such as id, use the field name.
        return c == null ? f.getName() : c.column();
    }

    private static String createSql(Class<?> cls) {
        // Example: EntityBase alone would give CREATE TABLE name (id INTEGER PRIMARY KEY
        // AUTOINCREMENT, account TEXT, date INTEGER); String maps to TEXT, float to REAL, and
        // every other type, Date and boolean included, to INTEGER.
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(tableName(cls)).append(" (");
        List<Field> fields = fields(cls);
        for (int i = 0; i < fields.size(); i++) {
            Field f = fields.get(i);
            sql.append(i == 0 ? "" : ", ").append(column(f));
            if (f.getName().equals("id")) {
                sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            } else {
                sql.append(f.getType() == String.class ? " TEXT" : f.getType() == float.class ? " REAL" : " INTEGER");
                // @Unique adds a UNIQUE constraint, so inserting a second row with the same value
                // in that column fails.
                if (f.isAnnotationPresent(Unique.class)) {
                    sql.append(" UNIQUE");
                }
            }
        }
        return sql.append(")").toString();
    }

    /**
     * Copies every mapped field except id into ContentValues, then updates the row with that id or
     * inserts a new one.
     */
    private void save(Object entity) {
        try {
            ContentValues values = new ContentValues();
            Field idField = null;
            for (Field f : fields(entity.getClass())) {
                Object v = f.get(entity);
                if (f.getName().equals("id")) {
                    idField = f;
                } else if (v == null) {
                    values.putNull(column(f));
                } else if (v instanceof Date) {
                    // Dates are stored as milliseconds, the same form findOne and findRange bind
                    // for their dates.
                    values.put(column(f), ((Date) v).getTime());
                } else if (v instanceof Boolean) {
                    // Booleans are stored as 1 or 0, and query reads any non-zero value as true.
                    values.put(column(f), ((Boolean) v) ? 1 : 0);
                } else if (v instanceof Float) {
                    values.put(column(f), (Float) v);
                } else if (v instanceof Integer) {
                    values.put(column(f), (Integer) v);
                } else {
                    // Any other type is stored as its toString text.
                    values.put(column(f), v.toString());
                }
            }
            SQLiteDatabase db = mHelper.getWritableDatabase();
            int id = idField.getInt(entity);
            // An id above 0 means the row was saved before; a new entity's 0 leads to an insert.
            if (id > 0) {
                db.update(tableName(entity.getClass()), values, "id=?", new String[] { String.valueOf(id) });
            } else {
                // The new row id, or -1 when the insert fails, is written back into the entity, so
                // saving the same object again updates the row rather than adding another.
                idField.setInt(entity, (int) db.insert(tableName(entity.getClass()), null, values));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs SELECT * with the where text placed as is and its ? marks bound from args. It builds
     * one cls instance per row through the class's no-argument constructor.
     */
    private <T> List<T> query(Class<T> cls, String where, String[] args) {
        List<T> rows = new ArrayList<T>();
        Cursor cursor = mHelper.getReadableDatabase().rawQuery(
                "SELECT * FROM " + tableName(cls) + " WHERE " + where, args);
        try {
            List<Field> fields = fields(cls);
            while (cursor.moveToNext()) {
                T row = cls.newInstance();
                for (Field f : fields) {
                    // Columns are looked up by name, so the column order of SELECT * does not
                    // matter.
                    int i = cursor.getColumnIndex(column(f));
                    // NULL columns are skipped, leaving the field at the value the constructor
                    // gave it.
                    if (cursor.isNull(i)) {
                        continue;
                    }
                    Class<?> type = f.getType();
                    if (type == int.class) {
                        f.setInt(row, cursor.getInt(i));
                    } else if (type == boolean.class) {
                        f.setBoolean(row, cursor.getInt(i) != 0);
                    } else if (type == float.class) {
                        f.setFloat(row, cursor.getFloat(i));
                    } else if (type == Date.class) {
                        f.set(row, new Date(cursor.getLong(i)));
                    } else {
                        // Other field types are set from the column's text, which fits String
                        // fields.
                        f.set(row, cursor.getString(i));
                    }
                }
                rows.add(row);
            }
        } catch (Exception e) {
            // Reflection and cursor failures become an unchecked IllegalStateException, as in
            // save.
            throw new IllegalStateException(e);
        } finally {
            // The cursor is closed on every path, including when a row fails to map.
            cursor.close();
        }
        return rows;
    }
}
