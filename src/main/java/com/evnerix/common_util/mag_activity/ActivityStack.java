/*
 * Keeps one shared list of screens to finish together: screens register with add, finishAll
 * finishes them, and clear must be called separately to drop the references.
 */
package com.evnerix.common_util.mag_activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens that can be closed together.
 */
public class ActivityStack {
	private static ActivityStack sInstance;
	private final List<Activity> mActivities = new ArrayList<Activity>();

	public static synchronized ActivityStack getInstance() {
		// Created lazily under the class lock, so only one instance is ever made.
		if (sInstance == null) {
			sInstance = new ActivityStack();
		}
		return sInstance;
	}

	public synchronized void add(Activity activity) {
		// Duplicates are not checked; the list holds each reference until clear.
		mActivities.add(activity);
	}

	public synchronized void finishAll() {
		for (Activity activity : mActivities) {
			// Screens that are already finishing are skipped, and none are removed from the list
			// here.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	public synchronized void clear() {
		mActivities.clear();
	}
}
