/*
 * Jackson wrapper that holds one claimed CGMenuItem and ignores any other JSON fields.
 */
package com.jalriren.tableup.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ClaimedPassportItem implements Serializable {
    private CGMenuItem menuItem;

    public CGMenuItem getMenuItem() {
        return menuItem;
    }

    public void setMenuItem(CGMenuItem menuItem) {
        this.menuItem = menuItem;
    }
}
