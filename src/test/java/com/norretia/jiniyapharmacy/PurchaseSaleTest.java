/*
 * Checks the purchase and sale report: rows and buy and sell totals per day and filter,
 * overlapping loads, and the PDF export. The data comes from cash entries and supplier balances
 * seeded through the stub backend; the report is opened from the home drawer, and each change of
 * date or filter reloads it.
 */
package com.norretia.jiniyapharmacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class PurchaseSaleTest extends ScreenTest {

    @Test
    public void eachDateAndFilterShowsItsOwnRowsAndExportsThem() throws Exception {
        // Today holds a cash sale of 100 and a supplier's got of 300, and yesterday a cash buy of
        // 40.
        cash("ক্যাশ বেচা", "income", 100, 0);
        customer("Karim", "supplier", 0, 300);
        cash("ক্যাশ কেনা", "expense", 40, -1);
        MainActivity home = home();
        click(home, R.id.menu_buysell);
        PurchaseSaleActivity report = (PurchaseSaleActivity) next(home);

        // The spinner's first selection loads again, and each load empties the rows until it replies.
        await(() -> text(report, R.id.tvTotalBuy).equals("৳300.0") && rows(report, R.id.recyclerPurchaseSale).size() == 2);
        List<String> today = rows(report, R.id.recyclerPurchaseSale);
        assertTrue(today.get(0).startsWith("ক্যাশ বেচা") && today.get(0).endsWith("৳100.0"));
        // The supplier's got of 300 is listed as a purchase.
        assertTrue(today.get(1).startsWith("Karim") && today.get(1).endsWith("৳300.0"));
        assertEquals("৳100.0", text(report, R.id.tvTotalSell));

        click(report, R.id.tvSelectedDate);
        pickDate(-1);
        // Yesterday holds only the 40 buy.
        await(() -> text(report, R.id.tvTotalBuy).equals("৳40.0"));
        assertEquals("৳0.0", text(report, R.id.tvTotalSell));
        assertEquals(1, rows(report, R.id.recyclerPurchaseSale).size());
        assertTrue(rows(report, R.id.recyclerPurchaseSale).get(0).startsWith("ক্যাশ কেনা"));

        click(report, R.id.tvSelectedDate);
        pickDate(0);
        ((Spinner) report.findViewById(R.id.spinnerFilter)).setSelection(1);
        // Filter 1 keeps sales only, so buy is expected to be 0.
        await(() -> text(report, R.id.tvTotalSell).equals("৳100.0") && text(report, R.id.tvTotalBuy).equals("৳0.0"));
        assertEquals(1, rows(report, R.id.recyclerPurchaseSale).size());
        // Two overlapping loads must still leave the single row, not two copies of it.
        twoLoadsAtOnce(report, R.id.tvSelectedDate);
        assertEquals(1, rows(report, R.id.recyclerPurchaseSale).size());

        click(report, R.id.ivDownload);
        Intent view = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The PDF sits at the top of the app's external files folder, under the name the intent's
        // URI ends with.
        File pdf = new File(report.getExternalFilesDir(null), view.getData().getLastPathSegment());
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
    }

    @Test
    public void longReportExportsOnSeveralPages() throws Exception {
        // Thirty sales of 10 make 300 and need more than one page.
        for (int i = 0; i < 30; i++) cash("ক্যাশ বেচা", "income", 10, 0);
        MainActivity home = home();
        click(home, R.id.menu_buysell);
        PurchaseSaleActivity report = (PurchaseSaleActivity) next(home);
        await(() -> text(report, R.id.tvTotalSell).equals("৳300.0"));

        click(report, R.id.ivDownload);
        Intent view = shadowOf(report).getNextStartedActivity();
        assertEquals(2, pdfPages(new File(report.getExternalFilesDir(null), view.getData().getLastPathSegment())));
    }
}
