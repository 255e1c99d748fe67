/*
 * A ViewPager that, while its last page is marked, reports a leftward drag to a registered
 * callback rather than only paging. The owner marks the last page through setLastPage, and
 * onTouchEvent watches horizontal movement on the raw screen coordinates.
 */
package com.evnerix.common_view.welcome;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class WelcomePageView extends ViewPager {

	
	private float xDown;  
	private float xMove;  
	private float yDown;  
	private float yMove; 
	private WelcomeViewPageEndCallback mWelcomeViewCallback;
	/**
	 * Set by the owner's page listener. It is cleared once the callback fires, so each marking
	 * triggers at most one callback.
	 */
	boolean mIsLastPage = false;
	
	public interface WelcomeViewPageEndCallback{
		public abstract void action();
	}
	
	public WelcomePageView(Context context) {
		super(context);
	}
	public WelcomePageView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	public void setWelcomeViewPageEndCallback(WelcomeViewPageEndCallback cb){
		mWelcomeViewCallback = cb;
	}
	public void setLastPage(boolean is){
		mIsLastPage = is;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		switch (event.getAction()) {  
	        case MotionEvent.ACTION_DOWN: {  
	            xDown = event.getRawX();  
	            yDown = event.getRawY();  
	            break;  
	        }  
	        case MotionEvent.ACTION_MOVE: {  
	        	xMove = event.getRawX();  
	            yMove = event.getRawY();  
	            // xDown is moved forward on every move that does not trigger, so this is the drag
	            // since the previous move event, not since touch-down. Moving 300 to 270 gives -30
	            // and fires, but 300 to 290 to 275 gives -10 then -15 and never fires.
	            int moveDistanceX = (int) (xMove - xDown);  
	            if(mIsLastPage && (moveDistanceX < -22) && (mWelcomeViewCallback != null)){
	            	mWelcomeViewCallback.action();
	            	mIsLastPage = false;
	            	// The triggering move is consumed and not passed to the ViewPager.
	            	return true;
	            }else{
	            	xDown = xMove;  
	            }
	            break;
	        }  
	        default:
	        	break;
	    }
		return super.onTouchEvent(event);
	}
}
