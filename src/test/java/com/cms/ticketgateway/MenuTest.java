/*
 * Starts each of four screens and checks what they share: an Urban Airship log line naming the
 * screen, the refresh item hidden and the share item shown in the action bar, and a share tap that
 * starts a chooser around a plain send intent carrying the screen's title.
 */
package com.cms.ticketgateway;

import static com.cms.ticketgateway.EventPageTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.ActionMenuView;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void everyScreenReportsItsStartHidesRefreshAndSharesItsTitleThroughAChooser() {
        for (Class<? extends Activity> screen : List.of(TicketGateway3.class, TicketGateway4.class,
                TicketGatewayWebActivity.class, TicketGatewayIncWebActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // Lets startup work queued on the main looper, the analytics log among it, run first.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(ShadowLog.getLogsForTag("UAirship").stream().anyMatch(log -> log.msg.endsWith(screen.getName())));
            // The action-bar menu is read from the first ActionMenuView in the window.
            Menu menu = find(activity.getWindow().getDecorView(), ActionMenuView.class).getMenu();
            assertFalse(screen.getSimpleName(), menu.findItem(R.id.action_refresh).isVisible());
            assertTrue(screen.getSimpleName(), menu.findItem(R.id.action_share).isVisible());

            activity.getWindow().getDecorView().findViewById(R.id.action_share).performClick();
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The chooser wraps the actual send intent in EXTRA_INTENT.
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals(activity.getTitle() + " www.events.example", share.getStringExtra(Intent.EXTRA_TEXT));
        }
    }
}
