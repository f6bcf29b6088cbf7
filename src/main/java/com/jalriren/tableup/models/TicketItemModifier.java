/*
 * A chosen modifier on a ticket item: the MenuModifier, a quantity and free-text special
 * instructions. It is either bound from JSON or built directly with the three-argument
 * constructor.
 */
package com.jalriren.tableup.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TicketItemModifier implements Serializable {
    private MenuModifier menuModifier;
    private Integer quantity;
    private String specialInstructions;

    /**
     * Jackson needs this constructor: it builds the object empty and then calls setters, so the
     * quantity stays null if the JSON lacks it.
     */
    public TicketItemModifier() {
    }

    /**
     * The int quantity is autoboxed, so an instance built here always has a non-null quantity,
     * unlike one read from JSON.
     */
    public TicketItemModifier(MenuModifier menuModifier, int quantity, String specialInstructions) {
        this.menuModifier = menuModifier;
        this.quantity = quantity;
        this.specialInstructions = specialInstructions;
    }

    public MenuModifier getMenuModifier() {
        return menuModifier;
    }

    public void setMenuModifier(MenuModifier menuModifier) {
        this.menuModifier = menuModifier;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public String getSpecialInstructions() {
        return specialInstructions;
    }

    public void setSpecialInstructions(String specialInstructions) {
        this.specialInstructions = specialInstructions;
    }
}
