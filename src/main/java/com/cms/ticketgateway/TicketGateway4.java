/*
 * Contact screen whose image buttons open TicketGatewayWebActivity, open a fixed web page in the
 * browser, or place a call to one of two fixed numbers. The logo also gets this click listener,
 * but onClick has no case for its id, so tapping it does nothing. onResume extends the Facebook
 * token, and the cache-clearing helpers work as in TicketGateway3.
 */
package com.cms.ticketgateway;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.cms.thenavi.BaseNaviActivity;
import com.facebook.android.Facebook;
import com.urbanairship.UAirship;

import java.io.File;

public class TicketGateway4 extends BaseNaviActivity implements
		View.OnClickListener {

	private Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.pg4);
		UAirship.shared().getAnalytics().activityStarted(this);
		
		ImageButton logo = (ImageButton) findViewById(R.id.logo);
		logo.setOnClickListener(this);

		ImageButton ticketgatewayButton = (ImageButton) findViewById(R.id.ticketgatewayButton);
		ticketgatewayButton.setOnClickListener(this);

		ImageButton webButton = (ImageButton) findViewById(R.id.webButton);
		webButton.setOnClickListener(this);

		ImageButton phoneAmerButton = (ImageButton) findViewById(R.id.phoneAmerButton);
		phoneAmerButton.setOnClickListener(this);

		ImageButton phoneCariButton = (ImageButton) findViewById(R.id.phoneCariButton);
		phoneCariButton.setOnClickListener(this);
	}

	/**
	 * Dispatches on the tapped view's id; ids without a case are ignored.
	 */
	public void onClick(View view) {
		int clicked = view.getId();

		switch (clicked) {

		case R.id.ticketgatewayButton:
			Intent intent = new Intent(this, TicketGatewayWebActivity.class);
			startActivity(intent);
			break;

		case R.id.webButton:
			Uri uri = Uri.parse("http://www.vendor.example/index.html");
			// ACTION_VIEW hands the page to whatever browser handles the URI.
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			break;

		case R.id.phoneAmerButton:
			String number = "tel:18005550100";
			// ACTION_CALL dials immediately without the dialer's confirmation and needs the
			// CALL_PHONE permission.
			Intent callIntent = new Intent(Intent.ACTION_CALL, Uri
					.parse(number));
			startActivity(callIntent);
			break;

		case R.id.phoneCariButton:
			String number2 = "tel:18005550199";
			Intent callIntent2 = new Intent(Intent.ACTION_CALL, Uri
					.parse(number2));
			startActivity(callIntent2);
			break;
		}

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main, menu);
		
		MenuItem refreshItem = menu.findItem(R.id.action_refresh);
		refreshItem.setVisible(false);
		
		MenuItem shareItem = menu.findItem(R.id.action_share);
		shareItem.setVisible(true);
		
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume(); // Always call the superclass method first
		// Refreshes the Facebook token each time the screen becomes visible.
		facebook.extendAccessTokenIfNeeded(this, null);
	}

	private void showLoginPage() {
		// Starts another instance of this same screen.
		Intent intent = new Intent(this, TicketGateway4.class);
		startActivity(intent);
	}

	private void showEventPage() {
		// remove cache
		clearApplicationData();

		Intent intent = new Intent(this, ListActivity.class);
		startActivity(intent);
		finish();
	}

	// deletes the "cache" folders of the internal and external app directories
	public void clearApplicationData() {
		File cache = getCacheDir();
		// The app's data directory, derived from the parent of the cache directory.
		File appDir = new File(cache.getParent());
		String[] children;

		if (appDir.exists()) {
			children = appDir.list();
			for (String s : children) {
				if (s.equals("cache")) {
					deleteDir(new File(appDir, s));
					Log.i("TAG",
							"**************** File /data/data/com.ticketgateway.cms/"
									+ s + " DELETED *******************");
				}
			}
		}

		File extCache = getExternalCacheDir();
		// Any exception from the external cache lookup or deletion is ignored.
		try {
			File extappDir = new File (extCache.getParent());
			if (extappDir.exists()) {
				children = extappDir.list();
				for (String s: children){
					if (s.equals("cache")) {
						deleteDir(new File(extappDir, s));
						Log.i("TAG", "**************** File " + extappDir + " "+ s +" DELETED *******************");
					}
				}
			}
		} catch (Exception e) {}
	}

	/**
	 * Depth-first delete that returns false at the first child it cannot remove.
	 */
	public static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) { // delete the children first
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

}
