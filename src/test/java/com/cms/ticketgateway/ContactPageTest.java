/*
 * Checks the contact screen's four buttons by clicking each one and reading the intent it started.
 * getNextStartedActivity takes the oldest started intent off Robolectric's queue, so each click is
 * checked before the next is made.
 */
package com.cms.ticketgateway;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactPageTest {

    @Test
    public void buttonsOpenTheSitesAndCallTheTwoNumbers() {
        TicketGateway4 page = Robolectric.buildActivity(TicketGateway4.class).setup().get();

        // This button stays inside the app, so only the target class is compared.
        page.findViewById(R.id.ticketgatewayButton).performClick();
        assertEquals(TicketGatewayWebActivity.class.getName(),
            shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        page.findViewById(R.id.webButton).performClick();
        Intent web = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.vendor.example/index.html", web.getDataString());

        // Both call buttons use ACTION_CALL, which dials at once instead of opening the dialler.
        page.findViewById(R.id.phoneAmerButton).performClick();
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:18005550100", call.getDataString());

        page.findViewById(R.id.phoneCariButton).performClick();
        call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:18005550199", call.getDataString());
    }
}
