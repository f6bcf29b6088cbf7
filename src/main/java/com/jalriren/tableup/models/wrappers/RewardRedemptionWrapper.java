/*
 * Envelope for a reward redemption reply: an "errorMessage" object read as Error and a
 * "rewardRedemption" object whose own "redemption" key holds the RewardRedemption, so reaching the
 * record takes two getters.
 */
package com.jalriren.tableup.models.wrappers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.jalriren.tableup.models.Error;
import com.jalriren.tableup.models.RewardRedemption;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RewardRedemptionWrapper {
    /**
     * Jackson binds by the setter name, so the JSON key here is errorMessage, not error as in
     * PassportCardWrapper and TicketReturnWrapper.
     */
    private Error errorMessage;
    private RewardRedemptionReturn rewardRedemption;

    public Error getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(Error errorMessage) {
        this.errorMessage = errorMessage;
    }

    public RewardRedemptionReturn getRewardRedemption() {
        return rewardRedemption;
    }

    public void setRewardRedemption(RewardRedemptionReturn rewardRedemption) {
        this.rewardRedemption = rewardRedemption;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class RewardRedemptionReturn {
        private RewardRedemption redemption;

        public RewardRedemption getRedemption() {
            return redemption;
        }

        public void setRedemption(RewardRedemption redemption) {
            this.redemption = redemption;
        }
    }
}
