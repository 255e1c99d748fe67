/*
 * Lays its children out shifted by the current pull and turns vertical drags into refresh and
 * load-more requests. dispatchTouchEvent is the whole input path: it grows mPullDownY or mPullUpY
 * while the content allows and moves through INIT, RELEASE_TO_REFRESH and REFRESHING. onLayout
 * places header, content and footer by the difference of the two offsets. After the listener is
 * told, refreshFinish must be called; it shows DONE for a second on the main thread and then lets
 * everything slide back.
 */
package com.sh.xlshouhuan.refresh;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sh.xlshouhuan.R;

/**
 * Pull to refresh: the children are the header (refresh_head), the Pullable content and the
 * footer (load_more). Pulling the content down past the header's height and letting go asks the
 * listener to refresh; the header stays until refreshFinish. Pulling up asks for more the same
 * way, when the content allows it.
 */
public class PullToRefreshLayout extends ViewGroup {
    /**
     * Each call leaves the layout in REFRESHING, where no new pull can start, until refreshFinish
     * is called.
     */
    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    /**
     * Result code for refreshFinish; it shares the value 0 with INIT but is not a state.
     */
    public static final int SUCCEED = 0;
    private static final int INIT = 0, RELEASE_TO_REFRESH = 1, REFRESHING = 2, DONE = 3;
    /** A finger move counts half: the content follows with some resistance. */
    private static final float RESISTANCE = 2f;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnRefreshListener mListener;
    private int mState = INIT;
    private float mLastY;
    /**
     * Pixels the content is moved down or up; the move branches keep at most one of the two above
     * zero.
     */
    private float mPullDownY;
    private float mPullUpY;
    /**
     * True once the current gesture has become a pull; from then on its events are kept from the
     * children.
     */
    private boolean mPulling;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /** Ends the refresh or the loading; 0 means it succeeded. */
    public void refreshFinish(int refreshResult) {
        // DONE blocks new pulls for 1000 ms while the result text shows. The delayed reset then
        // zeroes both offsets and relays out, so the header slides out of view. changeState sets
        // no text for DONE, hence the next line.
        changeState(DONE);
        setStateText(refreshResult == SUCCEED ? R.string.success_refresh : R.string.flush_by_down);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullDownY = 0;
                mPullUpY = 0;
                changeState(INIT);
                requestLayout();
            }
        }, 1000);
    }

    /**
     * Child order comes from the layout: header first, content second, and both must exist.
     */
    private View header() {
        return getChildAt(0);
    }

    private View content() {
        return getChildAt(1);
    }

    private void changeState(int state) {
        mState = state;
        if (state == INIT) {
            setStateText(R.string.flush_by_down);
        } else if (state == RELEASE_TO_REFRESH) {
            setStateText(R.string.flush_by_down_up);
        } else if (state == REFRESHING) {
            setStateText(R.string.flush_by_down_refresh);
        }
    }

    private void setStateText(int resId) {
        // Searched in the whole subtree, so the state text may sit in the header; without it,
        // state changes show nothing.
        TextView text = (TextView) findViewById(R.id.state_tv);
        if (text != null) {
            text.setText(resId);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Content that is not Pullable never starts a pull, so all events pass straight to the
        // children.
        Pullable pullable = content() instanceof Pullable ? (Pullable) content() : null;
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // The down event is not consumed, so children still see the start of every gesture.
            mLastY = ev.getY();
            mPulling = false;
            break;
        case MotionEvent.ACTION_MOVE:
            // A 60-pixel finger move shifts the content 30 pixels.
            float dy = (ev.getY() - mLastY) / RESISTANCE;
            mLastY = ev.getY();
            if (pullable != null && mState != REFRESHING && mState != DONE) {
                // A started pull follows the finger both ways even when the content could no
                // longer pull. Math.max stops it at zero, and only a later move with the offset at
                // zero may start the other direction.
                if (mPullUpY == 0 && (mPullDownY > 0 || (dy > 0 && pullable.canPullDown()))) {
                    mPullDownY = Math.max(0, mPullDownY + dy);
                    mPulling = true;
                } else if (mPullDownY == 0 && (mPullUpY > 0 || (dy < 0 && pullable.canPullUp()))) {
                    mPullUpY = Math.max(0, mPullUpY - dy);
                    mPulling = true;
                }
            }
            if (mPulling) {
                // The release point is the header's height in both directions: with a 100-pixel
                // header the finger must travel 200 pixels.
                changeState(Math.max(mPullDownY, mPullUpY) >= header().getMeasuredHeight() ? RELEASE_TO_REFRESH : INIT);
                requestLayout();
                // A copy of the move as ACTION_CANCEL makes the children drop their own press or
                // scroll, and the real event is consumed.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mPulling) {
                mPulling = false;
                // Without a listener, a release past the point just slides back. Otherwise the
                // content stays shifted by exactly the header's height, in the direction of the
                // pull, until refreshFinish.
                if (mState == RELEASE_TO_REFRESH && mListener != null) {
                    changeState(REFRESHING);
                    if (mPullDownY > 0) {
                        mPullDownY = header().getMeasuredHeight();
                        mListener.onRefresh(this);
                    } else {
                        mPullUpY = header().getMeasuredHeight();
                        mListener.onLoadMore(this);
                    }
                } else {
                    mPullDownY = 0;
                    mPullUpY = 0;
                    changeState(INIT);
                }
                requestLayout();
                return true;
            }
            break;
        default:
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The content gets exactly the layout's height, while header and footer get at most
            // that, so they keep their own heights.
            int childHeight = i == 1 ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeight);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The offset is positive when pulled down. The header sits right above the content's top
        // and the footer right below its bottom, so at rest both are out of view. Pulled down 40
        // with a 100-pixel header, the header spans -60 to 40 and the content starts at 40.
        int offset = (int) (mPullDownY - mPullUpY);
        int width = r - l;
        View content = content();
        header().layout(0, offset - header().getMeasuredHeight(), width, offset);
        content.layout(0, offset, width, offset + content.getMeasuredHeight());
        if (getChildCount() > 2) {
            View footer = getChildAt(2);
            int top = offset + content.getMeasuredHeight();
            footer.layout(0, top, width, top + footer.getMeasuredHeight());
        }
    }
}
