/*
 * Shows the static stock layout only. It loads no data and creates no request queue.
 */
package com.norretia.jiniyapharmacy;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class StockActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock);
    }
}
