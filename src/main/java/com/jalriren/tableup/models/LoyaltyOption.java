/*
 * Row value built in code with a title, subtitle and type, then read by LoyaltyOptionAdapter. Its
 * values are set only through the constructor.
 */
package com.jalriren.tableup.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A row of the loyalty lists that is not a RewardBlock: the balance, how to earn points, offers.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoyaltyOption implements Serializable {

    /**
     * Lets code that handles a tapped row tell a balance row from an earn-points or offer row.
     */
    public enum LoyaltyOptionType {
        LoyaltyOptionTypeBalance,
        LoyaltyOptionTypeEarnPoints,
        LoyaltyOptionTypeOffer
    }

    private String title;
    private String subtitle;
    private LoyaltyOptionType loyaltyOptionType;

    public LoyaltyOption(String title, String subtitle, LoyaltyOptionType loyaltyOptionType) {
        this.title = title;
        this.subtitle = subtitle;
        this.loyaltyOptionType = loyaltyOptionType;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public LoyaltyOptionType getLoyaltyOptionType() {
        return loyaltyOptionType;
    }
}
