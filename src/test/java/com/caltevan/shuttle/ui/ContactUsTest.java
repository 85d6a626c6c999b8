/*
 * Tests the contact screen's server-supplied address, two phone lines and mail. Each phone entry
 * must start a dial to its own number. When the call permission is missing, a tap must ask for it,
 * a refusal must end in a toast with no dial, and a grant must lead to the dial. The shared open
 * helper logs in, builds the screen and waits for the server's reply before any check runs.
 */
package com.caltevan.shuttle.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.caltevan.shuttle.AppTest;
import com.caltevan.shuttle.R;
import com.caltevan.shuttle.ui.widget.GrabText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The server's address, phones and mail; either phone opens the dialer. */
public class ContactUsTest extends AppTest {

    /**
     * Logs in and builds the screen, then waits until the address label holds more than its bare
     * prefix, which is the sign that the server's contacts have arrived.
     */
    private ContactUs open() {
        loginDriver();
        final ContactUs screen = Robolectric.buildActivity(ContactUs.class).setup().get();
        waitFor(() -> !"服务商地址：".equals(((TextView) screen.findViewById(R.id.contact_us_address)).getText().toString()));
        return screen;
    }

    @Test
    public void contactsFromTheServerAndBothPhonesDial() {
        // The call permission is granted before the screen is built, so a tap here dials at once
        // and starts no permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ContactUs screen = open();
        assertEquals("服务商地址：上海市长宁区协和路100号",
                ((TextView) screen.findViewById(R.id.contact_us_address)).getText().toString());
        GrabText service = screen.findViewById(R.id.contact_us_service_call);
        GrabText panda = screen.findViewById(R.id.contact_us_panda_call);
        assertEquals("021-55550001", service.getDetail());
        assertEquals("400-820-0001", panda.getDetail());
        assertEquals("service@shuttle.example", ((GrabText) screen.findViewById(R.id.contact_us_email)).getDetail());

        service.performClick();
        assertDial(screen, "021-55550001");
        panda.performClick();
        assertDial(screen, "400-820-0001");
    }

    /**
     * No permission is granted in this test, so every tap asks again. The loop refuses the first
     * request and grants the second.
     */
    @Test
    public void dialingAsksForThePermissionAndTellsWhenRefused() {
        ContactUs screen = open();
        GrabText panda = screen.findViewById(R.id.contact_us_panda_call);
        for (int answer : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            panda.performClick();
            ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
            assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, asked.requestedPermissions);
            // Taking this start off the queue is needed so the null check after a refusal, and the
            // dial check after the grant, look only at what the answer led to.
            shadowOf(screen).getNextStartedActivity(); // the system's permission dialog
            screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{answer});
            if (answer == PackageManager.PERMISSION_DENIED) {
                assertToast(screen.getString(R.string.toast_call_permission_denied));
                // A refusal must start nothing further; the toast is its only effect.
                assertNull(shadowOf(screen).getNextStartedActivity());
            }
        }
        // After the granted answer, the pending call goes out to the number that was tapped.
        assertDial(screen, "400-820-0001");
    }
}
