/*
 * Models one point-of-sale menu as a serializable Jackson-bound bean. It holds the menu id, a
 * buffer time in minutes, a name and several Boolean flags for availability, payment, prepay,
 * delivery and future takeout. It also holds nested lists of tables, hours, buffers and dining
 * options, plus a reward discount. Getters return the stored references and setters store the
 * given objects as they are, with no copying or checks. toString builds the label a caller shows
 * for the menu, marking it when it is not currently available.
 */
package com.jalriren.tableup.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * Properties in the JSON that have no matching field are skipped instead of making deserialization
 * fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class POSMenu implements Serializable {

    /**
     * The id is read and written under the JSON key "id", not "posMenuId", because this annotation
     * renames the property that the getter and setter share.
     */
    @JsonProperty("id")
    private Integer posMenuId;
    /**
     * This is an Integer, so it stays null when the JSON omits it. Callers must check for null
     * before unboxing it.
     */
    private Integer bufferMinutes;
    private String name;
    /**
     * These list fields are shared by reference. A caller who changes a list returned by a getter
     * changes this menu's state, and a null list stays null.
     */
    private List<POSTable> posTables;
    private List<MenuHour> menuHours;
    private List<POSMenuBuffer> posMenuBuffers;
    /**
     * The flags are Boolean wrappers, so an absent JSON value stays null, which differs from
     * false. Reads should handle null, for example with Boolean.TRUE.equals as toString does.
     */
    private Boolean menuCurrentlyAvailable;
    private Boolean allowCash;
    private Boolean allowCreditcards;
    private Boolean requireGuestPrepay;
    private Boolean hasDelivery;
    private Boolean active;
    private List<DiningOption> diningOptions;
    private Reward activeRewardDiscount;
    /**
     * This flag is stored separately from activeRewardDiscount, and nothing keeps the two
     * consistent.
     */
    private Boolean activeDiscount;
    private String policyMessage;
    private Boolean allowsFutureTakeoutOrders;

    /**
     * This may return null when the JSON gave no value, so a direct unboxing to boolean would
     * throw a NullPointerException.
     */
    public Boolean getAllowsFutureTakeoutOrders() {
        return allowsFutureTakeoutOrders;
    }

    public void setAllowsFutureTakeoutOrders(Boolean allowsFutureTakeoutOrders) {
        this.allowsFutureTakeoutOrders = allowsFutureTakeoutOrders;
    }

    public String getPolicyMessage() {
        return policyMessage;
    }

    public void setPolicyMessage(String policyMessage) {
        this.policyMessage = policyMessage;
    }

    public Boolean getActiveDiscount() {
        return activeDiscount;
    }

    public void setActiveDiscount(Boolean activeDiscount) {
        this.activeDiscount = activeDiscount;
    }

    public Reward getActiveRewardDiscount() {
        return activeRewardDiscount;
    }

    public void setActiveRewardDiscount(Reward activeRewardDiscount) {
        this.activeRewardDiscount = activeRewardDiscount;
    }

    public List<DiningOption> getDiningOptions() {
        return diningOptions;
    }

    public void setDiningOptions(List<DiningOption> diningOptions) {
        this.diningOptions = diningOptions;
    }

    public List<POSTable> getPosTables() {
        return posTables;
    }

    public void setPosTables(List<POSTable> posTables) {
        this.posTables = posTables;
    }

    public List<MenuHour> getMenuHours() {
        return menuHours;
    }

    public void setMenuHours(List<MenuHour> menuHours) {
        this.menuHours = menuHours;
    }

    public List<POSMenuBuffer> getPosMenuBuffers() {
        return posMenuBuffers;
    }

    public void setPosMenuBuffers(List<POSMenuBuffer> posMenuBuffers) {
        this.posMenuBuffers = posMenuBuffers;
    }

    /**
     * This is the only field, together with name, that toString reads.
     */
    public Boolean getMenuCurrentlyAvailable() {
        return menuCurrentlyAvailable;
    }

    public void setMenuCurrentlyAvailable(Boolean menuCurrentlyAvailable) {
        this.menuCurrentlyAvailable = menuCurrentlyAvailable;

    }

    public Boolean getAllowCash() {
        return allowCash;
    }

    public void setAllowCash(Boolean allowCash) {
        this.allowCash = allowCash;
    }

    public Boolean getAllowCreditcards() {
        return allowCreditcards;
    }

    public void setAllowCreditcards(Boolean allowCreditcards) {
        this.allowCreditcards = allowCreditcards;
    }

    /**
     * This holds the value taken from the JSON key "id".
     */
    public Integer getPosMenuId() {
        return posMenuId;
    }

    public void setPosMenuId(Integer posMenuId) {
        this.posMenuId = posMenuId;
    }

    public Integer getBufferMinutes() {
        return bufferMinutes;
    }

    public void setBufferMinutes(Integer bufferMinutes) {
        this.bufferMinutes = bufferMinutes;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getRequireGuestPrepay() {
        return requireGuestPrepay;
    }

    public void setRequireGuestPrepay(Boolean requireGuestPrepay) {
        this.requireGuestPrepay = requireGuestPrepay;
    }

    public Boolean getHasDelivery() {
        return hasDelivery;
    }

    public void setHasDelivery(Boolean hasDelivery) {
        this.hasDelivery = hasDelivery;
    }

    /**
     * This is independent of menuCurrentlyAvailable, and toString ignores it, so an inactive menu
     * can still be shown as available.
     */
    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    @Override
    public String toString() {
        // A null availability shows as unavailable. A null name prints as "null".
        if (Boolean.TRUE.equals(getMenuCurrentlyAvailable())) {
            return name;
        } else {
            // For example, name "Brunch" with availability false or null gives "Brunch (Currently
            // unavailable. Tap to see hours.)".
            return name + " (Currently unavailable. Tap to see hours.)";
        }
    }
}
