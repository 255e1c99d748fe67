/*
 * Stand-in for the Baidu location SDK's LocationClient, which can't be had here. It hands on to
 * Android's LocationManager for the fix and to Geocoder for its city and address, and tells the
 * listeners on the main thread. A fix that has no address gives a BDLocation without a city.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
	private final Context mContext;
	private final LocationManager mLocationManager;
	private final Handler mMain = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	private final LocationListener mFixListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (mStarted) {
				mLocationManager.removeUpdates(this);
				resolve(location);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		mContext = context.getApplicationContext();
		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	/** Asks for one fix: the last known one unless the cache is disabled, else the next one. */
	public void start() {
		mStarted = true;
		try {
			if (!mOption.disableCache) {
				for (String provider : mLocationManager.getProviders(true)) {
					Location last = mLocationManager.getLastKnownLocation(provider);
					if (last != null) {
						resolve(last);
						return;
					}
				}
			}
			for (String provider : mLocationManager.getProviders(true)) {
				if (mOption.openGps || !LocationManager.GPS_PROVIDER.equals(provider)) {
					mLocationManager.requestLocationUpdates(provider, 0, 0, mFixListener, Looper.getMainLooper());
				}
			}
		} catch (SecurityException e) {
			deliver(null);
		}
	}

	public void stop() {
		mStarted = false;
		mLocationManager.removeUpdates(mFixListener);
	}

	private void resolve(final Location location) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String city = null;
				String addr = null;
				try {
					List<Address> found = new Geocoder(mContext, Locale.getDefault())
							.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					if (found != null && !found.isEmpty()) {
						Address address = found.get(0);
						city = address.getLocality();
						addr = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : city;
					}
				} catch (Exception e) {
					// no address for this fix
				}
				deliver(new BDLocation(city, addr));
			}
		}).start();
	}

	private void deliver(final BDLocation location) {
		mMain.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : mListeners) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}
}
