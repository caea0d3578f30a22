/*
 * Loads the logged-in user's customers and suppliers once, in onCreate. It keeps only those whose
 * amount is above zero and shows each one as a name row and an amount row. The activity owns the
 * dues list and passes that same list object to DueAdapter, so appending to it and calling
 * notifyDataSetChanged is all the refresh the screen needs. A refusal from the server shows its
 * message. Any parse failure shows a generic toast, and so does a network error. Nothing reloads
 * later, so the list reflects the moment the screen opened.
 */
package com.norretia.jiniyapharmacy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The dues: the logged-in user's customers and suppliers whose amount is above zero, that is who
 * owe the shop.
 */
public class DueActivity extends AppCompatActivity {

    RecyclerView recyclerDue;
    /**
     * Each element is a two-item array: [0] is the name and [1] is the display amount. The adapter
     * reads this same list, so it is only changed on the main thread, where Volley delivers
     * responses.
     */
    final ArrayList<String[]> dues = new ArrayList<>();
    DueAdapter adapter;

    final String GET_CUSTOMERS_URL = "https://app-backend.example/api/get_customers.php";

    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_due);
        requestQueue = Volley.newRequestQueue(this);

        recyclerDue = findViewById(R.id.recyclerDue);
        recyclerDue.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DueAdapter(dues);
        recyclerDue.setAdapter(adapter);

        String userPhone = getSharedPreferences("UserPrefs", MODE_PRIVATE).getString("phone", "");

        StringRequest request = new StringRequest(Request.Method.POST, GET_CUSTOMERS_URL,
                response -> {
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.getBoolean("success")) {
                            JSONArray arr = obj.getJSONArray("data");
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject cur = arr.getJSONObject(i);
                                // getInt truncates a fractional amount. For example, 12.75 is
                                // shown as 12, and 0.5 becomes 0, which the filter below then
                                // drops.
                                int amount = cur.getInt("amount");
                                // Zero and negative amounts are skipped. An amount of 150 becomes
                                // the row {name, the escaped prefix sign followed by "150"}.
                                if (amount > 0) dues.add(new String[]{cur.getString("name"), "\u09f3" + amount});
                            }
                            // A single full refresh after the whole loop has filled the list.
                            adapter.notifyDataSetChanged();
                        } else {
                            // getString throws if the failure reply carries no message, which
                            // sends control to the catch and its generic toast.
                            Toast.makeText(this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(this, "ডাটা প্রসেস করতে সমস্যা হয়েছে", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> Toast.makeText(this, "নেটওয়ার্ক সমস্যা হয়েছে", Toast.LENGTH_SHORT).show()
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> p = new HashMap<>();
                p.put("user_phone", userPhone);
                return p;
            }
        };

        requestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    /** Rows of name and amount. */
    static class DueAdapter extends RecyclerView.Adapter<DueAdapter.ViewHolder> {

        /**
         * Kept by reference and not copied, so changes the activity makes to its list show up here
         * after a notify call.
         */
        private final List<String[]> rows;

        DueAdapter(List<String[]> rows) {
            this.rows = rows;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_due_row, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Index 0 is the name and index 1 is the preformatted amount. No formatting happens in
            // the adapter.
            holder.tvName.setText(rows.get(position)[0]);
            holder.tvAmount.setText(rows.get(position)[1]);
        }

        @Override
        public int getItemCount() {
            // Follows the shared list's live size, which is why the notify call must come after
            // every append.
            return rows.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvName, tvAmount;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tvName);
                tvAmount = itemView.findViewById(R.id.tvAmount);
            }
        }
    }
}
