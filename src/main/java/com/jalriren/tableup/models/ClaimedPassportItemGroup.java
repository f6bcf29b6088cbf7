/*
 * Jackson wrapper that holds one claimed MenuItemGroup and ignores any other JSON fields.
 */
package com.jalriren.tableup.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ClaimedPassportItemGroup implements Serializable {
    private MenuItemGroup menuItemGroup;

    public MenuItemGroup getMenuItemGroup() {
        return menuItemGroup;
    }

    public void setMenuItemGroup(MenuItemGroup menuItemGroup) {
        this.menuItemGroup = menuItemGroup;
    }
}
