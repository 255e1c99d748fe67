/*
 * Shows and edits the user's profile (nickname, email, height, weight, birthday, sex and photo) in
 * one of three modes chosen by the intent extra held in where: registration, viewing an existing
 * profile with optional editing, or a local-only quick start. Profile values are read from and
 * written to MyGlobalConfig.getUserDataAtApp in metric units. When the stored unit preference is
 * BRITISH they are converted with MetricAndBritish for display and converted back before saving.
 * enableModfiedInfo switches the screen between read-only and edit states, and btn_conform
 * validates with checkInvaild, then calls saveUserData or RegisterNow, or saves locally.
 * Registration continues into LoginNow, which opens MainActivity and finishes every activity in
 * ActivityStack.
 */
package com.sh.xlshouhuan.ce_view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltetro.common.util.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sh.xlshouhuan.MainActivity;
import com.sh.xlshouhuan.R;
import com.sh.xlshouhuan.ce_view.sub_persion_info.EditorPhotoUtils;
import com.sh.xlshouhuan.ce_view.sub_persion_info.FunMoreDialog;
import com.sh.xlshouhuan.ce_view.sub_persion_info.PhotoActionDialog;
import com.sh.xlshouhuan.localconfig.MyGlobalConfig;
import com.sh.xlshouhuan.localconfig.UserInfoConfig;
import com.sh.xlshouhuan.localutils.BitmapHelper;
import com.sh.xlshouhuan.localutils.ChosseDateDialog;
import com.sh.xlshouhuan.localutils.CircleImageView;
import com.sh.xlshouhuan.localutils.CustomProgressDialog;
import com.sh.xlshouhuan.localutils.DateUtils;
import com.sh.xlshouhuan.localutils.LocalActivity;
import com.sh.xlshouhuan.localutils.MetricAndBritish;
import com.sh.xlshouhuan.user_mag.ModifiyPwdActivity;
import com.evnerix.common_util.CXTools;
import com.evnerix.common_util.mag_activity.ActivityStack;
import com.evnerix.common_util.tlog.TLog;
import com.lantaza.HttpRequestTool;
import com.lantaza.WebGlobalConfig;
import com.lantaza.seriaWebLogin;
import com.lantaza.seriaWebResponse;

import java.io.File;
import java.util.Date;
import java.util.Locale;

/**
 * 来自注册界面和完善信息界面
 */
public class PersionInfoActivity extends LocalActivity {

	/**
	 * Built in initViewAndSetOnClick around persion_photo; photo menu actions and onActivityResult
	 * are both routed to this one instance.
	 */
	EditorPhotoUtils mEditorPhotoUtils;
	
	/**
	 * The four text inputs are made editable or read-only together by enableModfiedInfo through
	 * setEditTextEditable.
	 */
	EditText persion_nickName;
	EditText persion_email;
	EditText persion_height;
	EditText persion_weight;
	
	/**
	 * Mode string from the launching intent; every branch compares it with equals after a null
	 * check, so a missing extra matches no mode and only the common setup runs.
	 */
	String where;
	CircleImageView persion_photo;
	
	Button btn_conform;
	TextView persion_birthday;
	View persion_birthday_choose;
	
	
	/**
	 * Edit-mode indicators, made visible only when editing in FROM_SHOW_INFO mode and hidden again
	 * when editing is switched off.
	 */
	View persion_weight_mdy;
	View persion_nickName_mdy;
	View persion_email_mdy;
	View persion_height_mdy;
	View persion_birthday_mdy;
	View persion_sex_mdy;
	
	ImageView head_bar_fun_btn;
	TextView head_bar_right_text;
	TextView head_bar_right_text2;

	private TextView kgMetric;// 体重的单位

	private TextView cmMetric;// 身高的单位
	
	public static String TAG = "PersionInfoActivity";
	View persion_sex_man_bk;
	View persion_sex_woman_bk;
	TextView persion_sex_man;
	TextView persion_sex_woman;
	/**
	 * Shared between changeMetric and onResume; both build it only while it is null, so once
	 * built, later unit-change requests reuse the same dialog and its click handler.
	 */
	AlertDialog.Builder builder;
	
	/**
	 * Read at submit time to send gender "1" or "2" or to store "true"/"false"; it stays false
	 * (woman) until setSex runs.
	 */
	private boolean sexIsMan = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ce_persion_info);
		setActivityTitle(R.string.persion_info);
		where = getIntent().getStringExtra(MyGlobalConfig.WHERE_ARE_YOU_FROM);
		
		// Must run before initViewAndSetOnClick, because that call can reach enableModfiedInfo,
		// which changes visibility on the head bar views looked up here; with the order reversed
		// those fields would still be null.
		initHeadBarFun();
		initViewAndSetOnClick();
		ActivityStack.getInstance().add(this);
		// Created after the view setup but before any network call; the mode branches below set
		// its message, and onStop relies on it being non-null.
		progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.setTitle(null);
		progressDialog.setCanceledOnTouchOutside(false);
		// Registration starts from an empty temp photo so an old picture is not uploaded with the
		// new account, and pre-fills the email saved earlier in the flow.
		if(where!=null&&where.equals(MyGlobalConfig.FROM_REGIST)){	// 来自注册
			//注册的时候删除temp文件
			File file = new File(MyGlobalConfig.getTempFilePath());
	        if (file.exists()) {
	        	file.delete();
			}
			String email = MyGlobalConfig.getUserDataAtApp(this).read(UserInfoConfig.email);
			persion_email.setText(email);
			progressDialog.setMessage(mContext.getString(R.string.registing));
		}
		else if(where!=null&&where.equals(MyGlobalConfig.FROM_SHOW_INFO)){			// 来自完善信息，允许修改
			progressDialog.setMessage(mContext.getString(R.string.Modifying));
			initPersionData();
		}
		else if(where!=null&&where.equals(MyGlobalConfig.FROM_ENTER_NOW)){			// 来自立即体验
			// Quick start clears every stored profile field and the temp photo, so the screen
			// opens blank and nothing from a previous account is carried over.
			MyGlobalConfig.getUserDataAtApp(mContext).write(UserInfoConfig.account, "");
			MyGlobalConfig.getUserDataAtApp(mContext).write(UserInfoConfig.pwd, "");
			MyGlobalConfig.getUserDataAtApp(mContext).write(UserInfoConfig.nickName, "");
			MyGlobalConfig.getUserDataAtApp(mContext).write(UserInfoConfig.email, "");
			MyGlobalConfig.getUserDataAtApp(mContext).write(UserInfoConfig.height, "");
			MyGlobalConfig.getUserDataAtApp(mContext).write(UserInfoConfig.weight, "");
			MyGlobalConfig.getUserDataAtApp(mContext).write(UserInfoConfig.birthday, "");
			MyGlobalConfig.getUserDataAtApp(mContext).write(UserInfoConfig.sexIsMan, "");
			//清除临时头像文件
			File file = new File(MyGlobalConfig.getTempFilePath());
	        if (file.exists()) {
	        	file.delete();
			}
			// initViewAndSetOnClick has no branch for this mode, so editing is turned on here
			// instead.
			enableModfiedInfo(true);
		}
	}

	private void initHeadBarFun()
	{

		
		head_bar_right_text = (TextView) findViewById(R.id.head_bar_right_text);
		head_bar_right_text2 =  (TextView) findViewById(R.id.head_bar_right_text2);
		// German labels are shrunk to 13 sp on both header texts.
		if(Locale.getDefault().getLanguage().equals("de")){
			head_bar_right_text.setTextSize(13f);
			head_bar_right_text2.setTextSize(13f);
		}
		
		
		head_bar_fun_btn = (ImageView) findViewById(R.id.head_bar_fun_btn);
		// Only the profile-view mode gets the header controls: the rotated menu button, the save
		// text (head_bar_right_text2) and the cancel text (head_bar_right_text).
		if(where!=null&&where.equals(MyGlobalConfig.FROM_SHOW_INFO)){
			
			
			
			head_bar_fun_btn.setVisibility(View.VISIBLE);
			head_bar_fun_btn.setImageResource(R.drawable.fun_more);
			head_bar_fun_btn.setRotation(90);
			head_bar_fun_btn.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					new FunMoreDialog(mContext, new FunMoreDialog.FunMoreDialogCB()
					{
						
						@Override
						public void callBack(int action)
						{
							// Menu action 3 changes units, 1 opens the password screen, and any
							// other value switches the screen into edit mode.
							if(3 == action){
								changeMetric();
							}
							else if(1 == action){
								showPwdModifyView();
							}
							else{
								enableModfiedInfo(true);
							}
						}

						// Picking a system stores the preference, relabels the units and calls
						// initPersionData, which reloads the stored metric values in the new unit;
						// any unsaved edits on screen are replaced.
						private void changeMetric() {
							if(builder==null){
								
								String []items = new String[]{getString(R.string.metric_system),getString(R.string.bratish_system),getString(R.string.cancel)};	
								
								builder = new AlertDialog.Builder(mContext);
								builder.setTitle(R.string.choose_system);
								builder.setCancelable(false);
								builder.setItems(items, new DialogInterface.OnClickListener() {
							    	@Override
							    	public void onClick(DialogInterface dialog, int which) {
							    		Log.i(TAG, "点击的条目："+which);
							    		switch (which) {
										case 0:
											MyGlobalConfig.getUserDataAtApp(mContext).write(MyGlobalConfig.METRICORBRITISH, MyGlobalConfig.METRIC);
											kgMetric.setText("kg");
											cmMetric.setText("cm");
											initPersionData();
											break;
										case 1:
											MyGlobalConfig.getUserDataAtApp(mContext).write(MyGlobalConfig.METRICORBRITISH, MyGlobalConfig.BRITISH);
											cmMetric.setText("inch");
											kgMetric.setText("lb");
											initPersionData();
											break;
										case 2:
											
											// The third item only closes the dialog and leaves the
											// stored preference unchanged.
											dialog.cancel();
											break;
										default:
											break;
										}
								    }
								});
							}
							builder.create().show();
						}
					});
				}
			});
			
			// Save goes through the same validation and dispatch as the bottom button.
			head_bar_right_text2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					btn_conform();
				}
			});
			
			// Cancel turns editing off and reloads the stored values, discarding what was typed,
			// then hides the soft keyboard.
			head_bar_right_text.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					enableModfiedInfo(false);
					initPersionData();
					HideKeyboard(persion_nickName_mdy);
				}
			});
		}
	}

	/**
	 * 获取默认的单位
	 */
	private void getDefaultUnit() {
		// Any stored value other than BRITISH, including an empty one, shows the metric labels.
		if (MyGlobalConfig.getUserDataAtApp(mContext).read(MyGlobalConfig.METRICORBRITISH).equals(MyGlobalConfig.BRITISH)) {
        	cmMetric.setText("inch");
        	kgMetric.setText("lb");
        } else {
        	cmMetric.setText("cm");
        	kgMetric.setText("kg");
        }
	}

	/**
	 * Looks up all views and sets the mode-specific state of the confirm button; registration
	 * starts editable, while profile view starts read-only with the button hidden because saving
	 * is done from the header bar.
	 */
	protected void initViewAndSetOnClick()
	{
		kgMetric = (TextView) findViewById(R.id.kg_metric);
		cmMetric = (TextView) findViewById(R.id.cm_metric);
		
		persion_weight_mdy =   findViewById(R.id.persion_weight_mdy);
		persion_nickName_mdy = findViewById(R.id.persion_nickName_mdy);
		persion_email_mdy = findViewById(R.id.persion_email_mdy);
		persion_height_mdy = findViewById(R.id.persion_height_mdy);
		persion_birthday_mdy = findViewById(R.id.persion_birthday_mdy);
		persion_sex_mdy = findViewById(R.id.persion_sex_mdy);
		
		
		persion_nickName = (EditText)findViewById(R.id.persion_nickName);
		persion_email = (EditText)findViewById(R.id.persion_email);
		persion_height = (EditText)findViewById(R.id.persion_height);
		persion_weight = (EditText)findViewById(R.id.persion_weight);
		
		// A phone keypad is used for numeric entry; checkInvaild still parses the text, so
		// non-numeric input is rejected there.
		persion_height.setInputType(InputType.TYPE_CLASS_PHONE);
		persion_weight.setInputType(InputType.TYPE_CLASS_PHONE);
		
		persion_birthday = (TextView)findViewById(R.id.persion_birthday);
		persion_birthday_choose = findViewById(R.id.persion_birthday_choose);
		
		persion_photo = (CircleImageView)findViewById(R.id.persion_photo);
		
		// Needs persion_photo, so it is created after that view is found.
		mEditorPhotoUtils= new EditorPhotoUtils(this,persion_photo);
		persion_sex_man_bk = findViewById(R.id.persion_sex_man_bk);
		persion_sex_woman_bk = findViewById(R.id.persion_sex_woman_bk);
		persion_sex_man = (TextView) findViewById(R.id.persion_sex_man);
		persion_sex_woman = (TextView) findViewById(R.id.persion_sex_woman);
		btn_conform = (Button)findViewById(R.id.btn_conform);
		if(where!=null&&where.equals(MyGlobalConfig.FROM_SHOW_INFO)){
			 btn_conform.setText( mContext.getString(R.string.save_info));
			btn_conform.setVisibility(View.GONE);
			enableModfiedInfo(false);
		}
		else if(where!=null&&where.equals(MyGlobalConfig.FROM_REGIST)){
			btn_conform.setText(mContext.getString(R.string.register));
			enableModfiedInfo(true);
		}
	}
	
	/**
	 * Highlights the chosen sex with the sex_bk background and white text, and resets the other
	 * option to a transparent background with black text.
	 */
	private void setSex(boolean isMan){
		
		if(isMan){
			persion_sex_man_bk.setBackgroundResource(R.drawable.sex_bk);
			persion_sex_man.setTextColor(Color.WHITE);
			
			
			persion_sex_woman_bk.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
			persion_sex_woman.setTextColor(Color.BLACK);
			
		}
		else{
			persion_sex_man_bk.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
			persion_sex_man.setTextColor(Color.BLACK);
			
			
			persion_sex_woman_bk.setBackgroundResource(R.drawable.sex_bk);
			persion_sex_woman.setTextColor(Color.WHITE);
		}
		
		// The field is updated last, after the views, and it is the only sex state the submit
		// paths read.
		sexIsMan = isMan;

	}
	/**
	 * Fills the form from stored data, which always holds metric integers. When the preference is
	 * BRITISH it converts them for display and sets the unit labels. Only in FROM_SHOW_INFO mode
	 * does it also load the header photo.
	 */
	private void initPersionData()
	{
		MetricAndBritish m = new MetricAndBritish();
		String save_nickName = MyGlobalConfig.getUserDataAtApp(mContext).read(UserInfoConfig.nickName);
		persion_nickName.setText(save_nickName);
		
		
		String save_email = MyGlobalConfig.getUserDataAtApp(mContext).read(UserInfoConfig.email);
		persion_email.setText(save_email);
		String save_height = MyGlobalConfig.getUserDataAtApp(mContext).read(UserInfoConfig.height);
		
		String save_weight = MyGlobalConfig.getUserDataAtApp(mContext).read(UserInfoConfig.weight);
		// Weight may have been stored with a decimal part, and parseInt rejects it, so the
		// fraction is cut first: "72.5" becomes "72" and parses to 72.
		boolean has = save_weight.contains(".");
		if(has){
			save_weight = save_weight.substring(0, save_weight.indexOf("."));
		}
		
		int hei = Integer.parseInt(save_height);
		int wei = Integer.parseInt(save_weight);
		// Only the British case sets the labels here; metric labels are assumed to be already on
		// screen from the layout or from an earlier unit choice.
		if (MyGlobalConfig.getUserDataAtApp(mContext).read(MyGlobalConfig.METRICORBRITISH).equals(MyGlobalConfig.BRITISH)) {
			hei = m.MetricToBritishInCm(hei);
			wei = m.MetricToBritishInKg(wei);
			cmMetric.setText("inch");
        	kgMetric.setText("lb");
        } 
		
		Log.i(TAG, "缓存的中英制："+MyGlobalConfig.getUserDataAtApp(mContext).read(MyGlobalConfig.METRICORBRITISH)+"----"+ MyGlobalConfig.BRITISH);
		persion_height.setText(String.valueOf(hei));
		persion_weight.setText(String.valueOf(wei));
		String save_birthday = MyGlobalConfig.getUserDataAtApp(mContext).read(UserInfoConfig.birthday);
		persion_birthday.setText(save_birthday);
		// Anything other than the exact string "true", including an empty value, selects woman.
		if(MyGlobalConfig.getUserDataAtApp(mContext).read(UserInfoConfig.sexIsMan).equals("true")){
			setSex(true);
		}
		else{
			setSex(false);
		}
		
		if(where!=null&&where.equals(MyGlobalConfig.FROM_SHOW_INFO)){
			MyGlobalConfig.getUserDataAtApp(mContext).read(UserInfoConfig.account);
			final String headerUrl =  MyGlobalConfig.getUserDataAtApp(PersionInfoActivity.this).read(UserInfoConfig.header);
			
			// Loads the photo from the stored header URL into persion_photo, passing the temp file
			// path and false.
			BitmapHelper.downloadAndCache(PersionInfoActivity.this, headerUrl, MyGlobalConfig.getTempFilePath(), persion_photo, false);
			
			
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// The unit choice is asked once, not again when the screen comes back from the photo picker.
		if(builder==null && ((where!=null&&where.equals(MyGlobalConfig.FROM_REGIST)) || (where!=null&&where.equals(MyGlobalConfig.FROM_ENTER_NOW)))){
			// Unlike changeMetric, this dialog has no data to reload, because registration and
			// quick start begin with empty fields.
			String []items = new String[]{getString(R.string.metric_system),getString(R.string.bratish_system),getString(R.string.cancel)};	
			
			builder = new AlertDialog.Builder(mContext);
			builder.setTitle(R.string.choose_system);
			builder.setCancelable(false);
			builder.setItems(items, new DialogInterface.OnClickListener() {
		    	@Override
		    	public void onClick(DialogInterface dialog, int which) {
		    		switch (which) {
					case 0:
						MyGlobalConfig.getUserDataAtApp(mContext).write(MyGlobalConfig.METRICORBRITISH, MyGlobalConfig.METRIC);
						kgMetric.setText("kg");
						cmMetric.setText("cm");
						break;
					case 1:
						
						MyGlobalConfig.getUserDataAtApp(mContext).write(MyGlobalConfig.METRICORBRITISH, MyGlobalConfig.BRITISH);
						cmMetric.setText("inch");
						kgMetric.setText("lb");
						break;
					case 2:
						// Cancel still stores METRIC, so the preference always has a value once a
						// choice is made, and later comparisons against BRITISH fall back to
						// metric.
						MyGlobalConfig.getUserDataAtApp(mContext).write(MyGlobalConfig.METRICORBRITISH, MyGlobalConfig.METRIC);
						kgMetric.setText("kg");
						cmMetric.setText("cm");
						dialog.dismiss();
						break;
					default:
						break;
					}
			    }
			});
			builder.create().show();
			
			// The labels are set from the stored preference straight away, because the dialog is
			// not cancelable and the choice only applies when an item is tapped.
			if (MyGlobalConfig.getUserDataAtApp(mContext).read(MyGlobalConfig.METRICORBRITISH).equals(MyGlobalConfig.BRITISH)) {
				cmMetric.setText("inch");
	        	kgMetric.setText("lb");
	        } else {
	        	kgMetric.setText("kg");
			cmMetric.setText("cm");
	        }
			
		}
		
	}
	
	/**
	 * Shared by saveUserData and RegisterNow, which show it in onStart and dismiss it in their
	 * callbacks; LoginNow does not use it.
	 */
	CustomProgressDialog progressDialog;
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Leaving the screen while a request is running closes the spinner so it does not outlive
		// the visible activity.
		if (progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
	}

	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
        mEditorPhotoUtils.onActivityResult(requestCode, resultCode, data);
    }
	
	private void btn_conform()
	{
		// Nothing is sent or stored unless every field passes validation; the mode then picks a
		// server update, a registration, or a local-only save.
		if(checkInvaild()){
			if(where!=null&&where.equals(MyGlobalConfig.FROM_SHOW_INFO)){
				saveUserData();
			} else if(where!=null&&where.equals(MyGlobalConfig.FROM_REGIST)){
				RegisterNow();
			}
			else if(where!=null&&where.equals(MyGlobalConfig.FROM_ENTER_NOW)){
				MyGlobalConfig.getUserDataAtApp(mContext).write(UserInfoConfig.nickName, getEditTextVal(persion_nickName));
				MyGlobalConfig.getUserDataAtApp(mContext).write(UserInfoConfig.email, getEditTextVal(persion_email));
				// As in the server paths, values typed in inches and pounds are converted to
				// metric before storing, so stored data stays metric.
				String height = getEditTextVal(persion_height), weight = getEditTextVal(persion_weight);
				if (MyGlobalConfig.getUserDataAtApp(mContext).read(MyGlobalConfig.METRICORBRITISH).equals(MyGlobalConfig.BRITISH)) {
					MetricAndBritish m = new MetricAndBritish();
					height = "" + m.BritishToMetricInInch(Integer.parseInt(height));
					// The weight text is parsed as float and truncated before conversion: "150.9"
					// is converted as 150.
					weight = "" + m.BritishToMetricInlb((int) Float.parseFloat(weight));
				}
				MyGlobalConfig.getUserDataAtApp(mContext).write(UserInfoConfig.height, height);
				MyGlobalConfig.getUserDataAtApp(mContext).write(UserInfoConfig.weight, weight);
				MyGlobalConfig.getUserDataAtApp(mContext).write(UserInfoConfig.birthday, persion_birthday.getText().toString());
				// Stored as text because initPersionData compares it with "true".
				MyGlobalConfig.getUserDataAtApp(mContext).write(UserInfoConfig.sexIsMan,sexIsMan ? "true":"false");
				// Opens the main screen and finishes this one, then broadcasts
				// LOGIN_AND_CLOSE_OTHRE to close the login screen as well.
				Intent in = new Intent(this,MainActivity.class);
				startActivity(in);
				finish();
				//登录界面跟随关闭
				sendBroadcast(new Intent(MyGlobalConfig.LOGIN_AND_CLOSE_OTHRE));
			}
		}
	}

	/**
	 * Checks fields in a fixed order: nickname, email, birthday, height, weight. Only the first
	 * failure is reported, with an error or toast and focus on that field. ok becomes true only
	 * after the weight passes, so every early exit returns false.
	 */
	private boolean checkInvaild(){
		boolean ok = false;
		// The trimmed nickname must be non-empty and at most 32 characters; a name of only spaces
		// counts as empty.
		String nickName = getEditTextVal(persion_nickName).trim();
		if(nickName.equals("")){
			persion_nickName.setError(mContext.getString(R.string.enter_nickname));
			persion_nickName.requestFocus();
		}
		else if(nickName.length()>32){
			persion_nickName.setError(mContext.getString(R.string.enter_nickname_long));
			persion_nickName.requestFocus();
		}
		else{
			String email = getEditTextVal(persion_email).trim();
            // Email uses a toast instead of setError, but still moves focus to the field.
            if (!CXTools.validateEmail(email)) {
            	ToastUtil.showShort(mContext, mContext.getString(R.string.enter_email));
    			persion_email.requestFocus();
    		} 
            else  if(persion_birthday.getText().toString().equals("")){
				persion_birthday.setError(mContext.getString(R.string.select_birthday));
				persion_birthday.requestFocus();
			}
            else{
            	String height = getEditTextVal(persion_height);
				if(height.equals("")){
					persion_height.setError(mContext.getString(R.string.enter_height));
					persion_height.requestFocus();
				}
				else{
					try {
						// Height must be a whole number: "170.5" makes parseInt throw and shows
						// the height_type error.
						int _h = Integer.parseInt(height);
						// Limits depend on the displayed unit: metric accepts 40 to 250 and
						// British 19 to 98, both inclusive. For example, 30 in metric mode fails
						// the lower bound.
						if(!MyGlobalConfig.getUserDataAtApp(mContext).read(MyGlobalConfig.METRICORBRITISH).equals(MyGlobalConfig.BRITISH)){
                    		if (_h<40 || _h>250) {
								persion_height.setError(mContext.getString(R.string.enter_right_heights));
                    			persion_height.requestFocus();
								return ok;
							} 
                    	}else{
                    		if (_h<19 || _h>98) {
								persion_height.setError(mContext.getString(R.string.enter_right_heights));
                    			persion_height.requestFocus();
								return ok;
							} 
                    	}
					} catch (Exception e) {
						// Any parse failure lands here and returns false with the height_type
						// error.
						e.printStackTrace();
						persion_height.requestFocus();
						persion_height.setError(mContext.getString(R.string.height_type));
						return ok;
					}
					String weight = getEditTextVal(persion_weight);
					if(weight.equals("")){
						persion_weight.setError(mContext.getString(R.string.enter_weight_hh));
                    	persion_weight.requestFocus();
					}
					else{
						try {
							// Weight may carry decimals; metric accepts 30 to 150 and British 66
							// to 330, so 72.5 kg passes while 25 kg fails.
							float _w = Float.parseFloat(weight);
							if (!MyGlobalConfig.getUserDataAtApp(mContext).read(MyGlobalConfig.METRICORBRITISH).equals(MyGlobalConfig.BRITISH)) {
								if (_w<30 || _w>150) {
									persion_weight.setError(mContext.getString(R.string.enter_right_weight));
	                    			persion_weight.requestFocus();
									return ok;
								} 
							}else{
								if (_w<66 || _w>330) {
									persion_weight.setError(mContext.getString(R.string.enter_right_weight));
			            			persion_weight.requestFocus();
									return ok;
								} 
							}
							// Reached only when every check above has passed.
							ok =true;
						} catch (Exception e) {
							e.printStackTrace();
							persion_weight.requestFocus();
			            	persion_weight.setError(mContext.getString(R.string.enter_weight));
						}
						
					}
				}
            
            }
		}
		return  ok;
	}

	private void saveUserData()
	{
		// checkInvaild ran first, so both parses succeed here; the weight is truncated to an int
		// before any unit conversion.
		int hei = Integer.parseInt(getEditTextVal(persion_height));
		int wei = (int) Float.parseFloat(getEditTextVal(persion_weight));
		// The server always receives metric values, matching what is stored locally.
		if(MyGlobalConfig.getUserDataAtApp(mContext).read(MyGlobalConfig.METRICORBRITISH).equals(MyGlobalConfig.BRITISH)){
			MetricAndBritish m = new MetricAndBritish();
			hei = m.BritishToMetricInInch(hei);
			wei = m.BritishToMetricInlb(wei);
		}
		RequestParams params = new RequestParams();
		
		params.addQueryStringParameter("user.email", getEditTextVal(persion_email));
		params.addQueryStringParameter("user.nick", getEditTextVal(persion_nickName));
		params.addQueryStringParameter("user.birthdate", persion_birthday.getText().toString());
		// Gender is coded "1" for man and "2" for woman.
		params.addQueryStringParameter("user.gender", sexIsMan? "1":"2");
		params.addQueryStringParameter("user.height", String.valueOf(hei));
		params.addQueryStringParameter("user.weight", String.valueOf(wei));
		// Final copies let the success callback store exactly the metric values that were sent.
		final int metricHeight = hei, metricWeight = wei;
		
		
		
		MyGlobalConfig.getUserDataAtApp(mContext).read(UserInfoConfig.account);
		final String headerUrl =  MyGlobalConfig.getUserDataAtApp(PersionInfoActivity.this).read(UserInfoConfig.header);
		
		
		// A photo at the temp path is attached as a JPEG "header" body part; if no file exists, no
		// photo part is sent.
		final File editFile = new File(MyGlobalConfig.getTempFilePath());
		if (editFile.exists()) {
			params.addBodyParameter("header", editFile, "image/jpeg");
		}

		TLog.i("", ""+params.toString());
		
		HttpRequestTool http = new HttpRequestTool(mContext);
		// Sent through HttpRequestTool, whereas registration and login use HttpUtils directly.
		http.send(HttpRequest.HttpMethod.POST,
		           WebGlobalConfig.WebRoot_UpdateInfor,
				params,
				new RequestCallBack<String>()
				{
					@Override
					public void onStart()
					{
						progressDialog.show();
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading)
					{
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						seriaWebResponse obj = new seriaWebResponse(responseInfo.result);
						// Local data changes only after the server reports success, and needSync
						// is set to "true". On a failure code or a network error, stored values
						// keep their old state.
						if(obj.getCode() == WebGlobalConfig.WEB_OPT_SUCESS)
						{
							ToastUtil.showShort(mContext, mContext.getString(R.string.save_ok));
							MyGlobalConfig.getUserDataAtApp(mContext).write(
									UserInfoConfig.needSync, "true");
							MyGlobalConfig.getUserDataAtApp(mContext).write(
									UserInfoConfig.nickName, getEditTextVal(persion_nickName));
							MyGlobalConfig.getUserDataAtApp(mContext).write(
									UserInfoConfig.email, getEditTextVal(persion_email));
							MyGlobalConfig.getUserDataAtApp(mContext).write(
									UserInfoConfig.height, "" + metricHeight);
							MyGlobalConfig.getUserDataAtApp(mContext).write(
									UserInfoConfig.weight, "" + metricWeight);
							MyGlobalConfig.getUserDataAtApp(mContext).write(
									UserInfoConfig.birthday, persion_birthday.getText().toString());
							MyGlobalConfig.getUserDataAtApp(mContext).write(
									UserInfoConfig.sexIsMan, sexIsMan ? "true":"false");
							// The header URL written back is the one read before the request, so
							// the stored URL does not change on save.
							MyGlobalConfig.getUserDataAtApp(mContext).write(
									UserInfoConfig.header, headerUrl);
							
							
							// Deleting the temp photo means the next save sends no header part
							// unless a new photo is picked.
							File  desFile = new File(MyGlobalConfig.getTempFilePath());
    				        if (desFile.exists()) {
    				        	desFile.delete();
							}
    				        editFile.renameTo(desFile);
							
							// After a successful save the screen returns to read-only; on failure
							// it stays editable so the user can retry.
							enableModfiedInfo(false);
							
						}
						else{
							ToastUtil.showShort(mContext, mContext.getString(R.string.save_fail));
						}
						
						progressDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg)
					{
						ToastUtil.showLong(mContext, mContext.getString(R.string.check_net));
						progressDialog.dismiss();
					}

				});
		
	}
	
	private void RegisterNow(){
		// Account and plain password come from the launching intent; the password is stored as its
		// MD5 form, and that stored value is what the server receives.
		Intent RegiIntent = this.getIntent();
		String account = RegiIntent.getStringExtra("account");
		String pwd = RegiIntent.getStringExtra("pwd");
		
		TLog.i("", "注册名：" + account);
		
		MyGlobalConfig.getUserDataAtApp(mContext).write(UserInfoConfig.account, account);
		// Both values are written before the request and read back into finals for the callbacks,
		// which clear them again if registration fails.
		MyGlobalConfig.getUserDataAtApp(mContext).write(UserInfoConfig.pwd, WebGlobalConfig.get32MD5Str(pwd));
		
		final String save_account = MyGlobalConfig.getUserDataAtApp(mContext).read(UserInfoConfig.account);
		final String save_pwd_md5 = MyGlobalConfig.getUserDataAtApp(mContext).read(UserInfoConfig.pwd);
		
		String height = getEditTextVal(persion_height);
		String weight = getEditTextVal(persion_weight);
		int hei = Integer.parseInt(height);
		// Conversion mirrors saveUserData: weight is truncated to an int, then converted from
		// British units when that preference is set.
		int wei = (int) Float.parseFloat(weight);
		if (MyGlobalConfig.getUserDataAtApp(mContext).read(MyGlobalConfig.METRICORBRITISH).equals(MyGlobalConfig.BRITISH)) {
			MetricAndBritish m = new MetricAndBritish();
			hei = m.BritishToMetricInInch(hei);
			wei = m.BritishToMetricInlb(wei);
		} 
		
		
		RequestParams params = new RequestParams();
		
		params.addQueryStringParameter("user.account", save_account);
		params.addQueryStringParameter("user.email", getEditTextVal(persion_email));
		params.addQueryStringParameter("user.password", save_pwd_md5);
		params.addQueryStringParameter("user.nick", getEditTextVal(persion_nickName));
		params.addQueryStringParameter("user.birthdate", persion_birthday.getText().toString());
		params.addQueryStringParameter("user.gender", sexIsMan ? "1":"2");
		params.addQueryStringParameter("user.height", ""+hei);
		params.addQueryStringParameter("user.weight", ""+wei);
		
		// The temp photo, if one exists, is uploaded with registration as a JPEG "header" part.
		File editFile = new File(MyGlobalConfig.getTempFilePath());
		if (editFile.exists()) {
			params.addBodyParameter("header", editFile, "image/jpeg");
		}
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				WebGlobalConfig.WebRoot_Register,
				params,
				new RequestCallBack<String>()
				{
					@Override
					public void onStart()
					{
						progressDialog.show();
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading)
					{
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						TLog.i("", "注册返回的结果：：：："+responseInfo.result);
						seriaWebResponse  obj = new seriaWebResponse(responseInfo.result);
						// On success the temp photo is deleted and a login follows with the same
						// account and MD5 password; isJumpMain is true, so MainActivity opens.
						if(obj.getCode() == WebGlobalConfig.WEB_OPT_SUCESS)
						{
							//注册成功，删除临时文件并登录
							File file = new File(MyGlobalConfig.getTempFilePath());
					        if (file.exists()) {
								file.delete();
							}
					        LoginNow(save_account,save_pwd_md5,true);
						}
						else
						{
							// Code 100 shows the already-registered message, and any other failure
							// code shows the generic one.
							if(obj.getCode()==100){
								ToastUtil.showShort(mContext, mContext.getString(R.string.already_regist));
							}else{
								ToastUtil.showShort(mContext, mContext.getString(R.string.registe_fail));
							}
							//注册失败，复位传递过来的数据
							MyGlobalConfig.getUserDataAtApp(mContext).write(
									UserInfoConfig.account, "");
							MyGlobalConfig.getUserDataAtApp(mContext).write(
									UserInfoConfig.pwd, "");
						}

						progressDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg)
					{
						ToastUtil.showLong(mContext, mContext.getString(R.string.check_net));
						progressDialog.dismiss();
						//注册失败，复位传递过来的数据
						MyGlobalConfig.getUserDataAtApp(mContext).write(
								UserInfoConfig.account, "");
						MyGlobalConfig.getUserDataAtApp(mContext).write(
								UserInfoConfig.pwd, "");
					}

				});
	}
	
	/**
	 * Logs in with the MD5 password. On success it passes the response data to seriaWebLogin,
	 * optionally opens MainActivity in a new task, then finishes every activity in ActivityStack,
	 * including this one added in onCreate.
	 */
	private void LoginNow(final String save_account, final String save_pwd_md5, final boolean isJumpMain)
	{
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("account", save_account);
		
		params.addQueryStringParameter("password",save_pwd_md5);
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				WebGlobalConfig.WebRoot_Login,
				params,
				new RequestCallBack<String>()
				{

					@Override
					public void onStart()
					{
						
						ToastUtil.showShort(mContext, mContext.getString(R.string.user_login));
						try {
							// Pauses for 200 ms after the login toast is shown.
							Thread.sleep(200,0);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading)
					{
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						seriaWebResponse obj = new seriaWebResponse(responseInfo.result);
						if(obj.getCode() == WebGlobalConfig.WEB_OPT_SUCESS)
						{
							new seriaWebLogin(mContext,obj.getData());
							if(isJumpMain){
								Intent intent = new Intent();
								intent.setClass(mContext, MainActivity.class);
								// FLAG_ACTIVITY_NEW_TASK is added before finishAll runs, so the
								// new main screen does not depend on the activities being closed.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}
							ActivityStack.getInstance().finishAll();
							
							//登录界面跟随关闭
							sendBroadcast(new Intent(MyGlobalConfig.LOGIN_AND_CLOSE_OTHRE));
						}
						else{
							//登陆失败
							ToastUtil.showShort(mContext, mContext.getString(R.string.login_experience_now));
							// A failed login closes only this screen, with a message; the account
							// registered moments earlier stays stored.
							finish();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg)
					{
						// A network error here only shows a toast; the screen stays open and no
						// retry is made.
						ToastUtil.showLong(mContext, mContext.getString(R.string.check_net));
					}

				});
	}
	
	/**
	 * 显示设置密码的界面
	 */
	private void showPwdModifyView(){
		// Opens ModifiyPwdActivity; this screen stays in place underneath.
		startActivity(ModifiyPwdActivity.class);
	}
	
	/**
	 * Switches between edit and read-only states. Editing makes the text fields focusable and
	 * attaches the click handlers for confirm, birthday, photo and sex. Read-only removes all of
	 * those handlers, so taps do nothing, and restores the header menu button.
	 */
	private void enableModfiedInfo(boolean enable){
		setEditTextEditable(persion_nickName, enable,false);
		setEditTextEditable(persion_email, enable,false);
		setEditTextEditable(persion_height, enable,false);
		setEditTextEditable(persion_weight, enable,false);
		
		if(enable){
			
			// In profile-view mode, saving and cancelling move to the header texts, so the bottom
			// confirm button stays hidden; in the other modes the bottom button is the only submit
			// control.
			if(where!=null&&where.equals(MyGlobalConfig.FROM_SHOW_INFO)){
				persion_weight_mdy.setVisibility(View.VISIBLE);
				persion_nickName_mdy.setVisibility(View.VISIBLE);
				persion_email_mdy.setVisibility(View.VISIBLE);
				persion_height_mdy.setVisibility(View.VISIBLE);
				persion_birthday_mdy.setVisibility(View.VISIBLE);
				persion_sex_mdy.setVisibility(View.VISIBLE);
				
				head_bar_fun_btn.setVisibility(View.GONE);
				head_bar_right_text.setVisibility(View.VISIBLE);
				head_bar_right_text2.setVisibility(View.VISIBLE);

				btn_conform.setVisibility(View.GONE);
			}
			else
			{
				btn_conform.setVisibility(View.VISIBLE);
			}

			

			// Handlers are attached again on every enable, replacing any earlier listener on the
			// same view.
			btn_conform.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					btn_conform();
				}
			});
			
			persion_birthday.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// An empty birthday opens the picker at today's date; otherwise the stored
					// text is parsed with DateUtils.parseDayString to open at the saved date.
					String brithDay = persion_birthday.getText().toString();
					Date theDate ;
					if(brithDay.equals("")){
						theDate = new Date();
					}
					else{
						theDate = DateUtils.parseDayString(brithDay);
					}
					
					new ChosseDateDialog(mContext, theDate, new ChosseDateDialog.ChosseDateDialogCB() {
						
						@Override
						public void callBack(String dateStr) {
							persion_birthday.setText(dateStr);
						}
					});
				}
			});
			// The separate chooser view opens the same date picker and writes to the same birthday
			// text.
			persion_birthday_choose.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String brithDay = persion_birthday.getText().toString();
					Date theDate ;
					if(brithDay.equals("")){
						theDate = new Date();
					}
					else{
						theDate = DateUtils.parseDayString(brithDay);
					}
					new ChosseDateDialog(mContext, theDate, new ChosseDateDialog.ChosseDateDialogCB() {
						
						@Override
						public void callBack(String dateStr) {
							persion_birthday.setText(dateStr);
						}
					});
				}
			});
			// The photo menu is given mEditorPhotoUtils, whose results return through
			// onActivityResult.
			persion_photo.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					 
					  PhotoActionDialog menu=new PhotoActionDialog();
		              menu.createPopupMenu(mContext, persion_photo, mEditorPhotoUtils);
		              
				}

			});
			
			persion_sex_man.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 setSex(true);
				}
			});
			
			persion_sex_woman.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 setSex(false);
				}
			});
		}
		else{
			// The disabled state hides the indicators and confirm button in every mode, then shows
			// the header menu button and hides save and cancel.
			persion_weight_mdy.setVisibility(View.GONE);
			persion_nickName_mdy.setVisibility(View.GONE);
			persion_email_mdy.setVisibility(View.GONE);
			persion_height_mdy.setVisibility(View.GONE);
			persion_birthday_mdy.setVisibility(View.GONE);
			persion_sex_mdy.setVisibility(View.GONE);
			
			btn_conform.setVisibility(View.GONE);
			// Clearing the listeners stops read-only taps from opening pickers or changing sex.
			btn_conform.setOnClickListener(null);
			persion_birthday.setOnClickListener(null);
			persion_birthday_choose.setOnClickListener(null);
			persion_photo.setOnClickListener(null);
			
			persion_sex_man.setOnClickListener(null);
			persion_sex_woman.setOnClickListener(null);
			
			head_bar_fun_btn.setVisibility(View.VISIBLE);
			head_bar_right_text.setVisibility(View.GONE);
			head_bar_right_text2.setVisibility(View.GONE);
		}
	}
	
	/**
	 * With enable false, touch focus is blocked and any current focus is dropped, so no cursor is
	 * left in the field; with focus true, the field also takes focus right away.
	 */
	private void setEditTextEditable(EditText editText ,boolean enable,boolean focus){
		if(enable){
			editText.setFocusableInTouchMode(true);
			if(focus){
				editText.requestFocus();
			}
		}else{
			editText.setFocusableInTouchMode(false);
			editText.clearFocus();
			
		}
	}
}
