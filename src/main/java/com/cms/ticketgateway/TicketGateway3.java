/*
 * Shows one event's details (name, date, time, description, venue, address, category, image and
 * buy link) and lets the user open the image, map the address, open the buy link, or share the
 * event name on Facebook or Twitter. onCreate prepares the preferences and image loader, then
 * calls display, which reads the event from the "MyExtra" bundle of the launching intent and
 * copies each value into the default shared preferences. When that bundle is absent, display
 * rebuilds the screen from the values saved last time. onClick dispatches on the tapped view's id.
 * Facebook posts run in RetreiveFacebookTask, and Twitter posts run on a worker thread that
 * reports back through mTwitterHandler.
 */
package com.cms.ticketgateway;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.cms.thenavi.BaseNaviActivity;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.urbanairship.UAirship;
import com.xtremelabs.imageutils.ImageLoader;

import java.io.File;
import java.util.Date;

public class TicketGateway3 extends BaseNaviActivity implements OnClickListener {
	private int position;
	private ImageView image;
	/**
	 * url is the event image address and buyLink the purchase page; display sets both and onClick
	 * reads them.
	 */
	private String url, buyLink;
	private Uri uri;
	private Bitmap bMap;
	/**
	 * Shared session object: onClick restores its token from preferences, onResume extends it, and
	 * onActivityResult completes its login flow.
	 */
	private Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	private ImageLoader imageLoader;
	private String ven;
	/**
	 * la and lg hold latitude and longitude as strings and are passed unchanged to MapItActivity.
	 */
	private String la = "";
	private String lg = "";
	private Bitmap mIcon1;
	private String TAG = "TicketGateway3";
	/**
	 * The event-name view; its current text is the source of every share message, so display must
	 * have run before any click.
	 */
	private TextView name = null;
	private String loc = ""; // venue address
	private String cat = ""; // category
	/**
	 * Holds the last event shown, the saved Facebook token and expiry, and the pending Facebook
	 * message.
	 */
	private SharedPreferences mPrefs;
	
	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.scrollpageforevents);
		UAirship.shared().getAnalytics().activityStarted(this);

		bMap = BitmapFactory.decodeResource(getResources(),
				R.drawable.tg_default_268x268);

		// Must be set before display, which both reads and writes these preferences.
		mPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());				
		// Built before display because display loads the buy button and event image through it;
		// onDestroy releases it.
		imageLoader = ImageLoader.buildImageLoaderForActivity(this);
		
		display();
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


	protected void onDestroy() {
		imageLoader.destroy();
		super.onDestroy();

	}

	/**
	 * Fills the screen from one of two sources and registers this activity as click listener on
	 * the image, buy, Twitter and Facebook views in both branches.
	 */
	public void display() {
		Intent intent = getIntent();
		name = ((TextView) findViewById(R.id.name));
		if (intent != null) {
			// A missing bundle, for example when the screen is reopened without extras, selects
			// the restore-from-preferences branch.
			Bundle b = intent.getBundleExtra("MyExtra");
			if (b == null) {
				// The "" defaults leave fields blank when nothing was saved yet.
				name.setText(mPrefs.getString("name", ""));
				TextView date = ((TextView) findViewById(R.id.date));
				date.setText(mPrefs.getString("da", ""));
				TextView time = ((TextView) findViewById(R.id.time));
				time.setText(mPrefs.getString("ti", ""));
				TextView desc = ((TextView) findViewById(R.id.description));
				desc
						.setText(Html.fromHtml(mPrefs.getString("desc",
								"")));
				ImageButton tb = ((ImageButton) findViewById(R.id.twitterbutton));
				tb.setOnClickListener(this);
				ImageButton fb = ((ImageButton) findViewById(R.id.facebutton));
				fb.setOnClickListener(this);
				ImageView bb = ((ImageView) findViewById(R.id.buybutton));
				bb.setOnClickListener(this);
				imageLoader.loadImageFromResource(bb,
						R.drawable.cms480x800_buybutton);
				TextView venue = ((TextView) findViewById(R.id.venue));
				// Html.fromHtml with the "<b>" prefix renders the venue name in bold.
				venue.setText(Html.fromHtml("<b>" + mPrefs.getString("ven", "")));

				// get the latitude and longitude
				la = mPrefs.getString("la", "");
				lg = mPrefs.getString("lg", "");
				TextView location = ((TextView) findViewById(R.id.location));
				loc = mPrefs.getString("loc", "");
				location.setText(Html.fromHtml("<b>" + loc));
				// The address becomes tappable only when both coordinates are non-null; with &
				// both sides are always evaluated.
				if (la != null & lg != null) {
					location.setOnClickListener(this);
				}

				url = mPrefs.getString("url", "");
				buyLink = mPrefs.getString("link", "");
				image = ((ImageView) findViewById(R.id.image));
				imageLoader.loadImage(image, url);
				image.setOnClickListener(this);

				TextView category = ((TextView) findViewById(R.id.category));
				category.setText(mPrefs.getString("cat", ""));
			} else {
				// From here each shown value is also queued under the key the restore branch
				// reads, for example bundle "nam" is saved as "name" and bundle "ds" as "desc".
				name.setText(b.getString("nam"));
				// capture in memory
				Editor editor = mPrefs.edit();
				editor.putString("name", name.getText().toString());
				
				TextView date = ((TextView) findViewById(R.id.date));
				date.setText(b.getString("da"));
				editor.putString("da", date.getText().toString());

				TextView time = ((TextView) findViewById(R.id.time));
				// The time is lowercased before display, and the lowercased text is what gets
				// stored.
				time.setText(b.getString("ti").toLowerCase());
				editor.putString("ti", time.getText().toString());

				TextView desc = ((TextView) findViewById(R.id.description));
				desc.setText(Html.fromHtml(b.getString("ds")));
				// The rendered plain text from the view is stored, not the raw HTML, so a later
				// restore passes that text through fromHtml again.
				editor.putString("desc", desc.getText().toString());

				url = b.getString("url");
				buyLink = b.getString("link");
				editor.putString("url", url);
				editor.putString("link", buyLink);

				ImageButton tb = ((ImageButton) findViewById(R.id.twitterbutton));
				tb.setOnClickListener(this);
				ImageButton fb = ((ImageButton) findViewById(R.id.facebutton));
				fb.setOnClickListener(this);
				ImageView bb = ((ImageView) findViewById(R.id.buybutton));
				bb.setOnClickListener(this);
				imageLoader.loadImageFromResource(bb,
						R.drawable.cms480x800_buybutton);				
				image = ((ImageView) findViewById(R.id.image));
				imageLoader.loadImage(image, url);
				image.setOnClickListener(this);

				ven = b.getString("ven");
				editor.putString("ven", ven);
				// getLong yields 0 when the bundle has no "vid"; the value is stored but not read
				// in this class.
				long myVid = b.getLong("vid");
				editor.putLong("vid", myVid);
				
				TextView venue = ((TextView) findViewById(R.id.venue));
				venue.setText(Html.fromHtml("<b>" + ven));

				loc = b.getString("loc");
				editor.putString("loc", loc);

				// get the latitude and longitude
				la = b.getString("la");
				lg = b.getString("lg");
				editor.putString("la", la);
				editor.putString("lg", lg);
				TextView location = ((TextView) findViewById(R.id.location));
				location.setText(Html.fromHtml("<b>" + loc));
				if (la != null & lg != null) {
					location.setOnClickListener(this);
				}

				TextView category = ((TextView) findViewById(R.id.category));
				category.setText(b.getString("cat"));
				editor.putString("cat", category.getText().toString());

				// One commit writes every queued value synchronously, so a later restore sees the
				// complete event.
				editor.commit();
			}
		} else { // no intent response
			// Without an intent only this placeholder name is shown and no click listeners are
			// attached.
			name.setText("Information Not Found");

		}
	}
	
	@Override
	public void onResume() {
		super.onResume(); // Always call the superclass method first
		facebook.extendAccessTokenIfNeeded(this, null);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every activity result, including the one from MapItActivity, so the login
		// started by facebook.authorize can reach its DialogListener.
		facebook.authorizeCallback(requestCode, resultCode, data);
	}

	
	public void onClick(View view) {
		int clicked = view.getId();
		// Read at click time so the shared message reflects the name currently displayed.
		String myName = name.getText().toString();

		switch (clicked) {
		case R.id.image:
			Intent intent2 = new Intent(this, ImageActivity.class);
			Bundle c = new Bundle();
			c.putString("url", url);
			intent2.putExtra("urlExtra", c);
			startActivity(intent2);
			break;

		case R.id.location:
			// MapItActivity receives the coordinates and address in "MapExtra".
			int requestCode = 5;
			Intent intent = new Intent(this, MapItActivity.class);
			Bundle b = new Bundle();
			b.putString("la", la);
			b.putString("lg", lg);
			b.putString("loc", loc);
			intent.putExtra("MapExtra", b);
			startActivityForResult(intent, requestCode);
			break;

		case R.id.buybutton:
			uri = Uri.parse(buyLink);
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			break;

		case R.id.facebutton:
			// A null token or a zero expiry means nothing was saved, and the session is left
			// unchanged.
			String access_token = mPrefs.getString("access_token", null);
			long access_expires = mPrefs.getLong("access_expires", 0);

			// restore saved access token
			if (access_token != null) {
				facebook.setAccessToken(access_token);
			}
			// restore saved expiration date
			if (access_expires != 0) {
				facebook.setAccessExpires(access_expires);
			}

			// define message
			String mymessage = myName + " at www.events.example";

			// save preference
			Editor editor = mPrefs.edit();
			// Saved because onComplete runs later, after the login screen returns, and reads the
			// message back from preferences.
			editor.putString("mymessage", mymessage);
			editor.commit();

			// A valid restored session posts at once; otherwise the user logs in first with
			// Constants.PERMISSIONS.
			if (!facebook.isSessionValid()) {
				facebook.authorize(this, Constants.PERMISSIONS,
						new DialogListener() {
							public void onComplete(Bundle values) {
								// The SDK's session login hands no bundle: the token is then read from facebook.
								if (values == null) values = new Bundle();
								// update token expiration date
								String access = values.getString("access_token");
								// 0 means no expiry was returned.
								long expires = values.getLong("access_expires",
										0);
								if (access != null) {
									facebook.setAccessToken(access);
								}
								if (expires != 0) {
									facebook.setAccessExpires(expires);
								}
								// store preferences
								Editor editor = mPrefs.edit();
								editor.putString("access_token",
										facebook.getAccessToken());
								editor.putLong("access_expires",
										facebook.getAccessExpires());
								editor.commit();

								// get message and send
								String thismessage = mPrefs.getString(
										"mymessage", "");
								Bundle parameters = new Bundle();
								parameters.putString("message", thismessage);
								new RetreiveFacebookTask()
										.execute(parameters);
							}

							public void onFacebookError(FacebookError error) {
								Log.i(TAG, "OnCreate.FacebookError()");
								showToast("Facebook is not responding at this time.  Please try again later.");
							}

							public void onError(DialogError er) {
								Log.i(TAG, "OnCreate.DialogError()");
								showToast("Facebook is not responding at this time.  Please try again later.");
							}

							public void onCancel() {
								Log.i(TAG, "OnCreate.onCancel()");
								showToast("Facebook is not responding at this time.  Please try again later.");
							}
						});
			} else {
				// define message
				mymessage = myName + " at www.events.example";
				// get message and send
				Bundle parameters = new Bundle();
				parameters.putString("message", mymessage);
				new RetreiveFacebookTask().execute(parameters);

			}
			break;

		case R.id.twitterbutton:
			// Authenticated users post directly; others are sent to OAuthForTwitter with the
			// message in "TwitterExtra".
			if (TwitterUtils.isAuthenticated(mPrefs)) {
				sendTweet();
			} else { // not authenticated for twitter
				// save message for redirection after authentication
				finish();
				Bundle d = new Bundle();
				Intent i = new Intent(this, OAuthForTwitter.class);
				String myMessage = getTweetMsg();
				d.putString("tweet_msg", myMessage);
				i.putExtra("TwitterExtra", d);
				startActivity(i);
			}
			break;
		}

	}

	
	
	/**
	 * Posts on a new thread so the network call stays off the UI thread. Success is shown through
	 * mTwitterHandler, and failures are only logged.
	 */
	public void sendTweet() {
		Thread t = new Thread() {
			public void run() {
				try {
					TwitterUtils.sendTweet(mPrefs, getTweetMsg());
					mTwitterHandler.post(mUpdateTwitterNotification);
				} catch (Exception ex) {
					Log.i(TAG, "sendTweet.Exception() " + ex.toString());
				}
			}
		};
		t.start();
	}
	


	private String getTweetMsg() {
		// The event name followed by Date.toString of the current time.
		return name.getText().toString() + " " + new Date();
	}

	/**
	 * Created while the activity is constructed, so the posted toast runs on that thread rather
	 * than the worker thread.
	 */
	private final Handler mTwitterHandler = new Handler();

	final Runnable mUpdateTwitterNotification = new Runnable() {
		public void run() {
			Toast.makeText(getBaseContext(),
					"Message posted to your Twitter Page", Toast.LENGTH_LONG)
					.show();
		}
	};
	
	private void showToast(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
				.show();
	}
	
	/**
	 * Sends the wall post in the background and reports the outcome as a toast on the UI thread.
	 */
	class RetreiveFacebookTask extends AsyncTask<Bundle, Void, String> {

		@Override
		protected String doInBackground(Bundle... parameters) {
			// Only the first bundle passed to execute is used.
			return postToWall(parameters[0]);
		}

		@Override
		protected void onPostExecute(String response) {
			// a null response means the request failed
			if (response == null || response.toLowerCase().contains("error")) { // error
				Log.i(TAG, "RetreiveFacebookTask.onPostExecute()");
				showToast("ERROR: Message was not posted to your Facebook wall!");
			} else {
				Log.i(TAG, "RetreiveFacebookTask.onPostExecute()");
				showToast("Message posted to your Facebook wall!");
			}

		}

		public String postToWall(Bundle parameters) {
			String myresponse = null;
			try {
				// Posts the bundle's "message" to the user's feed; any exception leaves the result
				// null.
				myresponse = facebook.request("me/feed", parameters, "POST");
				Log.i("Tests", "got response: " + myresponse);
			} catch (Exception e) {
				Log.i(TAG, "RetreiveFacebookTask.postToWall()");
			}
			return myresponse;
		}

	}
	
	/**
	 * Opens the contact screen.
	 */
	private void showLoginPage() {
		Intent intent = new Intent(this, TicketGateway4.class);
		startActivity(intent);
	}
	
	/**
	 * Clears the cache folders, opens ListActivity and closes this screen.
	 */
	private void showEventPage() {
		// remove cache
		clearApplicationData();

		Intent intent = new Intent(this, ListActivity.class);
		startActivity(intent);
		finish();
	}
	
	// deletes the "cache" folders of the internal and external app directories
	public void clearApplicationData() {
		// The parent of the internal cache directory is the app's data directory, which is scanned
		// for a child named "cache".
		File cache = getCacheDir();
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
		
		// Any exception in the external part, for example from a null external cache directory
		// when storage is unavailable, is ignored.
		File extCache = getExternalCacheDir();
		try {
			File extappDir = new File (extCache.getParent());
			if (extappDir.exists()) {
				children = extappDir.list();
				for (String s: children){
					if (s.equals("cache")) {
						deleteDir(new File(extappDir, s));
						Log.i("TAG", "**************** File " + extappDir + " " + s +" DELETED *******************");
						
					}
				}
			}
		} catch (Exception e) {}
	}

	/**
	 * Deletes depth-first: children first, then the directory itself, stopping and returning false
	 * at the first child that cannot be deleted. A plain file is simply deleted.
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
