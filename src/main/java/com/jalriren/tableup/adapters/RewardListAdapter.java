/*
 * Draws one row per Reward with its name and cost, and highlights rows the signed-in user can
 * afford. The cost text comes from the first reward milestone's item count when any milestone
 * exists, otherwise from the reward's points. The highlight compares the balance given to the
 * constructor with the reward's points, and each branch sets both colour and typeface on both
 * labels.
 */
package com.jalriren.tableup.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalriren.tableup.R;
import com.jalriren.tableup.models.Reward;
import com.jalriren.tableup.models.RewardMilestone;
import com.jalriren.tableup.models.User;

import java.util.List;

public class RewardListAdapter extends ArrayAdapter {
    private Context context;
    private Integer currentBalance;
    /**
     * Stored for callers only; getView never reads it.
     */
    private int selectedIndex = -1;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public RewardListAdapter(Context context, int resource) {
        super(context, resource);
    }

    /**
     * Only this constructor sets the context and balance, and getView needs both for the highlight
     * check.
     */
    public RewardListAdapter(Context context, int resource, Integer currentBalance, List<Reward> members) {
        super(context, resource, members);
        this.context = context;
        this.currentBalance = currentBalance;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.group_reward_list_item, parent, false);
        }

        Reward reward = (Reward) getItem(position);

        if (reward != null) {
            TextView rewardNameTextView = (TextView) v.findViewById(R.id.rewardNameTextView);
            TextView rewardPointsTextView = (TextView) v.findViewById(R.id.rewardPointsTextView);

            if (rewardNameTextView != null) {
                rewardNameTextView.setText(reward.getName());
            }

            if (rewardPointsTextView != null) {
                // Milestone rewards show the first milestone's count, e.g. "(3 items)". A null
                // count or null points clears the label, while a negative value leaves whatever
                // text the row already had.
                if(reward.getRewardMilestones() != null && reward.getRewardMilestones().size() > 0) {
                    RewardMilestone rewardMilestone = reward.getRewardMilestones().get(0);
                    if (rewardMilestone.getNumberOfItems() != null) {
                        if (rewardMilestone.getNumberOfItems() >= 0) {
                            rewardPointsTextView.setText("(" + rewardMilestone.getNumberOfItems() + " items)");
                        }
                    } else {
                        rewardPointsTextView.setText("");
                    }
                } else {
                    if (reward.getPoints() != null) {
                        if (reward.getPoints() >= 0) {
                            rewardPointsTextView.setText("(" + reward.getPoints() + " points)");
                        }
                    } else {
                        rewardPointsTextView.setText("");
                    }
                }
            }

            // Highlights only for a signed-in user with a user id and a reward that has points,
            // e.g. a balance of 120 against 100 points qualifies and 80 does not. The balance is
            // unboxed here, so it must be non-null when those earlier checks pass.
            if(User.getCurrentUser(context) != null && User.getCurrentUser(context).getUserId() != null &&
                    reward.getPoints() != null && currentBalance >= reward.getPoints()){
                rewardNameTextView.setTextColor(context.getResources().getColor(R.color.success_font_color));
                rewardNameTextView.setTypeface(null, Typeface.BOLD);
                rewardPointsTextView.setTextColor(context.getResources().getColor(R.color.success_font_color));
                rewardPointsTextView.setTypeface(null, Typeface.BOLD);
            } else {
                // A recycled row may carry the highlight: back to the layout's colours.
                rewardNameTextView.setTextColor(Color.parseColor("#212121"));
                rewardNameTextView.setTypeface(null, Typeface.NORMAL);
                rewardPointsTextView.setTextColor(Color.parseColor("#616161"));
                rewardPointsTextView.setTypeface(null, Typeface.NORMAL);
            }
        }

        return v;
    }
}
