/*
 * Binds a list of CashEntry rows to item_cash_report views, showing each row's title, its date as
 * the time text, and its amount as bn-BD currency with at most two decimals. The list is the
 * caller's own instance, so the caller must change it and then notify the adapter. Row taps go to
 * an optional listener that can be set at any time.
 */
package com.norretia.jiniyapharmacy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class CashReportAdapter extends RecyclerView.Adapter<CashReportAdapter.ViewHolder> {

    public interface OnItemClickListener { void onItemClick(CashEntry entry); }

    private final Context context;
    /**
     * Kept by reference rather than copied, so changes made by the owner appear after a notify
     * call.
     */
    private final ArrayList<CashEntry> list;
    /**
     * May stay null, in which case taps on rows do nothing.
     */
    private OnItemClickListener listener;

    public CashReportAdapter(Context context, ArrayList<CashEntry> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_cash_report, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CashEntry entry = list.get(position);

        holder.tvTitle.setText(entry.getTitle());
        holder.tvTime.setText(entry.getDate()); // Only showing date
        // A new formatter is built on each bind, e.g. an amount of 1250.5 shows in bn-BD currency
        // with at most two decimals.
        NumberFormat nf = NumberFormat.getCurrencyInstance(new Locale("bn", "BD"));
        nf.setMaximumFractionDigits(2);
        holder.tvAmount.setText(nf.format(entry.getAmount()));

        // The listener field is read at click time, so a listener set after binding still receives
        // the tap.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(entry);
        });
    }

    @Override
    public int getItemCount() { return list.size(); }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvTime, tvAmount;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvAmount = itemView.findViewById(R.id.tvAmount);
        }
    }
}
