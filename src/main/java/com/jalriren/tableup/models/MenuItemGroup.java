/*
 * Jackson model of a menu item group with an id and a name. ClaimedPassportItemGroup wraps one of
 * these.
 */
package com.jalriren.tableup.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MenuItemGroup implements Serializable {
    private Integer menuItemGroupId;
    private String name;

    public Integer getMenuItemGroupId() {
        return menuItemGroupId;
    }

    public void setMenuItemGroupId(Integer menuItemGroupId) {
        this.menuItemGroupId = menuItemGroupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
