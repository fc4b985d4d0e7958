/*
 * Gives every screen that extends it one action-bar handler: the share item opens a chooser for a
 * plain-text message built from the current screen's title.
 */
package com.cms.thenavi;

import android.content.Intent;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.cms.ticketgateway.R;

/**
 * Base of every screen: handles the share item that each screen shows in its action bar.
 */
public class BaseNaviActivity extends SherlockActivity {

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the share item is handled here, and returning true ends handling; any other item id
		// goes to super unchanged.
		if (item.getItemId() == R.id.action_share) {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT, getTitle() + " www.events.example");
			startActivity(Intent.createChooser(share, item.getTitle()));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
