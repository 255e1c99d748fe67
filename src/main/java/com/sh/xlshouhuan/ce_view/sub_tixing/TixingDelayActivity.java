/*
 * Lets the user choose a reminder delay. The current delay comes in as a decimal string under
 * "delay data", and tapping an option copies its text into the display. The button parses the
 * displayed text back into a byte and sends it with BleCmd_getDelayData. It then returns the value
 * under "call back data" with result code 100.
 */
package com.sh.xlshouhuan.ce_view.sub_tixing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixreno.cmd_message.BleCmd_getDelayData;
import com.sh.xlshouhuan.R;
import com.sh.xlshouhuan.localutils.LocalActivity;
import com.evnerix.common_util.tlog.TLog;

public class TixingDelayActivity extends LocalActivity{
	private Button button;
	private ListView mListview;
	private TextView tv_tv_delay_time;
	private TextView tv_tv_delay_time2;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tixingdelay_activity);
		setActivityTitle(R.string.yd_laidian);
		initViewAndSetOnClick();
		setAdapter();
	}

	private void setAdapter() {
		TixingdelayAdapter adapter = new TixingdelayAdapter(TixingDelayActivity.this);
		mListview.setAdapter(adapter);
	}

	private void initViewAndSetOnClick() {
		button = (Button) findViewById(R.id.btn_login_now);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener reads tv_tv_delay_time only when clicked, after
				// initViewAndSetOnClick has assigned it further down.
				String delayS = tv_tv_delay_time.getText().toString();
				TLog.i("", "延时数据----:"+delayS);
				
				byte dada; 
				// The immediate label gives 0. Text starting with 1 or 2 is read as two digits and
				// anything else as one, so "15..." gives 15 and "5..." gives 5; this assumes every
				// option starting with 1 or 2 has two digits.
				if (delayS.equals(getString(R.string.remind_imdelate)))
				{
					dada = 0;
				}else if(delayS.substring(0, 1).equals("1") || delayS.substring(0, 1).equals("2"))
				{
					String d = delayS.substring(0, 2);
					int dadas = Integer.valueOf(d);
					dada = (byte)dadas;
					TLog.i("", "延时数据----(0,2):"+d);
				}else
				{
					String d = delayS.substring(0, 1);
					int datas = Integer.parseInt(d);
					dada = (byte)datas;
					TLog.i("", "延时数据----(0,1):"+d);
				}
				new BleCmd_getDelayData().setTheDelayData(dada);
				
				// Reuses the launching intent as the result, carrying the delay as an int.
				Intent in = getIntent();
				in.putExtra("call back data", (int) dada);
				setResult(100, in);
				TixingDelayActivity.this.finish();
			}
		});
		
		String delays = getIntent().getStringExtra("delay data");
		
		tv_tv_delay_time = (TextView) findViewById(R.id.tv_delay_time);
		tv_tv_delay_time2 = (TextView) findViewById(R.id.tv_delay_time2);
		// The extra must be a decimal integer string, or parseInt throws; 0 shows the immediate
		// label, and any other value shows its digits followed by the seconds strings.
		int delay = Integer.parseInt(delays);
		tv_tv_delay_time.setText(delay==0?getString(R.string.remind_imdelate):new StringBuilder(delays).append(getString(R.string.seconds)).append(getString(R.string.second_s)).toString());
		mListview = (ListView) findViewById(R.id.tixing_time);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				setDelay(view,position);
			}

		});
	}

	protected void setDelay(View view, int position) {
		TextView tv = (TextView) view.findViewById(R.id.tv_timeselect_item);
		// Row 0 is the immediate option and clears the unit label; any other row shows its text
		// with the seconds unit beside it.
		if (position != 0) {
			String delay = tv.getText().toString();
			tv_tv_delay_time.setText(delay);
			tv_tv_delay_time2.setText(getResources().getString(R.string.second_s));
		} else {
			tv.getText().toString();
			tv_tv_delay_time.setText(getString(R.string.remind_imdelate));
			tv_tv_delay_time2.setText("");
		}
	}
}
