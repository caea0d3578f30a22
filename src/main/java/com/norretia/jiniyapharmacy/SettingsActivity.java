/*
 * Reads three password fields on each click and requires all of them to be non-empty, with the new
 * password equal to its confirmation. It then POSTs user_id, the old password and the new password
 * to the change-password endpoint. user_id is read from UserPrefs once, when the screen opens. A
 * success reply shows a toast and finishes the screen. A refusal shows the server's message.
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
 * Changes the logged-in user's password. The new password must be typed twice alike before the
 * backend checks the old one.
 */
public class SettingsActivity extends AppCompatActivity {

    EditText etOldPassword, etNewPassword, etConfirmPassword;
    Button btnChangePassword;

    final String CHANGE_PASSWORD_URL = "https://app-backend.example/api/change_password.php";

    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        requestQueue = Volley.newRequestQueue(this);

        etOldPassword = findViewById(R.id.et_old_password);
        etNewPassword = findViewById(R.id.et_new_password);
        etConfirmPassword = findViewById(R.id.et_confirm_password);
        btnChangePassword = findViewById(R.id.btn_change_password);

        // Read once when the screen opens. It is empty when absent and is still sent in that form.
        String userId = getSharedPreferences("UserPrefs", MODE_PRIVATE).getString("user_id", "");

        btnChangePassword.setOnClickListener(v -> {
            // Trimmed the same way as on the login screen, so leading and trailing spaces never
            // reach the server from either screen.
            String oldPassword = etOldPassword.getText().toString().trim();
            String newPassword = etNewPassword.getText().toString().trim();
            String confirm = etConfirmPassword.getText().toString().trim();

            // The empty checks run first, so a blank confirmation reports missing fields rather
            // than a mismatch.
            if (oldPassword.isEmpty() || newPassword.isEmpty() || confirm.isEmpty()) {
                Toast.makeText(this, "সব ঘর পূরণ করুন", Toast.LENGTH_SHORT).show();
                return;
            }
            // Compared after trimming, so "abc " and "abc" count as equal.
            if (!newPassword.equals(confirm)) {
                Toast.makeText(this, "নতুন পাসওয়ার্ড মিলছে না", Toast.LENGTH_SHORT).show();
                return;
            }

            StringRequest request = new StringRequest(Request.Method.POST, CHANGE_PASSWORD_URL,
                    response -> {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                                Toast.makeText(this, "পাসওয়ার্ড পরিবর্তন হয়েছে", Toast.LENGTH_SHORT).show();
                                // The screen closes only after the server accepts the change. A
                                // failure leaves all three fields filled in.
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
                    // The confirmation is not sent. It is checked only on the device.
                    p.put("user_id", userId);
                    p.put("old_password", oldPassword);
                    p.put("new_password", newPassword);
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
