/*
 * A RecyclerView adapter over a list of RewardRedemption, inflating redemption_list_item rows.
 * onCreateViewHolder looks up both text views once per row and keeps them in a
 * RedemptionViewHolder, and onBindViewHolder fills them for a given position. getItemCount reads
 * the list's size on each call, so after changing the list the caller must notify the adapter
 * before rows change.
 */
package com.jalriren.tableup.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalriren.tableup.R;
import com.jalriren.tableup.models.RewardRedemption;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Rows of the redemptions list: the reward's name and when it was redeemed.
 */
public class RedemptionAdapter extends RecyclerView.Adapter<RedemptionAdapter.RedemptionViewHolder> {
    /**
     * This holds the caller's list itself, not a copy.
     */
    private List<RewardRedemption> redemptions;

    public RedemptionAdapter(List<RewardRedemption> redemptions, Context context) {
        this.redemptions = redemptions;
    }

    @Override
    public RedemptionViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.redemption_list_item, viewGroup, false);
        return new RedemptionViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(RedemptionViewHolder viewHolder, int i) {
        RewardRedemption redemption = redemptions.get(i);
        // A redemption with no reward shows an empty name.
        viewHolder.rewardNameTextView.setText(redemption.getReward() != null ? redemption.getReward().getName() : "");
        if (redemption.getRedemptionDate() != null) {
            // The pattern gives the abbreviated month, the day, a four-digit year and a 12-hour
            // time with an AM/PM marker, all in the device's default locale.
            viewHolder.redemptionDateTextView.setText("Redeemed " + new SimpleDateFormat("MMM d, yyyy h:mma").format(redemption.getRedemptionDate()));
        } else {
            // Clearing the text matters because holders are reused; otherwise a redemption with no
            // date would show the previous row's date.
            viewHolder.redemptionDateTextView.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return redemptions.size();
    }

    /**
     * Looking up the views here, once per holder, means binding never searches the view tree
     * again.
     */
    public class RedemptionViewHolder extends RecyclerView.ViewHolder {
        protected TextView rewardNameTextView, redemptionDateTextView;

        public RedemptionViewHolder(View view) {
            super(view);
            rewardNameTextView = (TextView) view.findViewById(R.id.rewardNameTextView);
            redemptionDateTextView = (TextView) view.findViewById(R.id.redemptionDateTextView);
        }
    }
}
