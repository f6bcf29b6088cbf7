/*
 * Pairs an item count and a waiting-for-reset flag with the RewardBlock they belong to, bound from
 * JSON with unknown keys ignored. All three fields stay null when their keys are absent.
 */
package com.jalriren.tableup.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PassportCard implements Serializable {
    private Integer numberOfItems;
    private Boolean waitingForReset;
    /**
     * Java serialization of this card also writes the nested RewardBlock, which is Serializable as
     * well.
     */
    private RewardBlock rewardBlock;

    public Integer getNumberOfItems() {
        return numberOfItems;
    }

    public void setNumberOfItems(Integer numberOfItems) {
        this.numberOfItems = numberOfItems;
    }

    public Boolean getWaitingForReset() {
        return waitingForReset;
    }

    public void setWaitingForReset(Boolean waitingForReset) {
        this.waitingForReset = waitingForReset;
    }

    public RewardBlock getRewardBlock() {
        return rewardBlock;
    }

    public void setRewardBlock(RewardBlock rewardBlock) {
        this.rewardBlock = rewardBlock;
    }
}
