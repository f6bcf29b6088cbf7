/*
 * Models the ticket or cart that is sent and read back. It carries ids for the restaurant, menu,
 * dining option and POS table and discount, the TicketItem and Reward lists, totals, status, users
 * and reward blocks. The item and reward lists start empty, so a new ticket can be filled at once.
 * generateAllCartItems merges them into one row list, with items first, and the two remove methods
 * delete from them. The copy constructor gives the copy its own two lists but shares every other
 * reference. Cart keys on TicketItem let removeTicketItem find an entry even when it is handed a
 * Java-serialized copy.
 */
package com.jalriren.tableup.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Ticket implements Serializable {
    private Integer ticketId;
    private Integer restaurantId;
    private Restaurant restaurant;
    private String userId;
    /**
     * The three-argument constructor sets this along with restaurantId and userId, and the copy
     * constructor carries it over.
     */
    private String password;
    private Integer menuId;
    private Integer diningOptionId;
    private String posTableName;
    private String posTableResourceId;
    private String posDiscountId;
    /**
     * It starts as an empty ArrayList so items can be added before any setter runs. If JSON sends
     * null for this key, or a caller passes null to the setter, then generateAllCartItems and
     * removeTicketItem throw NullPointerException.
     */
    private List<TicketItem> ticketItems = new ArrayList<TicketItem>();
    private List<Reward> rewards = new ArrayList<Reward>();
    /**
     * Totals are kept as boxed Double just as the JSON gives them; they are null until filled, and
     * nothing in this class computes them from the items.
     */
    private Double subTotal;
    private Double tax;
    private Double total;
    private Integer loyaltyTotal;
    /**
     * This is boxed, so isOpen() and getIsOpen() can return null, and a caller must check before
     * unboxing.
     */
    private Boolean isOpen;
    private TicketStatus ticketStatus;
    private List<User> users;
    private List<RewardBlock> rewardBlocks;

    /**
     * Jackson needs this no-argument constructor to create the object before it calls the setters.
     */
    public Ticket() {
    }

    /**
     * This sets only the restaurant, user and password; the two lists are empty and every other
     * field is null.
     */
    public Ticket(Integer restaurantId, String userId, String password) {
        this.restaurantId = restaurantId;
        this.userId = userId;
        this.password = password;
    }

    /**
     * A copy to send; its item and reward lists are new lists of the same entries.
     */
    public Ticket(Ticket ticket) {
        this.ticketId = ticket.ticketId;
        this.restaurantId = ticket.restaurantId;
        // The Restaurant object is shared, not copied, so a change to it shows in both tickets.
        this.restaurant = ticket.restaurant;
        this.userId = ticket.userId;
        this.password = ticket.password;
        this.menuId = ticket.menuId;
        this.diningOptionId = ticket.diningOptionId;
        this.posTableName = ticket.posTableName;
        this.posTableResourceId = ticket.posTableResourceId;
        this.posDiscountId = ticket.posDiscountId;
        // Only the list is new; the TicketItem objects are shared, so changing an item's quantity
        // shows in both tickets. A null source list throws NullPointerException here.
        this.ticketItems = new ArrayList<TicketItem>(ticket.ticketItems);
        this.rewards = new ArrayList<Reward>(ticket.rewards);
        this.subTotal = ticket.subTotal;
        this.tax = ticket.tax;
        this.total = ticket.total;
        this.loyaltyTotal = ticket.loyaltyTotal;
        this.isOpen = ticket.isOpen;
        this.ticketStatus = ticket.ticketStatus;
        // users and rewardBlocks are assigned, not copied, so both tickets hold the same list
        // objects.
        this.users = ticket.users;
        this.rewardBlocks = ticket.rewardBlocks;
    }

    /**
     * The cart's rows: the items in ticket order, then the rewards. A row's position is the
     * index of its item in getTicketItems().
     */
    public List<Object> generateAllCartItems() {
        // Example: items [A, B] and rewards [R] give [A, B, R]. So a row index below
        // getTicketItems().size() is an item, and a higher index minus that size indexes rewards
        // (row 2 is reward 0). The list is new, so changing it leaves the ticket unchanged.
        List<Object> allCartItems = new ArrayList<Object>(ticketItems);
        allCartItems.addAll(rewards);
        return allCartItems;
    }

    /**
     * Removes the cart entry the given item (or a serialized copy of it) stands for.
     */
    public void removeTicketItem(TicketItem ticketItem) {
        // This walks by index and removes the first entry whose cart key matches, then stops, so
        // at most one entry goes. If nothing matches, the list is unchanged. Identity is not used
        // because a deserialized copy is a different object.
        for (int i = 0; i < ticketItems.size(); i++) {
            // isSameCartItem reads the argument's key, so a null ticketItem throws
            // NullPointerException once the list has any entries.
            if (ticketItems.get(i).isSameCartItem(ticketItem)) {
                ticketItems.remove(i);
                return;
            }
        }
    }

    public void removeRewardItem(Reward reward) {
        // Reward defines no equals, so this matches by identity and removes only the first
        // occurrence; a Reward object from another source, such as a deserialized copy, is not
        // found and nothing is removed.
        rewards.remove(reward);
    }

    /**
     * The same flag as getIsOpen(); ignored by Jackson so that the JSON has only "isOpen".
     */
    @JsonIgnore
    public Boolean isOpen() {
        return isOpen;
    }

    public Integer getTicketId() {
        return ticketId;
    }

    public void setTicketId(Integer ticketId) {
        this.ticketId = ticketId;
    }

    public Integer getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(Integer restaurantId) {
        this.restaurantId = restaurantId;
    }

    public Restaurant getRestaurant() {
        return restaurant;
    }

    public void setRestaurant(Restaurant restaurant) {
        this.restaurant = restaurant;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Integer getMenuId() {
        return menuId;
    }

    public void setMenuId(Integer menuId) {
        this.menuId = menuId;
    }

    public Integer getDiningOptionId() {
        return diningOptionId;
    }

    public void setDiningOptionId(Integer diningOptionId) {
        this.diningOptionId = diningOptionId;
    }

    public String getPosTableName() {
        return posTableName;
    }

    public void setPosTableName(String posTableName) {
        this.posTableName = posTableName;
    }

    public String getPosTableResourceId() {
        return posTableResourceId;
    }

    public void setPosTableResourceId(String posTableResourceId) {
        this.posTableResourceId = posTableResourceId;
    }

    public String getPosDiscountId() {
        return posDiscountId;
    }

    public void setPosDiscountId(String posDiscountId) {
        this.posDiscountId = posDiscountId;
    }

    /**
     * This returns the live list, not a copy, so adding to it adds to the ticket.
     */
    public List<TicketItem> getTicketItems() {
        return ticketItems;
    }

    /**
     * This replaces the list object itself; the caller's list becomes the ticket's, so later
     * changes through either reference show in both.
     */
    public void setTicketItems(List<TicketItem> ticketItems) {
        this.ticketItems = ticketItems;
    }

    public List<Reward> getRewards() {
        return rewards;
    }

    /**
     * The rewards list is replaced in the same way as setTicketItems replaces the items, with the
     * same effect on null.
     */
    public void setRewards(List<Reward> rewards) {
        this.rewards = rewards;
    }

    public Double getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(Double subTotal) {
        this.subTotal = subTotal;
    }

    public Double getTax() {
        return tax;
    }

    public void setTax(Double tax) {
        this.tax = tax;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public Integer getLoyaltyTotal() {
        return loyaltyTotal;
    }

    public void setLoyaltyTotal(Integer loyaltyTotal) {
        this.loyaltyTotal = loyaltyTotal;
    }

    public Boolean getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(Boolean isOpen) {
        this.isOpen = isOpen;
    }

    public TicketStatus getTicketStatus() {
        return ticketStatus;
    }

    public void setTicketStatus(TicketStatus ticketStatus) {
        this.ticketStatus = ticketStatus;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    public List<RewardBlock> getRewardBlocks() {
        return rewardBlocks;
    }

    public void setRewardBlocks(List<RewardBlock> rewardBlocks) {
        this.rewardBlocks = rewardBlocks;
    }

    /**
     * The status arrives as an object with a name, not a bare string; with no equals defined,
     * compare getName() values.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class TicketStatus implements Serializable {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
