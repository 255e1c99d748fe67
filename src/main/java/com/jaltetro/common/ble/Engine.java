/*
 * Keeps one shared list of scanned devices keyed by address. A new sighting of a known address
 * replaces its entry in place, so the list stays in first-seen order. close() empties the list and
 * drops the context.
 */
package com.jaltetro.common.ble;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The bands found by scans while the app runs, one entry per address.
 */
public class Engine {
	private static Engine sInstance;
	private Context mContext;
	private final List<LocalDeviceEntity> mFound = new ArrayList<LocalDeviceEntity>();

	public static synchronized Engine getInstance() {
		if (sInstance == null) {
			sInstance = new Engine();
		}
		return sInstance;
	}

	public void init(Context context) {
		mContext = context;
	}

	/**
	 * Linear scan by address. Both the new device and every stored entry must have a non-null
	 * address.
	 */
	public synchronized void addFindedDeviceList(LocalDeviceEntity device) {
		for (int i = 0; i < mFound.size(); i++) {
			if (mFound.get(i).getAddress().equals(device.getAddress())) {
				mFound.set(i, device);
				return;
			}
		}
		mFound.add(device);
	}

	public synchronized void close() {
		mFound.clear();
		mContext = null;
	}
}
