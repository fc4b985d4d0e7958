/*
 * Robolectric tests of the event page's Facebook share. Before each test the static GRAPH_BASE_URL
 * of the Facebook class is pointed by reflection at a local GraphApiServer that issues tokens and
 * records posts; after each test it is set back. The first test walks the whole login: the page
 * click, the SDK's LoginActivity and its web dialog, the redirect carrying a token, and the result
 * back to the page. The others start from a saved token.
 */
package com.cms.ticketgateway;

import static com.cms.ticketgateway.EventPageTest.eventIntent;
import static com.cms.ticketgateway.EventPageTest.find;
import static com.cms.ticketgateway.EventPageTest.prefs;
import static com.cms.ticketgateway.EventPageTest.open;
import static com.cms.ticketgateway.EventPageTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.webkit.WebView;
import com.facebook.LoginActivity;
import com.facebook.android.Facebook;
import java.lang.reflect.Field;
import loopback.GraphApiServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class FacebookTest {

    private static final String POSTED = "Message posted to your Facebook wall!";
    private GraphApiServer graph;
    private Field graphBase;
    private Object realGraphBase;

    @Before
    public void pointFacebookAtTheStandIn() throws Exception {
        graph = new GraphApiServer();
        graphBase = Facebook.class.getDeclaredField("GRAPH_BASE_URL");
        graphBase.setAccessible(true);
        // Kept for restore: the field is static and would otherwise keep the local address for
        // every later test in the same class loader.
        realGraphBase = graphBase.get(null);
        graphBase.set(null, graph.url());
    }

    @After
    public void restore() throws Exception {
        graphBase.set(null, realGraphBase);
        graph.stop();
    }

    @Test
    public void withoutASavedTokenLoginStoresTheTokenAndPostsTheEvent() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        TicketGateway3 page = open(eventIntent(""));
        page.findViewById(R.id.facebutton).performClick();
        // Runs the click's queued main-thread work so the login start has happened before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());

        // Facebook's part: the SDK's own LoginActivity falls back to its WebDialog, which Facebook
        // answers by redirecting to the SDK's redirect address with a token
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, started.intent);
        // Set before setup so LoginActivity has a calling package, as it would after a real
        // startActivityForResult.
        shadowOf(login.get()).setCallingPackage(page.getPackageName());
        login.setup();
        shadowOf(Looper.getMainLooper()).idle();
        WebView dialog = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        String token = graph.issueToken();
        // Gives the dialog's client the redirect it would get from the server, without loading a
        // page: the fragment carries the issued token and an expires_in of 3600 seconds.
        shadowOf(dialog).getWebViewClient().shouldOverrideUrlLoading(dialog,
            "fbconnect://success#access_token=" + token + "&expires_in=3600");
        shadowOf(Looper.getMainLooper()).idle();
        // Hands LoginActivity's result code and intent to the page's onActivityResult, which
        // closes the round trip.
        shadowOf(page).receiveResult(started.intent, shadowOf(login.get()).getResultCode(),
            shadowOf(login.get()).getResultIntent());

        assertTrue(waitFor(() -> POSTED.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("Jazz Night at www.events.example", graph.posts().get(0));
        assertEquals(token, prefs().getString("access_token", null));
        // access_expires is a time in milliseconds; with 3600 s left it must lie after now.
        assertTrue(prefs().getLong("access_expires", 0) > System.currentTimeMillis());
    }

    /** Shares with a token saved an hour before it expires. */
    private static TicketGateway3 shareWithSavedToken(String token) {
        // 3600_000 ms puts expiry one hour ahead, so the page treats the token as valid and posts
        // without login.
        prefs().edit().putString("access_token", token)
            .putLong("access_expires", System.currentTimeMillis() + 3600_000).commit();
        TicketGateway3 page = open(eventIntent(""));
        page.findViewById(R.id.facebutton).performClick();
        return page;
    }

    @Test
    public void aSavedValidTokenPostsWithoutLogin() throws Exception {
        TicketGateway3 page = shareWithSavedToken(graph.issueToken());

        assertTrue(waitFor(() -> POSTED.equals(ShadowToast.getTextOfLatestToast())));
        // Null means the page started no login activity.
        assertNull(shadowOf(page).getNextStartedActivityForResult());
        assertEquals("Jazz Night at www.events.example", graph.posts().get(0));
    }

    @Test
    public void aRefusedPostShowsTheError() throws Exception {
        // The server never issued this token, so it refuses the post and only the error toast
        // appears.
        shareWithSavedToken("revoked");

        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("ERROR: Message was not posted to your Facebook wall!", ShadowToast.getTextOfLatestToast());
        assertTrue(graph.posts().isEmpty());
    }
}
