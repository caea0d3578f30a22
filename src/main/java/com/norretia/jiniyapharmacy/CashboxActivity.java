/*
 * Shows the cash dashboard: five fixed cash categories plus today's totals from the summary
 * endpoint. onCreate wires the views, the result launcher and the adapter, fills the fixed rows
 * and requests one summary. While the screen is in the foreground, a self-reposting runnable
 * re-requests the summary every 5000 ms until onPause removes it. Each reply recomputes the sell,
 * got and gave totals from entries whose scope is "today" and writes the matching amounts into the
 * fixed rows. Tapping a row opens CashEntryFormActivity for that title and type, and a RESULT_OK
 * return triggers an immediate reload.
 */
package com.norretia.jiniyapharmacy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CashboxActivity extends AppCompatActivity {

    private RecyclerView recyclerCash;
    private TextView tvSell, tvCash, tvGot, tvGave, tvDueCollect, tvPaymentGiven;
    private Button btnMatch, btnView;

    /**
     * Holds only the five rows from loadStaticItems; summaries change their amounts by title and
     * never add or remove rows.
     */
    private final ArrayList<CashEntry> cashList = new ArrayList<>();
    private CashboxAdapter adapter;

    private String currentUserId;
    private ActivityResultLauncher<Intent> activityLauncher;
    /**
     * While true, every amount label shows a mask and replies update only the stored values and
     * the rows.
     */
    private boolean isHidden = false;
    /**
     * Recomputed from zero on every successful reply and kept so unhiding can restore two labels
     * at once.
     */
    private double totalSell = 0, totalGot = 0;
    private final String GET_CASHBOX_SUMMARY = "https://cashbook.example/api/get_cashbox_summary.php";

    /**
     * Created with the activity on the main thread, so the refresh runnable and its UI updates run
     * there.
     */
    private final Handler handler = new Handler();
    private Runnable refreshRunnable;

    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashbox);
        requestQueue = Volley.newRequestQueue(this);

        initUI();
        currentUserId = getSharedPreferences("UserPrefs", MODE_PRIVATE).getString("user_id", "");
        // Registration must happen during onCreate, before the activity is started, or launching
        // later would fail.
        setupActivityResultLauncher();
        // The adapter must exist before loadStaticItems, which calls notifyDataSetChanged on it.
        setupRecycler();
        setupButtons();
        loadStaticItems();
        loadSummary();

        // The runnable reposts itself after each load, so one post in onResume keeps a 5000 ms
        // loop running until onPause removes it.
        refreshRunnable = () -> {
            loadSummary();
            handler.postDelayed(refreshRunnable, 5000);
        };
    }

    private void initUI() {
        recyclerCash = findViewById(R.id.recyclerCash);
        tvSell = findViewById(R.id.tvTodaySell);
        tvCash = findViewById(R.id.tvCurrentCash);
        tvGot = findViewById(R.id.tvTodayGot);
        tvGave = findViewById(R.id.tvTodayGave);
        tvDueCollect = findViewById(R.id.tvDueCollect);
        tvPaymentGiven = findViewById(R.id.tvPaymentGiven);
        btnMatch = findViewById(R.id.btnMatch);
        btnView = findViewById(R.id.btnView);
    }

    private void setupActivityResultLauncher() {
        activityLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        // The form finishes with RESULT_OK only after a successful save, so
                        // cancelled or failed entries do not trigger this reload.
                        loadSummary();
                    }
                });
    }

    private void setupRecycler() {
        recyclerCash.setLayoutManager(new LinearLayoutManager(this));
        // A row tap passes the row's title and type, which the form uses for its header, its hint
        // and the posted entry.
        adapter = new CashboxAdapter(this, cashList, entry -> {
            Intent i = new Intent(CashboxActivity.this, CashEntryFormActivity.class);
            i.putExtra("title", entry.getTitle());
            i.putExtra("type", entry.getType());
            activityLauncher.launch(i);
        });
        recyclerCash.setAdapter(adapter);
    }

    private void setupButtons() {
        btnMatch.setOnClickListener(v -> startActivity(new Intent(this, MatchActivity.class)));
        btnView.setOnClickListener(v -> {
            // Each press flips the mask; unmasking restores two labels at once and refreshes the
            // rest through a new request.
            isHidden = !isHidden;
            toggleAmounts();
        });
    }

    private void toggleAmounts() {
        if (isHidden) {
            tvSell.setText("৳***");
            tvCash.setText("৳***");
            tvGot.setText("৳***");
            tvGave.setText("৳***");
            tvDueCollect.setText("\u09ac\u09be\u0995\u09bf \u0986\u09a6\u09be\u09df \u09f3***");
            tvPaymentGiven.setText("পেমেন্ট দিলাম ৳***");
        } else {
            // The raw double is concatenated, so 1500 shows as "৳1500.0" here and in loadSummary.
            tvSell.setText("৳" + totalSell);
            tvGot.setText("৳" + totalGot);
            loadSummary();
        }
    }

    private void loadStaticItems() {
        cashList.clear();
        // Rows start at 0 and keep 0 until a reply has a "today" entry with the same title.
        cashList.add(new CashEntry("ক্যাশ বেচা", 0, "income"));
        cashList.add(new CashEntry("ক্যাশ কেনা", 0, "expense"));
        cashList.add(new CashEntry("খরচ", 0, "expense"));
        cashList.add(new CashEntry("মালিক দিল", 0, "income"));
        cashList.add(new CashEntry("মালিক নিল", 0, "expense"));
        adapter.notifyDataSetChanged();
    }

    /**
     * Posts the user and the device's current date, never a chosen one. current_cash is required,
     * while payment_given and due_collection default to 0. Any missing required field throws and
     * ends in the parse-error toast without changing any label.
     */
    private void loadSummary() {
        StringRequest req = new StringRequest(Request.Method.POST, GET_CASHBOX_SUMMARY,
                res -> {
                    try {
                        JSONObject obj = new JSONObject(res);
                        if (obj.getBoolean("success")) {
                            JSONArray data = obj.getJSONArray("data");
                            double current = obj.getDouble("current_cash");
                            double paymentGiven = obj.optDouble("payment_given", 0);
                            double collect = obj.optDouble("due_collection", 0);

                            // Resetting before the loop stops repeated polling from adding the
                            // same entries again.
                            totalSell = 0;
                            totalGot = 0;
                            double totalGave = 0;

                            for (int i = 0; i < data.length(); i++) {
                                JSONObject d = data.getJSONObject(i);
                                String title = d.getString("title");
                                // entries without a type are treated as malformed
                                d.getString("type");
                                double amount = d.getDouble("amount");
                                String scope = d.optString("scope", "");

                                // 🔍 DEBUG log
                                Log.d("SUMMARY_LOG", "title=" + title + ", amount=" + amount + ", scope=" + scope);

                                // Entries with any other scope, or with none, which becomes "",
                                // are ignored for the totals and the rows.
                                if (!scope.equals("today")) continue;

                                // A title may count in more than one total: with today's entries
                                // ক্যাশ বেচা 200 and মালিক দিল 100, totalSell is 200 and totalGot
                                // is 300.
                                if (title.equals("ক্যাশ বেচা") || title.equals("কাস্টমার বেচা")) totalSell += amount;
                                if (title.equals("ক্যাশ বেচা") || title.equals("মালিক দিল") || title.equals("কাস্টমার পেলাম")) totalGot += amount;
                                if (title.equals("মালিক নিল") || title.equals("খরচ") ||
                                        title.equals("ক্যাশ কেনা") || title.equals("\u09b8\u09be\u09aa\u09cd\u09b2\u09be\u09af\u09bc\u09be\u09b0 \u09aa\u09c7\u09ae\u09c7\u09a8\u09cd\u099f")) totalGave += amount;

                                // Each matching entry overwrites the row rather than adding to it,
                                // so the row ends with the amount of the last matching entry in
                                // data.
                                for (CashEntry item : cashList) {
                                    if (item.getTitle().equals(title)) {
                                        item.setAmount((float) amount);
                                        break;
                                    }
                                }
                            }

                            // When hidden, the totals above still change but the labels keep their
                            // masks.
                            if (!isHidden) {
                                tvSell.setText("৳" + totalSell);
                                tvCash.setText("৳" + current);
                                tvGot.setText("৳" + totalGot);
                                tvGave.setText("৳" + totalGave);
                                tvPaymentGiven.setText("পেমেন্ট দিলাম ৳" + paymentGiven);
                                tvDueCollect.setText("\u09ac\u09be\u0995\u09bf \u0986\u09a6\u09be\u09df \u09f3" + collect);
                            }

                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        Log.e("SUMMARY_ERROR", "Parsing failed", e);
                        Toast.makeText(this, "Parsing error", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    Log.e("SUMMARY_ERROR", "Network failed", error);
                    Toast.makeText(this, "Network error", Toast.LENGTH_SHORT).show();
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> p = new HashMap<>();
                p.put("user_id", currentUserId);
                // Always today's date on the device, so this screen's totals follow the calendar
                // day on every poll.
                p.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
                return p;
            }
        };

        requestQueue.add(req);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting starts the loop; together with the load in onCreate, the first resume sends two
        // summary requests.
        handler.post(refreshRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only future runs are cancelled; a request already queued may still reply and update the
        // views.
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }
}
