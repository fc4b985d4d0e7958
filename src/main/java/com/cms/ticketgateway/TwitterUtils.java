/*
 * Static helpers that turn the token pair saved in the default preferences into Twitter calls;
 * OAuthForTwitter writes the pair and calls sendTweet.
 */
package com.cms.ticketgateway;

import android.content.SharedPreferences;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/**
 * Twitter access through the token and secret that OAuthForTwitter saves in the preferences.
 */
public class TwitterUtils {

	// Reads the preferences only, so it is safe on the UI thread.
	public static boolean isAuthenticated(SharedPreferences prefs) {
		// Both keys must be present; one without the other counts as signed out.
		return prefs.getString("oauth_token", null) != null
				&& prefs.getString("oauth_token_secret", null) != null;
	}

	// A network call: keep it off the UI thread.
	public static void sendTweet(SharedPreferences prefs, String msg) throws Exception {
		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(Constants.CONSUMER_KEY, Constants.CONSUMER_SECRET);
		// Missing keys fall back to empty strings; any exception from these calls goes to the
		// caller, which in OAuthForTwitter becomes the error toast.
		twitter.setOAuthAccessToken(new AccessToken(prefs.getString("oauth_token", ""),
				prefs.getString("oauth_token_secret", "")));
		twitter.updateStatus(msg);
	}
}
