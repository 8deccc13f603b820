/*
 * Binds each JSON transaction in a list to a card view for a RecyclerView. It keeps the caller's
 * list itself and reads its size live, so rows changed by the owner appear once the owner notifies
 * the adapter. A ViewHolder looks up the card's text views once per inflated card, and
 * onBindViewHolder fills them from the row's fields.
 */
package com.garravel.eemot;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONObject;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.ViewHolder> {

    /**
     * Same list object as the owning activity's, not a copy.
     */
    private ArrayList<JSONObject> transactionList;
    private Context context;

    public TransactionAdapter(Context context, ArrayList<JSONObject> transactionList) {
        this.context = context;
        this.transactionList = transactionList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.transaction_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        JSONObject transaction = transactionList.get(position);
        try {
            String type = transaction.getString("type");
            holder.typeText.setText(type);

            // The type is matched ignoring case: credit shows green, debit red, and any other
            // value black.
            if ("credit".equalsIgnoreCase(type)) {
                holder.typeText.setTextColor(context.getResources().getColor(android.R.color.holo_green_dark));
            } else if ("debit".equalsIgnoreCase(type)) {
                holder.typeText.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
            } else {
                holder.typeText.setTextColor(context.getResources().getColor(android.R.color.black));
            }

            // The amount string is shown as sent, prefixed with a currency sign and not
            // reformatted.
            holder.amountText.setText("\u20b9" + transaction.getString("amount"));

            // getString throws when a field is missing; the catch then skips that field and every
            // field after it for this row.
            holder.txnTypeText.setText(transaction.getString("transaction_type"));
            holder.dateText.setText(transaction.getString("transaction_date"));
            holder.noteText.setText(transaction.getString("note"));
            // transaction_id is optional and shows "N/A" when absent.
            holder.txnIdText.setText(transaction.optString("transaction_id", "N/A"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return transactionList.size();
    }

    /**
     * Holds the six text views found once when the card is inflated, so binding a recycled card
     * does not search the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView typeText, amountText, txnTypeText, dateText, noteText, txnIdText;

        public ViewHolder(View itemView) {
            super(itemView);
            typeText = itemView.findViewById(R.id.txnType);
            amountText = itemView.findViewById(R.id.txnAmount);
            txnTypeText = itemView.findViewById(R.id.txnTransactionType);
            dateText = itemView.findViewById(R.id.txnDate);
            noteText = itemView.findViewById(R.id.txnNote);
            txnIdText = itemView.findViewById(R.id.txnId);
        }
    }
}
