/*
 * Hands off at once: turns the venue bundle into a geo: intent for whatever map app handles it,
 * then closes.
 */
package com.cms.ticketgateway;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.urbanairship.UAirship;

/**
 * Hands the venue in the "MapExtra" bundle (la, lg, loc) to a map app, then closes.
 */
public class MapItActivity extends Activity {

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		UAirship.shared().getAnalytics().activityStarted(this);

		Bundle m = getIntent().getBundleExtra("MapExtra");
		// Latitude and longitude go in as given and only the place name is percent-encoded, so la
		// 18.4, lg -66.1 and loc "A B" give geo:18.4,-66.1?q=A%20B.
		Uri geo = Uri.parse("geo:" + m.getString("la") + "," + m.getString("lg") + "?q="
				+ Uri.encode(m.getString("loc")));
		startActivity(new Intent(Intent.ACTION_VIEW, geo));
		// Finishing right after the hand-off keeps this empty screen off the back stack.
		finish();
	}
}
