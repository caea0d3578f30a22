/*
 * Shows one day's cash entries for the logged-in user, fetched by a POST to a report endpoint and
 * listed through CashReportAdapter with a net total. loadReport runs from onCreate, after a date
 * pick, after the edit screen returns RESULT_OK, and every five seconds while the activity is
 * resumed; each successful call rebuilds reportList from the response. The selected day lives in
 * calendar, and the user id and optional title filter are read once in onCreate, then read by
 * getParams each time a request body is built. Tapping a row opens EditDeleteActivity through
 * activityLauncher.
 */
package com.norretia.jiniyapharmacy;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CashboxReportActivity extends AppCompatActivity {

    ImageView btnBack;
    TextView tvDate, tvTotal;
    RecyclerView recyclerReport;

    /**
     * Shared with the adapter by reference; only the response handler in loadReport changes it,
     * followed by notifyDataSetChanged.
     */
    ArrayList<CashEntry> reportList = new ArrayList<>();
    CashReportAdapter adapter;

    Calendar calendar;
    String userId;
    String filterTitle = ""; // ✅ optional

    ProgressBar progressBar;

    ActivityResultLauncher<Intent> activityLauncher;

    Runnable refreshRunnable;
    /**
     * Created during field initialisation on the main thread, so refreshRunnable and the loads it
     * starts run on the main thread.
     */
    Handler handler = new Handler();

    final String REPORT_API =
            "https://shop-ledger.example/api/get_cashbox_report.php";

    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashbox_report);
        requestQueue = Volley.newRequestQueue(this);

        btnBack = findViewById(R.id.btnBack);
        tvDate = findViewById(R.id.tvDate);
        tvTotal = findViewById(R.id.tvTotal);
        recyclerReport = findViewById(R.id.recyclerReport);
        progressBar = findViewById(R.id.progressBar);

        recyclerReport.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CashReportAdapter(this, reportList);
        recyclerReport.setAdapter(adapter);

        calendar = Calendar.getInstance();

        SharedPreferences prefs =
                getSharedPreferences("UserPrefs", MODE_PRIVATE);
        // If no user_id is stored, an empty string is sent as user_id in every request.
        userId = prefs.getString("user_id", "");

        // ✅ title filter (NULL SAFE)
        filterTitle = getIntent().getStringExtra("filterTitle");
        if (filterTitle == null) {
            filterTitle = "";
        }

        updateDateUI();
        loadReport();

        btnBack.setOnClickListener(v -> onBackPressed());
        tvDate.setOnClickListener(v -> showDatePicker());

        // Registered in onCreate, before the activity starts, as the result API requires; only
        // RESULT_OK from the edit screen reloads the list.
        activityLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        loadReport();
                    }
                }
        );

        adapter.setOnItemClickListener(entry -> {
            Intent intent = new Intent(
                    CashboxReportActivity.this,
                    EditDeleteActivity.class
            );
            intent.putExtra("entry", entry);
            activityLauncher.launch(intent);
        });

        // Reschedules itself after each load, giving one load every 5000 ms; onResume starts the
        // chain and onPause removes it, so it does not run while paused.
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                loadReport();
                handler.postDelayed(this, 5000);
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The 100 ms delay starts the periodic loads almost at once; on first launch this comes
        // right after the load made in onCreate.
        handler.postDelayed(refreshRunnable, 100);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue created in onCreate, so its dispatcher threads end with the activity.
        requestQueue.stop();
    }

    private void showDatePicker() {
        new DatePickerDialog(
                this,
                (view, year, month, day) -> {
                    // DatePickerDialog months are zero-based like Calendar's, so picking the fifth
                    // of March passes month 2 and stores it unchanged.
                    calendar.set(year, month, day);
                    updateDateUI();
                    loadReport();
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        ).show();
    }

    private void updateDateUI() {
        // Display only: day and short month in the Bengali Bangladesh locale; the server gets a
        // separate yyyy-MM-dd form.
        SimpleDateFormat sdf =
                new SimpleDateFormat("dd MMM", new Locale("bn", "BD"));
        tvDate.setText(sdf.format(calendar.getTime()));
    }

    private void loadReport() {
        Log.d("REPORT_DEBUG", "loadReport called");

        progressBar.setVisibility(View.VISIBLE);

        StringRequest request = new StringRequest(
                Request.Method.POST,
                REPORT_API,
                response -> {

                    progressBar.setVisibility(View.GONE);
                    // ✅ API থেকে আসা raw response
                    Log.d("REPORT_DEBUG", "Response: " + response);

                    try {
                        JSONObject obj = new JSONObject(response);
                        if (!obj.getBoolean("success")) {
                            Toast.makeText(
                                    this,
                                    "রিপোর্ট লোড হয়নি",
                                    Toast.LENGTH_SHORT
                            ).show();
                            return;
                        }

                        JSONArray arr = obj.getJSONArray("data");
                        // Net total: income rows add and expense rows subtract. For example,
                        // income 500 and expense 200 give 300.
                        double total = 0;
                        // Emptied only here, as the rows come, so loads that overlap show them once.
                        reportList.clear();

                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject o = arr.getJSONObject(i);

                            int id = o.getInt("id");
                            String title = o.getString("title");
                            double amount = o.getDouble("amount");
                            // A missing type counts as income, both for the total and for the
                            // stored row.
                            String type = o.optString("type", "income");
                            String time = o.optString("time", "—");
                            String note = o.optString("note", "");

                            CashEntry entry =
                                    new CashEntry(id, title, amount, type, time, note);
                            reportList.add(entry);

                            // Only the exact type expense subtracts; any other type, unknown ones
                            // included, is added.
                            if (type.equals("expense")) {
                                total -= amount;
                            } else {
                                total += amount;
                            }
                        }

                        // Currency format in the Bengali Bangladesh locale, capped at two
                        // decimals.
                        NumberFormat nf =
                                NumberFormat.getCurrencyInstance(new Locale("bn", "BD"));
                        nf.setMaximumFractionDigits(2);
                        tvTotal.setText(nf.format(total));

                        adapter.notifyDataSetChanged();

                    } catch (Exception e) {
                        // Any parse failure, such as malformed JSON or a missing success, data,
                        // id, title or amount field, ends here with a toast and the spinner
                        // hidden.
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(
                                this,
                                "ডাটা প্রসেস করতে সমস্যা হয়েছে",
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                },
                error -> {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(
                            this,
                            "নেটওয়ার্ক সমস্যা হয়েছে",
                            Toast.LENGTH_SHORT
                    ).show();
                }
        ) {
            // Volley calls this when it builds the request body, so the date and filter are read
            // at send time, not when loadReport ran.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                // Locale.US keeps Latin digits in the yyyy-MM-dd key whatever the device locale
                // is.
                String selectedDate =
                        new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                                .format(calendar.getTime());

                params.put("user_id", userId);
                params.put("date", selectedDate);

                // ✅ title থাকলে সেটাও পাঠাবে
                if (!filterTitle.isEmpty()) {
                    params.put("title", filterTitle);
                }

                Log.d("REPORT_DEBUG",
                        "Request sent → user_id: " + userId +
                                ", date: " + selectedDate +
                                ", title: " + filterTitle);

                return params;
            }
        };

        requestQueue.add(request);
    }
}
