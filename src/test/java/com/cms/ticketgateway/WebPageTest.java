/*
 * Checks both in-app web screens: the first address each loads, the web view settings, the title
 * used as a progress indicator, and the back key stepping through page history before closing the
 * screen.
 */
package com.cms.ticketgateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.webkit.WebView;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    private static final Map<Class<? extends Activity>, String> SITES = Map.of(
        TicketGatewayWebActivity.class, "http://www.events.example",
        TicketGatewayIncWebActivity.class, "http://www.vendor.example/index.html");

    @Test
    public void eachSiteLoadsWithProgressInTheTitleAndBackStepsThroughHistoryThenCloses() {
        SITES.forEach((screen, address) -> {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            WebView web = (WebView) activity.findViewById(R.id.webview2);
            assertEquals(address, shadowOf(web).getLastLoadedUrl());
            assertTrue(web.getSettings().getJavaScriptEnabled());
            assertTrue(web.getSettings().getBuiltInZoomControls());

            // At 50 the title shows the loading text; at 100 it returns to the app name.
            shadowOf(web).getWebChromeClient().onProgressChanged(web, 50);
            assertEquals("Loading...", activity.getTitle());
            shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
            assertEquals("TicketGateway", activity.getTitle());

            // Two history entries give the web view a page to go back to.
            shadowOf(web).pushEntryToHistory(address);
            shadowOf(web).pushEntryToHistory(address + "#next"); // a link followed in the page
            KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            // The first back press is used by goBack and leaves the screen open.
            assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
            assertEquals(1, shadowOf(web).getGoBackInvocations());
            assertFalse(activity.isFinishing());
            // With no earlier entry left, the second press closes the screen.
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            assertTrue(activity.isFinishing());
        });
    }
}
