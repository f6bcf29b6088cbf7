/*
 * Envelope for a reply whose "rewardRedemptions" key lists RewardRedemption records; a missing key
 * leaves the list null rather than empty, and other keys are ignored.
 */
package com.jalriren.tableup.models.wrappers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.jalriren.tableup.models.RewardRedemption;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RedemptionListWrapper {
    private List<RewardRedemption> rewardRedemptions;

    public List<RewardRedemption> getRewardRedemptions() {
        return rewardRedemptions;
    }

    public void setRewardRedemptions(List<RewardRedemption> rewardRedemptions) {
        this.rewardRedemptions = rewardRedemptions;
    }
}
