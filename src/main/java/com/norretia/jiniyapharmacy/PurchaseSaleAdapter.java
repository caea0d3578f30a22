/*
 * Binds each PurchaseSaleEntry of a list to one item_purchase_sale_row view: name and time as
 * text, then a green sell figure and a red buy figure when positive. The list is kept by
 * reference, so the owner changes it and calls notifyDataSetChanged to redraw.
 */
package com.norretia.jiniyapharmacy;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class PurchaseSaleAdapter extends RecyclerView.Adapter<PurchaseSaleAdapter.ViewHolder> {

    private final List<PurchaseSaleEntry> entryList;

    public PurchaseSaleAdapter(List<PurchaseSaleEntry> entryList) {
        this.entryList = entryList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_purchase_sale_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PurchaseSaleEntry entry = entryList.get(position);

        holder.tvName.setText(entry.getName());
        holder.tvTime.setText(entry.getTime());

        // Views are recycled, so the zero case must clear the text; the color set earlier does not
        // matter on an empty view. An amount of 25.5 shows as ৳25.5.
        if (entry.getSellAmount() > 0) {
            holder.tvSell.setText("৳" + entry.getSellAmount());
            holder.tvSell.setTextColor(holder.itemView.getResources().getColor(R.color.green));
        } else {
            holder.tvSell.setText("");
        }

        if (entry.getBuyAmount() > 0) {
            holder.tvBuy.setText("৳" + entry.getBuyAmount());
            holder.tvBuy.setTextColor(holder.itemView.getResources().getColor(R.color.red));
        } else {
            holder.tvBuy.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return entryList.size();
    }

    /**
     * Looks up the four text views once per inflated row so binding does no findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvTime, tvSell, tvBuy;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvSell = itemView.findViewById(R.id.tvSell);
            tvBuy = itemView.findViewById(R.id.tvBuy);
        }
    }
}
