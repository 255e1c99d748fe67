/*
 * Shows and edits the band's reminder settings: a list of up to eight custom reminders, three
 * switches for lost, call and SMS alerts, and the call-alert delay. On each resume it shows a wait
 * dialog, reads the three switch states through BleCmd34_forLost with timed retries driven by
 * mHandler, and requests the eight reminder slots through BleCmd37_remind. The slot records and
 * the delay value arrive later as broadcasts to ReceiveBroadCast, which fills the adapter and the
 * delay text. The three retry counters are the shared state that decides when the dialog may
 * close, and while it shows, the switch listeners ignore changes so values read from the band are
 * not sent back to it. A switch the user changes sends all three flags to the band and stores them
 * locally; adding or editing a reminder and changing the delay go through other activities started
 * for a result.
 */
package com.sh.xlshouhuan.ce_view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixreno.cmd_message.BleCmd34_forLost;
import com.ixreno.cmd_message.BleCmd37_remind;
import com.ixreno.cmd_message.BleCmd_getDelayData;
import com.ixreno.cmd_message.BleNotifyParse;
import com.jaltetro.common.util.FormatUtils;
import com.jaltetro.common.util.ToastUtil;
import com.sh.xlshouhuan.db_entities.LocalDataBaseUtils;
import com.sh.xlshouhuan.db_entities.RemindDataBase;
import com.sh.xlshouhuan.localconfig.MyGlobalConfig;
import com.sh.xlshouhuan.R;
import com.sh.xlshouhuan.ce_view.sub_tixing.TixingAdapter;
import com.sh.xlshouhuan.ce_view.sub_tixing.TixingDelayActivity;
import com.sh.xlshouhuan.ce_view.sub_tixing.TixingEditActivity;
import com.sh.xlshouhuan.localconfig.RemindTypeConfig;
import com.sh.xlshouhuan.localutils.CustomProgressDialog;
import com.sh.xlshouhuan.localutils.LocalActivity;
import com.evnerix.common_util.CommonUtils;
import com.evnerix.common_util.tlog.TLog;
import com.evnerix.common_view.swipemenulistview.SwipeMenu;
import com.evnerix.common_view.swipemenulistview.SwipeMenuCreator;
import com.evnerix.common_view.swipemenulistview.SwipeMenuItem;
import com.evnerix.common_view.swipemenulistview.SwipeMenuListView;

public class RemindMagActivity extends LocalActivity {

    /**
     * Also the number of slots initAllSwicth requests (its loop uses the same value, 8); the add
     * button refuses a new reminder once the adapter holds this many.
     */
    public static final int MAX_REMIND_COUNT = 8;
    ReceiveBroadCast mReceiveBroadCast;
    SwipeMenuListView mAllTixingList;
    CustomProgressDialog progressDialog;
    TextView delayText;
    CheckBox rd_lost_switch, rd_phone_switch, rd_sms_switch;
    /**
     * Local copies of the three switch states; updateToDevice always sends all three together, so
     * each must hold the current value even for switches the user did not touch.
     */
    boolean isLostRemind, isPhoneRemind, isSmsRemind;
    TixingAdapter mTixingAdapter;
    public static String TAG = "TixingActivity";
    /**
     * Delay as a decimal string, set from the band's delay broadcast or from TixingDelayActivity's
     * result, and handed to TixingDelayActivity under the "delay data" extra; null until one of
     * those arrives.
     */
    private String delayData = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ce_tixing);
        setActivityTitle(R.string.tixing_title);

        // Created once and reused: onResume shows it, closeProgress dismisses it, and the switch
        // listeners read isShowing as the sign that status reads are still being applied.
        progressDialog = CustomProgressDialog.createDialog(this);
        progressDialog.setTitle(null);
        progressDialog.setMessage(getString(R.string.wait_for_read_remind_data));

        progressDialog.setCanceledOnTouchOutside(false);// 触摸界面外部不取消进度条
        // Registered before the delay read goes out below, so the answering DELAY_DATA_BROADCASE
        // finds a receiver in place.
        regBcastForCustomRemind();
        initViewAndSetOnClick();
        BleCmd_getDelayData getDelayData = new BleCmd_getDelayData();
        getDelayData.readTheDelayData();
    }

    private void regBcastForCustomRemind() {
        mReceiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(RemindTypeConfig.USER_REMIND_READ_BCAST);
        filter.addAction(BleNotifyParse.DELAY_DATA_BROADCASE);
        registerReceiver(mReceiveBroadCast, filter);
    }

    /**
     * Attaches or removes the shared listenerss, which opens TixingDelayActivity with request code
     * 100, the one onActivityResult handles.
     */
    private void setOnDelayClick(TextView tv, boolean yes) {
        if (yes) {
            tv.setOnClickListener(listenerss);
        } else {
            tv.setOnClickListener(null);
        }
    }

    View.OnClickListener listenerss = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(RemindMagActivity.this, TixingDelayActivity.class);
            intent.putExtra("delay data", delayData);
            RemindMagActivity.this.startActivityForResult(intent, 100);
        }
    };

    /**
     * init View's OnClickLister
     */
    protected void initViewAndSetOnClick() {

        mAllTixingList = (SwipeMenuListView) findViewById(R.id.all_tixing);
        mTixingAdapter = new TixingAdapter(mContext, null, mAllTixingList);
        mAllTixingList.setAdapter(mTixingAdapter);

        delayText = (TextView) findViewById(R.id.phone_delay);
        // No click until a delay value is known, so the delay screen never opens while delayData
        // is still null.
        setOnDelayClick(delayText, false);
        Button add_tixing = (Button) findViewById(R.id.add_tixing);
        add_tixing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Two limits share one message: the adapter already holding MAX_REMIND_COUNT
                // items, or getEmptyId returning a negative id; in either case no edit screen
                // opens.
                int count = mTixingAdapter.getCount();
                if (count < MAX_REMIND_COUNT) {
                    int _id = mTixingAdapter.getEmptyId();
                    if (_id >= 0) {
                        Intent intent = new Intent();
                        intent.setClass(RemindMagActivity.this, TixingEditActivity.class);
                        intent.putExtra(TixingEditActivity.TX_EDIT_ID, _id);
                        startActivityForResult(intent, 0);
                    } else {
                        ToastUtil.showShort(mContext, getString(R.string.add_remind_max_1) + MAX_REMIND_COUNT + getString(R.string.add_remind_max_2));
                    }
                } else {
                    ToastUtil.showShort(mContext, getString(R.string.add_remind_max_1) + MAX_REMIND_COUNT + getString(R.string.add_remind_max_2));
                }
            }
        });

        rd_lost_switch = (CheckBox) findViewById(R.id.rd_lost_switch);
        rd_phone_switch = (CheckBox) findViewById(R.id.rd_phone_switch);
        rd_sms_switch = (CheckBox) findViewById(R.id.rd_sms_switch);
        mAllTixingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int pos, long id) {
                Intent intent = new Intent();
                intent.setClass(RemindMagActivity.this, TixingEditActivity.class);
                // Editing uses the same screen and request code 0 as adding; the adapter fills the
                // intent from row position pos, and results for code 0 are not read here.
                mTixingAdapter.fillIntent(intent, pos);
                startActivityForResult(intent, 0);
            }
        });

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // Each row gets one menu item, a delete button 90 dp wide, so index 0 in the click
                // listener below is that button.
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setWidth((int) CommonUtils.Dp2Px(mContext, 90));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };

        mAllTixingList.setMenuCreator(creator);
        mAllTixingList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // removeItem is followed by notifyDataSetChanged so the list redraws
                        // without the row.
                        mTixingAdapter.removeItem(position);
                        mTixingAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });
        rd_lost_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked calls in updateLostStatus also fire this listener; while the wait
                // dialog shows they return here, so values just read from the band are not written
                // back to it.
                if (progressDialog.isShowing()) {
                    return;
                }
                isLostRemind = isChecked;
                updateToDevice();
            }
        });

        rd_phone_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (progressDialog.isShowing()) {
                    return;
                }
                isPhoneRemind = isChecked;
                updateToDevice();
            }
        });

        rd_sms_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (progressDialog.isShowing()) {
                    return;
                }
                isSmsRemind = isChecked;
                updateToDevice();
            }
        });

    }

    private void initAllSwicth() {
        // Reset to 10 so each status read gets up to ten retries again on this resume;
        // closeProgress waits until all three reach -1.
        mLostStatusReqCount = 10;
        mSmsStatusReqCount = 10;
        mPhoneStatusReqCount = 10;
        updateSmsStatus(true);
        updatePhoneStatus(true);
        updateLostStatus(true);
        // Requests each of the slots 0 to 7; every answer arrives as a USER_REMIND_READ_BCAST
        // broadcast that ReceiveBroadCast turns into a list item.
        for (int i = 0; i < 8; i++) {
            new BleCmd37_remind().getEventRemind(mContext, i);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shown before initAllSwicth so the switch listeners already see it and skip
        // updateToDevice while the read results are applied.
        progressDialog.show();
        // After 600 * 13 / 3 = 2600 ms, the dialog closes once all three status reads have
        // finished. The longest retry run, 10 × 200 ms = 2000 ms, fits inside this unless the
        // main thread is slow; then closeProgress checks again until they end.
        mHandler.sendEmptyMessageDelayed(0x04, 600 * 13 / 3);
        initAllSwicth();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate, and dismisses the dialog so it does not
        // outlive the activity's window.
        if (mReceiveBroadCast != null) {
            unregisterReceiver(mReceiveBroadCast);
        }
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(RemindTypeConfig.USER_REMIND_READ_BCAST)) {
                byte[] message = intent.getByteArrayExtra(RemindTypeConfig.USER_REMIND_ITEMDATA);
                TLog.e("", "remind ,,,recv,,,message.len = " + message.length);

                TLog.i("", "stUserRemind :message = " + FormatUtils.bytesToHexString(message));

                // When parseBleResponse returns null the list is left as it is.
                RemindTypeConfig.stUserRemind item = BleCmd37_remind.parseBleResponse(mContext, message, message.length);
                if (item != null) {
                    mTixingAdapter.addItemVal(item);
                    mTixingAdapter.notifyDataSetChanged();
                }

            } else if (intent.getAction().equals(BleNotifyParse.DELAY_DATA_BROADCASE)) {
                byte[] dataDelay = intent.getByteArrayExtra(BleNotifyParse.DELAY_DATA_BROADCASE);
                TLog.i(TAG, "读取的数据:" + FormatUtils.bytesToHexString(dataDelay));
                // Only byte 1 of the payload carries the delay. Zero shows the immediate text; any
                // other value is shown unsigned with the seconds strings, e.g. 0x0A shows "10"
                // followed by those strings.
                byte da = dataDelay[1];
                delayData = da + "";
                if (da == 0x00) {
                    delayText.setText(R.string.remind_imdelate);
                } else {
                    delayText.setText((da & 0xff) + getString(R.string.seconds) + getString(R.string.second_s));
                }
                // Only from here on does the delay text open TixingDelayActivity, with delayData
                // already set above.
                setOnDelayClick(delayText, true);
            }
        }
    }


    /**
     * Retries left for each status read; -1 means that read is over, either by a definite answer
     * or by giving up.
     */
    private int mLostStatusReqCount = 10;
    private int mSmsStatusReqCount = 10;
    private int mPhoneStatusReqCount = 10;

    /**
     * The message codes 1, 2 and 3 retry the lost, SMS and call status reads. Retries pass
     * needSync false; only the first read from initAllSwicth passes true. Code 4 checks
     * whether the dialog can close.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    updateLostStatus(false);
                    break;
                case 2:
                    updateSmsStatus(false);
                    break;
                case 3:
                    updatePhoneStatus(false);
                    break;
                case 4:
                    if (progressDialog.isShowing()) {
                        closeProgress();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Drops pending retries so none run while paused, and the dialog checks, which onResume
        // posts again. A count left above -1 keeps closeProgress from dismissing the dialog.
        mHandler.removeMessages(0x01);
        mHandler.removeMessages(0x02);
        mHandler.removeMessages(0x03);
        mHandler.removeMessages(0x04);
    }

    /**
     * Reads the lost-alert state (type 1). A 1 turns the switch on and ends the read; -1 turns it
     * off and retries in 200 ms while retries remain; any other value turns it off and ends.
     * Example: starting at 10, ten -1 answers post ten retries and bring the count to 0, so an
     * eleventh -1 sets it to -1 with no further retry.
     */
    private void updateLostStatus(boolean needSync) {
        int status = new BleCmd34_forLost().readRemindStatus(mContext, 1, needSync);
        if (status == 1) {
            isLostRemind = true;
            rd_lost_switch.setChecked(true);
            rd_lost_switch.invalidate();
            mLostStatusReqCount = -1;
        } else {
            isLostRemind = false;
            rd_lost_switch.setChecked(false);
            rd_lost_switch.invalidate();
            if (-1 == status && mLostStatusReqCount > 0) {
                mHandler.sendEmptyMessageDelayed(0x01, 200);
                mLostStatusReqCount--;
            } else {
                mLostStatusReqCount = -1;
            }
        }
    }

    /**
     * Same pattern for SMS (type 2), except that -100 ends the read at once and leaves the switch
     * and isSmsRemind as they were.
     */
    private void updateSmsStatus(boolean needSync) {
        int status = new BleCmd34_forLost().readRemindStatus(mContext, 2, needSync);
        if (status == -100) {
            mSmsStatusReqCount = -1;
        } else if (status == 1) {
            isSmsRemind = true;
            rd_sms_switch.setChecked(true);
            rd_sms_switch.invalidate();
            mSmsStatusReqCount = -1;
        } else {
            isSmsRemind = false;
            rd_sms_switch.setChecked(false);
            rd_sms_switch.invalidate();
            if (-1 == status && mSmsStatusReqCount > 0) {
                mHandler.sendEmptyMessageDelayed(0x02, 200);
                mSmsStatusReqCount--;
            } else {
                mSmsStatusReqCount = -1;
            }
        }
    }

    /**
     * Same as updateSmsStatus for calls, type 3, retrying through message 3.
     */
    private void updatePhoneStatus(boolean needSync) {
        int status = new BleCmd34_forLost().readRemindStatus(mContext, 3, needSync);
        if (status == -100) {
            mPhoneStatusReqCount = -1;
        } else if (status == 1) {
            isPhoneRemind = true;
            rd_phone_switch.setChecked(true);
            rd_phone_switch.invalidate();
            mPhoneStatusReqCount = -1;
        } else {
            isPhoneRemind = false;
            rd_phone_switch.setChecked(false);
            rd_phone_switch.invalidate();
            if (-1 == status && mPhoneStatusReqCount > 0) {
                mHandler.sendEmptyMessageDelayed(0x03, 200);
                mPhoneStatusReqCount--;
            } else {
                mPhoneStatusReqCount = -1;
            }
        }
    }


    /**
     * Runs only from message 4, and only while the dialog shows; the counters are logged on every
     * check.
     */
    private void closeProgress() {
        TLog.e("", "BleCmd34_forLost:read()closeProgress  mLostStatusReqCount="
                + mLostStatusReqCount);
        TLog.e("", "BleCmd34_forLost:read()closeProgress mSmsStatusReqCount="
                + mSmsStatusReqCount);
        TLog.e("", "BleCmd34_forLost:read()closeProgress mPhoneStatusReqCount="
                + mPhoneStatusReqCount);

        // All three counters must be -1, meaning every read got an answer or gave up. Otherwise
        // the dialog stays up and this runs again 200 ms later.
        if (mLostStatusReqCount < 0 && mSmsStatusReqCount < 0 && mPhoneStatusReqCount < 0) {
            progressDialog.dismiss();
            TLog.e("", "BleCmd34_  dismiss ok");
        } else {
            TLog.e("", "BleCmd34_  dismiss failed");
            mHandler.sendEmptyMessageDelayed(0x04, 200);
        }
    }

    /**
     * Called only from the three switch listeners once the dialog is gone. All three flags go to
     * the band in one switchRemind call, and then the same three are saved in a RemindDataBase
     * row.
     */
    private void updateToDevice() {
        new BleCmd34_forLost().switchRemind(mContext, isLostRemind, isPhoneRemind, isSmsRemind);
        // Kept per band, so that MainActivity can give them back to the band when it reconnects.
        RemindDataBase remind = new RemindDataBase();
        remind.deviceAddr = MyGlobalConfig.getUserDataAtApp(mContext).read("connected_device_address");
        remind.remindLost = isLostRemind;
        remind.remindPhone = isPhoneRemind;
        remind.remindSms = isSmsRemind;
        LocalDataBaseUtils.getInstance(mContext).updateRemindSetting(remind);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the delay screen's result (code 100) is handled; a null intent leaves both the text
        // and delayData unchanged.
        if (100 == requestCode) {
            if (data == null) {
                return;
            }
            setOnDelayClick(delayText, true);
            // A missing extra reads as 0 and shows the immediate text; e.g. 15 shows "15" followed
            // by the seconds strings.
            int result = data.getIntExtra("call back data", 0x00);
            delayData = result + "";

            if (result == 0) {
                delayText.setText(R.string.remind_imdelate);
            } else {
                TLog.i(TAG, "返回的结果:" + result);
                delayText.setText(result + getString(R.string.seconds) + getString(R.string.second_s));
            }
        }
    }


}
