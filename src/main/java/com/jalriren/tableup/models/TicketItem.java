/*
 * One cart entry: a menu item, a quantity that starts at 1, a modifier list that starts empty, an
 * optional menu item group id and the User who claimed a milestone. Each instance gets a random
 * UUID key when it is built, and Ticket.removeTicketItem matches entries by that key through
 * isSameCartItem. The key has no getter, so Jackson neither writes nor reads it, and an entry read
 * from JSON gets a fresh key. The three maps of selected modifiers by group name have setters but
 * no getters.
 */
package com.jalriren.tableup.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TicketItem implements Serializable {
    private CGMenuItem menuItem;
    /**
     * The default of 1 means an item built without setQuantity counts once. Jackson keeps the 1
     * when the JSON lacks the key but sets null when the JSON sends null.
     */
    private Integer quantity = 1;
    /**
     * The list starts empty so modifiers can be added at once; setModifiers replaces it wholesale.
     */
    private List<TicketItemModifier> modifiers = new ArrayList<TicketItemModifier>();
    private Integer menuItemGroupId;
    /**
     * Java serialization of this item also writes this User and its fields, since User is
     * Serializable.
     */
    private User milestoneClaimedUser;

    /**
     * Names this cart entry. Java serialization keeps it (JSON does not), so a copy sent in an
     * extra still finds its entry in Ticket.removeTicketItem.
     */
    private final String cartItemKey = UUID.randomUUID().toString();
    /**
     * Jackson fills these maps through the setters, but with no getters it leaves them out of the
     * JSON it writes. Java serialization does keep them.
     */
    private Map<String, List<MenuModifier>> selectedRequiredModifiersByGroupName;
    private Map<String, List<MenuModifier>> selectedOptionalModifiersByGroupName;
    private Map<String, List<MenuModifier>> selectedPizzaModifiersByGroupName;

    /**
     * This is package-private for Ticket. It compares keys with equals, so two objects match only
     * when they are the same object or one is a Java-serialized copy of the other. A null argument
     * throws NullPointerException.
     */
    boolean isSameCartItem(TicketItem ticketItem) {
        return cartItemKey.equals(ticketItem.cartItemKey);
    }

    public void setSelectedRequiredModifiersByGroupName(Map<String, List<MenuModifier>> selectedRequiredModifiersByGroupName) {
        this.selectedRequiredModifiersByGroupName = selectedRequiredModifiersByGroupName;
    }

    public void setSelectedOptionalModifiersByGroupName(Map<String, List<MenuModifier>> selectedOptionalModifiersByGroupName) {
        this.selectedOptionalModifiersByGroupName = selectedOptionalModifiersByGroupName;
    }

    public void setSelectedPizzaModifiersByGroupName(Map<String, List<MenuModifier>> selectedPizzaModifiersByGroupName) {
        this.selectedPizzaModifiersByGroupName = selectedPizzaModifiersByGroupName;
    }

    public CGMenuItem getMenuItem() {
        return menuItem;
    }

    public void setMenuItem(CGMenuItem menuItem) {
        this.menuItem = menuItem;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public List<TicketItemModifier> getModifiers() {
        return modifiers;
    }

    /**
     * This accepts null, after which getModifiers returns null rather than an empty list.
     */
    public void setModifiers(List<TicketItemModifier> modifiers) {
        this.modifiers = modifiers;
    }

    public Integer getMenuItemGroupId() {
        return menuItemGroupId;
    }

    public void setMenuItemGroupId(Integer menuItemGroupId) {
        this.menuItemGroupId = menuItemGroupId;
    }

    public User getMilestoneClaimedUser() {
        return milestoneClaimedUser;
    }

    public void setMilestoneClaimedUser(User milestoneClaimedUser) {
        this.milestoneClaimedUser = milestoneClaimedUser;
    }
}
