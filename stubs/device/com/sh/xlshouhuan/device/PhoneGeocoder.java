/*
 * Stand-in for the phone's geocoding service, which Robolectric leaves empty: it knows the places
 * that a test or a run marks on its map and gives, for a position, the nearest of them within
 * 50 km.
 */
package com.sh.xlshouhuan.device;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(Geocoder.class)
public class PhoneGeocoder {
	private static final List<Address> MAP = new CopyOnWriteArrayList<Address>();

	/** Marks a place on the phone's map. */
	public static void place(double latitude, double longitude, String locality, String addressLine) {
		Address address = new Address(Locale.getDefault());
		address.setLatitude(latitude);
		address.setLongitude(longitude);
		address.setLocality(locality);
		address.setAddressLine(0, addressLine);
		MAP.add(address);
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		Address nearest = null;
		float best = 50000;
		float[] metres = new float[1];
		for (Address a : MAP) {
			Location.distanceBetween(latitude, longitude, a.getLatitude(), a.getLongitude(), metres);
			if (metres[0] < best) {
				best = metres[0];
				nearest = a;
			}
		}
		List<Address> found = new ArrayList<Address>();
		if (nearest != null && maxResults > 0) {
			found.add(nearest);
		}
		return found;
	}
}
