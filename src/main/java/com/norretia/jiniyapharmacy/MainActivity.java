/*
 * Shows the logged-in user's customers and suppliers with their balances and summary totals, and
 * sends taps on to other screens. onCreate binds the views, reads the stored phone from the
 * "UserPrefs" preferences and finishes at once if there is none, then wires navigation and the
 * search box. Each onResume sends two POST requests on the shared Volley queue: one builds the
 * list and one fills the summary. Rows made by createCustomerView are kept in allCustomerViews, so
 * filterCustomers can rebuild the visible list without a new request. onDestroy stops the queue.
 */
package com.norretia.jiniyapharmacy;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    DrawerLayout drawerLayout;
    LinearLayout navHome, navCashbox, navMenuDrawer;
    TextView layoutDrawerSale, layoutDrawerExpense, layoutDrawerDue, layoutDrawerSettings;
    LinearLayout stockLayout, noteLayout, cashLayout;
    Button fabAddCustomer;

    LinearLayout customerContainer;
    EditText etSearch;

    TextView tvCustomerCount, tvTotalPabe, tvTotalDibe;

    /**
     * Set once in onCreate. Both requests send it as "user_phone", and the list response is also
     * checked row by row against it.
     */
    String currentUserPhone;   // 🔥 current logged in user's phone number

    /**
     * Both endpoints are posted to on every onResume, and both replies are read as a JSON object
     * with a boolean "success" key.
     */
    String GET_CUSTOMERS_URL = "https://app-backend.example/api/get_customers.php";
    String SUMMARY_URL = "https://app-backend.example/api/count_summary.php";

    /**
     * Created in onCreate only after the login check passes, and shown only while the customer
     * list loads.
     */
    ProgressDialog progressDialog;

    // 🔥 সব view store করার জন্য
    List<View> allCustomerViews = new ArrayList<>();

    /**
     * One queue per activity instance, shared by loadCustomerList and loadCounts.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The queue is created before the login check, so onDestroy, which still runs after
        // finish() in onCreate, always has a queue to stop.
        requestQueue = Volley.newRequestQueue(this);

        // Drawer & navigation
        drawerLayout = findViewById(R.id.drawer_layout);
        navHome = findViewById(R.id.nav_home);
        navCashbox = findViewById(R.id.nav_cashbox);
        navMenuDrawer = findViewById(R.id.nav_menu);

        layoutDrawerSale = findViewById(R.id.menu_buysell);
        layoutDrawerExpense = findViewById(R.id.menu_expense);
        layoutDrawerDue = findViewById(R.id.menu_due);
        layoutDrawerSettings = findViewById(R.id.menu_setting);

        // Menu buttons
        stockLayout = findViewById(R.id.layout_stock);
        noteLayout = findViewById(R.id.layout_note);
        cashLayout = findViewById(R.id.layout_cashbox);

        // FAB
        fabAddCustomer = findViewById(R.id.fabAddCustomer);

        // Customer  UI
        customerContainer = findViewById(R.id.customerContainer);
        etSearch = findViewById(R.id.etSearch);

        // Top summary count views
        tvCustomerCount = findViewById(R.id.tvCustomerCount);
        tvTotalPabe = findViewById(R.id.tvTotalPabe);
        tvTotalDibe = findViewById(R.id.tvTotalDibe);

        // --- Get current logged user phone from SharedPreferences ---
        SharedPreferences prefs = getSharedPreferences("UserPrefs", MODE_PRIVATE);
        // The default is null, so a missing key sends control into the early exit below.
        currentUserPhone = prefs.getString("phone", null);

        // Finishing here skips onStart and onResume, so neither loader ever runs without a phone,
        // and the dialog and listeners are never set up.
        if (currentUserPhone == null) {
            Toast.makeText(this, "\u09b2\u0997\u0987\u09a8 \u09a4\u09a5\u09cd\u09af \u09aa\u09be\u0993\u09df\u09be \u09af\u09be\u09df\u09a8\u09bf\u0964", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("\u09b2\u09cb\u09a1 \u09b9\u099a\u09cd\u099b\u09c7...");
        // Not cancelable, so only the response or error callback of loadCustomerList can close it.
        progressDialog.setCancelable(false);

        // ----------- CLICK EVENTS -----------
        stockLayout.setOnClickListener(v -> startActivity(new Intent(MainActivity.this, StockActivity.class)));
        noteLayout.setOnClickListener(v -> startActivity(new Intent(MainActivity.this, NoteActivity.class)));
        cashLayout.setOnClickListener(v -> startActivity(new Intent(MainActivity.this, CashboxActivity.class)));
        fabAddCustomer.setOnClickListener(v -> startActivity(new Intent(MainActivity.this, AddCustomerActivity.class)));

        // The drawer opens and closes from the right edge. navHome only closes it and stays on
        // this screen.
        navHome.setOnClickListener(v -> drawerLayout.closeDrawer(Gravity.RIGHT));
        // Each drawer entry closes the drawer before starting its target, so the drawer is shut
        // when the user comes back.
        navCashbox.setOnClickListener(v -> {
            drawerLayout.closeDrawer(Gravity.RIGHT);
            startActivity(new Intent(MainActivity.this, CashboxActivity.class));
        });
        navMenuDrawer.setOnClickListener(v -> drawerLayout.openDrawer(Gravity.RIGHT));
        layoutDrawerSale.setOnClickListener(v -> {
            drawerLayout.closeDrawer(Gravity.RIGHT);
            startActivity(new Intent(MainActivity.this, PurchaseSaleActivity.class));
        });
        layoutDrawerExpense.setOnClickListener(v -> {
            drawerLayout.closeDrawer(Gravity.RIGHT);
            startActivity(new Intent(MainActivity.this, ExpenseActivity.class));
        });
        layoutDrawerDue.setOnClickListener(v -> {
            drawerLayout.closeDrawer(Gravity.RIGHT);
            startActivity(new Intent(MainActivity.this, DueActivity.class));
        });
        layoutDrawerSettings.setOnClickListener(v -> {
            drawerLayout.closeDrawer(Gravity.RIGHT);
            startActivity(new Intent(MainActivity.this, SettingsActivity.class));
        });

        // 🔥 Search Filter
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Runs on every keystroke with trimmed text. An empty keyword matches every row,
                // because contains("") is true, so clearing the box brings back the full list.
                filterCustomers(s.toString().trim());
            }
            @Override public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {}
            @Override public void afterTextChanged(Editable s) {}
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so data changed by AddCustomerActivity or a detail
        // screen shows up. The two requests are independent and may finish in either order.
        loadCustomerList();
        loadCounts();
    }

    /**
     * Clears both the visible rows and the stored copy before posting, so rows from an earlier
     * load never linger. The response then rebuilds both in the order the server sends them.
     */
    private void loadCustomerList() {

        customerContainer.removeAllViews();
        allCustomerViews.clear();

        progressDialog.show();

        // Copied into a final local so the response lambda and getParams both use the same value.
        final String userPhone = currentUserPhone;

        StringRequest request = new StringRequest(Request.Method.POST, GET_CUSTOMERS_URL,
                response -> {

                    progressDialog.dismiss();

                    try {
                        JSONObject obj = new JSONObject(response);
                        // getBoolean throws if the key is missing or is not a boolean. That, like
                        // any other parse error, lands in the catch below with a generic toast.
                        boolean success = obj.getBoolean("success");

                        if (success) {
                            JSONArray arr = obj.getJSONArray("data");

                            for (int i = 0; i < arr.length(); i++) {

                                // All seven fields are read with get* before the owner check. A
                                // row missing any of them throws, which ends the loop and leaves
                                // the rows added so far on screen.
                                JSONObject cur = arr.getJSONObject(i);

                                int id = cur.getInt("id");
                                String name = cur.getString("name");
                                String phone = cur.getString("phone");
                                String user_phone = cur.getString("user_phone");
                                int amount = cur.getInt("amount");
                                String createdAt = cur.getString("created_at");
                                String type = cur.getString("type");

                                // Rows whose user_phone is not the logged-in phone are dropped on
                                // the client, even though the same phone was sent as a request
                                // parameter.
                                if (!user_phone.equals(userPhone)) continue;

                                View item = createCustomerView(
                                        id, name, phone, amount, createdAt, type
                                );

                                // 🔥 search filter এর জন্য save
                                allCustomerViews.add(item);

                                // Each row goes into allCustomerViews as well as the container,
                                // because filterCustomers works only from the stored list.
                                customerContainer.addView(item);
                            }

                        } else {
                            // When success is false, the server's "message" is shown and the list
                            // stays empty after the clear above.
                            Toast.makeText(this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        Toast.makeText(this, "\u09a1\u09c7\u099f\u09be \u09aa\u09cd\u09b0\u09b8\u09c7\u09b8\u09c7 \u09b8\u09ae\u09b8\u09cd\u09af\u09be \u09b9\u09df\u09c7\u099b\u09c7", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    // The dialog is dismissed in both callbacks, so the non-cancelable dialog
                    // cannot stay up after a failure.
                    progressDialog.dismiss();
                    Toast.makeText(this, "\u09a8\u09c7\u099f\u0993\u09df\u09be\u09b0\u09cd\u0995 \u09b8\u09ae\u09b8\u09cd\u09af\u09be: " + error.toString(), Toast.LENGTH_SHORT).show();
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                // Sent as a form field, which Volley encodes into the POST body.
                map.put("user_phone", userPhone);
                return map;
            }
        };

        requestQueue.add(request);
    }

    // ⭐ SEARCH FILTER
    private void filterCustomers(String keyword) {

        // Starts from an empty container and adds back every stored row that matches, keeping
        // server order. The same View objects are reused, not inflated again.
        customerContainer.removeAllViews();

        for (View item : allCustomerViews) {

            TextView tvName = item.findViewById(R.id.tvName);
            TextView tvTime = item.findViewById(R.id.tvTime);

            // The match ignores case and checks both the name and the type-plus-time label, so
            // part of either text finds the row. For example, "ra" matches a row named "Rahim"
            // because "rahim" contains "ra".
            String name = tvName.getText().toString().toLowerCase();
            String time = tvTime.getText().toString().toLowerCase();

            if (name.contains(keyword.toLowerCase()) ||
                    time.contains(keyword.toLowerCase())) {

                customerContainer.addView(item);
            }
        }
    }

    /**
     * Inflates item_customer and fills it from one JSON row. The view is returned unattached, so
     * the caller decides where it goes.
     */
    private View createCustomerView(int id, String name, String phone,
                                    int amount, String createdAt, String type) {

        View item = getLayoutInflater().inflate(R.layout.item_customer, null);

        TextView tvName = item.findViewById(R.id.tvName);
        TextView tvInitial = item.findViewById(R.id.tvInitial);
        TextView tvAmount = item.findViewById(R.id.tvAmount);
        TextView tvTime = item.findViewById(R.id.tvTime);

        tvName.setText(name);

        // Initials are the first two characters in upper case, so "rahim" becomes "RA". Names
        // shorter than two characters, including an empty one, are shown as they are.
        String initials = name.length() >= 2 ? name.substring(0, 2).toUpperCase() : name;
        tvInitial.setText(initials);

        // The sign picks the colour: zero or above shows in red, below zero shows in green with
        // the sign dropped. For example, -250 is shown as 250.00 after the currency prefix. The
        // amount is an int, so ".00" is always a literal suffix.
        if (amount >= 0) {
            tvAmount.setText("\u09f3" + amount + ".00");
            tvAmount.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
        } else {
            tvAmount.setText("\u09f3" + Math.abs(amount) + ".00");
            tvAmount.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
        }

        // Gives a relative age label for the row's created_at text.
        String timeAgo = getTimeAgo(createdAt);

        // Only the exact string "supplier" gets the supplier prefix; every other type value gets
        // the customer prefix.
        if ("supplier".equals(type)) {
            tvTime.setText("\u09b8\u09be\u09aa\u09cd\u09b2\u09be\u09af\u09bc\u09be\u09b0 | " + timeAgo);
        } else {
            tvTime.setText("\u0995\u09be\u09b8\u09cd\u099f\u09ae\u09be\u09b0 | " + timeAgo);
        }

        // The listener captures this row's values, so the detail screen receives id, name, phone,
        // amount and type as extras with no further lookup.
        item.setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, CustomerDetailActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("name", name);
            intent.putExtra("phone", phone);
            intent.putExtra("amount", amount);
            intent.putExtra("type", type);
            startActivity(intent);
        });

        return item;
    }

    /**
     * Fills the header totals with its own request and no progress dialog, in parallel with
     * loadCustomerList.
     */
    private void loadCounts() {

        final String userPhone = currentUserPhone;

        StringRequest request = new StringRequest(Request.Method.POST, SUMMARY_URL,
                response -> {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // When success is false or parsing fails, the header views silently keep
                        // their previous text.
                        if (obj.getBoolean("success")) {

                            int customerCount = obj.getInt("customer");
                            int supplierCount = obj.getInt("supplier");
                            int totalPabe = obj.getInt("pabe");
                            int totalDibe = obj.getInt("dibe");

                            // Customer and supplier counts share one TextView.
                            tvCustomerCount.setText(
                                    "\u0995\u09be\u09b8\u09cd\u099f\u09ae\u09be\u09b0 " + customerCount + " / \u09b8\u09be\u09aa\u09cd\u09b2\u09be\u09df\u09be\u09b0 " + supplierCount
                            );

                            tvTotalPabe.setText("\u09f3" + totalPabe);
                            tvTotalDibe.setText("\u09f3" + totalDibe);
                        }
                    } catch (Exception ignored) {}
                },
                error -> Toast.makeText(this, "Summary Load Failed", Toast.LENGTH_SHORT).show()
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("user_phone", userPhone);
                return map;
            }
        };

        requestQueue.add(request);
    }

    /**
     * Parses created_at as "yyyy-MM-dd HH:mm:ss" in the device's default time zone and returns an
     * age label rounded down to seconds, minutes, hours or days.
     */
    private String getTimeAgo(String createdAt) {

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date past = sdf.parse(createdAt);
            Date now = new Date();

            // Whole seconds since the timestamp. A future timestamp gives a negative value, which
            // falls into the first branch.
            long diff = (now.getTime() - past.getTime()) / 1000;

            if (diff < 60) return "\u0995\u09bf\u099b\u09c1\u0995\u09cd\u09b7\u09a3 \u0986\u0997\u09c7";
            // Thresholds are 60, 3600 and 86400 seconds. For example, 7200 seconds is not under
            // 3600 but is under 86400, so it shows 7200 / 3600 = 2 hours.
            if (diff < 3600) return (diff / 60) + " \u09ae\u09bf\u09a8\u09bf\u099f \u0986\u0997\u09c7";
            if (diff < 86400) return (diff / 3600) + " \u0998\u09a8\u09cd\u099f\u09be \u0986\u0997\u09c7";

            // Anything from one day up is counted in whole days. For example, 90000 seconds gives
            // 1 day.
            return (diff / 86400) + " \u09a6\u09bf\u09a8 \u0986\u0997\u09c7";

        } catch (Exception e) {
            // Text that does not parse, or a null value, gets a fixed fallback label.
            return "\u098f\u0996\u09a8\u0987";
        }
    }
}
