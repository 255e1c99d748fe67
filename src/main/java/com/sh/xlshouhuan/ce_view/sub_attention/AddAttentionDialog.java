/*
 * Shows a dialog for adding a person to follow, with account and name fields and a birthday field
 * filled from a date picker. On confirm, doAddTarget checks that all three trimmed values are
 * non-empty and then POSTs them as the "account", "birth" and "mark" parameters. The server's
 * result code picks the text shown in the status line. On success the values go to the caller's
 * AddTargetDialogCB and the dialog closes. createPopupMenu must run first, because it creates the
 * dialog and view fields that doAddTarget reads.
 */
package com.sh.xlshouhuan.ce_view.sub_attention;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sh.xlshouhuan.R;
import com.sh.xlshouhuan.localutils.ChosseDateDialog;
import com.sh.xlshouhuan.localutils.DateUtils;
import com.lantaza.HttpRequestTool;
import com.lantaza.WebGlobalConfig;
import com.lantaza.seriaWebResponse;

import java.util.Date;

/** 添加加关注目标的对话框
 * */
public class AddAttentionDialog {
	
	public static final String TAG = "AddTargetDialog";
	
	/**
	 * Created fresh by each createPopupMenu call; only the success path of the request dismisses
	 * it.
	 */
	Dialog mDialog ;
	EditText add_account ;
	TextView add_brithday;
	EditText add_name;
	/**
	 * One status line is shared by the validation message, the in-progress message and every
	 * server result message.
	 */
	TextView add_conform_errored;
	public interface AddTargetDialogCB
	{
		/**
		 * Receives the trimmed account, birthday and name exactly as they were sent to the server.
		 */
		public void callBack(String account,String birthday,String mark);
	}
	
	/**
	 * Builds the dialog from dialog_add_target, wires the confirm and birthday listeners, and
	 * shows it; context and cb are captured by those listeners.
	 */
	public void createPopupMenu(final Context context,final AddTargetDialogCB cb){
		mDialog = new Dialog(context, R.style.mySizeDialog);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_add_target, null);
		mDialog.setContentView(layout);
		
		add_account = (EditText)layout.findViewById(R.id.add_account);
		add_brithday = (TextView)layout.findViewById(R.id.add_brithday);
		add_name = (EditText)layout.findViewById(R.id.add_name);
		add_conform_errored= (TextView)layout.findViewById(R.id.add_conform_errored);
		
		View add_conform  = layout.findViewById(R.id.add_conform);
		add_conform.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v){
				doAddTarget(context,cb);
			}
		});
		
		add_brithday.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String brithDayStr = add_brithday.getText().toString();
				Date theDate ;
				// An empty birthday seeds the picker with today; otherwise the shown text is
				// parsed back so the picker opens on the chosen day.
				if(brithDayStr.equals("")){
					theDate = new Date();
				}else{
					theDate = DateUtils.parseDayString(brithDayStr);
				}
				new ChosseDateDialog(context,theDate, new ChosseDateDialog.ChosseDateDialogCB() {
					
					@Override
					public void callBack(String dateStr) {
						// The picker's string is written straight into the field, so the value
						// later sent as "birth" is in the picker's format.
						add_brithday.setText(dateStr);
					}
				});
			}
		});
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.show();
	}

	private void doAddTarget(final Context context,final AddTargetDialogCB cb) {
		// Hides any earlier message so a new attempt starts with a blank status line.
		add_conform_errored.setVisibility(View.GONE);
		
		final String add_account_str = add_account.getText().toString().trim();
		final String add_brithday_str = add_brithday.getText().toString().trim();
		final String add_name_str = add_name.getText().toString().trim();
		// If any one field is empty after trimming, nothing is sent and only the fill-in prompt is
		// shown.
		if(add_account_str.equals("")||
				add_brithday_str.equals("")||
				add_name_str.equals("")){
			
			add_conform_errored.setText(context.getString(R.string.please_fill_vaild_info));
			add_conform_errored.setVisibility(View.VISIBLE);
		}else{
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("account", add_account_str);
			params.addQueryStringParameter("birth", add_brithday_str);
			params.addQueryStringParameter("mark", add_name_str);
			HttpRequestTool http = new HttpRequestTool(context);
			http.send(HttpRequest.HttpMethod.POST, WebGlobalConfig.WebRoot_addAttention, params, new RequestCallBack<String>() {
				
				@Override
				public void onStart(){
					add_conform_errored.setText(context.getString(R.string.add_attention_ing));
					add_conform_errored.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onLoading(long total, long current, boolean isUploading){
					
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					seriaWebResponse obj = new seriaWebResponse(responseInfo.result);
					// The HTTP request itself succeeded here, so the application code in the body
					// decides the outcome.
					if(obj.getCode() == WebGlobalConfig.WEB_OPT_SUCESS){
						add_conform_errored.setText(context.getString(R.string.add_attention_sucessed));
						// The caller is notified before the dialog is dismissed, so the caller
						// still gets the values if dismissing fails.
						cb.callBack(add_account_str, add_brithday_str, add_name_str);
						mDialog.dismiss();
					}else{
						// Each listed code sets its own message; any other code leaves the
						// in-progress text from onStart on screen and the dialog stays open.
						switch(obj.getCode()){
							case 401:
								add_conform_errored.setText(context.getString(R.string.add_attention_failed_already));
								break;
							case 402:
								add_conform_errored.setText(context.getString(R.string.add_attention_failed_birthday));
								break;
							case 400:
								add_conform_errored.setText(context.getString(R.string.add_attention_failed_more));
								break;
							case 403:
								add_conform_errored.setText(context.getString(R.string.add_attention_failed_unexsit));
								break;
							case 404:
								add_conform_errored.setText(context.getString(R.string.add_attention_failed_no_yourself));
								break;
						}
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// Transport failures show one generic failure text and keep the dialog open
					// for another try.
					add_conform_errored.setText(context.getString(R.string.add_attention_failed));
				}
			});
		}
	}
}
