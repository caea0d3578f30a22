/*
 * Shows one day's buy and sell rows for the stored user, fetched from a server, with sell and buy
 * totals, and can export them to a PDF. The date picker and the filter spinner each change shared
 * state and then call loadData. loadData posts the user id, date and filter and rebuilds the
 * shared list that the adapter displays. The PDF export reads that same list.
 */
package com.norretia.jiniyapharmacy;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PurchaseSaleActivity extends AppCompatActivity {

    ImageView ivBack, ivDownload;
    TextView tvTitle, tvSelectedDate, tvTotalSell, tvTotalBuy;
    Spinner spinnerFilter;
    RecyclerView recyclerPurchaseSale;
    /**
     * Shared by reference with the adapter and the PDF export; each change is followed by
     * notifyDataSetChanged.
     */
    ArrayList<PurchaseSaleEntry> list = new ArrayList<>();
    PurchaseSaleAdapter adapter;

    /**
     * Starts at the current day; only the picker changes it, and both the label and the request
     * read it.
     */
    Calendar selectedDate = Calendar.getInstance();
    final String API_URL = "https://backend.example/api/get_purchase_sale.php";
    /**
     * Read once in onCreate; when no user id was saved, the empty string is sent as is.
     */
    String userId = "";

    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_sale);
        requestQueue = Volley.newRequestQueue(this);

        // Top Bar
        ivBack = findViewById(R.id.ivBack);
        ivDownload = findViewById(R.id.ivDownload);
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("বেচা কেনা রিপোর্ট");
        ivBack.setOnClickListener(v -> onBackPressed());

        // Filter section
        spinnerFilter = findViewById(R.id.spinnerFilter);
        tvSelectedDate = findViewById(R.id.tvSelectedDate);

        // Summary
        tvTotalSell = findViewById(R.id.tvTotalSell);
        tvTotalBuy = findViewById(R.id.tvTotalBuy);

        // List
        recyclerPurchaseSale = findViewById(R.id.recyclerPurchaseSale);

        SharedPreferences sp = getSharedPreferences("UserPrefs", MODE_PRIVATE);
        userId = sp.getString("user_id", "");

        adapter = new PurchaseSaleAdapter(list);
        recyclerPurchaseSale.setLayoutManager(new LinearLayoutManager(this));
        recyclerPurchaseSale.setAdapter(adapter);

        updateDateLabel();
        loadData(); // First Load

        tvSelectedDate.setOnClickListener(view -> showDatePicker());

        // A Spinner usually reports its initial selection once laid out, so opening the screen can
        // send a second request right after the one above.
        spinnerFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                loadData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Uses the rows loaded at tap time; while a load is pending the list is empty, so the PDF
        // then holds only the title.
        ivDownload.setOnClickListener(v -> generatePdf(list));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue made in onCreate so queued requests are not run for a screen that is
        // gone.
        requestQueue.stop();
    }

    private void showDatePicker() {
        DatePickerDialog datePicker = new DatePickerDialog(this,
                (view, year, month, dayOfMonth) -> {
                    // The picker's month is zero-based like Calendar's, so it goes into set
                    // unchanged.
                    selectedDate.set(year, month, dayOfMonth);
                    updateDateLabel();
                    loadData();
                },
                selectedDate.get(Calendar.YEAR),
                selectedDate.get(Calendar.MONTH),
                selectedDate.get(Calendar.DAY_OF_MONTH));
        datePicker.show();
    }

    private void updateDateLabel() {
        // The visible label uses the device locale, unlike the Locale.US date sent to the server.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        tvSelectedDate.setText(sdf.format(selectedDate.getTime()));
    }

    private void loadData() {

        // Emptying the screen first keeps rows of the old date or filter from showing while new
        // ones load.
        list.clear();
        adapter.notifyDataSetChanged();

        StringRequest req = new StringRequest(Request.Method.POST, API_URL,
                response -> {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // A false "success" leaves totals unchanged. Each load's rows replace
                        // the list, so loads that overlap show their rows once.
                        if (obj.getBoolean("success")) {
                            JSONArray arr = obj.getJSONArray("data");
                            list.clear();

                            // Totals are summed as floats from the rows; for rows sell 100 and buy
                            // 50.5 the labels read ৳100.0 and ৳50.5.
                            float totalSell = 0, totalBuy = 0;

                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject o = arr.getJSONObject(i);

                                String name = o.optString("name", "নাম অপ্রাপ্য");
                                String time = o.optString("time", "12:00 AM");
                                // A missing "type" or "amount" throws here and jumps to the catch.
                                // The totals and the adapter refresh are then skipped.
                                String type = o.getString("type");

                                float sell = 0, buy = 0;

                                // Any type other than exactly "sell" counts as a buy, so each row
                                // adds to one total only and its other amount stays 0.
                                if (type.equals("sell")) {
                                    sell = (float) o.getDouble("amount");
                                } else {
                                    buy = (float) o.getDouble("amount");
                                }

                                list.add(new PurchaseSaleEntry(name, time, sell, buy));
                                totalSell += sell;
                                totalBuy += buy;
                            }

                            tvTotalSell.setText("৳" + totalSell);
                            tvTotalBuy.setText("৳" + totalBuy);
                            adapter.notifyDataSetChanged();
                        }

                    } catch (Exception e) {
                        Toast.makeText(this, "Parsing Error", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    Toast.makeText(this, "Network Error", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> p = new HashMap<>();
                p.put("user_id", userId);
                // Locale.US keeps the yyyy-MM-dd digits in ASCII whatever the device language.
                p.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(selectedDate.getTime()));
                p.put("filter", spinnerFilter.getSelectedItem().toString());
                return p;
            }
        };

        requestQueue.add(req);
    }

    private void generatePdf(ArrayList<PurchaseSaleEntry> list) {
        String filename = "purchase_sale_report_" + System.currentTimeMillis() + ".pdf";
        File file = new File(getExternalFilesDir(null), filename);

        try {
            PdfDocument pdf = new PdfDocument();
            // 595 by 842 points is A4 at 72 points per inch; page numbers start at 1.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595, 842, 1).create();
            PdfDocument.Page page = pdf.startPage(pageInfo);
            Canvas canvas = page.getCanvas();
            Paint paint = new Paint();

            paint.setTextSize(14);
            paint.setFakeBoldText(true);
            canvas.drawText("বেচা কেনা রিপোর্ট", 200, 50, paint);

            paint.setTextSize(12);
            paint.setFakeBoldText(false);

            // Rows step 25 points down from 100, so the first page holds 29 rows (y 100 to 800)
            // before 825 passes 812; later pages start at 50 and hold 31.
            int y = 100;
            for (PurchaseSaleEntry entry : list) {
                // A full page is finished and the rows go on at the top of the next one.
                if (y > 812) {
                    pdf.finishPage(page);
                    page = pdf.startPage(new PdfDocument.PageInfo.Builder(595, 842, page.getInfo().getPageNumber() + 1).create());
                    canvas = page.getCanvas();
                    y = 50;
                }
                canvas.drawText(entry.getName(), 30, y, paint);
                canvas.drawText(entry.getTime(), 200, y, paint);
                // An amount of 0 or less prints blank; rows from loadData fill only one of the
                // sell (x 400) and buy (x 500) columns.
                canvas.drawText(entry.getSellAmount() > 0 ? "৳" + entry.getSellAmount() : "", 400, y, paint);
                canvas.drawText(entry.getBuyAmount() > 0 ? "৳" + entry.getBuyAmount() : "", 500, y, paint);
                y += 25;
            }

            // The last page must be finished before writeTo; the finally closes the document even
            // when writing the file fails.
            pdf.finishPage(page);
            try (FileOutputStream fos = new FileOutputStream(file)) {
                pdf.writeTo(fos);
            } finally {
                pdf.close();
            }

            // The authority must match a FileProvider declared as the package name plus .provider,
            // or getUriForFile throws and the catch shows the error.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            // The read grant lets the viewer open the content URI; with no PDF viewer installed,
            // startActivity throws and the toast reports it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);

        } catch (Exception e) {
            Toast.makeText(this, "PDF error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
