/*
 * Renders one row per RewardBlock and sends taps on its details or rewards label to other screens,
 * chosen by the block's type string. The restaurant, ticket, passport cards and balance given to
 * the constructor are shared by every row. The private helpers use them to build the row's
 * two-line labels, and the click handlers forward them as intent extras. Type "PASSPORTLOYALTY"
 * counts items, "SPENDLOYALTY" scales the ticket's loyalty total by the block's multiplier, and
 * any other type shows the block's own points.
 */
package com.jalriren.tableup.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalriren.tableup.PassportDetailActivity;
import com.jalriren.tableup.PassportLoyaltyDetailActivity;
import com.jalriren.tableup.PunchCardActivity;
import com.jalriren.tableup.R;
import com.jalriren.tableup.RewardsActivity;
import com.jalriren.tableup.SpendBlockDetailActivity;
import com.jalriren.tableup.models.CGMenuItem;
import com.jalriren.tableup.models.MenuItemGroup;
import com.jalriren.tableup.models.PassportCard;
import com.jalriren.tableup.models.Restaurant;
import com.jalriren.tableup.models.RewardBlock;
import com.jalriren.tableup.models.Ticket;
import com.jalriren.tableup.models.TicketItem;

import java.util.ArrayList;
import java.util.List;

public class RewardBlockListAdapter extends ArrayAdapter {
    private Context context;
    private int selectedIndex = -1;
    private Restaurant restaurant;
    /**
     * Read for every row that is not a passport block, and for the unclaimed count of passport
     * blocks, so it must be non-null whenever rows are drawn.
     */
    private Ticket currentTicket;
    private Integer currentBalance;
    /**
     * Searched by reward block id for item counts and the matching card, and copied whole into an
     * ArrayList for the passport detail screen.
     */
    private List<PassportCard> passportCards;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public RewardBlockListAdapter(Context context, int resource) {
        super(context, resource);
    }

    /**
     * Sets all the shared state that getView and the click handlers read; the two-argument
     * constructor leaves it all null.
     */
    public RewardBlockListAdapter(Context context, int resource, Restaurant restaurant, Ticket ticket, List<PassportCard> passportCards, Integer currentBalance, List<RewardBlock> members) {
        super(context, resource, members);
        currentTicket = ticket;
        this.restaurant = restaurant;
        this.context = context;
        this.passportCards = passportCards;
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
            v = vi.inflate(R.layout.reward_block_list_item, null);
        }

        final RewardBlock rewardBlock = (RewardBlock) getItem(position);

        if (rewardBlock != null) {
            TextView rewardBlockNameTextView = (TextView) v.findViewById(R.id.rewardBlockNameTextView);
            TextView rewardBlockPointsTextView = (TextView) v.findViewById(R.id.rewardBlockPointsTextView);
            TextView blockDescriptionTextView = (TextView) v.findViewById(R.id.blockDescriptionTextView);
            final TextView detailsTextView = (TextView) v.findViewById(R.id.detailsTextView);
            final TextView rewardsTextView = (TextView) v.findViewById(R.id.rewardsTextView);

            if(rewardBlockNameTextView != null){
                rewardBlockNameTextView.setText(rewardBlock.getName());
            }

            if(blockDescriptionTextView != null){
                blockDescriptionTextView.setText(rewardBlock.getRewardBlockDescription());
            }

            if(detailsTextView != null){
                detailsTextView.setText(generateDetailString(rewardBlock));
            }

            if(rewardsTextView != null){
                rewardsTextView.setText(generateRewardsString(rewardBlock));
            }

            // Points label by type: passport blocks show nothing, spend blocks show the multiplier
            // such as "(2x points)", and other types show "(50)" for 50 points. A negative or null
            // point value ends as the empty string set first.
            if (rewardBlockPointsTextView != null) {
                String pointString = "";

                if(rewardBlock.getRewardBlockType().equals("PASSPORTLOYALTY")){
                    pointString = "";
                } else if(rewardBlock.getRewardBlockType().equals("SPENDLOYALTY")){
                    pointString = "(" + rewardBlock.getMultiplier() + "x points)";
                } else {
                    if (rewardBlock.getPoints() != null) {
                        if (rewardBlock.getPoints() >= 0) {
                            pointString = "(" + rewardBlock.getPoints() + ")";
                        }
                    } else {
                        pointString = "";
                    }
                }

                rewardBlockPointsTextView.setText(pointString);
            }

            // Details tap: a spend block opens its detail screen. A passport block starts its
            // detail screen for a result with request code 1, which needs the context to be an
            // Activity. Any other type does nothing.
            detailsTextView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if(rewardBlock.getRewardBlockType().equals("SPENDLOYALTY")){
                        Intent intent = new Intent(context, SpendBlockDetailActivity.class);
                        intent.putExtra("rewardBlock", rewardBlock);
                        intent.putExtra("restaurant", restaurant);
                        intent.putExtra("ticket", currentTicket);
                        context.startActivity(intent);
                    } else if(rewardBlock.getRewardBlockType().equals("PASSPORTLOYALTY")){
                        Intent intent = new Intent(context, PassportLoyaltyDetailActivity.class);
                        intent.putExtra("rewardBlock", rewardBlock);
                        intent.putExtra("restaurant", restaurant);
                        intent.putExtra("ticket", currentTicket);
                        ((Activity)context).startActivityForResult(intent, 1);
                    }
                }
            });

            // Rewards tap: a spend block opens the rewards list with the balance. A passport block
            // opens the punch card only when showPunchCard is true; otherwise it opens the
            // passport detail screen with the matching card and a copy of every card.
            rewardsTextView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if(rewardBlock.getRewardBlockType().equals("SPENDLOYALTY")){
                        Intent intent = new Intent(context, RewardsActivity.class);
                        intent.putExtra("restaurant", restaurant);
                        intent.putExtra("ticket", currentTicket);
                        intent.putExtra("currentBalance", currentBalance);
                        context.startActivity(intent);
                    } else if(rewardBlock.getRewardBlockType().equals("PASSPORTLOYALTY")){
                        if(rewardBlock.getShowPunchCard() != null && rewardBlock.getShowPunchCard()){
                            Intent intent = new Intent(context, PunchCardActivity.class);
                            intent.putExtra("rewardBlock", rewardBlock);
                            intent.putExtra("restaurant", restaurant);
                            intent.putExtra("ticket", currentTicket);
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, PassportDetailActivity.class);
                            intent.putExtra("rewardBlock", rewardBlock);
                            intent.putExtra("restaurant", restaurant);
                            intent.putExtra("passportCard", getPassportForRewardBlock(rewardBlock));
                            intent.putExtra("currentBalance", currentBalance);
                            // A List has no putExtra overload, so the cards are copied into an
                            // ArrayList to pass as a Serializable extra.
                            ArrayList<PassportCard> passportCardsList = new ArrayList<PassportCard>();
                            passportCardsList.addAll(passportCards);
                            intent.putExtra("passportCards", passportCardsList);
                            intent.putExtra("currentTicket", currentTicket);
                            context.startActivity(intent);
                        }
                    }
                }
            });

            rewardBlockNameTextView.requestLayout();
            rewardBlockPointsTextView.requestLayout();
            blockDescriptionTextView.requestLayout();
            detailsTextView.requestLayout();
            rewardsTextView.requestLayout();
        }

        return v;
    }

    /**
     * Linear search by reward block id. The ids are compared through intValue() because == on two
     * boxed Integers compares references. Returns null when no card matches, and the first match
     * wins.
     */
    private PassportCard getPassportForRewardBlock(RewardBlock rewardBlock) {
        PassportCard ret = null;

        for(PassportCard passportCard: passportCards){
            if(passportCard.getRewardBlock().getRewardBlockId().intValue() == rewardBlock.getRewardBlockId().intValue()){
                ret = passportCard;
                break;
            }
        }

        return ret;
    }

    /**
     * Builds the two-line details label. Passport blocks count unclaimed ticket items. Spend
     * blocks take the ticket's loyalty total divided by 100 and multiply it by the block's
     * multiplier, e.g. 1250 with multiplier 2 gives 12.5 × 2 = 25.0. Other types use the block's
     * points.
     */
    private String generateDetailString(RewardBlock rewardBlock) {
        String ret;

        if(rewardBlock.getRewardBlockType().equals("PASSPORTLOYALTY")){
            ret = numberOfUnclaimedItems(rewardBlock) + " Unclaimed Items";
        } else {
            Double points = 0.0;
            int numberOfUsers = currentTicket.getUsers().size();
            if(rewardBlock.getRewardBlockType().equals("SPENDLOYALTY")){
                if(currentTicket.getLoyaltyTotal() != null && rewardBlock.getMultiplier() != null) {
                    points = (currentTicket.getLoyaltyTotal() / 100.0) * rewardBlock.getMultiplier();
                }
            } else {
                if(rewardBlock.getPoints() != null){
                    points = rewardBlock.getPoints().doubleValue();
                }
            }

            // Math.ceil rounds any fraction up, e.g. 12.01 shows as "13 Points Available"; when a
            // needed value is null, points stay at 0.
            ret = (int)Math.ceil(points) + " Points Available";
        }

        ret += "\nView Details";

        return ret;
    }

    /**
     * Balance line: passport blocks show the item count from the matching card, or 0 when none
     * matches. Other types show the constructor's balance, which string concatenation prints as
     * "null" if it was null.
     */
    private String generateRewardsString(RewardBlock rewardBlock) {
        String ret;

        if (rewardBlock.getRewardBlockType().equals("PASSPORTLOYALTY")) {
            ret = "My Balance " + getPassportCardEarnedItems(rewardBlock) + " Items";
        } else {
            ret = "My Balance " + currentBalance + " Points";
        }

        ret += "\nView Rewards";

        return ret;
    }

    /**
     * Counts ticket items with no milestone-claimed user that belong to this block. An item with a
     * positive group id is matched against the block's groups; any other item is matched against
     * the block's menu items by menu item id. An item counts once per matching entry, so a group
     * listed twice counts it twice.
     */
    private Integer numberOfUnclaimedItems(RewardBlock rewardBlock) {
        Integer ret = 0;

        for(TicketItem ticketItem: currentTicket.getTicketItems()){
            if(ticketItem.getMilestoneClaimedUser() == null){
                if(ticketItem.getMenuItemGroupId() != null && ticketItem.getMenuItemGroupId() > 0) {
                    for (MenuItemGroup menuItemGroup : rewardBlock.getMenuItemGroups()) {
                        if (ticketItem.getMenuItemGroupId().intValue() == menuItemGroup.getMenuItemGroupId().intValue()) {
                            ret++;
                        }
                    }
                } else {
                    for (CGMenuItem menuItem : rewardBlock.getMenuItems()) {
                        if (ticketItem.getMenuItem().getMenuItemId().intValue() == menuItem.getMenuItemId().intValue()) {
                            ret++;
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Returns the first matching card's item count, or 0 when no card has this block's id.
     */
    private Integer getPassportCardEarnedItems(RewardBlock rewardBlock) {
        Integer ret = 0;

        for(PassportCard passportCard: passportCards){
            if(passportCard.getRewardBlock().getRewardBlockId().intValue() == rewardBlock.getRewardBlockId().intValue()){
                ret = passportCard.getNumberOfItems();
                break;
            }
        }

        return ret;
    }
}
