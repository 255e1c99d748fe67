/*
 * Runs a two-minute fatigue test on a connected band and shows fatigue history charts for the last
 * 7, 14 or 30 days. Pressing start turns on the device's fatigue test and its live heart-rate
 * stream. A Handler then polls the live heart rate once per second through updateAllData, summing
 * the values and filling a round progress ring until 120 positive samples are counted. The final
 * fatigue value arrives as a broadcast, and the receiver opens the result screen with the average
 * heart rate and then resets the screen. The static isTestBegin flag ties these steps together:
 * resetAllView clears it, and that also stops the polling loop.
 */
package com.sh.xlshouhuan.hp_view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixreno.cmd_message.BleCmd35_liveData;
import com.ixreno.cmd_message.BleCmd38_triedSwitch;
import com.ixreno.cmd_message.BleNotify46_syncTiredData;
import com.jaltetro.common.util.FormatUtils;
import com.jaltetro.common.util.ToastUtil;
import com.sh.xlshouhuan.R;
import com.sh.xlshouhuan.db_entities.LocalDataBaseUtils;
import com.sh.xlshouhuan.db_entities.TriedDataBase;
import com.sh.xlshouhuan.hp_view.sub_view.TiredTestResultActivity;
import com.sh.xlshouhuan.jigsaw_view.TiredSvgLineImageView;
import com.sh.xlshouhuan.localconfig.MyGlobalConfig;
import com.sh.xlshouhuan.localutils.DateUtils;
import com.sh.xlshouhuan.localutils.LocalActivity;
import com.sh.xlshouhuan.localutils.RoundProgressBar;
import com.sh.xlshouhuan.localutils.ShotScreenForShare;
import com.evnerix.common_util.tlog.TLog;
import com.evnerix.haarman.listviewanimations.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TiredTestActivity extends LocalActivity {
    /**
     * What-code for the one-second heart-rate poll; it is posted first 20 ms after start and then
     * re-posted by the handler while updateAllData returns true.
     */
    public static final int MSG_GET_LIVE_DATA = 101;

    ViewPager hp_tired_data;
    /**
     * Holds the three empty LinearLayout pages of the pager: index 0 for 7 days, 1 for 14 and 2
     * for 30. updateNav replaces their children with a chart.
     */
    private ArrayList<View> mViewList = new ArrayList<View>();
    TextView hp_tired_data_7, hp_tired_data_14, hp_tired_data_30;
    /**
     * Pager index last selected; it is kept across onPause, so onResume redraws the same page.
     */
    int mCurrentPage = 0;
    View.OnClickListener switchPageView = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.hp_tired_data_7:
                    showPage(0, false);
                    break;
                case R.id.hp_tired_data_14:
                    showPage(1, false);
                    break;
                case R.id.hp_tired_data_30:
                    showPage(2, false);
                    break;
            }
        }
    };

    RoundProgressBar test_value_show;
    View test_begin;
    TextView live_xinlv_a, live_xinlv_b;
    View share_icon;
    ReceiveBroadCast mReceiveBroadCast;
    public static String TAG = "TiredTestActivity";

    /**
     * Listens only for the fatigue-data action; the receiver stays registered until onDestroy.
     */
    private void regBcastForTiredValue() {
        mReceiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BleNotify46_syncTiredData.TIRED_DATA_BCAST);
        registerReceiver(mReceiveBroadCast, filter);
    }

    // 休眠锁
    private PowerManager.WakeLock wakeLock;

    // 申请 休眠锁
    private void acquireWakeLock() {
        // The null check stops a second onResume from creating and acquiring another lock while
        // one is held; releaseWakeLock nulls the field, so the next onResume makes a fresh one.
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            // FULL_WAKE_LOCK keeps the screen on at full brightness during the test, and
            // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken.
            wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, "tried_test");
            if (null != wakeLock) {
                wakeLock.acquire();
            }
        }
    }

    // 释放休眠锁
    private void releaseWakeLock() {
        if (null != wakeLock && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hp_tired_test);
        setActivityTitle(R.string.hp_tired_test);
        setActivityTitleBkColor(R.color.main_background);

        // 初始化 view 初始化 activity state data
        isTestBegin = false;
        // isTestBegin, set just above, is static and so shared by every instance of this screen;
        // clearing it makes onResume show the start button.
        initViewAndSetOnClick();

        regBcastForTiredValue();
        TLog.e("","onCreate ");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    protected void onDestroy() {
        super.onDestroy();

        // 关闭心率,关闭疲劳测试;
        BleCmd35_liveData lw = new BleCmd35_liveData();
        // Switches off the device's live heart-rate stream and fatigue test, then drops any queued
        // poll so the handler does not touch this screen after it is destroyed, and finally
        // unregisters the receiver.
        lw.closeLiveWatch(mContext);

        BleCmd38_triedSwitch tt = new BleCmd38_triedSwitch();
        tt.disableTriedTest();
        mLocalHandler.removeMessages(MSG_GET_LIVE_DATA);

        if (null != mReceiveBroadCast) {
            unregisterReceiver(mReceiveBroadCast);
        }
    }

    protected void initViewAndSetOnClick() {
        test_begin = findViewById(R.id.test_begin);
        test_begin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Start order: mark the test as running, swap the start button for the progress
                // ring, switch on the device test and live heart rate, zero the counters, then
                // schedule the first poll 20 ms later. The flag must be set before the poll, or
                // updateAllData returns false and polling stops at once.
                isTestBegin = true;
                test_begin.setVisibility(View.GONE);
                test_value_show.setVisibility(View.VISIBLE);
                // 打开体检,打开心率;
                BleCmd38_triedSwitch tt = new BleCmd38_triedSwitch();
                tt.enableTriedTest(mContext);
                BleCmd35_liveData lw = new BleCmd35_liveData();
                lw.openLiveWatch(mContext);
                resetAllData();
                mLocalHandler.sendEmptyMessageDelayed(MSG_GET_LIVE_DATA, 20);
            }
        });

        live_xinlv_a = (TextView) findViewById(R.id.live_xinlv_a);
        live_xinlv_b = (TextView) findViewById(R.id.live_xinlv_b);

        hp_tired_data_7 = (TextView) findViewById(R.id.hp_tired_data_7);
        hp_tired_data_14 = (TextView) findViewById(R.id.hp_tired_data_14);
        hp_tired_data_30 = (TextView) findViewById(R.id.hp_tired_data_30);
        hp_tired_data_7.setOnClickListener(switchPageView);
        hp_tired_data_14.setOnClickListener(switchPageView);
        hp_tired_data_30.setOnClickListener(switchPageView);

        hp_tired_data = (ViewPager) findViewById(R.id.hp_tired_data);

        hp_tired_data.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentPage = position;
                updateNav(mCurrentPage, false);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });
        // viewpager start
        View view1 = LayoutInflater.from(this).inflate(R.layout.empty, null);
        mViewList.add(view1);
        View view2 = LayoutInflater.from(this).inflate(R.layout.empty, null);
        mViewList.add(view2);
        View view3 = LayoutInflater.from(this).inflate(R.layout.empty, null);
        mViewList.add(view3);
        // viewpager end

        // 设置一个观点pager的adapter
        hp_tired_data.setAdapter(new ViewPagerAdapter(mViewList));

        test_value_show = (RoundProgressBar) findViewById(R.id.test_value_show);

        share_icon = findViewById(R.id.share_to);
        share_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes a screenshot of this screen first, then opens ShareActivity in a new task.
                ToastUtil.showLong(TiredTestActivity.this, R.string.open_shareView);
                new ShotScreenForShare(TiredTestActivity.this).takeshotScreen(TiredTestActivity.this);
                Intent intent = new Intent(TiredTestActivity.this, ShareActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    public void onResume() {
        super.onResume();
        // The wake lock lives only while the screen is in the foreground and is paired with
        // releaseWakeLock in onPause.
        acquireWakeLock();
        TLog.e("","onResume isTestBegin = " + isTestBegin);
        // A test that is still running keeps its partial readings; otherwise the start button and
        // the empty ring come back.
        if (!isTestBegin) {
            resetAllView();
        }

        // force redraws the chart each time the screen returns, so data stored in the meantime
        // shows up.
        showPage(mCurrentPage, true);
    }

    private void resetAllView() {
        test_begin.setVisibility(View.VISIBLE);
        test_value_show.setVisibility(View.GONE);
        // update leadingtext
        live_xinlv_a.setText("");
        live_xinlv_b.setText("");
        test_value_show.setProgress(0);
        test_value_show.invalidate();

        // Clearing the flag also ends the polling loop, because updateAllData then returns false.
        isTestBegin = false;
    }

    public void onPause() {
        super.onPause();
        releaseWakeLock();
        TLog.e("","onPause isTestBegin = " + isTestBegin);
    }

    /**
     * Resets all three tabs to the unselected look, marks the one at pos, and rebuilds the chart
     * for that page with a day count of 7, 14 or 30 passed as a negative offset. pos must be 0 to
     * 2, since it indexes mViewList.
     */
    protected void updateNav(int pos, boolean force) {
        hp_tired_data_7.setTextColor(getResources().getColor(R.color.white));
        hp_tired_data_14.setTextColor(getResources().getColor(R.color.white));
        hp_tired_data_30.setTextColor(getResources().getColor(R.color.white));

        hp_tired_data_7.setBackgroundResource(R.drawable.kp_page_on);
        hp_tired_data_14.setBackgroundResource(R.drawable.kp_page_on);
        hp_tired_data_30.setBackgroundResource(R.drawable.kp_page_on);

        int offset = 0;
        switch (pos) {
            case 0:
                hp_tired_data_7.setBackgroundResource(R.drawable.kp_page_off);
                hp_tired_data_7.setTextColor(getResources().getColor(R.color.tired_view_text));
                offset = -7;
                break;
            case 1:
                hp_tired_data_14.setBackgroundResource(R.drawable.kp_page_off);
                hp_tired_data_14.setTextColor(getResources().getColor(R.color.tired_view_text));
                offset = -14;
                break;
            case 2:
                hp_tired_data_30.setBackgroundResource(R.drawable.kp_page_off);
                hp_tired_data_30.setTextColor(getResources().getColor(R.color.tired_view_text));
                offset = -30;
                break;
        }
        LinearLayout view = (LinearLayout) mViewList.get(pos);
        TLog.e(TAG, "shen, tired, view.getChildCount()=" + view.getChildCount());
        if (view.getChildCount() == 0 || force) {
            view.removeAllViews();
            createViewData(view, offset);
        } else {
            view.removeAllViews();
            createViewData(view, offset);
        }
    }

    /**
     * Builds one chart child for the page. It reads stored fatigue records from the start day up
     * to today and pads them so the chart always gets exactly |offsetDate| daily entries, one per
     * day from beginDate onward.
     */
    private void createViewData(LinearLayout view, int offsetDate) {
        if (offsetDate < 0) { // only history data can be support;
            // offsetDate + 1 is passed so the span counts today: for the 7-day page the start day
            // is requested with -6.
            Date beginDate = DateUtils.getThedayBeginDate(null, offsetDate + 1);
            Date endDate = DateUtils.getTodayNYR(null);
            List<TriedDataBase> reads = LocalDataBaseUtils.getInstance(mContext).getTiredDataArray(beginDate, endDate);
            int needBC = Math.abs(offsetDate);
            List<TriedDataBase> showDatas;
            // A query that already returns one record per day is used as it is. Otherwise each day
            // is matched by exact date equality, and a missing day gets a placeholder with
            // triedVal 0. Example: a 7-day page with records for 2 days gives 2 stored entries and
            // 5 placeholders, in day order.
            if (reads != null && reads.size() == needBC) {
                showDatas = reads;
            } else {
                showDatas = new ArrayList<TriedDataBase>();
                for (int index = 0; index < needBC; index++) {
                    Date bcDate = DateUtils.getThedayBeginDate(beginDate, index);
                    TriedDataBase item = null;
                    if (reads != null)
                        for (int j = 0; j < reads.size(); j++) {
                            if (bcDate.equals(reads.get(j).date)) {
                                item = reads.get(j);
                                break;
                            }
                        }
                    if (item == null) { // default
                        item = new TriedDataBase();
                        item.date = bcDate;
                        item.triedVal = 0;
                    }
                    showDatas.add(item);
                }
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            TiredSvgLineImageView child = new TiredSvgLineImageView(mContext);
            child.setTiredDatas(showDatas);
            child.setLayoutParams(lp);
            view.addView(child);
        }
    }

    /**
     * Redraws the tab bar and chart first, then moves the pager only if the page changed; that
     * move fires onPageSelected, which updates mCurrentPage and redraws once more.
     */
    protected void showPage(int page, boolean force) {
        updateNav(page, force);
        if (mCurrentPage != page) {
            hp_tired_data.setCurrentItem(page);
        }
    }

    /**
     * Count of positive heart-rate samples taken in the current test, kept as a float for the
     * progress and average math.
     */
    private float keepTime;
    /**
     * Sum of those samples; divided by keepTime, it gives the average heart rate sent to the
     * result screen.
     */
    private float xinlvCount;

    private void resetAllData() {
        keepTime = 0; // unit:s
        xinlvCount = 0;// for average value.
        test_value_show.setProgress(0);
        test_value_show.invalidate();
    }

    /**
     * Static, so shared by all instances; true from the start click until resetAllView runs.
     */
    static boolean isTestBegin = false;

    /**
     * One poll step that returns true to keep polling each second. A reading of 0 or less is not
     * counted and only re-polls; a positive reading is shown and added to the totals.
     */
    private boolean updateAllData() {
        boolean isRun = false;
        if (isTestBegin) {
            int liveXinlv = BleCmd35_liveData.getTriedTestLiveXinlv(mContext);
            TLog.i(TAG, "疲劳测试心率：" + liveXinlv);
            if (liveXinlv > 0) {
                // update leadingtext
                if (liveXinlv < 10) {
                    // A single-digit rate gets a separate leading zero in the first text field, so
                    // 8 shows as 0 and 8.
                    live_xinlv_a.setText("0");
                } else {
                    live_xinlv_a.setText("");
                }
                live_xinlv_b.setText(liveXinlv + "");
                xinlvCount += liveXinlv;

                keepTime++;
                // the test lasts 120 samples, one per second
                float progress = keepTime / 120 * 360;
                test_value_show.setProgress((int) progress);
                TLog.e(TAG, "tried-test keepTime = " + keepTime + "; xinlvCount = " + xinlvCount);
                // At the 120th sample, polling stops because isRun stays false; the result then
                // comes through ReceiveBroadCast.
                if (keepTime == 120) {
                    // 关闭心率,疲劳测试会自动取消,不需理会;
                    BleCmd35_liveData lw = new BleCmd35_liveData();
                    lw.closeLiveWatch(mContext);
                    // stop begin, wait msg from system;
                } else {
                    MyGlobalConfig.getUserDataAtApp(mContext).write("tried_test_live_xinlv", "0");
                    isRun = true;
                }
            } else {
                isRun = true;
            }
        }
        return isRun;
    }

    /**
     * Created on the main thread, so the handler runs there and updateAllData may touch views.
     */
    public Handler mLocalHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_LIVE_DATA:
                    boolean isRun = updateAllData();
                    if (isRun) {
                        sendEmptyMessageDelayed(MSG_GET_LIVE_DATA, 1000);
                    }
                    break;
            }
        }
    };

    /**
     * Turns off the device fatigue test and opens the result screen. The average heart rate goes
     * as a float under pj_xinlv and the device's fatigue value under tiredVal; for example, a sum
     * of 9000 over 120 samples gives 75.0.
     */
    protected void startActivity(Class<?> cla, int tiredVal) {
        // 关闭疲劳测试
        BleCmd38_triedSwitch tt = new BleCmd38_triedSwitch();
        tt.disableTriedTest();

        Intent intent = new Intent();
        intent.putExtra("pj_xinlv", xinlvCount / keepTime);
        intent.putExtra("tiredVal", tiredVal);
        intent.setClass(this, cla);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 启动
        startActivity(intent);
    }

    /**
     * Handles fatigue-value notifications from the band; empty payloads and payloads that fail to
     * parse are ignored.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            byte[] message = intent.getByteArrayExtra(BleNotify46_syncTiredData.TIRED_DATA_BYTE_ARRAY);
            if (message == null || message.length == 0) {
                return;
            }
            TLog.e("","remind ,,,recv,,,message.len = " + message.length);
            TLog.i("", "stUserRemind :message = " + FormatUtils.bytesToHexString(message));

            BleNotify46_syncTiredData.stTriedValue item = BleNotify46_syncTiredData.parseBleNotify(mContext, message, message.length);
            if (item == null) {
                return;
            }
            // The result screen opens only after a full 120-sample test, but every parsed message
            // still resets the screen and so stops the test.
            if (keepTime >= 120) {
                startActivity(TiredTestResultActivity.class, item.tiredVal);
            }
            resetAllView();
        }
    }
}
