/*
 * Loads today's cashbox report entries for the logged-in user, asking the server with a date and a
 * title, and shows them through CashReportAdapter. Each JSON item becomes a report-style CashEntry
 * that carries the id, note and time. The request runs once, from onCreate. A reply with success
 * false leaves the list empty and shows no message. Parse failures and network failures each show
 * a toast.
 */
package com.norretia.jiniyapharmacy;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Today's expense entries (title "খরচ") from the cashbox report.
 */
public class ExpenseActivity extends AppCompatActivity {

    RecyclerView recyclerExpense;
    /**
     * Filled in place by the response handler and handed to the adapter once, at creation.
     */
    final ArrayList<CashEntry> expenses = new ArrayList<>();
    CashReportAdapter adapter;

    final String REPORT_API = "https://shop-ledger.example/api/get_cashbox_report.php";

    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense);
        requestQueue = Volley.newRequestQueue(this);

        recyclerExpense = findViewById(R.id.recyclerExpense);
        recyclerExpense.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CashReportAdapter(this, expenses);
        recyclerExpense.setAdapter(adapter);

        String userId = getSharedPreferences("UserPrefs", MODE_PRIVATE).getString("user_id", "");

        StringRequest request = new StringRequest(Request.Method.POST, REPORT_API,
                response -> {
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.getBoolean("success")) {
                            JSONArray arr = obj.getJSONArray("data");
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject o = arr.getJSONObject(i);
                                // type defaults to "expense", and time and note default to empty,
                                // when the server omits them. id, title and amount are required,
                                // and a missing one stops the loop and falls into the catch.
                                expenses.add(new CashEntry(o.getInt("id"), o.getString("title"),
                                        o.getDouble("amount"), o.optString("type", "expense"),
                                        o.optString("time", ""), o.optString("note", "")));
                            }
                            // One refresh after all the items are appended. If the loop throws,
                            // this is skipped.
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        Toast.makeText(this, "ডাটা প্রসেস করতে সমস্যা হয়েছে", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> Toast.makeText(this, "নেটওয়ার্ক সমস্যা হয়েছে", Toast.LENGTH_SHORT).show()
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> p = new HashMap<>();
                p.put("user_id", userId);
                // Locale.US keeps the date in ASCII digits even when the device's default locale
                // uses other digits. The date is taken when Volley builds the body, not when the
                // screen opens.
                p.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
                p.put("title", "খরচ");
                return p;
            }
        };

        requestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }
}
