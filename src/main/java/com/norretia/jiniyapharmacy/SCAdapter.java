/*
 * Binds ledger entries to rows and lets a tap on a row edit or delete that entry on the server. A
 * tap opens a two-item menu; editing builds a dialog in code for type and amount, and deleting
 * asks for confirmation. Each change is posted with Volley, and only on a successful reply is the
 * shared list changed in place, the row refreshed and totals over the whole list pushed to the
 * listener. Rows are found again by entry id, not by the bound position.
 */
package com.norretia.jiniyapharmacy;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class SCAdapter extends RecyclerView.Adapter<SCAdapter.ViewHolder> {

    /**
     * The caller's list object, not a copy, so every set and remove here is seen by whoever owns
     * it.
     */
    private final List<SCEntry> entryList;
    private final Context context;
    /**
     * Sent with update requests only; delete requests carry just the entry id.
     */
    private final String customerId;
    private final RequestQueue requestQueue;

    // আপডেট/ডিলিট এপিআই
    private static final String API_UPDATE_URL = "https://ledger-api.example/api/update_cashbox_entry.php";
    private static final String API_DELETE_URL = "https://ledger-api.example/api/delete_cashbox_entry.php";

    /** লেনদেন বদলালে/ডিলিট হলে পুনরায় হিসাব করা সর্বমোট জানায় */
    public interface OnTotalsChangeListener {
        void onTotalsChanged(double gave, double got);
    }
    /**
     * May be null; recalcAndPublishTotals checks before calling it.
     */
    private final OnTotalsChangeListener totalsListener;

    public SCAdapter(Context context, List<SCEntry> entryList, String customerId, RequestQueue requestQueue,
                     OnTotalsChangeListener totalsListener) {
        this.context = context;
        this.entryList = entryList;
        this.customerId = customerId;
        this.requestQueue = requestQueue;
        this.totalsListener = totalsListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sc_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The lambda below captures this entry object, not the position, so later dialogs act on
        // the entry that was tapped even if rows shift.
        SCEntry entry = entryList.get(position);

        // Title কলাম খালি রাখছি
        holder.tvTitle.setText("");

        holder.tvTime.setText(entry.getTime());
        // A zero amount leaves the cell blank, so each row shows only the side it belongs to.
        holder.tvGave.setText(entry.getGave() > 0 ? "৳" + trim2(entry.getGave()) : "");
        holder.tvGot.setText(entry.getGot() > 0 ? "৳" + trim2(entry.getGot()) : "");

        holder.itemView.setOnClickListener(v -> showActionMenu(entry));
    }

    private void showActionMenu(SCEntry entry) {
        // The index of each option is what the click handler below compares against: 0 edits, 1
        // deletes.
        String[] options = {"এডিট", "ডিলিট"};
        new AlertDialog.Builder(context)
                .setTitle("লেনদেন")
                .setItems(options, (dialog, which) -> {
                    if (which == 0) showEditDialog(entry);
                    else if (which == 1) confirmDelete(entry.getId());
                })
                .show();
    }

    // ======================= EDIT =======================

    private void showEditDialog(SCEntry entry) {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        // Converts 16dp to pixels, for example 32 pixels on a screen with density 2.0.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        box.setPadding(pad, pad, pad, pad);

        // ধরন (RadioGroup): দিলাম (gave) / পেলাম (got)
        TextView tvType = new TextView(context);
        tvType.setText("ধরন");
        box.addView(tvType);

        RadioGroup rg = new RadioGroup(context);
        RadioButton rbGave = new RadioButton(context);
        rbGave.setText("দিলাম");
        RadioButton rbGot  = new RadioButton(context);
        rbGot.setText("পেলাম");
        rg.addView(rbGave);
        rg.addView(rbGot);
        box.addView(rg);

        // বর্তমান সিলেকশন বসান
        boolean currentGave = entry.getGave() > 0;
        if (currentGave) rbGave.setChecked(true); else rbGot.setChecked(true);

        // পরিমাণ (ডেসিমেল)
        TextView tvAmountLabel = new TextView(context);
        tvAmountLabel.setText("পরিমাণ");
        box.addView(tvAmountLabel);

        EditText etAmount = new EditText(context);
        etAmount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Caps the typed text at 12 characters, decimal point included.
        etAmount.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        etAmount.setGravity(Gravity.START);
        // Prefills with the amount on the side that is in use, formatted by trim2, so a whole
        // amount shows without decimals.
        etAmount.setText(trim2(entry.getGave() > 0 ? entry.getGave() : entry.getGot()));
        box.addView(etAmount);

        new AlertDialog.Builder(context)
                .setTitle("লেনদেন এডিট")
                .setView(box)
                .setPositiveButton("সেভ", (dialog, which) -> {
                    String amountStr = etAmount.getText().toString().trim();
                    // Returning here only skips the save; the dialog still closes because this is
                    // a standard positive button.
                    if (amountStr.isEmpty()) {
                        Toast.makeText(context, "পরিমাণ দিন", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    double newAmount;
                    try {
                        // Text the decimal keyboard still lets through that is not a valid number,
                        // such as a lone ".", is rejected here instead of being sent.
                        newAmount = Double.parseDouble(amountStr);
                    } catch (NumberFormatException e) {
                        Toast.makeText(context, "পরিমাণ দিন", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The chosen radio button decides which side the amount goes to, and that
                    // label is sent to the server as the title.
                    String newTitle = rbGave.isChecked() ? "দিলাম" : "পেলাম";
                    updateEntry(entry, newTitle, newAmount);
                })
                .setNegativeButton("বাতিল", null)
                .show();
    }

    /**
     * Posts the new type and amount; the local row changes only after the server reports success,
     * so a failed save leaves the list as it was.
     */
    private void updateEntry(SCEntry entry, String newTitle, double newAmount) {
        StringRequest req = new StringRequest(Request.Method.POST, API_UPDATE_URL,
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.optBoolean("success", false)) {
                            // নতুন মান (সাথে সাথে UI + totals)
                            float newGave = 0f, newGot = 0f;
                            // Tests the same label text set from the radio button choice, so
                            // exactly one side receives the new amount and the other becomes 0.
                            boolean isGave = newTitle.contains("দিলাম");
                            if (isGave) newGave = (float) newAmount; else newGot = (float) newAmount;

                            // লিস্ট আইটেম আপডেট
                            SCEntry updated = new SCEntry(entry.getId(), entry.getTime(), newGave, newGot);
                            // Looked up by id at reply time because a delete finishing in between
                            // may have moved this row.
                            int position = positionOf(entry.getId());
                            entryList.set(position, updated);
                            notifyItemChanged(position);

                            // Totals are summed again from the whole list rather than adjusted by
                            // the difference, so they always match the rows.
                            recalcAndPublishTotals();

                            Toast.makeText(context, "\u0986\u09aa\u09a1\u09c7\u099f \u09b9\u09af\u09bc\u09c7\u099b\u09c7", Toast.LENGTH_SHORT).show();
                        } else {
                            // Shows the server's own message when one is sent, else a generic
                            // failure text.
                            Toast.makeText(context, json.optString("message", "আপডেট ব্যর্থ"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(context, "Parsing error", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> Toast.makeText(context, "\u09a8\u09c7\u099f\u0993\u09af\u09bc\u09be\u09b0\u09cd\u0995 \u09b8\u09ae\u09b8\u09cd\u09af\u09be", Toast.LENGTH_SHORT).show()
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> p = new HashMap<>();
                p.put("id", String.valueOf(entry.getId()));
                // The user id is read from preferences when the request is built, not cached in
                // the adapter.
                p.put("user_id", context.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE)
                        .getString("user_id", ""));
                p.put("customer_id", customerId);
                p.put("title", newTitle);
                // String.valueOf on a double keeps a trailing fraction, for example 250 is sent as
                // "250.0".
                p.put("amount", String.valueOf(newAmount));
                return p;
            }
        };
        requestQueue.add(req);
    }

    // ======================= DELETE =======================

    private void confirmDelete(int id) {
        // Nothing is sent unless the positive button is pressed.
        new AlertDialog.Builder(context)
                .setTitle("লেনদেন ডিলিট")
                .setMessage("আপনি কি এই লেনদেনটি ডিলিট করতে সম্মতি দিচ্ছেন?")
                .setPositiveButton("হ্যাঁ", (d, w) -> deleteEntry(id))
                .setNegativeButton("না", null)
                .show();
    }

    private void deleteEntry(int id) {
        // Only the entry id is posted; no user or customer id goes with a delete.
        StringRequest req = new StringRequest(Request.Method.POST, API_DELETE_URL,
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.optBoolean("success", false)) {
                            // The position is resolved when the reply arrives, since earlier
                            // deletes may have shifted rows.
                            int position = positionOf(id);
                            entryList.remove(position);
                            notifyItemRemoved(position);
                            // Rebinds every row after the removed one so their click handlers and
                            // contents line up with their new positions.
                            notifyItemRangeChanged(position, entryList.size() - position);

                            recalcAndPublishTotals();

                            Toast.makeText(context, "\u09b2\u09c7\u09a8\u09a6\u09c7\u09a8 \u09a1\u09bf\u09b2\u09bf\u099f \u09b9\u09af\u09bc\u09c7\u099b\u09c7", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "ডিলিট ব্যর্থ", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(context, "Parsing error", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> Toast.makeText(context, "\u09a8\u09c7\u099f\u0993\u09af\u09bc\u09be\u09b0\u09cd\u0995 \u09b8\u09ae\u09b8\u09cd\u09af\u09be", Toast.LENGTH_SHORT).show()
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> p = new HashMap<>();
                p.put("id", String.valueOf(id));
                return p;
            }
        };
        requestQueue.add(req);
    }

    /** Rows move when others are deleted, so a reply finds its row again by the entry's id. */
    private int positionOf(int id) {
        // Linear scan over the list; returns -1 when no row has the id.
        for (int i = 0; i < entryList.size(); i++) {
            if (entryList.get(i).getId() == id) return i;
        }
        return -1;
    }

    // পুরো লিস্ট থেকে সর্বমোট হিসাব করে listener-এ পাঠায়
    private void recalcAndPublishTotals() {
        // Float amounts are summed into doubles from zero, so an empty list publishes 0 and 0.
        double totalGave = 0;
        double totalGot = 0;
        for (SCEntry e : entryList) {
            totalGave += e.getGave();
            totalGot  += e.getGot();
        }
        if (totalsListener != null) totalsListener.onTotalsChanged(totalGave, totalGot);
    }

    @Override
    public int getItemCount() {
        return entryList.size();
    }

    /**
     * Caches the four text views of one row so binding does not look them up again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvTime, tvGave, tvGot;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvTime  = itemView.findViewById(R.id.tvTime);
            tvGave  = itemView.findViewById(R.id.tvGave);
            tvGot   = itemView.findViewById(R.id.tvGot);
        }
    }

    /** 2 ডেসিমালে দেখায়; পূর্ণ সংখ্যা হলে দশমিক দেখায় না */
    private String trim2(float v) {
        // A value within 0.005 of a whole number prints as that integer, for example 5.004 becomes
        // "5", while 5.25 keeps two decimals as "5.25".
        if (Math.abs(v - Math.round(v)) < 0.005f) return String.valueOf(Math.round(v));
        // Locale.US keeps a dot as the decimal separator and Latin digits, so this text stays in
        // the same form whatever the device locale.
        DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
        df.applyPattern("0.00");
        return df.format(v);
    }
}
