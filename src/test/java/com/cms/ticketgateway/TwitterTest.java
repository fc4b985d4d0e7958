/*
 * Robolectric tests of the event page's Twitter share against a local TwitterApiServer. With a
 * saved token the button tweets at once; without one the page hands the message to
 * OAuthForTwitter, and the tests drive the sign-in: they open the browser address on the server,
 * take its redirect to the callback and deliver that back as a new intent. The server is static
 * and shared by all tests, so each test counts statuses before acting instead of assuming none.
 */
package com.cms.ticketgateway;

import static com.cms.ticketgateway.EventPageTest.eventIntent;
import static com.cms.ticketgateway.EventPageTest.prefs;
import static com.cms.ticketgateway.EventPageTest.open;
import static com.cms.ticketgateway.EventPageTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import java.net.HttpURLConnection;
import java.net.URL;
import loopback.TwitterApiServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {

    // twitter4j reads its endpoints once per class loader: point them at the stand-in before its first use
    private static final TwitterApiServer twitterApi = startTwitterApi();

    private static TwitterApiServer startTwitterApi() {
        try {
            TwitterApiServer server = new TwitterApiServer();
            // Every endpoint twitter4j uses is moved to the server: the REST base and the three
            // OAuth steps.
            System.setProperty("twitter4j.restBaseURL", server.url() + "1.1/");
            System.setProperty("twitter4j.oauth.requestTokenURL", server.url() + "oauth/request_token");
            System.setProperty("twitter4j.oauth.authenticationURL", server.url() + "oauth/authenticate");
            System.setProperty("twitter4j.oauth.accessTokenURL", server.url() + "oauth/access_token");
            return server;
        } catch (Exception e) {
            // A static field initializer cannot throw checked exceptions, so failure is wrapped
            // and the class fails to load.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void signedInTheButtonTweetsTheEventAndToasts() throws Exception {
        // A token and its secret, saved under the keys TwitterUtils reads.
        String[] token = twitterApi.issueAccessToken();
        prefs().edit().putString("oauth_token", token[0]).putString("oauth_token_secret", token[1]).commit();
        int before = twitterApi.statuses().size();
        TicketGateway3 page = open(eventIntent(""));

        page.findViewById(R.id.twitterbutton).performClick();

        assertTrue(waitFor(() -> "Message posted to your Twitter Page".equals(ShadowToast.getTextOfLatestToast())));
        String tweet = twitterApi.statuses().get(before);
        // The message must start with the event name and carry more after it; the rest is not
        // fixed here.
        assertTrue(tweet, tweet.startsWith("Jazz Night ") && tweet.length() > "Jazz Night ".length());
    }

    /** From the button to the browser's return: the address that Twitter's sign-in page redirects to. */
    private static String signInRedirect(ActivityController<OAuthForTwitter> oauth) throws Exception {
        oauth.setup();
        // setup runs onCreate, whose background task gets a request token and then starts the
        // browser; wait for that intent.
        assertTrue(waitFor(() -> shadowOf(oauth.get()).peekNextStartedActivity() != null));
        Intent browser = shadowOf(oauth.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        HttpURLConnection signIn = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
        // Redirects are not followed, so the 302 and its Location, the callback address with the
        // verifier, can be read.
        signIn.setInstanceFollowRedirects(false);
        assertEquals(302, signIn.getResponseCode());
        return signIn.getHeaderField("Location");
    }

    private static ActivityController<OAuthForTwitter> startSignIn() {
        TicketGateway3 page = open(eventIntent(""));
        page.findViewById(R.id.twitterbutton).performClick();
        // Without a saved token the page finishes and starts OAuthForTwitter carrying the message.
        assertTrue(page.isFinishing());
        Intent started = shadowOf(page).getNextStartedActivity();
        assertTrue(started.getBundleExtra("TwitterExtra").getString("tweet_msg").startsWith("Jazz Night "));
        return Robolectric.buildActivity(OAuthForTwitter.class, started);
    }

    @Test
    public void notSignedInTheSignInSavesTheTokenSendsTheTweetAndReturnsToTheEvent() throws Exception {
        ActivityController<OAuthForTwitter> oauth = startSignIn();
        String redirect = signInRedirect(oauth);
        assertTrue(redirect, redirect.startsWith(Constants.OAUTH_CALLBACK_URL));
        int before = twitterApi.statuses().size();

        // Delivered as a new intent to the same controller, as the singleTask return from the
        // browser would be, so onNewIntent finds the same requestToken.
        oauth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)));

        assertTrue(waitFor(() -> oauth.get().isFinishing()));
        assertTrue(TwitterUtils.isAuthenticated(prefs()));
        assertTrue(twitterApi.statuses().get(before).startsWith("Jazz Night "));
        // The final step sends the user back to the event page.
        assertEquals(TicketGateway3.class.getName(),
            shadowOf(oauth.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongVerifierSavesNoTokenAndSendsNothing() throws Exception {
        ActivityController<OAuthForTwitter> oauth = startSignIn();
        // Only the verifier is swapped, so the access-token exchange fails, the task returns null,
        // and the activity shows the error toast and finishes.
        String redirect = signInRedirect(oauth).replaceAll("oauth_verifier=[^&]*", "oauth_verifier=wrong");
        int before = twitterApi.statuses().size();

        oauth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)));

        assertTrue(waitFor(() -> oauth.get().isFinishing()));
        assertFalse(TwitterUtils.isAuthenticated(prefs()));
        assertEquals(before, twitterApi.statuses().size());
        assertEquals("Twitter is not responding at this time.  Please try again later.", ShadowToast.getTextOfLatestToast());
    }
}
