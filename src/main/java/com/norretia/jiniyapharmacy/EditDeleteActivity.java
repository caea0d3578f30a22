/*
 * Shows one cashbox entry, passed in as a serialized CashEntry, and lets the user change its
 * amount and note or delete it after a confirmation dialog. Both actions build a parameter map and
 * hand it to send. send POSTs the map, and on a success reply it sets RESULT_OK and finishes, so
 * the launching screen can tell that something changed. A failure reply keeps the screen open with
 * the server's message, or with fallback text when the reply has none.
 */
package com.norretia.jiniyapharmacy;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Edits the amount and note of the cashbox entry in the extra "entry", or deletes it. Success sets
 * RESULT_OK so the report reloads.
 */
public class EditDeleteActivity extends AppCompatActivity {

    TextView tvTitle;
    EditText etAmount, etNote;
    Button btnUpdate, btnDelete;

    CashEntry entry;
    String userId;

    final String UPDATE_API = "https://shop-ledger.example/api/update_cashbox_entry.php";
    final String DELETE_API = "https://shop-ledger.example/api/delete_cashbox_entry.php";

    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_delete);
        requestQueue = Volley.newRequestQueue(this);

        tvTitle = findViewById(R.id.tvTitle);
        etAmount = findViewById(R.id.etAmount);
        etNote = findViewById(R.id.etNote);
        btnUpdate = findViewById(R.id.btnUpdate);
        btnDelete = findViewById(R.id.btnDelete);

        // The launching screen must supply this extra. If it is missing, entry is null and the
        // getTitle call below throws.
        entry = (CashEntry) getIntent().getSerializableExtra("entry");
        // Comes from login. It is empty when absent and is sent that way with updates.
        userId = getSharedPreferences("UserPrefs", MODE_PRIVATE).getString("user_id", "");

        tvTitle.setText(entry.getTitle());
        // The "0.##" pattern drops trailing zeros and keeps at most two decimals. For example,
        // 100.0 shows as "100", 12.5 as "12.5" and 3.456 as "3.46".
        etAmount.setText(new DecimalFormat("0.##").format(entry.getAmount()));
        etNote.setText(entry.getNote());

        btnUpdate.setOnClickListener(v -> {
            String amount = etAmount.getText().toString().trim();
            // Only emptiness is checked here. The trimmed text goes to the server as typed, with
            // no local number parsing.
            if (amount.isEmpty()) {
                etAmount.setError("পরিমাণ লিখুন");
                return;
            }
            Map<String, String> p = new HashMap<>();
            p.put("id", String.valueOf(entry.getId()));
            p.put("user_id", userId);
            // The title cannot be edited on this screen and is resent unchanged from the entry.
            p.put("title", entry.getTitle());
            p.put("amount", amount);
            p.put("note", etNote.getText().toString().trim());
            send(UPDATE_API, p, "আপডেট হয়েছে");
        });

        btnDelete.setOnClickListener(v -> new AlertDialog.Builder(this)
                .setTitle("এন্ট্রি ডিলিট")
                .setMessage("আপনি কি এই এন্ট্রিটি ডিলিট করতে চান?")
                .setPositiveButton("হ্যাঁ", (d, w) -> {
                    // A delete sends only the entry id, with no user_id.
                    Map<String, String> p = new HashMap<>();
                    p.put("id", String.valueOf(entry.getId()));
                    send(DELETE_API, p, "ডিলিট হয়েছে");
                })
                .setNegativeButton("না", null)
                .show());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    /**
     * Shared by update and delete. doneMessage is shown only when the reply's success is true, and
     * params become the request body unchanged.
     */
    private void send(String url, Map<String, String> params, String doneMessage) {
        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.getBoolean("success")) {
                            Toast.makeText(this, doneMessage, Toast.LENGTH_SHORT).show();
                            // Set before finish so that the result code is what the caller
                            // receives.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // optString supplies the fallback text when the reply has no message,
                            // so a bare failure reply still shows a toast instead of reaching the
                            // catch.
                            Toast.makeText(this, obj.optString("message", "ব্যর্থ"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(this, "Parsing error", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> Toast.makeText(this, "নেটওয়ার্ক সমস্যা হয়েছে", Toast.LENGTH_SHORT).show()
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Returns the caller's map as it was built. Each click builds a fresh map, so no
                // two requests share one.
                return params;
            }
        };

        requestQueue.add(request);
    }
}
