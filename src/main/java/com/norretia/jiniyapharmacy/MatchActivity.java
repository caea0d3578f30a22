/*
 * Takes a cash amount from the user and passes it, still as text, to MatchResultActivity under
 * "entered_amount". Next stays disabled until the trimmed field is non-empty. The text is not
 * checked as a number here; the result screen parses it.
 */
package com.norretia.jiniyapharmacy;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class MatchActivity extends AppCompatActivity {

    EditText etAmount;
    Button btnNext;
    ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match);

        etAmount = findViewById(R.id.etAmount);
        btnNext = findViewById(R.id.btnNext);
        ivBack = findViewById(R.id.ivBack);

        // Disabled at the start because the watcher fires only when the text changes.
        btnNext.setEnabled(false);

        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                btnNext.setEnabled(!s.toString().trim().isEmpty());
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        btnNext.setOnClickListener(v -> {
            // Trimmed the same way as the enable check, so the text sent is never empty.
            String amount = etAmount.getText().toString().trim();

            Intent i = new Intent(MatchActivity.this, MatchResultActivity.class);
            i.putExtra("entered_amount", amount);
            startActivity(i);
        });

        // The back icon does the same as the system back action.
        ivBack.setOnClickListener(v -> onBackPressed());
    }
}
