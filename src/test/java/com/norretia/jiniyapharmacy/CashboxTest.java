/*
 * Robolectric tests that drive the cashbox flow through real screens: the cashbox opened from
 * home, entry forms, the report, editing and deleting an entry, and cash matching. Helpers
 * inherited from ScreenTest seed data, click views, follow started activities with next and back,
 * read texts and rows, and wait with await. post calls the backend directly to check what was
 * stored. The day offsets passed to seeding, day and pickDate are relative, with -1 paired with
 * the variable named yesterday.
 */
package com.norretia.jiniyapharmacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class CashboxTest extends ScreenTest {

    /**
     * Opens the cashbox from home and waits until current cash shows text, because the screen
     * fills it from a network reply after it opens.
     */
    static CashboxActivity cashbox(MainActivity home) {
        click(home, R.id.layout_cashbox);
        CashboxActivity cashbox = (CashboxActivity) next(home);
        await(() -> !text(cashbox, R.id.tvCurrentCash).isEmpty());
        return cashbox;
    }

    /** Taps a row of the cashbox's entry types and returns the form with its cash loaded. */
    static CashEntryFormActivity form(CashboxActivity cashbox, int row) {
        rows(cashbox, R.id.recyclerCash);
        ((ViewGroup) cashbox.findViewById(R.id.recyclerCash)).getChildAt(row).performClick();
        CashEntryFormActivity form = (CashEntryFormActivity) next(cashbox);
        // Waits in the same way for the form's current cash before the caller types into it.
        await(() -> !text(form, R.id.tvCurrentCash).isEmpty());
        return form;
    }

    /** Waits for the report, which also reloads itself on a timer, to show these rows and total. */
    static void shows(CashboxReportActivity report, int rows, String total) {
        await(() -> rows(report, R.id.recyclerReport).size() == rows && text(report, R.id.tvTotal).contains(total));
    }

    @Test
    public void todaysTotalsAndEntryTypesCanBeHidden() throws Exception {
        // Seeds same-day entries of 300 and 50 and a 1000 entry at offset -1, plus Rahim with 100
        // and Karim with 40.
        cash("ক্যাশ বেচা", "income", 300, 0);
        cash("খরচ", "expense", 50, 0);
        cash("মালিক দিল", "income", 1000, -1);
        customer("Rahim", "customer", 0, 100);
        customer("Karim", "supplier", 40, 0);
        CashboxActivity cashbox = cashbox(home());

        // The expected figures: today's got is 300+100=400, gave is 50+40=90, and current cash is
        // 300-50+1000+100-40=1310, which includes the entry from the other day.
        assertEquals("৳300.0", text(cashbox, R.id.tvTodaySell));
        assertEquals("৳400.0", text(cashbox, R.id.tvTodayGot));
        assertEquals("৳90.0", text(cashbox, R.id.tvTodayGave));
        assertEquals("৳1310.0", text(cashbox, R.id.tvCurrentCash));
        // The due-collection line ends with Rahim's 100, and the payment line shows Karim's 40.
        assertEquals("\u09ac\u09be\u0995\u09bf \u0986\u09a6\u09be\u09df \u09f3100.0", text(cashbox, R.id.tvDueCollect));
        assertEquals("পেমেন্ট দিলাম ৳40.0", text(cashbox, R.id.tvPaymentGiven));
        // Every entry type is listed with two decimals, and a type with nothing today shows zero.
        // The 1000 from the other day does not appear under its row.
        assertEquals(List.of("ক্যাশ বেচা ৳300.00", "ক্যাশ কেনা ৳0.00", "খরচ ৳50.00", "মালিক দিল ৳0.00",
                "মালিক নিল ৳0.00"), rows(cashbox, R.id.recyclerCash));

        // btnView toggles masking: the first tap hides the amounts and the second tap shows them
        // again.
        click(cashbox, R.id.btnView);
        assertEquals("৳***", text(cashbox, R.id.tvCurrentCash));
        assertEquals("৳***", text(cashbox, R.id.tvTodaySell));
        click(cashbox, R.id.btnView);
        assertEquals("৳300.0", text(cashbox, R.id.tvTodaySell));
        await(() -> text(cashbox, R.id.tvCurrentCash).equals("৳1310.0"));
    }

    @Test
    public void cashEntryIsSavedForThePickedDate() throws Exception {
        CashboxActivity cashbox = cashbox(home());
        CashEntryFormActivity form = form(cashbox, 0);
        assertEquals("ক্যাশ বেচা", text(form, R.id.tvTitle));

        // An empty amount and a lone "." are both rejected on the form with the same field error.
        click(form, R.id.btnSubmit);
        assertEquals("পরিমাণ লিখুন", ((TextView) form.findViewById(R.id.etAmount)).getError().toString());
        type(form, R.id.etAmount, ".");
        click(form, R.id.btnSubmit);
        assertEquals("পরিমাণ লিখুন", ((TextView) form.findViewById(R.id.etAmount)).getError().toString());
        // The server refuses a zero amount, and the form stays open.
        type(form, R.id.etAmount, "0");
        click(form, R.id.btnSubmit);
        await(() -> "পরিমাণ বা শিরোনাম নেই".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());

        // The date is chosen through the picker opened from the date field, so the 250 entry
        // belongs to offset -1.
        click(form, R.id.tvDate);
        pickDate(-1);
        type(form, R.id.etAmount, "250");
        type(form, R.id.etNote, "morning");
        click(form, R.id.btnSubmit);
        back(form, cashbox);
        // Current cash becomes 250 while today's sell stays 0, so the entry counts toward running
        // cash but not toward today's totals.
        await(() -> text(cashbox, R.id.tvCurrentCash).equals("৳250.0"));
        assertEquals("৳0.0", text(cashbox, R.id.tvTodaySell));
        // Reads the stored entry straight from the backend to confirm its note and amount.
        JSONArray yesterday = post("get_cashbox_report.php", "user_id", "1", "date", day(-1)).getJSONArray("data");
        assertEquals(1, yesterday.length());
        assertEquals("morning", yesterday.getJSONObject(0).getString("note"));
        assertEquals(250, yesterday.getJSONObject(0).getDouble("amount"), 0);
    }

    @Test
    public void expenseOverCurrentCashOffersIncomeEntries() throws Exception {
        // With 80 in cash, a 100 expense on row 2 opens a shortage dialog. Its positive button
        // starts an income form and leaves the expense form open.
        cash("ক্যাশ বেচা", "income", 80, 0);
        CashEntryFormActivity form = form(cashbox(home()), 2);
        assertEquals("বর্তমান ক্যাশ: ৳80.00", text(form, R.id.tvCurrentCash));

        type(form, R.id.etAmount, "100");
        click(form, R.id.btnSubmit);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ক্যাশে ঘাটতি", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity income = next(form);
        assertEquals("ক্যাশ বেচা", text(income, R.id.tvTitle));
        assertEquals("income", income.getIntent().getStringExtra("type"));
        assertFalse(form.isFinishing());

        // With the missing 20 added, the same expense goes through.
        type(income, R.id.etAmount, "20");
        click(income, R.id.btnSubmit);
        back(income, form);
        // Returning to the expense form reloads current cash: 80+20=100.
        await(() -> text(form, R.id.tvCurrentCash).equals("বর্তমান ক্যাশ: ৳100.00"));
        click(form, R.id.btnSubmit);
        await(form::isFinishing);
        // 100 in and 100 out leaves current cash at 0.
        assertEquals(0, post("get_cashbox_summary.php", "user_id", "1", "date", day(0)).getDouble("current_cash"), 0);
    }

    @Test
    public void reportShowsThePickedDateAndEditsOrDeletesEntries() throws Exception {
        // Seeds two same-day entries of the first type (100 and 50), an expense, and 70 at offset
        // -1. The report opened from row 0's form lists today's two rows, with a total of 150 in
        // the screen's digits.
        cash("ক্যাশ বেচা", "income", 100, 0);
        cash("ক্যাশ বেচা", "income", 50, 0);
        cash("খরচ", "expense", 20, 0);
        cash("ক্যাশ বেচা", "income", 70, -1);
        CashEntryFormActivity form = form(cashbox(home()), 0);
        click(form, R.id.btnReport);
        CashboxReportActivity report = (CashboxReportActivity) next(form);
        shows(report, 2, "১৫০");

        ((ViewGroup) report.findViewById(R.id.recyclerReport)).getChildAt(0).performClick();
        Activity edit = next(report);
        assertEquals("100", text(edit, R.id.etAmount));
        type(edit, R.id.etAmount, "");
        click(edit, R.id.btnUpdate);
        assertEquals("পরিমাণ লিখুন", ((TextView) edit.findViewById(R.id.etAmount)).getError().toString());
        type(edit, R.id.etAmount, "120");
        click(edit, R.id.btnUpdate);
        back(edit, report);
        // Editing 100 to 120 gives a total of 120+50=170.
        shows(report, 2, "১৭০");
        assertTrue(rows(report, R.id.recyclerReport).get(0).contains("১২০"));

        ((ViewGroup) report.findViewById(R.id.recyclerReport)).getChildAt(1).performClick();
        edit = next(report);
        click(edit, R.id.btnDelete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        back(edit, report);
        // Deleting the 50 row leaves 120.
        shows(report, 1, "১২০");

        click(report, R.id.tvDate);
        pickDate(-1);
        // Picking offset -1 shows only that day's 70.
        shows(report, 1, "৭০");

        // Two overlapping loads must not stack their rows, so the single entry still appears once.
        twoLoadsAtOnce(report, R.id.tvDate);
        assertEquals(1, rows(report, R.id.recyclerReport).size());
    }

    @Test
    public void pollingScreensKeepTheirRequestQueues() {
        CashboxActivity cashbox = cashbox(home());
        CashEntryFormActivity form = form(cashbox, 0);
        click(form, R.id.btnReport);
        next(form);
        long threads = dispatchers();
        for (int i = 0; i < 3; i++) ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(threads, dispatchers());
    }

    @Test
    public void bengaliDigitLocaleStillSendsPlainDates() throws Exception {
        cash("ক্যাশ বেচা", "income", 300, 0);
        customer("Karim", "supplier", 0, 0);
        Locale locale = Locale.getDefault();
        // Under a Bengali locale, the form may show Bengali digits, but the dates it sends must
        // stay plain. The 350 summary for day(0) shows the 50 entry landed on today.
        Locale.setDefault(new Locale("bn", "BD"));
        try {
            MainActivity home = home();
            CashboxActivity cashbox = cashbox(home);
            assertEquals("৳300.0", text(cashbox, R.id.tvTodaySell));
            CashEntryFormActivity form = form(cashbox, 0);
            assertEquals("বর্তমান ক্যাশ: ৳৩০০.০০", text(form, R.id.tvCurrentCash));
            type(form, R.id.etAmount, "50");
            click(form, R.id.btnSubmit);
            await(form::isFinishing);
            assertEquals(350, post("get_cashbox_summary.php", "user_id", "1", "date", day(0)).getDouble("current_cash"), 0);

            click(cashbox, R.id.btnMatch);
            Activity match = next(cashbox);
            type(match, R.id.etAmount, "350");
            click(match, R.id.btnNext);
            Activity result = next(match);
            await(() -> !text(result, R.id.tvMessage).isEmpty());
            assertTrue(text(result, R.id.tvMessage).startsWith("\u0986\u09aa\u09a8\u09be\u09b0"));

            CustomerDetailActivity detail = CustomerTest.detail(home);
            // The customer detail screen opened from the same home must also reach 350.
            await(() -> detail.currentCash == 350);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void matchingTellsEqualShortOrExcessAndPostsTheExcess() throws Exception {
        cash("ক্যাশ বেচা", "income", 500, 0);
        CashboxActivity cashbox = cashbox(home());
        click(cashbox, R.id.btnMatch);
        Activity match = next(cashbox);
        // Next starts disabled until an amount is typed.
        assertFalse(match.findViewById(R.id.btnNext).isEnabled());

        // A lone "." is not a number, so the screen it opens finishes at once.
        type(match, R.id.etAmount, ".");
        click(match, R.id.btnNext);
        assertTrue(next(match).isFinishing());

        // Each case gives the counted amount, the expected difference and the expected message
        // prefix, compared as written. Against 500 in cash, 500 gives 0.00, 450 gives 50.00 and
        // 520 gives 20.00.
        String[][] cases = {{"500", "0.00", "\u0986\u09aa\u09a8\u09be\u09b0"}, {"450", "50.00", "\u0985\u09a8\u09c1\u0997\u09cd\u09b0\u09b9"},
                {"520", "20.00", "\u09ac\u09be\u09dc\u09a4\u09bf"}};
        Activity result = null;
        for (String[] c : cases) {
            type(match, R.id.etAmount, c[0]);
            click(match, R.id.btnNext);
            // result keeps the last screen, the 520 case, for the action tapped below.
            Activity shown = result = next(match);
            await(() -> !text(shown, R.id.tvDifferenceAmount).isEmpty());
            assertEquals(c[1], text(shown, R.id.tvDifferenceAmount));
            assertTrue(text(shown, R.id.tvMessage).startsWith(c[2]));
        }
        // The action on that screen posts the 20 excess, so the stored current cash rises from 500
        // to 520.
        click(result, R.id.btnAction);
        await(result::isFinishing);
        assertEquals(520, post("get_cashbox_summary.php", "user_id", "1", "date", day(0)).getDouble("current_cash"), 0);
    }
}
