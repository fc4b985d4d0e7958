/*
 * Stand-in for Urban Airship's SDK, a push and analytics service that no registry serves: it
 * holds only what the screens call, and its analytics log which screen started.
 */
package com.urbanairship;

import android.app.Activity;
import android.util.Log;

public class UAirship {
	private static final UAirship shared = new UAirship();
	private final Analytics analytics = new Analytics();

	public static UAirship shared() {
		return shared;
	}

	public Analytics getAnalytics() {
		return analytics;
	}

	public static class Analytics {
		public void activityStarted(Activity activity) {
			Log.i("UAirship", "activityStarted " + activity.getClass().getName());
		}
	}
}
