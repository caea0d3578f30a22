/*
 * Shows one customer's ledger. It posts the stored user id and the customer id from the launching
 * intent to a report endpoint, fills a shared list of entries from the JSON reply and shows the
 * summed given and received totals with the balance. The same list object is handed to SCAdapter,
 * which edits or deletes rows in place and reports recomputed totals back through a callback. The
 * download button writes whatever the list holds at that moment into a paged PDF and opens it in
 * an external viewer.
 */
package com.norretia.jiniyapharmacy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileOutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportActivity extends AppCompatActivity {

    private static final String API_URL = "https://ledger-api.example/api/get_customer_report.php";

    private ImageView ivBack, ivDownload;
    private TextView tvCustomerName, tvDueAmount, tvTotalGave, tvTotalGot;
    private RecyclerView recyclerReport;

    /**
     * This exact ArrayList instance is passed to the adapter, so rows the adapter replaces or
     * removes are also what generatePdf later prints.
     */
    private final ArrayList<SCEntry> list = new ArrayList<>();
    private SCAdapter adapter;

    /**
     * Holds the int "id" extra as text; when the intent has no such extra it becomes "-1" and is
     * still sent to the server as is.
     */
    private String customerId = "";
    private String partyName = "";
    private String userId = "";

    /**
     * Both totals are overwritten wholesale, either by a fresh load or by the adapter callback,
     * and never adjusted incrementally.
     */
    private double currentTotalGave = 0; // দিলাম
    private double currentTotalGot  = 0; // পেলাম

    // BN number format (e.g., ৩,০০০.০০)
    private final NumberFormat money = NumberFormat.getNumberInstance(new Locale("bn", "BD"));

    /**
     * Created in onCreate before the adapter because the adapter receives it and queues its own
     * update and delete requests on it.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        // Must run before the adapter is built below, since the adapter keeps this reference for
        // later requests.
        requestQueue = Volley.newRequestQueue(this);

        // Views
        ivBack         = findViewById(R.id.ivback);
        ivDownload     = findViewById(R.id.iv_download);
        tvCustomerName = findViewById(R.id.tv_customer_name);
        tvDueAmount    = findViewById(R.id.tv_due_amount);
        tvTotalGave    = findViewById(R.id.tvTotalGave);
        tvTotalGot     = findViewById(R.id.tvTotalGot);
        recyclerReport = findViewById(R.id.recyclerReport);

        // Intent
        customerId = String.valueOf(getIntent().getIntExtra("id", -1));
        partyName  = getIntent().getStringExtra("name");
        if (partyName == null) partyName = "";
        tvCustomerName.setText(partyName);

        // User id
        SharedPreferences prefs = getSharedPreferences("UserPrefs", MODE_PRIVATE);
        // An empty string is stored when nothing was saved under "user_id", and that empty value
        // is posted unchanged.
        userId = prefs.getString("user_id", "");

        // Adapter (with listener to update totals); the adapter reports recalculated totals
        adapter = new SCAdapter(this, list, customerId, requestQueue, (gave, got) -> {
            currentTotalGave = gave;
            currentTotalGot  = got;
            applyTotals(currentTotalGave, currentTotalGot);
        });

        recyclerReport.setLayoutManager(new LinearLayoutManager(this));
        recyclerReport.setAdapter(adapter);

        // Buttons
        ivBack.setOnClickListener(v -> finish());
        ivDownload.setOnClickListener(v -> generatePdf());

        // Load data (totals will be computed from entries)
        loadReportData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter shares this queue, so stopping it here also ends dispatch of any edit or
        // delete still pending when the screen closes.
        requestQueue.stop();
    }

    private void loadReportData() {
        // Clearing and notifying before the request means stale rows vanish at once, and a failed
        // load leaves an empty list rather than old data.
        list.clear();
        adapter.notifyDataSetChanged();

        // Sent as a form-encoded POST whose body comes from getParams below; both callbacks run on
        // the main thread, so touching the list and views there is allowed.
        StringRequest request = new StringRequest(Request.Method.POST, API_URL,
                response -> {
                    try {
                        Log.d("API_RESPONSE", response);
                        JSONObject json = new JSONObject(response);
                        // A missing or false "success" flag counts as failure and zeroes the
                        // totals so nothing from an earlier state stays on screen.
                        if (!json.optBoolean("success", false)) {
                            Toast.makeText(this, "\u0995\u09cb\u09a8\u09cb \u09a1\u09be\u099f\u09be \u09aa\u09be\u0993\u09df\u09be \u09af\u09be\u09df\u09a8\u09bf", Toast.LENGTH_SHORT).show();
                            setAndShowTotals(0, 0);
                            return;
                        }

                        // A successful reply without a "data" array is treated as an empty ledger.
                        JSONArray arr = json.optJSONArray("data");
                        if (arr == null) {
                            setAndShowTotals(0, 0);
                            return;
                        }

                        double totalDebit = 0;
                        double totalCredit = 0;

                        // Each object contributes one row; absent "gave" or "got" fields count as
                        // 0, so a row normally carries a value on one side only.
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject o = arr.getJSONObject(i);
                            int id    = o.optInt("id");
                            String d  = o.optString("date", "");
                            String t  = o.optString("time", "");
                            double debit  = o.optDouble("gave", 0);
                            double credit = o.optDouble("got", 0);

                            // Date and time are joined with a newline into the single time string,
                            // and the amounts are narrowed to float for SCEntry while the running
                            // totals keep full double precision.
                            list.add(new SCEntry(id, d + "\n" + t, (float) debit, (float) credit));
                            totalDebit  += debit;
                            totalCredit += credit;
                        }

                        // Rows are announced before the totals are drawn; both happen in the same
                        // callback, so the screen never shows rows paired with older totals.
                        adapter.notifyDataSetChanged();

                        // সর্বমোট সাথে সাথে সেট + ডিসপ্লে
                        setAndShowTotals(totalDebit, totalCredit);
                    } catch (Exception e) {
                        // Any JSON exception, including a malformed element inside the array,
                        // lands here after some rows may already be in the list; only the totals
                        // are reset to zero.
                        e.printStackTrace();
                        Toast.makeText(this, "ডাটা পার্সিং সমস্যা", Toast.LENGTH_SHORT).show();
                        setAndShowTotals(0, 0);
                    }
                },
                error -> {
                    // Volley network or HTTP errors end here; the list was already cleared at the
                    // start, so the screen shows an empty ledger with zero totals.
                    Toast.makeText(this, "\u09a8\u09c7\u099f\u0993\u09df\u09be\u09b0\u09cd\u0995 \u09b8\u09ae\u09b8\u09cd\u09af\u09be", Toast.LENGTH_SHORT).show();
                    setAndShowTotals(0, 0);
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Built fresh each time Volley asks, from the fields set in onCreate.
                Map<String, String> p = new HashMap<>();
                p.put("user_id", userId);
                p.put("customer_id", customerId);
                return p;
            }
        };

        requestQueue.add(request);
    }

    // ==== totals + due display ====
    private void setAndShowTotals(double gave, double got) {
        // Stores the totals before drawing them, so the fields always match what is displayed.
        this.currentTotalGave = gave;
        this.currentTotalGot  = got;
        applyTotals(currentTotalGave, currentTotalGot);
    }

    /**
     * Balance is received minus given, for example got 3000 and gave 500 gives 2500, which is
     * shown with the non-negative label in green, while gave 3000 and got 500 gives -2500, shown
     * as 2500 with the other label in red.
     */
    private void applyTotals(double gave, double got) {
        // due (>=0 = পাবে, <0 = দেবে)
        double due = got - gave;

        tvTotalGave.setText("৳" + money.format(round2(gave))); // দিলাম
        tvTotalGot.setText("৳"  + money.format(round2(got)));  // পেলাম

        // Zero counts as the non-negative case, so a settled account gets the green label.
        String label = due >= 0 ? "পাবে " : "দেবে ";
        int color;
        if (due >= 0) {
            color = getResources().getColor(android.R.color.holo_green_dark);
        } else {
            color = getResources().getColor(android.R.color.holo_red_dark);
        }
        // Only the magnitude is printed because the sign is carried by the label and the colour.
        tvDueAmount.setText(label + "৳" + money.format(round2(Math.abs(due))));
        tvDueAmount.setTextColor(color);
    }

    /**
     * Rounds half up to two decimals through cents, for example 1234.567 becomes 123456.7, rounds
     * to 123457 and returns 1234.57.
     */
    private double round2(double s) { return Math.round(s * 100.0) / 100.0; }

    // ===== PDF =====
    private void generatePdf() {
        try {
            // The whole report is built in memory and written out only after the last page is
            // finished.
            PdfDocument pdf = new PdfDocument();
            Paint p = new Paint();
            Paint h = new Paint();

            // 595 by 842 points is an A4 page; every later page uses the same size.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595, 842, 1).create();
            PdfDocument.Page page = pdf.startPage(pageInfo);
            Canvas canvas = page.getCanvas();

            p.setTextSize(12);
            h.setTextSize(18);
            h.setFakeBoldText(true);

            // The first row starts at 80, below the title at 40 and the rule at 50.
            int y = 80;
            canvas.drawText("Demo Drug Store", 220, 40, h);
            canvas.drawLine(0, 50, 595, 50, p);

            // Each row is drawn at the current y and y then advances by 30, so the break test
            // below runs before each row is drawn.
            for (SCEntry e : list) {
                // A full page is finished and the rows go on at the top of the next one.
                if (y > 812) {
                    // The break happens when y passes 812: on the first page rows sit at 80 up to
                    // 800, which is 25 rows, and later pages start at 40 and hold 40 up to 790,
                    // which is 26 rows.
                    pdf.finishPage(page);
                    // Page numbers continue from the page just finished, so the second page is
                    // number 2.
                    page = pdf.startPage(new PdfDocument.PageInfo.Builder(595, 842, page.getInfo().getPageNumber() + 1).create());
                    canvas = page.getCanvas();
                    y = 40;
                }
                canvas.drawText(e.getTime(), 40, y, p);
                // Zero amounts are skipped, so a row normally shows only its given column or only
                // its received column.
                if (e.getGave() > 0) canvas.drawText("দিলাম: ৳" + money.format(round2(e.getGave())), 240, y, p);
                if (e.getGot() > 0)  canvas.drawText("পেলাম: ৳" + money.format(round2(e.getGot())), 400, y, p);
                y += 30;
            }

            // Runs even for an empty list, producing a single page with just the header.
            pdf.finishPage(page);
            // Saved in the app-specific external Documents directory; the millisecond timestamp
            // keeps each export's name distinct from earlier ones.
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS),
                    "balance_report_" + System.currentTimeMillis() + ".pdf");
            try (FileOutputStream out = new FileOutputStream(file)) {
                pdf.writeTo(out);
            } finally {
                // Closing in finally releases the document's resources even when writing the file
                // throws.
                pdf.close();
            }

            Toast.makeText(this, "PDF \u09b8\u0982\u09b0\u0995\u09cd\u09b7\u09bf\u09a4 \u09b9\u09af\u09bc\u09c7\u099b\u09c7", Toast.LENGTH_LONG).show();

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The authority, the package name plus ".provider", must match a FileProvider declared
            // for the app whose paths cover this directory; otherwise getUriForFile throws and the
            // catch below shows the failure toast.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
            intent.setDataAndType(uri, "application/pdf");
            // setFlags replaces any existing flags, so the read grant has to be added afterwards
            // with addFlags; without that grant the viewer cannot open the content URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);

        } catch (Exception e) {
            // Also reached when no app can handle the view intent, after the file has already been
            // saved and the success toast shown.
            e.printStackTrace();
            Toast.makeText(this, "PDF তৈরি ব্যর্থ", Toast.LENGTH_SHORT).show();
        }
    }
}
