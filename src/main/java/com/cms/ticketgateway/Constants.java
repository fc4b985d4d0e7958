/*
 * Fixed values read by the social-sharing code: a Facebook permission list, and the Twitter app
 * credentials and return address.
 */
package com.cms.ticketgateway;

public class Constants {
	// Facebook permission needed to post to the user's wall.
	public static final String[] PERMISSIONS = new String[] { "publish_actions" };

	/**
	 * Read by both OAuthForTwitter and TwitterUtils when they call setOAuthConsumer.
	 */
	public static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	// Twitter sends the browser back here after sign-in; OAuthForTwitter's intent filter takes it.
	public static final String OAUTH_CALLBACK_URL = "x-oauthflow-twitter://callback";
}
