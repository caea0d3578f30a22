/*
 * Shows one customer or supplier passed in through intent extras and records money given and
 * received against them on a server. onCreate reads the extras and the stored user id, then loads
 * the balance. onResume loads the user's current cash, which the submit handler compares with
 * supplier payments before posting. A successful update clears the inputs and reloads both balance
 * and cash. A popup menu opens the report or edit screens or, after a confirm dialog, deletes the
 * customer and closes this screen.
 */
package com.norretia.jiniyapharmacy;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class CustomerDetailActivity extends AppCompatActivity {

    TextView tvName, tvPhone, tvBalance;
    EditText etGave, etGot, etNote;
    Button submitBtn;
    ImageView ivMenu;

    String customerName, customerPhone, customerType;
    /**
     * Defaults to -1 when the id extra is missing; that value is then sent as customer_id.
     */
    int customerId;

    Calendar calendar;
    /**
     * Set only by loadCurrentCash; it stays 0 until a successful response arrives, and failures
     * reset it to 0.
     */
    int currentCash = 0; // current cashbox amount

    final String API_GET_BALANCE =
            "https://shop-ledger.example/api/get_customer_balance.php";

    final String API_UPDATE_BALANCE =
            "https://shop-ledger.example/api/update_customer_balance.php";

    final String API_GET_CASH =
            "https://shop-ledger.example/api/get_cashbox_summary.php";

    final String API_DELETE_CUSTOMER =
            "https://shop-ledger.example/api/delete_customer.php";

    String loggedInUserId = "";

    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_detail);
        requestQueue = Volley.newRequestQueue(this);

        tvName = findViewById(R.id.tvName);
        tvPhone = findViewById(R.id.tvPhone);
        tvBalance = findViewById(R.id.tvBalance);

        etGave = findViewById(R.id.etGave);
        etGot = findViewById(R.id.etGot);
        etNote = findViewById(R.id.etNote);

        submitBtn = findViewById(R.id.submitBtn);
        ivMenu = findViewById(R.id.ivMenu);

        calendar = Calendar.getInstance();

        customerName = getIntent().getStringExtra("name");
        customerPhone = getIntent().getStringExtra("phone");
        customerType = getIntent().getStringExtra("type");
        customerId = getIntent().getIntExtra("id", -1);

        tvName.setText(customerName);
        tvPhone.setText(customerPhone);

        // Only the exact type customer gets the first pair of hints; any other type, supplier
        // included, gets the second pair.
        if (customerType.equals("customer")) {
            etGave.setHint("৳ দিলাম/বেচা");
            etGot.setHint("৳ পেলাম");
        } else {
            etGave.setHint("৳ দিলাম");
            etGot.setHint("৳ পেলাম/ক্রয়");
        }

        SharedPreferences prefs =
                getSharedPreferences("UserPrefs", MODE_PRIVATE);
        // An empty string is sent as user_id when none is stored.
        loggedInUserId = prefs.getString("user_id", "");

        loadCustomerBalance();

        submitBtn.setOnClickListener(v -> {

            String gaveStr = etGave.getText().toString().trim();
            String gotStr = etGot.getText().toString().trim();
            String note = etNote.getText().toString().trim();

            int gave, got;
            try {
                // Blank fields count as 0. Decimals, letters or numbers beyond int range throw,
                // and then both sides drop to 0, so the empty-amount toast shows.
                gave = gaveStr.isEmpty() ? 0 : Integer.parseInt(gaveStr);
                got = gotStr.isEmpty() ? 0 : Integer.parseInt(gotStr);
            } catch (NumberFormatException e) {
                gave = got = 0;
            }

            if (gave == 0 && got == 0) {
                Toast.makeText(this,
                        "অনুগ্রহ করে একটি পরিমাণ লিখুন",
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // Only suppliers are checked against cash; customer entries skip the check and go
            // straight to the server.
            if (customerType.equals("supplier")) {
                // Net cash leaving the box: gave 1000 and got 200 make 800.
                int netAmount = gave - got;

                // Net outflow above the cash on hand: gave 1000, got 200 and cash 500 show the
                // dialog asking for 800.
                if (gave > 0 && netAmount > 0 && netAmount > currentCash) {
                    showShortageDialog(netAmount);
                    return;
                }

                // When receipts cover the payment, the full gave amount is still checked: gave
                // 300, got 500 and cash 100 show the dialog for 300.
                if (gave > 0 && netAmount <= 0 && gave > currentCash) {
                    showShortageDialog(gave);
                    return;
                }

                // A supplier entry with gave 0 fails both checks and posts directly.
                updateSupplierBalance(gave, got, note);

            } else {
                updateCustomerBalance(gave, got, note);
            }
        });

        ivMenu.setOnClickListener(this::showPopupMenu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also after cash is added from the shortage dialog, so the next submit checks fresh cash.
        loadCurrentCash();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue so its threads end with the screen.
        requestQueue.stop();
    }

    /* ================= CUSTOMER UPDATE ================= */

    private void updateCustomerBalance(int gave, int got, String note) {

        // Posts gave and got as separate fields along with type, and no balance is computed here.
        // On success the inputs clear and both balance and cash reload.
        StringRequest request = new StringRequest(
                Request.Method.POST,
                API_UPDATE_BALANCE,
                res -> {
                    try {
                        JSONObject obj = new JSONObject(res);
                        if (obj.getBoolean("success")) {
                            Toast.makeText(this,
                                    "সফলভাবে সংরক্ষিত",
                                    Toast.LENGTH_SHORT).show();

                            etGave.setText("");
                            etGot.setText("");
                            etNote.setText("");

                            loadCustomerBalance();
                            loadCurrentCash();

                        } else {
                            Toast.makeText(this,
                                    obj.getString("message"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Any parse failure, including a missing success or message field, ends
                        // here.
                        Toast.makeText(this, "JSONException", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> Toast.makeText(this, "Server Error", Toast.LENGTH_SHORT).show()
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> p = new HashMap<>();
                // customer_id, user_id and type come from fields read in onCreate; note, gave and
                // got are captured from the submit click.
                p.put("customer_id", String.valueOf(customerId));
                p.put("user_id", loggedInUserId);
                p.put("type", customerType);
                p.put("note", note);
                p.put("gave", String.valueOf(gave));
                p.put("got", String.valueOf(got));
                return p;
            }
        };

        requestQueue.add(request);
    }

    /* ================= GET BALANCE ================= */

    private void loadCustomerBalance() {

        StringRequest request = new StringRequest(
                Request.Method.POST,
                API_GET_BALANCE,
                res -> {
                    try {
                        JSONObject obj = new JSONObject(res);
                        // A false success leaves the previous balance text untouched.
                        if (!obj.getBoolean("success")) return;

                        // A balance of zero or above gets the first label in red. A balance below
                        // zero shows its absolute value with the other label in green, so -250
                        // displays 250.
                        int balance = obj.getInt("amount");

                        if (balance >= 0) {
                            tvBalance.setText("পাবো ৳" + balance);
                            tvBalance.setTextColor(Color.RED);
                        } else {
                            tvBalance.setText("দিবো ৳" + Math.abs(balance));
                            tvBalance.setTextColor(Color.parseColor("#008000"));
                        }

                    } catch (Exception e) {
                        Toast.makeText(this, "JSON Error", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> Toast.makeText(this, "Network Error", Toast.LENGTH_SHORT).show()
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> p = new HashMap<>();
                p.put("customer_id", String.valueOf(customerId));
                return p;
            }
        };

        requestQueue.add(request);
    }

    /* ================= CASHBOX ================= */

    private void loadCurrentCash() {

        StringRequest request = new StringRequest(
                Request.Method.POST,
                API_GET_CASH,
                response -> {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // A false success keeps the last known cash. A parse or network failure
                        // resets it to 0, so any positive supplier payment shows the shortage
                        // dialog until a good response comes back.
                        if (obj.getBoolean("success")) {
                            currentCash = obj.optInt("current_cash", 0);
                        }
                    } catch (Exception e) {
                        currentCash = 0;
                    }
                },
                error -> currentCash = 0
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", loggedInUserId);
                // calendar is never moved in this screen, so this is the date the activity was
                // created, in Latin-digit yyyy-MM-dd form.
                params.put("date", new SimpleDateFormat(
                        "yyyy-MM-dd", Locale.US)
                        .format(calendar.getTime()));
                return params;
            }
        };

        requestQueue.add(request);
    }

    /* ================= SUPPLIER ================= */

    private void updateSupplierBalance(int totalGave, int totalGot, String note) {
        // Suppliers use the same endpoint and fields; the type parameter taken from customerType
        // is what sets them apart.
        updateCustomerBalance(totalGave, totalGot, note);
    }

    /**
     * Both action buttons open the cash entry form as income, each with its own preset title; the
     * neutral button only dismisses, and onResume refetches cash on return.
     */
    private void showShortageDialog(int requiredCash) {
        String msg =
                "বর্তমান ক্যাশ: ৳" + currentCash +
                        "\nদিতে চাচ্ছেন: ৳" + requiredCash +
                        "\n\nঘাটতি পূরণের জন্য ক্যাশ পাবার এন্ট্রি দিন।";

        new AlertDialog.Builder(this)
                .setTitle("পর্যাপ্ত ক্যাশ নেই")
                .setMessage(msg)
                .setPositiveButton("ক্যাশ বেচা", (d, w) ->
                        openCashAdd("ক্যাশ বেচা", "income"))
                .setNegativeButton("মালিক দিল", (d, w) ->
                        openCashAdd("মালিক দিল", "income"))
                .setNeutralButton("ঠিক আছে", null)
                .show();
    }

    /**
     * Started with plain startActivity, so nothing here learns whether an entry was saved.
     */
    private void openCashAdd(String title, String type) {
        Intent i = new Intent(this, CashEntryFormActivity.class);
        i.putExtra("title", title);
        i.putExtra("type", type);
        startActivity(i);
    }

    /* ================= MENU ================= */

    private void showPopupMenu(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.getMenuInflater().inflate(R.menu.menu_customer_detail, popup.getMenu());

        // Returning true marks the item as handled; unknown items return false.
        popup.setOnMenuItemClickListener(item -> {

            if (item.getItemId() == R.id.menu_report) {
                Intent i = new Intent(this, ReportActivity.class);
                i.putExtra("id", customerId);
                i.putExtra("name", customerName);
                i.putExtra("type", customerType);
                startActivity(i);
                return true;

            } else if (item.getItemId() == R.id.menu_edit) {
                // The edit screen also receives the phone, which the report screen does not get.
                Intent i = new Intent(this, EditCustomerActivity.class);
                i.putExtra("id", customerId);
                i.putExtra("name", customerName);
                i.putExtra("phone", customerPhone);
                i.putExtra("type", customerType);
                startActivity(i);
                return true;

            } else if (item.getItemId() == R.id.menu_delete) {
                confirmDelete();
                return true;
            }

            return false;
        });

        popup.show();
    }

    private void confirmDelete() {
        new AlertDialog.Builder(this)
                .setTitle("আপনি কি নিশ্চিত?")
                .setMessage("এই কাস্টমার ডিলিট হয়ে যাবে।")
                .setPositiveButton("হ্যাঁ", (d, w) -> deleteCustomer())
                .setNegativeButton("না", null)
                .show();
    }

    private void deleteCustomer() {

        // On success the screen finishes; a false success shows the server message and the screen
        // stays open.
        StringRequest request = new StringRequest(
                Request.Method.POST,
                API_DELETE_CUSTOMER,
                res -> {
                    try {
                        JSONObject obj = new JSONObject(res);
                        if (obj.getBoolean("success")) {
                            Toast.makeText(this, "ডিলিট সফল", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(this,
                                    obj.getString("message"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(this, "JSON Error", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> Toast.makeText(this, "Network Error", Toast.LENGTH_SHORT).show()
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> p = new HashMap<>();
                p.put("customer_id", String.valueOf(customerId));
                return p;
            }
        };

        requestQueue.add(request);
    }
}
