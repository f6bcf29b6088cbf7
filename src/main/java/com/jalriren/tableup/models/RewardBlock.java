/*
 * Describes a reward block read from JSON: identifying fields, a type string, a punch-card flag, a
 * multiplier and points, lists of milestones, menu items and menu item groups, and a reset status.
 * A block lists RewardMilestone entries, and each milestone names a RewardBlock, so one block
 * object can be reached from several places. PassportCard and Ticket both hold blocks too. The
 * block defines no equals, so collections match only the same instance.
 */
package com.jalriren.tableup.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RewardBlock implements Serializable {
    private Integer rewardBlockId;
    private String name;
    private String rewardBlockDescription;
    /**
     * The type is a plain string, not an enum, so a type value this code does not know still
     * deserializes instead of failing.
     */
    private String rewardBlockType;
    private Boolean showPunchCard;
    /**
     * multiplier and points are boxed Integer and null when absent, so any arithmetic on them must
     * check for null first.
     */
    private Integer multiplier;
    private Integer points;
    /**
     * These three lists stay null, not empty, when the JSON omits them, unlike the item and reward
     * lists in Ticket, which start as empty ArrayLists.
     */
    private List<RewardMilestone> rewardMilestones;
    /**
     * CGMenuItem entries come from JSON as they are; this class only holds the list.
     */
    private List<CGMenuItem> menuItems;
    private List<MenuItemGroup> menuItemGroups;
    /**
     * The reset status is an object with a name, not a bare string.
     */
    private ResetStatus resetStatus;

    public Integer getRewardBlockId() {
        return rewardBlockId;
    }

    public void setRewardBlockId(Integer rewardBlockId) {
        this.rewardBlockId = rewardBlockId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRewardBlockDescription() {
        return rewardBlockDescription;
    }

    public void setRewardBlockDescription(String rewardBlockDescription) {
        this.rewardBlockDescription = rewardBlockDescription;
    }

    public String getRewardBlockType() {
        return rewardBlockType;
    }

    public void setRewardBlockType(String rewardBlockType) {
        this.rewardBlockType = rewardBlockType;
    }

    public Boolean getShowPunchCard() {
        return showPunchCard;
    }

    public void setShowPunchCard(Boolean showPunchCard) {
        this.showPunchCard = showPunchCard;
    }

    public Integer getMultiplier() {
        return multiplier;
    }

    public void setMultiplier(Integer multiplier) {
        this.multiplier = multiplier;
    }

    public Integer getPoints() {
        return points;
    }

    public void setPoints(Integer points) {
        this.points = points;
    }

    public List<RewardMilestone> getRewardMilestones() {
        return rewardMilestones;
    }

    public void setRewardMilestones(List<RewardMilestone> rewardMilestones) {
        this.rewardMilestones = rewardMilestones;
    }

    public List<CGMenuItem> getMenuItems() {
        return menuItems;
    }

    public void setMenuItems(List<CGMenuItem> menuItems) {
        this.menuItems = menuItems;
    }

    public List<MenuItemGroup> getMenuItemGroups() {
        return menuItemGroups;
    }

    public void setMenuItemGroups(List<MenuItemGroup> menuItemGroups) {
        this.menuItemGroups = menuItemGroups;
    }

    public ResetStatus getResetStatus() {
        return resetStatus;
    }

    public void setResetStatus(ResetStatus resetStatus) {
        this.resetStatus = resetStatus;
    }

    /**
     * Wraps only a name, as Reward.RewardType and Ticket.TicketStatus do; with no equals defined,
     * compare getName() values.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ResetStatus implements Serializable {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
