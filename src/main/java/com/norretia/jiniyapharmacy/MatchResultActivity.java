/*
 * Compares the cash amount typed on the previous screen with the cashbox balance the server
 * reports for today, and shows the difference. onCreate parses the amount, then loadCurrentCash
 * posts user_id and today's date. On success it stores current_cash and calls showResult, which
 * picks one of three outcomes from the sign of currentCash minus enteredAmount. Only the outcome
 * where the entered amount is higher wires the button to sendCashSell, which posts the surplus as
 * an income entry and closes the screen on success. Both requests share one Volley queue, stopped
 * in onDestroy.
 */
package com.norretia.jiniyapharmacy;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class MatchResultActivity extends AppCompatActivity {

    private TextView tvCurrentCash, tvCashboxCash, tvDifferenceLabel, tvDifferenceAmount, tvMessage;
    private Button btnAction;

    /**
     * enteredAmount is set in onCreate and currentCash by the load response. showResult reads
     * both, so it must run only after currentCash has arrived.
     */
    private double enteredAmount = 0;
    private double currentCash = 0;

    /**
     * Read from "UserPrefs" with an empty default, and sent as user_id in both requests.
     */
    private String currentUserId;

    // cash entry API
    private final String CASH_ENTRY_API = "https://app-backend.example/api/add_cash_entry.php";

    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_result);
        // The queue is created first, so onDestroy can stop it even when onCreate finishes early
        // on a bad amount.
        requestQueue = Volley.newRequestQueue(this);

        // UI INIT
        tvCurrentCash = findViewById(R.id.tvCurrentCash);
        tvCashboxCash = findViewById(R.id.tvCashboxCash);
        tvDifferenceLabel = findViewById(R.id.tvDifferenceLabel);
        tvDifferenceAmount = findViewById(R.id.tvDifferenceAmount);
        tvMessage = findViewById(R.id.tvMessage);
        btnAction = findViewById(R.id.btnAction);

        // USER
        currentUserId = getSharedPreferences("UserPrefs", MODE_PRIVATE)
                .getString("user_id", "");

        // ★ RECEIVE ENTERED AMOUNT
        String amt = getIntent().getStringExtra("entered_amount");
        // Text that is no number, such as a lone ".", goes back to the entry screen.
        try {
            // Double.parseDouble also accepts forms such as "1e3", which becomes 1000.0.
            enteredAmount = Double.parseDouble(amt);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "\u09aa\u09b0\u09bf\u09ae\u09be\u09a3 \u09b2\u09bf\u0996\u09c1\u09a8", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Reached only with a parsed amount, so the request is never sent for invalid input.
        loadCurrentCash();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }


    // ================================
    // ★ GET CURRENT CASH FROM SERVER
    // ================================
    private void loadCurrentCash() {

        String url = "https://app-backend.example/api/get_cashbox_summary.php";

        StringRequest req = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        JSONObject o = new JSONObject(response);

                        // The UI is filled only on success; otherwise the server's message shows.
                        if (o.getBoolean("success")) {
                            // getDouble throws if the key is missing; that goes to the parse-error
                            // toast, showResult is never called, and the views keep their layout
                            // defaults.
                            currentCash = o.getDouble("current_cash");
                            showResult();
                        } else {
                            Toast.makeText(this, o.optString("message"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        Toast.makeText(this, "Parsing error", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> Toast.makeText(this, "Network error", Toast.LENGTH_SHORT).show()
        ){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("user_id", currentUserId);
                // Locale.US keeps the digits ASCII whatever the device locale. The date is taken
                // when Volley builds the request body.
                map.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
                return map;
            }
        };

        requestQueue.add(req);
    }


    // ================================
    // ★ SHOW RESULT UI
    // ================================
    private void showResult() {

        // "#.00" always prints two decimals with no grouping, so 1234.5 becomes "1234.50" and 0.5
        // becomes ".50".
        DecimalFormat df = new DecimalFormat("#.00");

        tvCurrentCash.setText("\u09ac\u09b0\u09cd\u09a4\u09ae\u09be\u09a8 \u0995\u09cd\u09af\u09be\u09b6 (\u098f\u09a8\u09cd\u099f\u09cd\u09b0\u09bf \u0995\u09b0\u09be): " + df.format(enteredAmount));
        tvCashboxCash.setText("\u0995\u09cd\u09af\u09be\u09b6\u09ac\u0995\u09cd\u09b8\u09c7 \u0986\u099b\u09c7: " + df.format(currentCash));

        // A positive diff means the cashbox holds more than was entered; a negative one means the
        // entered amount is higher. Cashbox 500 with 450 entered gives 50 and the second case;
        // with 520 entered it gives -20 and the third case, shown as 20.00.
        double diff = currentCash - enteredAmount;

        // ===============================
        // CASE 1: MATCH (0)
        // ===============================
        if (diff == 0) {
            // Taken only when the two doubles are exactly equal. The button just closes the
            // screen.
            tvDifferenceLabel.setText("\u09ac\u09be\u09dc\u09a4\u09bf \u099f\u09be\u0995\u09be");
            tvDifferenceAmount.setText("0.00");

            tvMessage.setText("\u0986\u09aa\u09a8\u09be\u09b0 \u0995\u09cd\u09af\u09be\u09b6\u09ac\u0995\u09cd\u09b8 \u098f\u09ac\u0982 \u09ac\u09b0\u09cd\u09a4\u09ae\u09be\u09a8 \u0995\u09cd\u09af\u09be\u09b6\u09c7\u09b0 \u09aa\u09b0\u09bf\u09ae\u09be\u09a3 \u09b8\u09ae\u09be\u09a8 \u0986\u099b\u09c7\u0964");
            btnAction.setText("\u09a0\u09bf\u0995 \u0986\u099b\u09c7");
            btnAction.setOnClickListener(v -> finish());
            return;
        }

        // ===============================
        // CASE 2: CASHBOX > ENTERED = LOSS
        // ===============================
        if (diff > 0) {

            tvDifferenceLabel.setText("\u099f\u09be\u0995\u09be \u0998\u09be\u099f\u09a4\u09bf");
            tvDifferenceAmount.setText(df.format(diff));
            // The shortfall is shown in red, nothing is posted, and the button only closes the
            // screen.
            tvDifferenceAmount.setTextColor(getResources().getColor(android.R.color.holo_red_dark));

            tvMessage.setText("\u0985\u09a8\u09c1\u0997\u09cd\u09b0\u09b9 \u0995\u09b0\u09c7 \u0995\u09cd\u09af\u09be\u09b6 \u0995\u09c7\u09a8\u09be, \u0996\u09b0\u099a \u09ac\u09be \u09ae\u09be\u09b2\u09bf\u0995 \u09a8\u09bf\u09b2 \u098f\u09a8\u09cd\u099f\u09cd\u09b0\u09bf \u0995\u09b0\u09c7 \u0995\u09cd\u09af\u09be\u09b6 \u09ae\u09bf\u09b2\u09bf\u09df\u09c7 \u09a8\u09bf\u09a8\u0964");

            btnAction.setText("\u09a0\u09bf\u0995 \u0986\u099b\u09c7");
            btnAction.setOnClickListener(v -> finish());
            return;
        }

        // ===============================
        // CASE 3: CASHBOX < ENTERED => SALES MISSING
        // ===============================
        final double profit = Math.abs(diff);

        // Here diff is negative, so profit is its absolute value; diff -20 shows 20.00 in green.
        tvDifferenceLabel.setText("\u09ac\u09be\u09dc\u09a4\u09bf \u099f\u09be\u0995\u09be");
        tvDifferenceAmount.setText(df.format(profit));
        tvDifferenceAmount.setTextColor(getResources().getColor(android.R.color.holo_green_dark));

        tvMessage.setText("\u09ac\u09be\u09dc\u09a4\u09bf \u099f\u09be\u0995\u09be '\u0995\u09cd\u09af\u09be\u09b6 \u09ac\u09c7\u099a\u09be (\u09b8\u09ae\u09a8\u09cd\u09ac\u09bf\u09a4)' \u09b9\u09bf\u09b8\u09be\u09ac\u09c7 \u098f\u09a8\u09cd\u099f\u09cd\u09b0\u09bf \u0995\u09b0\u09ac\u09cb\u0964");

        btnAction.setText("\u09a8\u09bf\u09b6\u09cd\u099a\u09bf\u09a4");

        // This is the only case that posts anything, and the amount sent is the surplus, not the
        // entered total.
        btnAction.setOnClickListener(v -> sendCashSell(profit));
    }


    // ================================
    // SEND CASH SELL ENTRY
    // ================================
    private void sendCashSell(double profit) {

        // A new dialog is made for each call. It is not cancelable, and both callbacks dismiss it
        // before anything else.
        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("\u09b8\u09be\u09ac\u09ae\u09bf\u099f \u09b9\u099a\u09cd\u099b\u09c7...");
        pd.setCancelable(false);
        pd.show();

        StringRequest req = new StringRequest(Request.Method.POST, CASH_ENTRY_API,
                response -> {
                    // Only a reply with success true closes the screen.
                    pd.dismiss();
                    try {
                        JSONObject o = new JSONObject(response);
                        // When success is false, the server's message is shown and the screen
                        // stays open for another try.
                        if (!o.getBoolean("success")) {
                            Toast.makeText(this, o.optString("message"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (Exception e) {
                        Toast.makeText(this, "Parsing error", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(this, "\u09ac\u09be\u09dc\u09a4\u09bf \u099f\u09be\u0995\u09be \u0995\u09cd\u09af\u09be\u09b6 \u09ac\u09c7\u099a\u09be \u09b9\u09bf\u09b8\u09be\u09ac\u09c7 \u09af\u09c1\u0995\u09cd\u09a4 \u09b9\u09af\u09bc\u09c7\u099b\u09c7", Toast.LENGTH_SHORT).show();
                    finish();
                },
                error -> {
                    // A network error also keeps the screen open.
                    pd.dismiss();
                    Toast.makeText(this, "\u09a4\u09cd\u09b0\u09c1\u099f\u09bf \u09b9\u09af\u09bc\u09c7\u099b\u09c7", Toast.LENGTH_SHORT).show();
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> p = new HashMap<>();
                p.put("user_id", currentUserId);
                // String.valueOf on a double gives text such as "20.0", not the two-decimal
                // display form.
                p.put("amount", String.valueOf(profit));
                p.put("note", "\u09ae\u09cd\u09af\u09be\u099a\u09bf\u0982 \u0995\u09b0\u09c7 \u09ac\u09be\u09dc\u09a4\u09bf \u099f\u09be\u0995\u09be");
                // Posted as an income entry with a fixed note and title, dated today in
                // yyyy-MM-dd.
                p.put("type", "income");
                p.put("title", "\u0995\u09cd\u09af\u09be\u09b6 \u09ac\u09c7\u099a\u09be");
                p.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
                return p;
            }
        };

        requestQueue.add(req);
    }
}
