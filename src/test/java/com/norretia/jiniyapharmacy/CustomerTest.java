/*
 * Drives the customer detail, report and edit screens through Robolectric against the stub
 * backend, then checks the balance, the cashbox and the report totals both on screen and by asking
 * the backend again through post. The helpers chain screens in a fixed order: a click on a home
 * row opens detail, the detail's popup menu opens report or edit, and each helper waits for its
 * screen's asynchronous data before returning. Each test first seeds data with customer, cash or
 * post, then acts only through views.
 */
package com.norretia.jiniyapharmacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CustomerTest extends ScreenTest {

    /** Opens the first row of the home list. */
    static CustomerDetailActivity detail(MainActivity home) {
        // Needs a home with at least one row loaded; opening row 0 starts the detail screen, which
        // next then builds.
        home.customerContainer.getChildAt(0).performClick();
        CustomerDetailActivity detail = (CustomerDetailActivity) next(home);
        // The balance arrives by request, so asserting on it before this wait would race the
        // reply.
        await(() -> !text(detail, R.id.tvBalance).isEmpty());
        return detail;
    }

    /** Taps an item of the detail screen's menu: 0 report, 1 edit, 2 delete. */
    static void menu(CustomerDetailActivity detail, int item) {
        // The popup must be showing before tapPopup runs, because tapPopup reads the ListView of
        // the topmost window.
        click(detail, R.id.ivMenu);
        tapPopup(item);
    }

    static ReportActivity report(CustomerDetailActivity detail) {
        menu(detail, 0);
        ReportActivity report = (ReportActivity) next(detail);
        // The due amount is filled only after the report's data arrives, so a non-empty value
        // means the rows and totals are ready.
        await(() -> !text(report, R.id.tv_due_amount).isEmpty());
        return report;
    }

    static double cash() throws Exception {
        // Reads today's cash from the backend for user 1, the id that login stores, so it reflects
        // what the screens saved rather than what they display.
        return post("get_cashbox_summary.php", "user_id", "1", "date", day(0)).getDouble("current_cash");
    }

    @Test
    public void gaveAndGotUpdateBalanceAndCashbox() throws Exception {
        // Zero given and got, so the balance starts at 0 and any change comes from this test's
        // submit.
        customer("Rahim", "customer", 0, 0);
        CustomerDetailActivity detail = detail(home());
        assertEquals("পাবো ৳0", text(detail, R.id.tvBalance));

        click(detail, R.id.submitBtn);
        assertEquals("অনুগ্রহ করে একটি পরিমাণ লিখুন", ShadowToast.getTextOfLatestToast());
        // Clearing the toast makes the next check fail if no new toast appears, instead of passing
        // on the old one.
        ShadowToast.reset();
        // A fractional amount is expected to get the same refusal as an empty field.
        type(detail, R.id.etGave, "12.5");
        click(detail, R.id.submitBtn);
        assertEquals("অনুগ্রহ করে একটি পরিমাণ লিখুন", ShadowToast.getTextOfLatestToast());

        type(detail, R.id.etGave, "500");
        type(detail, R.id.etGot, "200");
        click(detail, R.id.submitBtn);
        // Gave 500 minus got 200 gives the 300 shown.
        await(() -> text(detail, R.id.tvBalance).equals("পাবো ৳300"));
        assertEquals("", text(detail, R.id.etGave));
        // Only the 200 got reaches the cashbox; the 500 given does not change it.
        assertEquals(200, cash(), 0);
    }

    @Test
    public void supplierPaymentOverCashOffersCashEntries() throws Exception {
        cash("ক্যাশ বেচা", "income", 100, 0);
        customer("Karim", "supplier", 0, 0);
        CustomerDetailActivity detail = detail(home());
        // Wait for the detail screen's own cash figure, because the over-cash check compares
        // against it.
        await(() -> detail.currentCash == 100);

        type(detail, R.id.etGave, "300");
        type(detail, R.id.etGot, "100");
        click(detail, R.id.submitBtn);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A supplier with gave 300 and got 100 pays out 300 - 100 = 200, which is more than the
        // 100 in cash, so the dialog appears instead of a save.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("দিতে চাচ্ছেন: ৳200"));
        // The negative button opens a cash entry form rather than cancelling.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Activity form = next(detail);
        assertEquals(CashEntryFormActivity.class, form.getClass());
        assertEquals("মালিক দিল", text(form, R.id.tvTitle));
        // Still 100: nothing was saved while the dialog was up.
        assertEquals(100, cash(), 0);

        // With the cash added, the same payment is saved and leaves the cashbox.
        type(form, R.id.etAmount, "250");
        click(form, R.id.btnSubmit);
        // back hands the form's result to detail and pauses and resumes it, which lets detail load
        // the new cash: 100 + 250 = 350.
        back(form, detail);
        await(() -> detail.currentCash == 350);
        // The amount fields still hold 300 and 100, so the same payment is resubmitted.
        click(detail, R.id.submitBtn);
        await(() -> text(detail, R.id.tvBalance).equals("পাবো ৳200"));
        // 350 - 300 + 100 leaves 50 in the cashbox, and the balance is 300 - 100 = 200.
        assertEquals(50, cash(), 0);
    }

    @Test
    public void editedNameShowsOnHome() throws Exception {
        customer("Rahim", "customer", 0, 0);
        MainActivity home = home();
        CustomerDetailActivity detail = detail(home);
        // Item 1 of the menu is edit.
        menu(detail, 1);
        Activity edit = next(detail);
        assertEquals("Rahim", text(edit, R.id.etName));

        type(edit, R.id.etName, "Rahim Uddin");
        click(edit, R.id.btnUpdate);
        await(edit::isFinishing);
        // Detail stays open after the edit, so it is finished here for back to return to home and
        // let home reload.
        detail.finish();
        back(detail, home);
        await(() -> rows(home, R.id.customerContainer).toString().contains("Rahim Uddin"));
    }

    @Test
    public void deletedCustomerLeavesHome() throws Exception {
        // A balance of 500 makes the receivable total non-zero before the delete, so its return to
        // 0 shows the removal.
        customer("Rahim", "customer", 500, 0);
        MainActivity home = home();
        CustomerDetailActivity detail = detail(home);
        menu(detail, 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        back(detail, home);
        await(() -> text(home, R.id.tvTotalPabe).equals("৳0"));
        assertEquals(0, home.customerContainer.getChildCount());
    }

    @Test
    public void reportShowsTransactionsTotalsAndDue() throws Exception {
        int id = customer("Rahim", "customer", 500, 0);
        // A second entry of 200 got, posted directly, gives the report two rows.
        post("update_customer_balance.php", "customer_id", String.valueOf(id), "user_id", "1",
                "type", "customer", "note", "", "gave", "0", "got", "200");
        ReportActivity report = report(detail(home()));

        List<String> rows = rows(report, R.id.recyclerReport);
        assertEquals(2, rows.size());
        // Rows show amounts in Latin digits while the totals below use Bengali digits.
        assertTrue(rows.get(0).endsWith("৳500"));
        assertTrue(rows.get(1).endsWith("৳200"));
        assertEquals("৳৫০০", text(report, R.id.tvTotalGave));
        assertEquals("৳২০০", text(report, R.id.tvTotalGot));
        // Due is 500 - 200 = 300.
        assertEquals("দেবে ৳৩০০", text(report, R.id.tv_due_amount));
    }

    @Test
    public void editingAndDeletingATransactionRecomputesTotals() throws Exception {
        int id = customer("Rahim", "customer", 500, 0);
        post("update_customer_balance.php", "customer_id", String.valueOf(id), "user_id", "1",
                "type", "customer", "note", "", "gave", "0", "got", "200");
        ReportActivity report = report(detail(home()));
        // Lays out the RecyclerView so its row views exist before they are clicked.
        rows(report, R.id.recyclerReport);

        ((ViewGroup) report.findViewById(R.id.recyclerReport)).getChildAt(1).performClick();
        // Item 0 of the row dialog is edit and item 1 is delete.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog wrong = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(wrong).getView()).getChildAt(3)).setText(".");
        wrong.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the posted toast show before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("পরিমাণ দিন", ShadowToast.getTextOfLatestToast());

        // The got of 200 becomes a gave of 250.
        ((ViewGroup) report.findViewById(R.id.recyclerReport)).getChildAt(1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup box = (ViewGroup) shadowOf(edit).getView();
        ((RadioButton) ((ViewGroup) box.getChildAt(1)).getChildAt(0)).setChecked(true);
        ((EditText) box.getChildAt(3)).setText("250");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Gave becomes 500 + 250 = 750 and got falls to 0.
        await(() -> text(report, R.id.tvTotalGave).equals("৳৭৫০"));
        assertEquals("৳০", text(report, R.id.tvTotalGot));
        // The backend balance matches the report, so the edit was saved and not only redrawn.
        assertEquals(750, post("get_customer_balance.php", "customer_id", String.valueOf(id)).getInt("amount"));

        ((ViewGroup) report.findViewById(R.id.recyclerReport)).getChildAt(0).performClick();
        // Row 0 is the opening 500 gave; deleting it leaves only the 250.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> text(report, R.id.tvTotalGave).equals("৳২৫০"));
        assertEquals(1, rows(report, R.id.recyclerReport).size());
        assertEquals("দেবে ৳২৫০", text(report, R.id.tv_due_amount));
        // The backend balance drops to 250 along with the report.
        assertEquals(250, post("get_customer_balance.php", "customer_id", String.valueOf(id)).getInt("amount"));
    }

    @Test
    public void deletingTwoTransactionsAtOnceRemovesBoth() throws Exception {
        int id = customer("Rahim", "customer", 500, 0);
        // The seed adds got 200 and then gave 100 after the opening gave 500.
        post("update_customer_balance.php", "customer_id", String.valueOf(id), "user_id", "1",
                "type", "customer", "note", "", "gave", "0", "got", "200");
        post("update_customer_balance.php", "customer_id", String.valueOf(id), "user_id", "1",
                "type", "customer", "note", "", "gave", "100", "got", "0");
        ReportActivity report = report(detail(home()));
        rows(report, R.id.recyclerReport);

        // Both deletes are confirmed before either is sent, so the second goes before the first reply.
        for (int row = 0; row < 2; row++) {
            ((ViewGroup) report.findViewById(R.id.recyclerReport)).getChildAt(row).performClick();
            // No reply has arrived between the taps, so rows 0 and 1 are still the 500 and the
            // 200.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // Only the gave of 100 remains, so got totals 0.
        await(() -> text(report, R.id.tvTotalGave).equals("৳১০০") && text(report, R.id.tvTotalGot).equals("৳০"));
        assertEquals(1, rows(report, R.id.recyclerReport).size());
    }

    @Test
    public void reportPdfIsWrittenAndOpened() throws Exception {
        int id = customer("Rahim", "customer", 500, 0);
        // Twenty-five entries of 10 plus the opening entry make the report's rows.
        for (int i = 0; i < 25; i++) {
            post("update_customer_balance.php", "customer_id", String.valueOf(id), "user_id", "1",
                    "type", "customer", "note", "", "gave", "0", "got", "10");
        }
        ReportActivity report = report(detail(home()));
        click(report, R.id.iv_download);

        // The PDF is opened through a view intent and not kept in the app.
        Intent view = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The file is shared through the app's FileProvider authority with read permission
        // granted, so another app can open it.
        assertEquals("com.norretia.jiniyapharmacy.provider", view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File[] files = report.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).listFiles();
        // One file, since the test starts with fresh folders.
        assertEquals(1, files.length);
        assertTrue(view.getData().getPath().endsWith(files[0].getName()));
        // ISO-8859-1 maps each byte to one char, so the binary file can be searched for the PDF
        // header as text.
        assertTrue(new String(Files.readAllBytes(files[0].toPath()), "ISO-8859-1").startsWith("%PDF"));
        // 26 rows take two pages.
        assertEquals(2, pdfPages(files[0]));
        // The report stays open after the export.
        assertFalse(report.isFinishing());
    }
}
