/*
 * Acts as the entry gate. If UserPrefs already holds a phone, it opens MainActivity without
 * inflating its own layout. Otherwise it shows the form and POSTs the phone and password. A
 * success reply stores the phone and the server's user_id, then opens home and finishes this
 * screen so that Back does not return to it. A refusal shows the server's message, a malformed
 * reply shows a generic toast, and a network error shows the error's text.
 */
package com.norretia.jiniyapharmacy;

import android.content.Intent;
import android.content.SharedPreferences;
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
 * The launcher. Checks phone and password with the backend and stores "phone" and "user_id" in
 * UserPrefs, which every other screen reads. A stored phone opens the home screen at once.
 */
public class LoginActivity extends AppCompatActivity {

    EditText phoneEditText, passwordEditText;
    Button loginBtn;

    final String LOGIN_URL = "https://app-backend.example/api/login.php";

    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue = Volley.newRequestQueue(this);

        SharedPreferences prefs = getSharedPreferences("UserPrefs", MODE_PRIVATE);
        // A null default tells "never stored" apart from a stored value. Any stored phone, even an
        // empty one, skips the form.
        if (prefs.getString("phone", null) != null) {
            // Returns before setContentView. The view fields stay null, but nothing on this path
            // reads them.
            openHome();
            return;
        }

        setContentView(R.layout.activity_login);
        phoneEditText = findViewById(R.id.phoneEditText);
        passwordEditText = findViewById(R.id.passwordEditText);
        loginBtn = findViewById(R.id.loginBtn);

        // Passes the same preferences object that was checked above, so the login writes to the
        // store every other screen reads.
        loginBtn.setOnClickListener(v -> login(prefs));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    private void login(SharedPreferences prefs) {
        String phone = phoneEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();

        // Checked after trimming, so input made only of spaces is rejected before any request is
        // sent.
        if (phone.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "ফোন নম্বর ও পাসওয়ার্ড লিখুন", Toast.LENGTH_SHORT).show();
            return;
        }

        StringRequest request = new StringRequest(Request.Method.POST, LOGIN_URL,
                response -> {
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.getBoolean("success")) {
                            // The chain evaluates getString("user_id") before apply. A success
                            // reply without user_id therefore throws, stores nothing, and shows
                            // the parse toast. apply updates the in-memory values at once, so the
                            // next screen already sees them.
                            prefs.edit()
                                    .putString("phone", phone)
                                    .putString("user_id", obj.getString("user_id"))
                                    .apply();
                            openHome();
                        } else {
                            Toast.makeText(this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(this, "ডাটা প্রসেস করতে সমস্যা হয়েছে", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> Toast.makeText(this, "নেটওয়ার্ক সমস্যা: " + error.toString(), Toast.LENGTH_SHORT).show()
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> p = new HashMap<>();
                p.put("phone", phone);
                p.put("password", password);
                return p;
            }
        };

        requestQueue.add(request);
    }

    private void openHome() {
        startActivity(new Intent(this, MainActivity.class));
        // Removes the login screen from the back stack once home is open.
        finish();
    }
}
