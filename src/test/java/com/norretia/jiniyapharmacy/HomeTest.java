/*
 * Checks the home screen's list of customers and suppliers, its search, the add form and the
 * drawer and bottom navigation. Tests seed the stub backend, log in through home, and then read
 * rows as the texts of each row view. Screens started by a tap are built by next, and back hands
 * results to home and resumes it so it reloads.
 */
package com.norretia.jiniyapharmacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Gravity;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends ScreenTest {

    @Test
    public void listsCustomersAndSuppliersWithSummary() throws Exception {
        // The lower-case name is expected to get the upper-case initials RA.
        customer("rahim", "customer", 500, 0);
        customer("Karim", "supplier", 0, 300);
        MainActivity home = home();

        assertEquals(List.of("RA rahim কাস্টমার | কিছুক্ষণ আগে ৳500.00", "KA Karim সাপ্লায়ার | কিছুক্ষণ আগে ৳300.00"),
                rows(home, R.id.customerContainer));
        TextView owed = home.customerContainer.getChildAt(0).findViewById(R.id.tvAmount);
        TextView owing = home.customerContainer.getChildAt(1).findViewById(R.id.tvAmount);
        // What a customer owes shows in red, and what is owed to a supplier in green.
        assertEquals(home.getColor(android.R.color.holo_red_dark), owed.getCurrentTextColor());
        assertEquals(home.getColor(android.R.color.holo_green_dark), owing.getCurrentTextColor());
        assertEquals("কাস্টমার 1 / \u09b8\u09be\u09aa\u09cd\u09b2\u09be\u09df\u09be\u09b0 1", text(home, R.id.tvCustomerCount));
        assertEquals("৳500", text(home, R.id.tvTotalPabe));
        assertEquals("৳300", text(home, R.id.tvTotalDibe));
    }

    @Test
    public void searchFiltersByNameOrTypeLabel() throws Exception {
        customer("Rahim", "customer", 0, 0);
        customer("Karim", "supplier", 0, 0);
        MainActivity home = home();

        // Search ignores case, so RAH matches Rahim.
        type(home, R.id.etSearch, "RAH");
        assertEquals(1, home.customerContainer.getChildCount());
        assertTrue(rows(home, R.id.customerContainer).get(0).contains("Rahim"));
        // The type label also matches, so the supplier alone is shown.
        type(home, R.id.etSearch, "সাপ্লায়ার");
        assertTrue(rows(home, R.id.customerContainer).get(0).contains("Karim"));
        assertEquals(1, home.customerContainer.getChildCount());
        // A search of only a space is expected to show every row again.
        type(home, R.id.etSearch, " ");
        assertEquals(2, home.customerContainer.getChildCount());
    }

    @Test
    public void addedSupplierShowsOnReturn() {
        MainActivity home = home();
        click(home, R.id.fabAddCustomer);
        Activity add = next(home);
        // The count of live network threads is taken before the save, for comparison after the
        // return.
        long threads = dispatchers();

        click(add, R.id.btnSave);
        // Empty name and phone are refused at once, and the form stays open.
        assertEquals("নাম ও ফোন নম্বর লিখুন", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        type(add, R.id.etName, "Nasir Traders");
        type(add, R.id.etPhone, "01900000000");
        click(add, R.id.radioSupplier);
        click(add, R.id.btnSave);
        back(add, home);
        await(() -> home.customerContainer.getChildCount() == 1);
        assertTrue(rows(home, R.id.customerContainer).get(0).startsWith("NA Nasir Traders সাপ্লায়ার |"));
        // The save and the reload on return go through the screens' own request queues.
        assertEquals(threads, dispatchers());
    }

    @Test
    public void drawerMenusAndBottomNavigationOpenTheirScreens() {
        MainActivity home = home();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        click(home, R.id.nav_menu);
        // Draws frames so the drawer's open animation finishes before its state is read.
        settle(home);
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        click(home, R.id.nav_home);
        settle(home);
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
        // The home tab closes the drawer without starting a screen.
        assertNull(shadowOf(home).getNextStartedActivity());

        // Taps and screens pair by index; the last two taps both lead to the cashbox screen.
        int[] taps = {R.id.menu_buysell, R.id.menu_expense, R.id.menu_due, R.id.menu_setting,
                R.id.layout_stock, R.id.layout_note, R.id.layout_cashbox, R.id.nav_cashbox};
        Class<?>[] screens = {PurchaseSaleActivity.class, ExpenseActivity.class, DueActivity.class,
                SettingsActivity.class, StockActivity.class, NoteActivity.class, CashboxActivity.class,
                CashboxActivity.class};
        for (int i = 0; i < taps.length; i++) {
            click(home, taps[i]);
            // next takes each started intent, so the following tap's intent is the next one found.
            assertEquals(screens[i], next(home).getClass());
        }
    }
}
