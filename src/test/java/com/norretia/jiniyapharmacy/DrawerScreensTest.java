/*
 * Checks three screens opened from the home drawer: the due list, the day's expense list and the
 * password change in settings. Each test seeds the stub backend, taps the drawer entry on home,
 * and lets next start the screen the tap asked for.
 */
package com.norretia.jiniyapharmacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DrawerScreensTest extends ScreenTest {

    @Test
    public void dueListHoldsOnlyThoseWhoOwe() throws Exception {
        // Rahim owes 500 - 200 = 300, the supplier only got, and Jamal is even at 100 - 100 = 0,
        // so only Rahim is expected in the list.
        customer("Rahim", "customer", 500, 200);
        customer("Karim", "supplier", 0, 300);
        customer("Jamal", "customer", 100, 100);
        MainActivity home = home();
        click(home, R.id.menu_due);
        Activity due = next(home);
        await(() -> !rows(due, R.id.recyclerDue).isEmpty());
        assertEquals(List.of("Rahim ৳300"), rows(due, R.id.recyclerDue));
    }

    @Test
    public void expenseListHoldsTodaysExpenses() throws Exception {
        cash("খরচ", "expense", 50, 0);
        // An expense dated yesterday and an income entry today must both stay out of the list.
        cash("খরচ", "expense", 30, -1);
        cash("ক্যাশ বেচা", "income", 100, 0);
        MainActivity home = home();
        click(home, R.id.menu_expense);
        Activity expense = next(home);
        await(() -> !rows(expense, R.id.recyclerExpense).isEmpty());
        List<String> rows = rows(expense, R.id.recyclerExpense);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).startsWith("খরচ") && rows.get(0).contains("৫০"));
    }

    @Test
    public void changedPasswordLogsInAndTheOldOneNoLonger() {
        MainActivity home = home();
        click(home, R.id.menu_setting);
        Activity settings = next(home);
        type(settings, R.id.et_old_password, PASSWORD);
        type(settings, R.id.et_new_password, "654321");
        type(settings, R.id.et_confirm_password, "654320");
        click(settings, R.id.btn_change_password);
        // The toast is read without waiting, so the new and confirm fields are compared before any
        // request is sent.
        assertEquals("নতুন পাসওয়ার্ড মিলছে না", ShadowToast.getTextOfLatestToast());

        type(settings, R.id.et_old_password, "wrong");
        type(settings, R.id.et_confirm_password, "654321");
        click(settings, R.id.btn_change_password);
        // A wrong old password is found by the backend, so its toast arrives only after the reply.
        await(() -> "পুরনো পাসওয়ার্ড ভুল".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(settings.isFinishing());

        type(settings, R.id.et_old_password, PASSWORD);
        click(settings, R.id.btn_change_password);
        await(settings::isFinishing);

        // Stored login data is cleared so the login screen does not skip straight to home.
        LoginTest.prefs().edit().clear().commit();
        ShadowToast.reset();
        Activity old = login(PHONE, PASSWORD);
        await(() -> ShadowToast.getLatestToast() != null);
        // The old password now fails: a toast appears and no screen is started.
        assertNull(shadowOf(old).getNextStartedActivity());
        assertEquals(MainActivity.class, next(login(PHONE, "654321")).getClass());
    }
}
