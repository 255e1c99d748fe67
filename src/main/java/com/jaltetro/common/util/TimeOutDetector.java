/*
 * Schedules one delayed runnable per listener on the main looper and keeps it in a map, so the
 * wait can be cancelled or replaced. The runnable calls the listener only if it is still the one
 * stored for that listener. A runnable that was replaced or removed therefore does nothing.
 */
package com.jaltetro.common.util;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells each registered listener once when it is still registered TIME_OUT ms after it was
 * registered. Registering again restarts its wait.
 */
public class TimeOutDetector {
	public interface ITimeOutListener {
		void onTimeOut();
	}

	public static final long TIME_OUT = 15000;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<ITimeOutListener, Runnable> mPending = new HashMap<ITimeOutListener, Runnable>();

	public synchronized void registerTimeOutListener(final ITimeOutListener listener) {
		// Cancels any earlier wait first, so each listener has at most one.
		unregisterTimeOutListener(listener);
		Runnable fire = new Runnable() {
			@Override
			public void run() {
				synchronized (TimeOutDetector.this) {
					// Fires only when this runnable was still stored. The listener is then called
					// on the main thread, outside the lock.
					if (mPending.remove(listener) != this) {
						return;
					}
				}
				listener.onTimeOut();
			}
		};
		mPending.put(listener, fire);
		mHandler.postDelayed(fire, TIME_OUT);
	}

	public synchronized void unregisterTimeOutListener(ITimeOutListener listener) {
		Runnable fire = mPending.remove(listener);
		if (fire != null) {
			mHandler.removeCallbacks(fire);
		}
	}
}
