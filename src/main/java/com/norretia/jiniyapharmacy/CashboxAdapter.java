/*
 * Feeds a list of cash entries to a RecyclerView, inflating one item_cashbox row per entry and
 * filling it with the title, a two-decimal amount and an icon whose colours depend on the entry
 * type. Taps on a row go to the OnItemClickListener given at construction.
 */
package com.norretia.jiniyapharmacy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Locale;

public class CashboxAdapter extends RecyclerView.Adapter<CashboxAdapter.CashViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(CashEntry entry);
    }

    /**
     * Held by reference, so the owner's later changes to this list show here only after it calls a
     * notify method on the adapter.
     */
    private final List<CashEntry> entries;
    private final OnItemClickListener listener;
    private final Context context;

    public CashboxAdapter(Context context, List<CashEntry> entries, OnItemClickListener listener) {
        this.context = context;
        this.entries = entries;
        this.listener = listener;
    }

    @Override
    public CashViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_cashbox, parent, false);
        return new CashViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CashViewHolder holder, int position) {
        CashEntry entry = entries.get(position);

        holder.tvTitle.setText(entry.getTitle());
        // Two decimals after the taka sign, using the device locale's digits: 1234.5 becomes
        // ৳1234.50 under an English locale.
        holder.tvAmount.setText(String.format(Locale.getDefault(), "৳%.2f", entry.getAmount()));

        // Only the exact type income gets the green receive look; every other value, expense
        // included, gets the red send look.
        if (entry.getType().equals("income")) {
            holder.tvAmount.setTextColor(context.getResources().getColor(android.R.color.holo_green_dark));
            holder.icon.setBackgroundResource(R.drawable.bg_circle_green);
            holder.icon.setImageResource(R.drawable.ic_receive);
        } else {
            holder.tvAmount.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
            holder.icon.setBackgroundResource(R.drawable.bg_circle_red);
            holder.icon.setImageResource(R.drawable.ic_send);
        }

        // Set on every bind because holders are reused, and the lambda must capture the entry now
        // at this position.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(entry));
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    public static class CashViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView tvTitle, tvAmount;

        public CashViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvAmount = itemView.findViewById(R.id.tvAmount);
        }
    }
}
