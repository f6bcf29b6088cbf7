/*
 * Describes a reward read from JSON: its id, name, description, points and auto-redeem flag, with
 * a nested type, a POS discount and a list of milestones. Both nested classes carry the same
 * Jackson and Serializable markers, so a Reward can be Java-serialized whole. RewardMilestone in
 * turn refers to Reward and RewardBlock, and Java serialization writes an object reached twice
 * only once and restores the sharing.
 */
package com.jalriren.tableup.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Reward implements Serializable {
    private Integer rewardId;
    private String name;
    private String rewardDescription;
    private Integer points;
    /**
     * Jackson names this property from getIsCounterAutoRedeem and setIsCounterAutoRedeem, so the
     * JSON key is "isCounterAutoRedeem".
     */
    private Boolean isCounterAutoRedeem;
    /**
     * The type arrives as an object with a name rather than a bare string.
     */
    private RewardType rewardType;
    private POSDiscount posDiscount;
    private List<RewardMilestone> rewardMilestones;

    public Integer getRewardId() {
        return rewardId;
    }

    public void setRewardId(Integer rewardId) {
        this.rewardId = rewardId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRewardDescription() {
        return rewardDescription;
    }

    public void setRewardDescription(String rewardDescription) {
        this.rewardDescription = rewardDescription;
    }

    public Integer getPoints() {
        return points;
    }

    public void setPoints(Integer points) {
        this.points = points;
    }

    public Boolean getIsCounterAutoRedeem() {
        return isCounterAutoRedeem;
    }

    public void setIsCounterAutoRedeem(Boolean isCounterAutoRedeem) {
        this.isCounterAutoRedeem = isCounterAutoRedeem;
    }

    public RewardType getRewardType() {
        return rewardType;
    }

    public void setRewardType(RewardType rewardType) {
        this.rewardType = rewardType;
    }

    public POSDiscount getPosDiscount() {
        return posDiscount;
    }

    public void setPosDiscount(POSDiscount posDiscount) {
        this.posDiscount = posDiscount;
    }

    public List<RewardMilestone> getRewardMilestones() {
        return rewardMilestones;
    }

    public void setRewardMilestones(List<RewardMilestone> rewardMilestones) {
        this.rewardMilestones = rewardMilestones;
    }

    /**
     * Holds only a name and defines no equals, so compare types by their getName() strings.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class RewardType implements Serializable {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * This is a nested object with a type string, a value and a resource id, each null when
     * absent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class POSDiscount implements Serializable {
        private String type;
        /**
         * A boxed Double, null when absent; this class does not read it against type.
         */
        private Double value;
        private String resourceId;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public Double getValue() {
            return value;
        }

        public void setValue(Double value) {
            this.value = value;
        }

        public String getResourceId() {
            return resourceId;
        }

        public void setResourceId(String resourceId) {
            this.resourceId = resourceId;
        }
    }
}
