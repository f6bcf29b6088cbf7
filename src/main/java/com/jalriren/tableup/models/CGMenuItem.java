/*
 * Jackson model of a menu item: its id, two names, description, price and modifier groups.
 * showItemName picks which of the two names to show. Numeric fields are boxed Integers, so a value
 * missing from the JSON stays null instead of becoming 0.
 */
package com.jalriren.tableup.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CGMenuItem implements Serializable {
    private Integer menuItemId;
    private String name;
    private String displayName;
    private String description;
    private Integer price;
    /**
     * Null when the JSON has no modifier groups.
     */
    private List<MenuModifierGroup> modifierGroups;

    /**
     * A non-empty displayName wins, as in MenuModifier. Otherwise name is returned.
     */
    public String showItemName() {
        // An empty displayName counts as absent: displayName "" with name "Burger" returns
        // "Burger". If both are missing, the result is null.
        if (this.displayName != null && this.displayName.length() > 0) {
            return this.displayName;
        }
        return this.name;
    }

    public Integer getMenuItemId() {
        return menuItemId;
    }

    public void setMenuItemId(Integer menuItemId) {
        this.menuItemId = menuItemId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public List<MenuModifierGroup> getModifierGroups() {
        return modifierGroups;
    }

    public void setModifierGroups(List<MenuModifierGroup> modifierGroups) {
        this.modifierGroups = modifierGroups;
    }
}
