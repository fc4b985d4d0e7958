/*
 * Runs Twitter's two-step OAuth sign-in as two background tasks on one activity instance. onCreate
 * sets up the twitter4j client and starts the first task, which gets a request token and opens the
 * sign-in page. The browser's return arrives through onNewIntent and starts the second task with
 * the verifier. The twitter, requestToken and tweetMsg fields carry state between the steps, so
 * the same instance must still be alive when the callback comes.
 */
package com.cms.ticketgateway;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.urbanairship.UAirship;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Twitter sign-in (OAuth) for the tweet in the "TwitterExtra" bundle: opens Twitter's sign-in
 * page in the browser, which comes back to Constants.OAUTH_CALLBACK_URL (singleTask, so through
 * onNewIntent); then saves the access token, sends the tweet and returns to the event page.
 */
public class OAuthForTwitter extends Activity {
	private String TAG = "OAuthForTwitter";
	private SharedPreferences mPrefs;
	private Twitter twitter;
	/**
	 * Written by the first task and read by the second; the verifier from the callback only fits
	 * this request token.
	 */
	private RequestToken requestToken;
	private String tweetMsg;

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		UAirship.shared().getAnalytics().activityStarted(this);

		mPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		tweetMsg = getIntent().getBundleExtra("TwitterExtra").getString("tweet_msg");
		twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(Constants.CONSUMER_KEY, Constants.CONSUMER_SECRET);
		// The cast makes execute pass a one-element array holding null, so doInBackground sees
		// verifier[0] == null and takes the first step; an uncast null would be taken as the array
		// itself.
		new OAuthTask().execute((String) null);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Uri uri = intent.getData();
		// Intents with no data, or with data that is not the callback address, are ignored.
		if (uri != null && uri.toString().startsWith(Constants.OAUTH_CALLBACK_URL)) {
			// If the callback has no oauth_verifier, getQueryParameter gives null and the task
			// runs the first step again.
			new OAuthTask().execute(uri.getQueryParameter("oauth_verifier"));
		}
	}

	/**
	 * Without a verifier, gets a request token and returns Twitter's sign-in address; with one,
	 * trades it for an access token, saves that and sends the tweet, then returns "". Returns
	 * null on failure.
	 */
	class OAuthTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... verifier) {
			try {
				if (verifier[0] == null) {
					requestToken = twitter.getOAuthRequestToken(Constants.OAUTH_CALLBACK_URL);
					return requestToken.getAuthenticationURL();
				}
				AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier[0]);
				mPrefs.edit().putString("oauth_token", accessToken.getToken())
						.putString("oauth_token_secret", accessToken.getTokenSecret()).commit();
				TwitterUtils.sendTweet(mPrefs, tweetMsg);
				return "";
			} catch (Exception ex) {
				Log.i(TAG, "OAuthTask.Exception() " + ex.toString());
				return null;
			}
		}

		@Override
		protected void onPostExecute(String url) {
			// Any exception in either step ends here: toast and close.
			if (url == null) {
				Toast.makeText(getApplicationContext(),
						"Twitter is not responding at this time.  Please try again later.",
						Toast.LENGTH_SHORT).show();
				finish();
			} else if (url.length() > 0) {
				// The activity is left running, not finished, so the browser's return reaches this
				// instance with requestToken still set.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} else {
				startActivity(new Intent(OAuthForTwitter.this, TicketGateway3.class));
				finish();
			}
		}
	}
}
