/*
 * Records one redemption: the Reward redeemed and a java.util.Date. Jackson reads the date with
 * its default Date handling, which takes epoch milliseconds or an ISO-8601 style string.
 */
package com.jalriren.tableup.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RewardRedemption implements Serializable {
    private Reward reward;
    private Date redemptionDate;

    public Reward getReward() {
        return reward;
    }

    public void setReward(Reward reward) {
        this.reward = reward;
    }

    public Date getRedemptionDate() {
        return redemptionDate;
    }

    public void setRedemptionDate(Date redemptionDate) {
        this.redemptionDate = redemptionDate;
    }
}
