/*
 * Checks login through the login screen: a good login stores the user and opens home, a stored
 * login skips straight to home, and bad input keeps the screen open with a toast and nothing
 * stored. prefs reads the same preference file that the app writes.
 */
package com.norretia.jiniyapharmacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ScreenTest {

    static SharedPreferences prefs() {
        // Other tests also clear this file to force a real login.
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
    }

    @Test
    public void loginStoresTheUserAndOpensHome() {
        MainActivity home = home();
        assertEquals(PHONE, prefs().getString("phone", null));
        // The stub's test user has id 1, the id that other tests send as user_id.
        assertEquals("1", prefs().getString("user_id", null));
        // A fresh backend has no customers, so the count shows 0.
        assertTrue(text(home, R.id.tvCustomerCount).contains("0"));

        // Already logged in: the launcher goes straight home.
        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With the phone stored, the launcher finishes and starts home.
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongOrMissingPasswordStaysOnLogin() {
        Activity login = login(PHONE, "wrong");
        // The wrong password is checked by the backend, so the toast comes after its reply.
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("ফোন নম্বর বা পাসওয়ার্ড ভুল", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // Nothing is stored after a failed login.
        assertNull(prefs().getString("phone", null));

        ShadowToast.reset();
        login = login(PHONE, "");
        // An empty password is refused at once, before any request, so no wait is needed.
        assertEquals("ফোন নম্বর ও পাসওয়ার্ড লিখুন", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
