/*
 * Shows each sent friend request as a card in a RecyclerView. onCreateViewHolder inflates the
 * card, the ViewHolder looks up its views once, and onBindViewHolder fills them from the
 * FriendSendModel at that position. The adapter keeps the list reference it was given, so the
 * owner changes that list and then calls a notify method to refresh the rows.
 */
package com.garravel.eemot;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class FriendSendAdapter extends RecyclerView.Adapter<FriendSendAdapter.ViewHolder> {

    private final Context context;
    /**
     * This is the caller's own list object, read directly by getItemCount and onBindViewHolder, so
     * it must only be changed on the UI thread and followed by a notify call.
     */
    private final List<FriendSendModel> sendList;

    public FriendSendAdapter(Context context, List<FriendSendModel> sendList) {
        this.context = context;
        this.sendList = sendList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the card's layout params, and leaves
        // RecyclerView to attach the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.friend_send_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FriendSendModel item = sendList.get(position);

        holder.name.setText(item.getName());
        holder.email.setText(item.getEmail());
        holder.phone.setText(item.getPhoneNumber());
        holder.status.setText(item.getStatus());
        holder.sentAt.setText("Sent on: " + item.getSentAt());

        // A null or empty photo skips Glide. Setting the default drawable explicitly also replaces
        // any picture left over when a recycled card is rebound.
        if (item.getProfilePhoto() != null && !item.getProfilePhoto().isEmpty()) {
            Glide.with(context)
                    .load(item.getProfilePhoto())
                    .placeholder(R.drawable.profile)
                    .into(holder.image);
        } else {
            holder.image.setImageResource(R.drawable.profile);
        }
    }

    @Override
    public int getItemCount() {
        return sendList.size();
    }

    /**
     * Caches the six views so findViewById runs once per inflated card rather than on every bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, email, phone, status, sentAt;
        CircleImageView image;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.send_name);
            email = itemView.findViewById(R.id.send_email);
            phone = itemView.findViewById(R.id.send_phone);
            status = itemView.findViewById(R.id.send_status);
            sentAt = itemView.findViewById(R.id.send_sent_at);
            image = itemView.findViewById(R.id.send_image);
        }
    }
}
