/*
 * Shows the people the user follows and lets the user add, open or unfollow them. getMyAttention
 * posts to the server and parses the reply into `list`. It then rebuilds the swipe list's adapter
 * from `list`, so adapter row i and list.get(i) describe the same person. A swipe delete uses that
 * alignment to look up the person's id for a GET request, and on success removes the row from
 * both. onCreate must build the progress dialog and the views before the first load, because the
 * request callbacks use both.
 */
package com.sh.xlshouhuan.ce_view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.jaltetro.common.util.ToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sh.xlshouhuan.R;
import com.sh.xlshouhuan.ce_view.sub_attention.AddAttentionDialog;
import com.sh.xlshouhuan.ce_view.sub_attention.AttentionAdapter;
import com.sh.xlshouhuan.ce_view.sub_attention.AttentionPersionActivity;
import com.sh.xlshouhuan.localutils.CustomProgressDialog;
import com.sh.xlshouhuan.localutils.LocalActivity;
import com.evnerix.common_util.CommonUtils;
import com.evnerix.common_util.tlog.TLog;
import com.evnerix.common_view.swipemenulistview.SwipeMenu;
import com.evnerix.common_view.swipemenulistview.SwipeMenuCreator;
import com.evnerix.common_view.swipemenulistview.SwipeMenuItem;
import com.evnerix.common_view.swipemenulistview.SwipeMenuListView;
import com.lantaza.HttpRequestTool;
import com.lantaza.WebGlobalConfig;
import com.lantaza.seriaMyAttention;
import com.lantaza.seriaWebResponse;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AttentionMagActivity extends LocalActivity {
	public static String TAG="TargetSetActivity";
	SwipeMenuListView all_attention;
	AttentionAdapter mAttentionAdapter;
	View attention_opt_helper;
	CustomProgressDialog progressDialog;
	/**
	 * Person records from the last successful load, in the same order as the adapter rows, so a
	 * swiped row position can be turned into a person id.
	 */
	List<seriaMyAttention.Person> list;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ce_attention);
		setActivityTitle(R.string.attention_mag);
		// Created before the first request is sent because that request's onStart shows this
		// dialog.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
		}
		progressDialog.setTitle(null);
		progressDialog.setMessage(mContext.getString(R.string.loading));

		// Must run before getMyAttention, whose callbacks fill mAttentionAdapter and toggle
		// attention_opt_helper.
		initViewAndSetOnClick();
		getMyAttention();
	}

	protected void initViewAndSetOnClick() {

		attention_opt_helper = findViewById(R.id.attention_opt_helper);
		View head_bar_fun_btn = findViewById(R.id.head_bar_fun_btn);
		head_bar_fun_btn.setVisibility(View.VISIBLE);// 设置按钮
		head_bar_fun_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Adding is refused once the adapter holds five or more rows; with 5 rows the
				// toast appears and no dialog opens.
				if (mAttentionAdapter.getCount()>=5) {
					ToastUtil.showShort(mContext, mContext.getString(R.string.attaion_about));
				} else {
					AddAttentionDialog popup = new AddAttentionDialog();
					popup.createPopupMenu(mContext, new AddAttentionDialog.AddTargetDialogCB() {
						@Override
						public void callBack(String add_account,String add_brithday,
								String add_name) {
							// After an add, the whole list is fetched again from the server
							// instead of inserting a row locally; the callback's arguments are not
							// used.
							getMyAttention();
						}
					});
				}
			}
		});
		all_attention = (SwipeMenuListView) findViewById(R.id.all_attention);
		// The adapter starts with no data; rows arrive only through getMyAttention.
		mAttentionAdapter = new AttentionAdapter(AttentionMagActivity.this, null,all_attention);

		all_attention.setAdapter(mAttentionAdapter);
		all_attention.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				Intent intent = new Intent();
				intent.setClass(AttentionMagActivity.this,
						AttentionPersionActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The adapter writes the tapped row's data into the intent, so the detail screen
				// gets the person at pos.
				mAttentionAdapter.putData2Intent(intent, pos);
				startActivity(intent);
			}
		});

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				deleteItem.setWidth((int) CommonUtils.Dp2Px(mContext, 90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		all_attention.setMenuCreator(creator);

		// listener item click event
		all_attention
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// The creator adds a single menu item, the delete button, so index 0 is
						// the only case that acts.
						switch (index) {
						case 0:
							delMyAttention(position);
							break;
						default:
							break;
						}
					}
				});
	}

	private void delMyAttention(final int position) {
		HttpRequestTool http = new HttpRequestTool(mContext);
		// The swiped row's position indexes `list` to get the person id sent as passiveUserId,
		// which works only while `list` matches the adapter rows.
		http.send(HttpRequest.HttpMethod.GET, WebGlobalConfig.WebRoot_delMyAttention+"?passiveUserId="+list.get(position).getId(), null,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						//正在进行网络请求
					}

					@Override
					public void onSuccess(ResponseInfo<String> result) {
						String resultStr = result.result;
						try {
							JSONObject obj=new JSONObject(resultStr);
							String code=obj.getString("code");
							// 9003: unfollow succeeded
							if (code.equals("9003")) {
								
								// Removing the same position from the adapter and from `list`
								// keeps them matched: deleting row 1 of 3 shifts the old row 2 to
								// index 1 in both.
								mAttentionAdapter.removeItem(position);
								// keep the person list aligned with the adapter rows
								if (list != null && position < list.size()) {
									list.remove(position);
								}
								mAttentionAdapter.notifyDataSetChanged();
								all_attention.setAdapter(mAttentionAdapter);
								ToastUtil.showLong(mContext, getString(R.string.del_success));
							} else {
								// Any other code leaves the rows untouched and tells the user they
								// were not following that person.
								ToastUtil.showLong(mContext, getString(R.string.user_not_follow));
							}
						} catch (JSONException e) {
							Log.e(TAG, e.getMessage());
							e.printStackTrace();
							ToastUtil.showLong(mContext, getString(R.string.del_failed));
						}
						
						Log.i(TAG, resultStr);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// String.valueOf turns a null message into the text "null", so the log
						// call always gets a string.
						Log.i(TAG, String.valueOf(error.getMessage()));

						ToastUtil.showLong(mContext, getString(R.string.del_failed));
					}
				});
	}

	@Override
	public void onResume() {
		// Nothing is reloaded here; the list refreshes only in onCreate and after an add.
		super.onResume();
	}

	/**
	 * 获取我的关注
	 */
	private void getMyAttention() {
		// The request is sent with no parameters.
		RequestParams params = new RequestParams();
		HttpRequestTool http = new HttpRequestTool(mContext);
		http.send(HttpRequest.HttpMethod.POST, WebGlobalConfig.WebRoot_myAttention, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						TLog.i(TAG, "开始获取关注数据");
						// The dialog is shown only while the activity is not finishing, so no
						// window is opened for a closing screen.
						if(AttentionMagActivity.this.isFinishing()==false){
							progressDialog.show();
						}
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						seriaWebResponse obj = new seriaWebResponse(
								responseInfo.result);
						// Any code other than WEB_OPT_SUCESS is reported with the network-check
						// toast, and the rows stay unchanged.
						if (obj.getCode() == WebGlobalConfig.WEB_OPT_SUCESS) {
							// The list is replaced on every successful load; if parsing returns
							// null, the adapter and the list keep their old rows.
							List<seriaMyAttention.Person> parsed = new seriaMyAttention()
									.getMyAttention(obj.getData());
							if (parsed != null) {
								list = parsed;
								mAttentionAdapter.clearAllData();
								// The adapter is cleared and then refilled with each person's id,
								// mark, header and fatigue index in list order, keeping the rows
								// matched to `list`.
								int len = list.size();
								for (int i = 0; i < len; i++) {
									mAttentionAdapter.addItemVal(
											list.get(i).getId(),list.get(i).getMark(), list.get(i).getHeader(),list.get(i).getIndexFatigue());
								}
								mAttentionAdapter.notifyDataSetChanged();
								all_attention.refreshDrawableState();
								all_attention.setAdapter(mAttentionAdapter);
							}
							// This runs even when parsing returned null, so the empty-state hint
							// reflects whatever rows are still shown: it is visible only when
							// there are none.
							if (mAttentionAdapter.getCount() > 0) {
								attention_opt_helper.setVisibility(View.GONE);
							} else {
								attention_opt_helper
								.setVisibility(View.VISIBLE);
							}
						} else {
							ToastUtil.showLong(mContext,
									mContext.getString(R.string.check_net));
						}
						// Both success branches dismiss the dialog, the same way the failure path
						// does.
						if(AttentionMagActivity.this.isFinishing()==false){
							progressDialog.dismiss();
						}
						TLog.i(TAG, "获取关注数据");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the list and adapter keep their previous rows.
						if(AttentionMagActivity.this.isFinishing()==false){
							progressDialog.dismiss();
						}
						ToastUtil.showLong(mContext,
								mContext.getString(R.string.check_net));
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
