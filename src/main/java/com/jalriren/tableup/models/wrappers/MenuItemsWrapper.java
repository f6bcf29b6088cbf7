/*
 * Envelope for the menu-items reply: the "menuItemGroups" array is read into MenuItemGroupItems,
 * each a MenuItemGroup carrying its own menuItems list of CGMenuItem.
 */
package com.jalriren.tableup.models.wrappers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.jalriren.tableup.models.CGMenuItem;
import com.jalriren.tableup.models.MenuItemGroup;

import java.util.List;

/**
 * A POS menu's items, by item group (/posMenuMobileAPI/getMenuItemsForPOSMenu).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MenuItemsWrapper {
    private List<MenuItemGroupItems> menuItemGroups;

    public List<MenuItemGroupItems> getMenuItemGroups() {
        return menuItemGroups;
    }

    public void setMenuItemGroups(List<MenuItemGroupItems> menuItemGroups) {
        this.menuItemGroups = menuItemGroups;
    }

    /**
     * Extends MenuItemGroup so that Jackson fills the group's inherited fields and the nested
     * menuItems from the same JSON object; unknown keys at this level are ignored too.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class MenuItemGroupItems extends MenuItemGroup {
        private List<CGMenuItem> menuItems;

        public List<CGMenuItem> getMenuItems() {
            return menuItems;
        }

        public void setMenuItems(List<CGMenuItem> menuItems) {
            this.menuItems = menuItems;
        }
    }
}
