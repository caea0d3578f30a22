/*
 * Records one cash entry for the logged-in user, launched with a "type" and "title" extra that set
 * the header, the amount hint and the category sent. The selected date lives in calendar, which
 * defaults to today. On every resume and every date change, loadCurrentCash posts the user and
 * that date to the summary endpoint and stores the reply's current_cash in currentCash. Submitting
 * first runs validateBeforeSubmit, which compares an "expense" amount against currentCash and may
 * offer to open another copy of this form for an income entry. Otherwise submitEntry posts the
 * entry with the same formatted date and finishes with RESULT_OK once the server reports success.
 */
package com.norretia.jiniyapharmacy;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class CashEntryFormActivity extends AppCompatActivity {

    TextView tvTitle, tvDate, tvCurrentCash;
    EditText etAmount, etNote;
    Button btnSubmit, btnReport;
    ImageView btnBack;

    /**
     * Both requests format this same calendar as yyyy-MM-dd, so the cash check and the saved entry
     * always refer to the day chosen in the picker.
     */
    Calendar calendar;
    ProgressDialog progressDialog;

    /**
     * currentUserId is read once from the "UserPrefs" preferences and is empty when no user_id was
     * stored; entryType is only ever compared with "expense" here and is sent unchanged as "type".
     */
    String currentUserId, entryType = "";
    final String CASH_ENTRY_API = "https://cashbook.example/api/add_cash_entry.php";
    final String CASHBOX_SUMMARY_API = "https://cashbook.example/api/get_cashbox_summary.php";

    /**
     * Holds the last current_cash from a successful summary reply and is read by
     * validateBeforeSubmit; it is only replaced when a reply has success true.
     */
    double currentCash = 0;

    /**
     * One queue per screen, created first in onCreate so every later request has somewhere to go,
     * and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_entry_form);
        requestQueue = Volley.newRequestQueue(this);

        tvTitle = findViewById(R.id.tvTitle);
        tvDate = findViewById(R.id.tvDate);
        tvCurrentCash = findViewById(R.id.tvCurrentCash);
        etAmount = findViewById(R.id.etAmount);
        etNote = findViewById(R.id.etNote);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnReport = findViewById(R.id.btnReport);
        btnBack = findViewById(R.id.btnBack);

        // This id is sent as user_id with both the summary and the entry request.
        currentUserId = getSharedPreferences("UserPrefs", MODE_PRIVATE).getString("user_id", "");

        // The extras are read as given; the title is both the header text and, through tvTitle,
        // the title posted with the entry.
        entryType = getIntent().getStringExtra("type");
        String title = getIntent().getStringExtra("title");
        tvTitle.setText(title);

        // Set hint based on title
        switch (title) {
            // The title picks only the amount hint; any title not listed falls to the default
            // hint.
            case "ক্যাশ কেনা": etAmount.setHint("৳ দিলাম"); break;
            case "ক্যাশ বেচা": etAmount.setHint("৳ পেলাম"); break;
            case "মালিক দিল": etAmount.setHint("৳ পরিমাণ"); break;
            case "মালিক নিল": etAmount.setHint("৳ পরিমাণ"); break;
            case "খরচ": etAmount.setHint("৳ দিলাম"); break;
            default: etAmount.setHint("৳ টাকা");
        }

        // getInstance starts at the current moment, so the date label and both requests use today
        // until the picker changes it.
        calendar = Calendar.getInstance();
        updateDate();

        tvDate.setOnClickListener(v -> showDatePicker());
        btnSubmit.setOnClickListener(v -> validateBeforeSubmit());

        // The report screen receives this form's title as filterTitle.
        btnReport.setOnClickListener(v -> {
            Intent intent = new Intent(this, CashboxReportActivity.class);
            intent.putExtra("filterTitle", title); // pass filter title
            startActivity(intent);
        });

        btnBack.setOnClickListener(v -> onBackPressed());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // currentCash stays 0 until this response arrives, so an expense checked before then is
        // compared against 0. Reloading on each resume picks up cash added from the shortage dialog.
        loadCurrentCash();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue here means no further queued requests are dispatched for a screen
        // that is being destroyed.
        requestQueue.stop();
    }

    private void showDatePicker() {
        // DatePickerDialog months are 0-based like Calendar.MONTH, so the picker is seeded and
        // read back without any offset.
        DatePickerDialog dialog = new DatePickerDialog(this,
                (view, year, month, dayOfMonth) -> {
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    updateDate();
                    // The summary is per date, so the cash shown and checked is reloaded for the
                    // newly chosen day.
                    loadCurrentCash();
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );
        dialog.show();
    }

    private void updateDate() {
        // Display format only, giving day, short month name and two-digit year in the device
        // locale; the server always gets yyyy-MM-dd.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, yy", Locale.getDefault());
        tvDate.setText(sdf.format(calendar.getTime()));
    }

    /**
     * A reply with success false leaves currentCash and the label unchanged without a toast;
     * unparsable JSON or a network error only shows a toast. A missing current_cash becomes 0.0,
     * and 1234.5 is shown as 1234.50.
     */
    private void loadCurrentCash() {
        StringRequest request = new StringRequest(Request.Method.POST, CASHBOX_SUMMARY_API,
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.getBoolean("success")) {
                            currentCash = json.optDouble("current_cash", 0.0);
                            tvCurrentCash.setText("বর্তমান ক্যাশ: ৳" + String.format(Locale.getDefault(), "%.2f", currentCash));
                        }
                    } catch (Exception e) {
                        Toast.makeText(this, "Cash Load Failed", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> Toast.makeText(this, "Cash Load Failed", Toast.LENGTH_SHORT).show()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> p = new HashMap<>();
                p.put("user_id", currentUserId);
                // Locale.US keeps the posted date in yyyy-MM-dd with ASCII digits whatever the
                // device locale is.
                p.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime()));
                return p;
            }
        };
        requestQueue.add(request);
    }

    /**
     * Empty or non-numeric input sets an error on the field and stops. For example, with
     * currentCash 500 an expense of 600 opens the shortage dialog, while an expense of 500 is
     * submitted because the test is strictly greater.
     */
    private void validateBeforeSubmit() {
        String amountStr = etAmount.getText().toString().trim();
        if (amountStr.isEmpty()) {
            etAmount.setError("পরিমাণ লিখুন");
            return;
        }

        double amount;
        try {
            amount = Double.parseDouble(amountStr);
        } catch (NumberFormatException e) {
            etAmount.setError("পরিমাণ লিখুন");
            return;
        }
        // Income types never reach the dialog, whatever their amount.
        if (entryType.equals("expense") && amount > currentCash) {
            // Formats both figures as bn-BD currency with at most two decimals.
            NumberFormat nf = NumberFormat.getCurrencyInstance(new Locale("bn", "BD"));
            nf.setMaximumFractionDigits(2);

            String msg = "বর্তমান ক্যাশ: " + nf.format(currentCash)
                    + "\nদিলাম: " + nf.format(amount)
                    + "\n\nঘাটতি পূরনের জন্য ক্যাশ পাবার এন্ট্রি দিন।";

            // The positive and negative buttons both open an income form, each with its own title;
            // the neutral button only closes the dialog, and nothing is sent.
            new AlertDialog.Builder(this)
                    .setTitle("ক্যাশে ঘাটতি")
                    .setMessage(msg)
                    .setPositiveButton("ক্যাশ বেচা", (d, w) -> openCashAdd("ক্যাশ বেচা", "income"))
                    .setNegativeButton("মালিক দিল", (d, w) -> openCashAdd("মালিক দিল", "income"))
                    .setNeutralButton("বাতিল", null)
                    .show();
        } else {
            submitEntry();
        }
    }

    /**
     * Opens a new copy of this form, not for a result. This form's currentCash is reloaded when it
     * resumes.
     */
    private void openCashAdd(String title, String type) {
        Intent i = new Intent(this, CashEntryFormActivity.class);
        i.putExtra("title", title);
        i.putExtra("type", type);
        startActivity(i);
    }

    /**
     * The amount is re-read as the trimmed text and sent as typed, not as the double parsed during
     * validation.
     */
    private void submitEntry() {
        String amount = etAmount.getText().toString().trim();
        String note = etNote.getText().toString().trim();

        // The dialog cannot be cancelled, which blocks repeat taps until one of the two callbacks
        // below dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("অপেক্ষা করুন...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, CASH_ENTRY_API,
                response -> {
                    // Saved only when the reply says success; else its message shows and the form
                    // stays. RESULT_OK lets the caller reload its summary.
                    progressDialog.dismiss();
                    try {
                        JSONObject json = new JSONObject(response);
                        if (!json.getBoolean("success")) {
                            Toast.makeText(this, json.optString("message"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (Exception e) {
                        // An unparsable reply shows a fixed message and keeps the form and its
                        // input for another try.
                        Toast.makeText(this, "\u09a4\u09cd\u09b0\u09c1\u099f\u09bf \u09b9\u09df\u09c7\u099b\u09c7", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(this, "\u098f\u09a8\u09cd\u099f\u09cd\u09b0\u09bf \u09b8\u09ab\u09b2\u09ad\u09be\u09ac\u09c7 \u09af\u09c1\u0995\u09cd\u09a4 \u09b9\u09df\u09c7\u099b\u09c7", Toast.LENGTH_SHORT).show();
                    // Only this path sets RESULT_OK, which a caller using an activity-result
                    // launcher can use to reload its summary.
                    setResult(RESULT_OK);
                    finish();
                },
                error -> {
                    // On a network error the form stays open with its input, so the same entry can
                    // be submitted again.
                    progressDialog.dismiss();
                    Toast.makeText(this, "\u09a4\u09cd\u09b0\u09c1\u099f\u09bf \u09b9\u09df\u09c7\u099b\u09c7", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> p = new HashMap<>();
                p.put("user_id", currentUserId);
                p.put("amount", amount);
                p.put("note", note);
                p.put("type", entryType);
                p.put("title", tvTitle.getText().toString());
                p.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime()));
                return p;
            }
        };
        requestQueue.add(request);
    }
}
