/*
 * Collects a name, a phone and a customer-or-supplier choice, and POSTs them together with the
 * logged-in phone from UserPrefs to the add-customer endpoint through this screen's own Volley
 * queue. Each save click first validates the fields. It then builds a StringRequest whose
 * getParams returns the values captured at that click, and queues it. The response handler parses
 * the JSON reply and either finishes or shows the server's message. The queue is created in
 * onCreate and stopped in onDestroy, so its dispatcher threads do not outlive the screen.
 */
package com.norretia.jiniyapharmacy;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Adds a customer or supplier under the logged-in user's phone, the key the home list loads by.
 * Finishing returns to the home screen, which reloads on resume.
 */
public class AddCustomerActivity extends AppCompatActivity {

    EditText etName, etPhone;
    RadioButton radioCustomer, radioSupplier;
    Button btnSave;

    final String ADD_CUSTOMER_URL = "https://app-backend.example/api/add_customer.php";

    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_customer);
        requestQueue = Volley.newRequestQueue(this);

        etName = findViewById(R.id.etName);
        etPhone = findViewById(R.id.etPhone);
        radioCustomer = findViewById(R.id.radioCustomer);
        radioSupplier = findViewById(R.id.radioSupplier);
        btnSave = findViewById(R.id.btnSave);

        // Read once when the screen opens. If no phone is stored this is empty, and the request
        // still goes out with an empty user_phone.
        String userPhone = getSharedPreferences("UserPrefs", MODE_PRIVATE).getString("phone", "");

        btnSave.setOnClickListener(v -> {
            String name = etName.getText().toString().trim();
            String phone = etPhone.getText().toString().trim();
            // Only a checked supplier radio gives "supplier". With neither radio checked, the
            // entry defaults to "customer".
            String type = radioSupplier.isChecked() ? "supplier" : "customer";

            // Checked after trimming, so a name of only spaces counts as empty and no request is
            // sent.
            if (name.isEmpty() || phone.isEmpty()) {
                Toast.makeText(this, "নাম ও ফোন নম্বর লিখুন", Toast.LENGTH_SHORT).show();
                return;
            }

            StringRequest request = new StringRequest(Request.Method.POST, ADD_CUSTOMER_URL,
                    response -> {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // getBoolean throws when "success" is missing or not boolean-like, and
                            // that lands in the catch below instead of crashing the screen.
                            if (obj.getBoolean("success")) {
                                Toast.makeText(this, "সফলভাবে যুক্ত হয়েছে", Toast.LENGTH_SHORT).show();
                                // The screen finishes only on success, so a refused save leaves
                                // the typed values in place for another try.
                                finish();
                            } else {
                                Toast.makeText(this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(this, "JSON Error", Toast.LENGTH_SHORT).show();
                        }
                    },
                    error -> Toast.makeText(this, "Network Error", Toast.LENGTH_SHORT).show()
            ) {
                // Volley calls this while building the form-encoded body. The lambda's effectively
                // final locals pin the values as they were at the click.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> p = new HashMap<>();
                    p.put("user_phone", userPhone);
                    p.put("name", name);
                    p.put("phone", phone);
                    p.put("type", type);
                    return p;
                }
            };

            requestQueue.add(request);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the dispatcher threads created by Volley.newRequestQueue in onCreate.
        requestQueue.stop();
    }
}
