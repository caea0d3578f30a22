/*
 * Pre-fills the name and phone fields from the launching intent's extras. On update, it POSTs the
 * record id with the edited values to the update-customer endpoint. The reply's success flag
 * decides between finishing the screen and showing the server's message. Malformed replies and
 * network errors each get a short fixed toast. The Volley queue lives from onCreate to onDestroy.
 */
package com.norretia.jiniyapharmacy;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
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
 * Edits the name and phone of the customer or supplier given by the extras "id", "name" and
 * "phone".
 */
public class EditCustomerActivity extends AppCompatActivity {

    EditText etName, etPhone;
    Button btnUpdate;

    final String UPDATE_CUSTOMER_URL = "https://shop-ledger.example/api/update_customer.php";

    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_customer);
        requestQueue = Volley.newRequestQueue(this);

        etName = findViewById(R.id.etName);
        etPhone = findViewById(R.id.etPhone);
        btnUpdate = findViewById(R.id.btnUpdate);

        // Defaults to -1 when the extra is absent, and that value is sent unchanged as
        // customer_id.
        int customerId = getIntent().getIntExtra("id", -1);
        // A missing extra gives null, which TextView.setText shows as empty text.
        etName.setText(getIntent().getStringExtra("name"));
        etPhone.setText(getIntent().getStringExtra("phone"));

        btnUpdate.setOnClickListener(v -> {
            // Both values are read and trimmed at click time, and the request captures them in
            // that form.
            String name = etName.getText().toString().trim();
            String phone = etPhone.getText().toString().trim();

            StringRequest request = new StringRequest(Request.Method.POST, UPDATE_CUSTOMER_URL,
                    response -> {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                                Toast.makeText(this, "আপডেট হয়েছে", Toast.LENGTH_SHORT).show();
                                // Finishing returns to the launching screen only after the server
                                // confirms the update.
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
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> p = new HashMap<>();
                    // The id is sent as its decimal string, so 42 becomes "42" and the default
                    // becomes "-1".
                    p.put("customer_id", String.valueOf(customerId));
                    p.put("name", name);
                    p.put("phone", phone);
                    return p;
                }
            };

            requestQueue.add(request);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatcher threads along with the screen.
        requestQueue.stop();
    }
}
