/*
 * Shows one followed person: their avatar, name and fatigue marker come from the launching Intent,
 * and daily health data is fetched from the server. Each onResume posts a request and, on success,
 * stores the parsed seriaFriendDayInfo, empties both adapters and redraws the current page. The
 * day page (step bars) and the night page (deep, light and aweek bars) live in two horizontal
 * lists, and only one of them is visible at a time. updateNav switches pages. A page's adapter is
 * filled only while it is empty, so the page not on screen is built the first time it is selected
 * after a load.
 */
package com.sh.xlshouhuan.ce_view.sub_attention;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltetro.common.util.ToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sh.xlshouhuan.R;
import com.sh.xlshouhuan.hp_view.ShareActivity;
import com.sh.xlshouhuan.localconfig.MyGlobalConfig;
import com.sh.xlshouhuan.localutils.BitmapHelper;
import com.sh.xlshouhuan.localutils.CircleImageView;
import com.sh.xlshouhuan.localutils.CustomProgressDialog;
import com.sh.xlshouhuan.localutils.LocalActivity;
import com.sh.xlshouhuan.localutils.ShotScreenForShare;
import com.evnerix.common_util.tlog.TLog;
import com.evnerix.common_view.hlistview.HorizontalListView;
import com.lantaza.HttpRequestTool;
import com.lantaza.WebGlobalConfig;
import com.lantaza.seriaFriendDayInfo;
import com.lantaza.seriaWebResponse;

import java.util.List;

/** 点击亲情关注列表的好友之后显示的
 * */
public class AttentionPersionActivity extends LocalActivity{
	public static String TAG="TargetSetActivity";
    /**
     * The list controls hold the bars; the two _layout views are the containers whose visibility
     * is swapped.
     */
    HorizontalListView 		baitian_image_list;// 白天数据
    HorizontalListView 		heiye_image_list;
    View					baitian_image_list_layout;
    View					heiye_image_list_layout;
    
    BaitianAdapter 			mBaitianAdapter;
    HeiyeAdapter			mHeiyeAdapter;
    
    int						mCurrentPage = -1;// 当前页，-1表示尚未选择
    
    ImageView 				btn_baitian ;
    ImageView 				btn_heiye ;
    TextView				date_show;
    View 					share_titlebar;
    
    /**
     * Holds the last successful response; it stays null until the first load succeeds, and both
     * show methods return early while it is null.
     */
    seriaFriendDayInfo 				mSeriaFriendInfo;
    
    CircleImageView 		persion_icon;
	TextView				persion_name;
	ImageView 				persion_tried_bar;
	ImageView				persion_tried_point;
	
	/**
	 * Intent extra keys, filled by AttentionAdapter.putData2Intent and read in onCreate.
	 */
	public static final String 		USER_ID = "USER_ID";
	public static final String 		USER_ICON = "USER_ICON";
	public static final String 		USER_NAME = "USER_NAME";
	public static final String 		USER_TRIEDVALUE = "USER_TRIEDVALUE";
	
	CustomProgressDialog progressDialog;
	
	public class stUserInfo
	{
		int userId;
		String headerUrl;
		String markName;
		int indexFatigue;
	}
    /**
     * Filled once in onCreate from the Intent. Missing integer extras fall back to 0; missing
     * strings become null.
     */
    stUserInfo mUserInfo = new stUserInfo();
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.ce_attention_persion); 
		
		setActivityTitle(R.string.attention_persion);

		// The user id read here is the one sent as "userId" on every reload.
		mUserInfo.userId = getIntent().getIntExtra(USER_ID, 0);
		mUserInfo.markName = getIntent().getStringExtra(USER_NAME);
		mUserInfo.headerUrl = getIntent().getStringExtra(USER_ICON);
		mUserInfo.indexFatigue = getIntent().getIntExtra(USER_TRIEDVALUE, 0);
		
		// Created once here and shown per load; onDestroy dismisses it and drops the reference.
		progressDialog = CustomProgressDialog.createDialog(this);
        progressDialog.setTitle(null);
		
		initViewAndSetOnClick();
		
	}
	
	protected void initViewAndSetOnClick() {
		//设置分享按钮显示
		share_titlebar = findViewById(R.id.share_btn);
		share_titlebar.setVisibility(View.VISIBLE);
        share_titlebar.setOnClickListener(new View.OnClickListener(){
        	// 点击截屏按钮
        	@Override
			public void onClick(View v) {
        		ToastUtil.showLong(AttentionPersionActivity.this, R.string.open_shareView);
        		// The screenshot is requested before ShareActivity is started.
        		ShotScreenForShare shareshot = new ShotScreenForShare(AttentionPersionActivity.this);
        		shareshot.takeshotScreen(AttentionPersionActivity.this);
    			startActivity(ShareActivity.class);
			}
        });
		
		persion_icon = (CircleImageView)findViewById(R.id.persion_icon);
		persion_name = (TextView)findViewById(R.id.persion_name);
		persion_tried_bar = (ImageView)findViewById(R.id.persion_tried_bar);
		persion_tried_point = (ImageView)findViewById(R.id.persion_tried_point);
		
		baitian_image_list_layout  = findViewById(R.id.baitian_image_list_layout);
		heiye_image_list_layout  = findViewById(R.id.heiye_image_list_layout);
		
    	baitian_image_list= (HorizontalListView) findViewById(R.id.baitian_image_list);
    	// The height is read before layout has run, so the adapters start with whatever value is
    	// measured at this point; the layout listener below supplies the real height.
    	mBaitianAdapter = new BaitianAdapter(mContext,baitian_image_list.getMeasuredHeight());
    	baitian_image_list.setAdapter(mBaitianAdapter); 
    	
    	heiye_image_list= (HorizontalListView) findViewById(R.id.heiye_image_list);
    	mHeiyeAdapter = new HeiyeAdapter(mContext,heiye_image_list.getMeasuredHeight());
    	heiye_image_list.setAdapter(mHeiyeAdapter);
    	
    	btn_baitian = (ImageView)findViewById(R.id.btn_baitian);
    	btn_heiye = (ImageView)findViewById(R.id.btn_heiye);
    	date_show = (TextView)findViewById(R.id.date_show);
    	
    	btn_baitian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				updateNav(0,false);
			}
		});
    	btn_heiye.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				updateNav(1,false);
			}
		});
    	
    	ViewTreeObserver vto = baitian_image_list.getViewTreeObserver(); 
    	// Runs after the first layout pass, when getHeight returns the laid-out height of the day
    	// list.
    	vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
    	    @Override 
    	    public void onGlobalLayout() { 
    	        // Removing the listener first makes this run only once, not on every later layout.
    	        baitian_image_list.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    	        
    	        int h = baitian_image_list.getHeight();
    	        //获取到高度
    	        mBaitianAdapter.initWH(h);
    	        // The night adapter gets the day list's height too, so both pages size their bars
    	        // to the same height.
    	        mHeiyeAdapter.initWH(h);
    	    } 
    	});
    	
	}
    
    @Override
	public void onResume(){
    	super.onResume();
    	
    	// The header and the data are redone on every resume, so returning to this screen fetches
    	// fresh data.
    	initPersionBaseInfo();
    	loadPersionSportData();
    }
    
    private void initPersionBaseInfo(){
		BitmapHelper.downloadAndCache(this, mUserInfo.headerUrl, MyGlobalConfig.getTempFilePath(mUserInfo.headerUrl), persion_icon, false);
		
		persion_name.setText(mUserInfo.markName);

		int w = View.MeasureSpec.makeMeasureSpec(0,  
                View.MeasureSpec.UNSPECIFIED);   
        int h = View.MeasureSpec.makeMeasureSpec(0,  
                View.MeasureSpec.UNSPECIFIED);
        // The bar is measured with unspecified specs to get its natural width before layout, the
        // same way as in the list rows.
        persion_tried_bar.measure(w, h);    
        int triedBarW = persion_tried_bar.getMeasuredWidth();  
        
		float eachBar = triedBarW/100f;
		RelativeLayout.LayoutParams triedLp = (RelativeLayout.LayoutParams)persion_tried_point.getLayoutParams();
		// The right margin is width/100 times the fatigue value: a 300 px bar and fatigue 60 give
		// 180 px.
		triedLp.rightMargin = (int)(eachBar*mUserInfo.indexFatigue);
		persion_tried_point.setLayoutParams(triedLp);
    }
    
	/* 获得之前某个人的数据
	 * */
	private void loadPersionSportData(){
		// The progress dialog is only shown while the activity is alive, so a load started during
		// teardown does not show a window.
		if (!isDestroyed() && !isFinishing()) {
            progressDialog.show();
        }
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", mUserInfo.userId+"");
		// userId is sent as decimal text; timeType is sent with a fixed value.
		params.addQueryStringParameter("timeType", "1");
		
		HttpRequestTool http = new HttpRequestTool(mContext);
		http.send(HttpRequest.HttpMethod.POST, WebGlobalConfig.WebRoot_getHealth, params, new RequestCallBack<String>() {
			
			@Override
			public void onStart(){
			}
			
			@Override
			public void onLoading(long total, long current, boolean isUploading){
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				seriaWebResponse obj = new seriaWebResponse(responseInfo.result);
				TLog.i("", "亲情关注个人数据服务器："+obj.getData());
				if(obj.getCode() == WebGlobalConfig.WEB_OPT_SUCESS){
					// Emptying both adapters here is what lets the show methods rebuild, since
					// they only add rows to an empty adapter.
					mSeriaFriendInfo = new seriaFriendDayInfo(obj.getData());
					// Both pages are built again from the new data.
					mBaitianAdapter.clearAllData();
					mHeiyeAdapter.clearAllData();
	        		if(mCurrentPage ==-1)
	        		{
		        		mCurrentPage = 0;// 默认显示白天页
	        		}
					// focus=true forces the current page to be rebuilt even though the page number
					// has not changed.
					updateNav(mCurrentPage,true);// 更新数据
				}else{
					// A reply with a code other than success keeps the earlier data and adapters
					// as they were and shows a network prompt.
					ToastUtil.showLong(mContext, mContext.getString(R.string.check_net));
				}
				
				// The dialog is closed on both the success and the error-code paths, but only if
				// the activity is still alive.
				if (!isDestroyed() && !isFinishing()) {
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
	            }
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (!isDestroyed() && !isFinishing()) {
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
	            }
				ToastUtil.showLong(mContext, mContext.getString(R.string.check_net));
			}
		});
	}
	
	
	/* 切换白天/夜晚的显示
	 */
	protected void updateNav( int page,boolean focus) {
		// page 0 is the day view and any other value is the night view; focus asks for a rebuild.
		TLog.e(TAG, "page ="+page + "; focus="+focus);
		
		// Without focus, tapping the page already shown only refreshes the button images and
		// leaves the data alone.
		if(mCurrentPage != page||focus)// 需要改变当前数据
		{
    		mCurrentPage = page;// 需要改变数据
        	if (page==0) {
        		showBaitianData_week();
    		} else {
    			showYewanData_week();
			}
		}
		
		// The buttons are updated on every call, so the pressed image always matches the page that
		// was asked for.
		if(page==0)
		{
			btn_heiye.setImageResource(R.drawable.heiye);
			btn_baitian.setImageResource(R.drawable.baitian_press);
		}else{
			btn_baitian.setImageResource(R.drawable.baitian);
			btn_heiye.setImageResource(R.drawable.heiye_press);
		}
	}
	/**
	 * Shows the day container and, if its adapter is empty and data exists, adds one bar per day
	 * and sets the year label.
	 */
	private void showBaitianData_week() {
		heiye_image_list_layout.setVisibility(View.GONE);
		baitian_image_list_layout.setVisibility(View.VISIBLE);
		
		TLog.e(TAG, "showBaitianData_week isHaveData()="+mBaitianAdapter.getCount());
		
		// Rows are added only while the adapter is empty; each load empties it first.
		if (mBaitianAdapter.getCount() == 0) {//数据为空的时候点击才会去重新生成，否则是保持不变的长期保留显示的
			String yearShow="";
			if(mSeriaFriendInfo==null)
				return;
			List<seriaFriendDayInfo.stepDayInfo> data = mSeriaFriendInfo.stepDayInfoList;
			TLog.i("", "亲情关注个人数据服务器："+data.size());
			if(data.size()>0)
			{
				// maxStep is the largest daily step value and starts at 0, so every bar is scaled
				// against the busiest day.
				int maxStep =0;
				for(int i=0;i<data.size();i++)
				{
					if(maxStep < data.get(i).valueStep)
					{
						maxStep = data.get(i).valueStep;
					}
				}
				for(int i=0;i<data.size();i++)
				{
					// Every bar gets the same maxStep, so bar heights are comparable across days.
					mBaitianAdapter.addDayItem(data.get(i).day, data.get(i).valueStep,maxStep);
					String currentYear = data.get(i).year+"";
					// Years are joined in order of first appearance, and a year already in the
					// text is skipped: days in years A, A, B give "A - B".
					if(!yearShow.contains(currentYear))
					{
						if(yearShow.equals("")){
							yearShow=currentYear;
						}else{
							yearShow=yearShow+" - "+currentYear;
						}
					}
					mBaitianAdapter.notifyDataSetChanged();
				}
				// The localized year suffix is added once after the loop, for example "A - B"
				// followed by the year word.
				yearShow=yearShow+mContext.getString(R.string.year);
				date_show.setText(yearShow);
				
			}else{
				return;
			}
			
		}else{
			return;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the dialog if it is still showing, so it does not outlive the activity.
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * The night counterpart of showBaitianData_week; it fills mHeiyeAdapter from the sleep list.
	 */
	private void showYewanData_week() {
		baitian_image_list_layout.setVisibility(View.GONE);
		heiye_image_list_layout.setVisibility(View.VISIBLE);
		
		TLog.e(TAG, "showYewanData_week heiye_image.isHaveData()="+mHeiyeAdapter.getCount());
		if (mHeiyeAdapter.getCount() == 0) {
			String yearShow="";
			if(mSeriaFriendInfo==null)
				return;
			List<seriaFriendDayInfo.sleepDayInfo> data = mSeriaFriendInfo.sleepDayInfoList;
			if(data.size()>0)
			{
				// One maximum is shared by all three sleep values across all days. With day 1 =
				// 120/200/30 and day 2 = 90/260/10, maxStep is 260.
				int maxStep =0;
				for(int i=0;i<data.size();i++)
				{
					if(maxStep < data.get(i).deep)
					{
						maxStep = data.get(i).deep;
					}
					if(maxStep < data.get(i).light)
					{
						maxStep = data.get(i).light;
					}
					if(maxStep < data.get(i).aweek)
					{
						maxStep = data.get(i).aweek;
					}
				}
				
				for(int i=0;i<data.size();i++)
				{
					// Each day adds a group of deep, light and aweek bars, all scaled by the
					// shared maximum.
					mHeiyeAdapter.addDayItem(data.get(i).day, data.get(i).deep, data.get(i).light,data.get(i).aweek, maxStep);
					String currentYear = data.get(i).year+"";
					if(!yearShow.contains(currentYear))
					{
						if(yearShow.equals("")){
							yearShow=currentYear;
						}else{
							yearShow=yearShow+" - "+currentYear;
						}
					}
					mHeiyeAdapter.notifyDataSetChanged();
				}
				
				// The year label is built the same way as on the day page, so switching pages
				// rewrites date_show for that page's data.
				yearShow=yearShow+mContext.getString(R.string.year);
				date_show.setText(yearShow);
			}else{
				return;
			}
			
		}else{
			return;
		}
	}
	
}
