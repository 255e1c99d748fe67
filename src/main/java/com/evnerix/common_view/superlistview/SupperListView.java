/*
 * Extends ListView with a pull-to-refresh header and a load-more footer, both inflated from the
 * layout and view ids handed to init. Touch events drive a state machine (DONE, PULL_To_REFRESH,
 * RELEASE_To_REFRESH, REFRESHING) that moves the header's top padding by a third of the finger's
 * travel. Releasing past the header height calls the refresh listener; the caller ends the refresh
 * with onRefreshComplete, which collapses the header through Handler messages. onScroll stores the
 * first visible index so a pull only starts at the top, and forwards scroll events to an optional
 * listener. The footer is shown by startFootViewAnim and reset by onLoadMoreComplete, and a flag
 * stops onLoadMore from firing twice; init must run before setOnRefreshListener, because init
 * turns refreshing off.
 */
package com.evnerix.common_view.superlistview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnerix.common_util.tlog.TLog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 自定义listview 一，实现下拉刷新，尾部加载更多 二，提供了滚动的回调
 * <p/>
 * 只会往头布局添加一个“最近更新时间”的信息
 */
public class SupperListView extends ListView implements AbsListView.OnScrollListener {

	private static final String TAG = "SupperListView";
	// 下拉刷新
	private static final int PULL_To_REFRESH = 1;
	// 松开刷新
	private static final int RELEASE_To_REFRESH = 0;
	// 正在刷新
	private static final int REFRESHING = 2;
	// 完成
	private static final int DONE = 3;
	// 加载
	private static final int LOADING = 4;

	// 实际比率
	private static final int RATIO = 3;

	private LayoutInflater inflater;

	private LinearLayout headView;
	private View foot;

	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView load_more_atfoot;
	private ProgressBar load_more_progressBar;

	private RelativeLayout listview_foot;

	public int mVisibleItemCount;
	public int mVisibleFirstIndex;
	private OnMyScrollListener myScrollListener;

	// 用于保证startY的值在一个完整的touch事件中只被记录一次
	private boolean isRecored;

	private int headContentWidth;
	private int headContentHeight;

	/**
	 * Y of the touch where the current pull began; each pull distance is tempY - startY, divided
	 * by RATIO (3).
	 */
	private int startY;
	/**
	 * Current pull state; initHeadView starts it at DONE.
	 */
	private int state;

	/**
	 * Set on entering RELEASE_To_REFRESH so that dropping back to PULL_To_REFRESH plays the
	 * reverse arrow animation once.
	 */
	private boolean isBack;
	/**
	 * Guards addFooterView so the footer is added to the list only on the first startFootViewAnim
	 * call.
	 */
	private boolean isFooterViewAdded;

	private OnRefreshListener refreshListener;
	private OnLoadMoreListener mLoadMoreListener;

	/**
	 * Only true after setOnRefreshListener; while false, onTouchEvent skips all pull handling.
	 */
	private boolean isRefreshable;

	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	/**
	 * Numerator of the collapse fraction; DONE resets it to 2 and each message doubles it.
	 */
	private int headViewHelp = 2;
	/**
	 * Denominator of the collapse fraction (2^30); once headViewHelp reaches it, the header is set
	 * fully hidden.
	 */
	private int headViewHelpMax = 1 << 30;


	// 收起头部：反复发送消息直到 headViewHelp 达到上限，再把头部完全隐藏
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Without a head layout there is no header to collapse, as elsewhere.
			if(headView == null){
				return;
			}
			// Because the fraction doubles with each step, padding stays near 0 and then jumps at
			// the end: for height 100 the last steps give -12, -25, -50, and then -100.
			if(headViewHelp < headViewHelpMax){
				// The share hidden so far, headViewHelp / headViewHelpMax, is taken as a fraction.
				headView.setPadding(0, (int) (((-1f * headViewHelp) / headViewHelpMax) * headContentHeight), 0, 0);
				// Each step posts the next message, so from DONE's first message it takes 30 calls
				// (headViewHelp 2 up to 2^30) to finish; removeMessages(1) in the other states
				// stops the chain.
				mHandler.sendEmptyMessage(1);
			}else{
				headView.setPadding(0, -1 * headContentHeight, 0, 0);
			}
			headViewHelp *= 2;
		}
	};

	/**
	 * Set to 1 while the footer shows a message, and reset only by onLoadMoreComplete, so repeated
	 * startFootViewAnim calls do nothing in between.
	 */
	private int listview_foot_show = 0; // 0隐藏 1显示

	/**
	 * Ids of the head and foot layouts and of the views inside them; any id that is not greater
	 * than 0 leaves that view unset. As a non-static inner class, it needs a SupperListView
	 * instance to create it.
	 */
	public abstract class HeadAndFootLayout{
		//下拉刷新layout
		public int layout_super_listview_head;
		//尾部加载更多layout
		public int layout_super_listview_foot;
		public int id_load_more_progressBar;
		public int id_load_more_atfoot;
		public int id_listview_foot;

		public int id_head_arrowImageView;
		public int id_head_progressBar;
		public int id_head_tipsTextView;
		public int id_head_lastUpdatedTextView;
	}

	public SupperListView(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Used by initHeadView to get the LayoutInflater.
	 */
	private Context mContext;

	public SupperListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public SupperListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	/**
	 * 根据传入的布局和控件id初始化头部和尾部
	 *
	 * @param obj
	 */
	public void init(HeadAndFootLayout obj) {
		// The head must come first, because initFootView uses the inflater that initHeadView
		// creates.
		initHeadView(obj);
		initFootView(obj);
	}

	private void initHeadView(HeadAndFootLayout obj){
		inflater = LayoutInflater.from(mContext);
		if(obj.layout_super_listview_head > 0){
			headView = (LinearLayout) inflater.inflate(obj.layout_super_listview_head, null);
		}
		if(obj.id_head_arrowImageView > 0){
			arrowImageView = (ImageView) headView.findViewById(obj.id_head_arrowImageView);
			arrowImageView.setMinimumWidth(70);
			arrowImageView.setMinimumHeight(50);
		}
		if(obj.id_head_progressBar > 0){
			progressBar = (ProgressBar) headView.findViewById(obj.id_head_progressBar);
		}
		if(obj.id_head_tipsTextView > 0){
			tipsTextview = (TextView) headView.findViewById(obj.id_head_tipsTextView);
		}
		if(obj.id_head_lastUpdatedTextView > 0){
			lastUpdatedTextView = (TextView) headView.findViewById(obj.id_head_lastUpdatedTextView);
		}

		if (headView != null){

			// Measured by hand because the header is not laid out yet; its height becomes the
			// distance to pull and the negative top padding that hides it.
			measureView(headView);
			headContentHeight = headView.getMeasuredHeight();
			headContentWidth = headView.getMeasuredWidth();
			headView.setPadding(0, -1 * headContentHeight, 0, 0);
			headView.invalidate();
			// Added as a non-selectable header; it still takes list position 0, which is what
			// mVisibleFirstIndex is checked against.
			addHeaderView(headView, null, false);

		}
		// Routes scroll callbacks through this class so mVisibleFirstIndex stays current before
		// they are forwarded.
		setOnScrollListener(this);
		// Flips the arrow 180 degrees around its centre in 250 ms; fillAfter keeps it flipped
		// until clearAnimation.
		animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		state = DONE;
		// Resets refreshing to off, so setOnRefreshListener called before init would be undone.
		isRefreshable = false;

	}

	private void initFootView(HeadAndFootLayout obj){
		// 尾部加载更多
		if(obj.layout_super_listview_foot > 0){
			foot = inflater.inflate(obj.layout_super_listview_foot, null);
			if(obj.id_listview_foot > 0){
				listview_foot = (RelativeLayout) foot.findViewById(obj.id_listview_foot);
			}
			if(obj.id_load_more_progressBar > 0){
				load_more_progressBar = (ProgressBar) listview_foot.findViewById(obj.id_load_more_progressBar);
			}
			if(obj.id_load_more_atfoot > 0){
				load_more_atfoot = (TextView) listview_foot.findViewById(obj.id_load_more_atfoot);
			}
			// Starts the footer hidden; startFootViewAnim adds it to the list and shows it later.
			disableListviewFoor();
		}
	}

	/***************************************
	 * 刷新滚动监听接口
	 ********************************************************************/
	public void setOnMyScrollListener(OnMyScrollListener myScrollListener) {
		this.myScrollListener = myScrollListener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisiableItem, int visibleItemCount, int totalItemCount) {
		// The touch handler reads this to start a pull only when the top item (the header) is on
		// screen.
		mVisibleFirstIndex = firstVisiableItem;
		mVisibleItemCount = visibleItemCount;
		if (null != myScrollListener) {
			myScrollListener.onMyScroll(view, firstVisiableItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (null != myScrollListener) {
			myScrollListener.onMyScrollStateChanged(view, scrollState);
		}

	}

	/** *下拉刷新 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Whatever the pull logic does, the event still reaches ListView at the end for normal
		// scrolling.
		if (isRefreshable) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Records startY only once per gesture and only at the top of the list; otherwise
				// ACTION_MOVE records it later, once the list reaches the top.
				if (mVisibleFirstIndex == 0 && !isRecored) {
					isRecored = true;
					startY = (int) event.getY();
					TLog.d(TAG, "在down时候记录当前位置");
				}
				break;
			case MotionEvent.ACTION_UP:
				// Release does nothing while refreshing; from PULL_To_REFRESH the header
				// collapses, and from RELEASE_To_REFRESH the refresh callback fires.
				if (state != REFRESHING && state != LOADING) {
					if (state == PULL_To_REFRESH) {
						state = DONE;
						changeHeaderViewByState(state);
						TLog.e(TAG, "由下拉刷新状态，到done状态");
					}

					if (state == RELEASE_To_REFRESH) {
						state = REFRESHING;
						changeHeaderViewByState(state);
						onRefresh();
					}

				}

				// Clears the recorded start so the next gesture measures from its own touch point.
				isRecored = false;
				isBack = false;
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				if (!isRecored && mVisibleFirstIndex == 0) {
					TLog.e(TAG, "在move时候记录下位置");
					isRecored = true;
					startY = tempY;
				}
				// The checks below run in order, so one move event can change the state and then
				// set the padding for that new state.
				if (state != REFRESHING && isRecored && state != LOADING) {
					if (state == RELEASE_To_REFRESH) {
						// Keeps the list pinned to the top while the header is being pulled.
						setSelection(0);
						if (((tempY - startY) / RATIO < headContentHeight) && (tempY - startY) > 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState(state);
							TLog.e(TAG, "由松开刷新状态转变到下拉刷新状态");

						} else if (tempY - startY <= 0) {
							state = DONE;
							changeHeaderViewByState(state);
							TLog.e(TAG, "由松开刷新状态转变到done状态");

						}

					}

					if (state == PULL_To_REFRESH) {
						setSelection(0);

						// Example: with header height 60, a drag of 180 px gives 180 / 3 = 60 ≥
						// 60, so the state becomes RELEASE_To_REFRESH.
						if ((tempY - startY) / RATIO >= headContentHeight) {
							state = RELEASE_To_REFRESH;
							isBack = true;
							changeHeaderViewByState(state);
							TLog.e(TAG, "由done或者下拉刷新状态转变到松开刷新");
						} else if (tempY - startY <= 0) {
							state = DONE;
							changeHeaderViewByState(state);
							TLog.e(TAG, "由DOne或者下拉刷新状态转变到done状态");
						}

					}

					// A downward move from DONE begins a new pull.
					if (state == DONE) {
						if (tempY - startY > 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState(state);
						}
					}

					if (state == PULL_To_REFRESH) {
						if(headView != null){
							// Top padding is -height plus a third of the drag: height 60 and drag
							// 90 give -60 + 30 = -30, so half the header shows.
							headView.setPadding(0, -1 * headContentHeight + (tempY - startY) / RATIO, 0, 0);
						}
					}

					if (state == RELEASE_To_REFRESH) {
						if(headView != null){
							headView.setPadding(0, (tempY - startY) / RATIO - headContentHeight, 0, 0);
						}
					}

				}
				break;

			default:
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	// 当状态改变时候，调用该方法，以更新界面
	public void changeHeaderViewByState(int state) {
		switch (state) {
		case RELEASE_To_REFRESH:
			// Stops any collapse still in progress so it does not fight the padding set by the
			// pull.
			mHandler.removeMessages(1);
			if(arrowImageView != null){
				arrowImageView.setVisibility(android.view.View.VISIBLE);
			}
			if(progressBar != null){
				progressBar.setVisibility(android.view.View.GONE);
			}
			if(tipsTextview != null){
				tipsTextview.setVisibility(android.view.View.VISIBLE);
			}
			if(lastUpdatedTextView != null){
				lastUpdatedTextView.setVisibility(android.view.View.VISIBLE);
			}
			if(arrowImageView != null){
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(animation);
			}
			if(tipsTextview != null) tipsTextview.setText("释放立即刷新");
			break;

		case PULL_To_REFRESH:
			mHandler.removeMessages(1);
			if(progressBar != null) progressBar.setVisibility(android.view.View.GONE);
			if(tipsTextview != null) tipsTextview.setVisibility(android.view.View.VISIBLE);
			if(lastUpdatedTextView != null) lastUpdatedTextView.setVisibility(android.view.View.VISIBLE);
			if(arrowImageView != null){
				arrowImageView.clearAnimation();
				arrowImageView.setVisibility(android.view.View.VISIBLE);
			}
			// Plays the reverse flip only when coming back from RELEASE_To_REFRESH; a fresh pull
			// just shows the arrow.
			if (isBack) {
				isBack = false;
				if(arrowImageView != null){
					arrowImageView.clearAnimation();
					arrowImageView.startAnimation(reverseAnimation);
				}
				if(tipsTextview != null) tipsTextview.setText("下拉可以刷新");
			} else {
				if(tipsTextview != null) tipsTextview.setText("下拉可以刷新");
			}
			break;

		case REFRESHING:
			mHandler.removeMessages(1);
			// Zero padding shows the whole header while the refresh runs.
			if(headView != null) headView.setPadding(0, 0, 0, 0);
			if(progressBar != null) progressBar.setVisibility(android.view.View.VISIBLE);
			if(arrowImageView != null){
				arrowImageView.clearAnimation();
				arrowImageView.setVisibility(android.view.View.GONE);
			}
			if(tipsTextview != null) tipsTextview.setText("正在刷新中...");
			if(lastUpdatedTextView != null) lastUpdatedTextView.setVisibility(android.view.View.VISIBLE);

			break;
		case DONE:
			// Starts the stepwise collapse from fraction 2/2^30 through mHandler.
			headViewHelp = 2;
			mHandler.sendEmptyMessage(1);
			if(progressBar != null) progressBar.setVisibility(android.view.View.GONE);
			if(arrowImageView != null) arrowImageView.clearAnimation();
			if(tipsTextview != null) tipsTextview.setText("下拉可以刷新");
			if(lastUpdatedTextView != null) lastUpdatedTextView.setVisibility(android.view.View.VISIBLE);
			break;
		}
	}

	public void onRefreshComplete() {
		// Calls outside REFRESHING are ignored, so a repeated call does not collapse the header or
		// stamp a new time again.
		if (state == REFRESHING) {
			state = DONE;
			if(lastUpdatedTextView != null) lastUpdatedTextView.setText("最近更新: " + nowDateStr("yyyy/MM/dd kk:mm:ss"));
			changeHeaderViewByState(state);
		}
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		// Turns on pull handling in onTouchEvent.
		isRefreshable = true;
	}

	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/**
	 * Width comes from the layout params, defaulting to MATCH_PARENT. Height is exact when the
	 * params give a positive size; otherwise it is unspecified, so the content decides.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null)
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

		}
		child.measure(childWidthSpec, childHeightSpec);

	}

	/***
	 * 加载更多回调
	 */

	public interface OnLoadMoreListener {
		/**
		 * startFootViewAnim treats 1 as load more and 0 as no more data; any other value changes
		 * nothing.
		 */
		public int isNeedLoadMore();
		/** * 上拉刷新 */
		public void onLoadMore();
	}

	/***
	 * 滚动监听回调
	 */

	public interface OnMyScrollListener {
		public void onMyScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

		public void onMyScrollStateChanged(AbsListView view, int scrollState);
	}

	/**
	 * 刷新监听回调
	 */
	public interface OnRefreshListener {
		public void onRefresh();
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mLoadMoreListener = listener;
	}

	/**
	 * Assumes a footer layout with its id_listview_foot and progress bar ids was given to init.
	 */
	public void disableListviewFoor() {
		load_more_progressBar.setVisibility(GONE);
		listview_foot.setVisibility(GONE);
	}

	/**
	 * 显示尾部并触发加载更多；isNeedLoadMore 返回 1 时加载，返回 0 时提示没有更多数据
	 * 在成功得到数据之后，需要调用onloadMoreComplete方法
	 */
	public synchronized void startFootViewAnim() {
		// Synchronized together with onLoadMoreComplete, so the show flag and the footer views
		// change together.
		if (!isFooterViewAdded) {
			addFooterView(foot);
			isFooterViewAdded = true;
		}
		if (1 == mLoadMoreListener.isNeedLoadMore()) {

			// Fires onLoadMore only when no footer message is showing; a second call before
			// onLoadMoreComplete is ignored.
			if (listview_foot_show == 0) {
				listview_foot_show = 1;
				load_more_atfoot.setText("正在加载更多...");
				load_more_atfoot.setTextSize(12);
				load_more_progressBar.setVisibility(VISIBLE);
				listview_foot.setVisibility(VISIBLE);
				if (null != mLoadMoreListener) {
					mLoadMoreListener.onLoadMore();
				}
			}
		} else if (0 == mLoadMoreListener.isNeedLoadMore()) {

			try {
				throw new Exception("debug");
			} catch (Exception e) {
				e.printStackTrace();
				// Shows the no-more-data text, under the same once-only flag.
				if (listview_foot_show == 0) {
					listview_foot_show = 1;
					load_more_progressBar.setVisibility(GONE);
					load_more_atfoot.setText("没有更多数据了");
					load_more_atfoot.setTextSize(12);
					listview_foot.setVisibility(VISIBLE);
				}
			}

		}
	}

	/**
	 * 这个方法，应该在onloadmore之后，每个类都进行 一次调用不论成功还是失败
	 *
	 * @param isHaveData
	 *            是否还有更多
	 */
	public synchronized void onLoadMoreComplete(boolean isHaveData) {
		// Lets the next startFootViewAnim show the footer and load again.
		listview_foot_show = 0;
		// With no more data, the footer stays visible with that text; otherwise it is hidden until
		// the next load.
		if (!isHaveData) {
			load_more_progressBar.setVisibility(GONE);
			load_more_atfoot.setText("没有更多数据了");
			load_more_atfoot.setTextSize(12);
		} else {
			listview_foot.setVisibility(GONE);
		}
	}

	public void removeFootView() {
		removeFooterView(foot);
	}

	/**
	 * This is an overload, not an override, so it only runs when the argument's static type is
	 * BaseAdapter; it stamps the update time, then delegates.
	 */
	public void setAdapter(BaseAdapter adapter) {
		if(lastUpdatedTextView != null) lastUpdatedTextView.setText("最近更新于: " + nowDateStr("yyyy/MM/dd kk:mm:ss"));
		super.setAdapter(adapter);
	}

	/**
	 * Builds a new formatter on each call, using the default locale; kk is the hour of day from 1
	 * to 24.
	 */
	private String nowDateStr(String dateFormat) {
		SimpleDateFormat format = new SimpleDateFormat(dateFormat);
		Date curDate = new Date();
		String str = format.format(curDate);
		return str;
	}

}
