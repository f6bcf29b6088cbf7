/*
 * Jackson model of a modifier group: its name, pizza-topping and required flags, an optional
 * maximum and its modifiers. getModifierStrings builds the row texts from the modifiers.
 * sideLessModifiers picks out the toppings by dropping the side modifiers. toString returns the
 * name, so a list showing groups directly shows their names.
 */
package com.jalriren.tableup.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MenuModifierGroup implements Serializable {
    private String resourceId;
    private String name;
    /**
     * The accessor is named isIsPizzaToppings, so Jackson derives the property name
     * "isPizzaToppings" and matches it to the JSON key of that name.
     */
    private boolean isPizzaToppings;
    private boolean required;
    /**
     * Boxed, so it stays null when the JSON gives no maximum.
     */
    private Integer maximum;
    private List<MenuModifier> modifiers;

    /**
     * The row text of each modifier, in the order of getModifiers().
     */
    @JsonIgnore
    public List<String> getModifierStrings() {
        // @JsonIgnore stops Jackson from writing this as a "modifierStrings" property. Each call
        // builds a new list, so changing the result does not touch the modifiers.
        List<String> modifierStrings = new ArrayList<String>();
        for (MenuModifier modifier : modifiers) {
            modifierStrings.add(modifier.toString());
        }
        return modifierStrings;
    }

    /**
     * The toppings: every modifier except the group's left and right side modifiers.
     */
    public List<MenuModifier> sideLessModifiers() {
        // The name does not follow the getter pattern, so Jackson does not treat this method as a
        // property. For modifiers [Left, Right, Pepperoni, Olives], with the first two flagged as
        // sides, the result is [Pepperoni, Olives].
        List<MenuModifier> toppings = new ArrayList<MenuModifier>();
        for (MenuModifier modifier : modifiers) {
            // A modifier flagged as either side is left out, and so is one flagged as both.
            if (!modifier.isIsPizzaLeftSide() && !modifier.isIsPizzaRightSide()) {
                toppings.add(modifier);
            }
        }
        return toppings;
    }

    @Override
    public String toString() {
        // Returns the group's name, which is null when the JSON has none.
        return name;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isIsPizzaToppings() {
        return isPizzaToppings;
    }

    public void setIsPizzaToppings(boolean isPizzaToppings) {
        this.isPizzaToppings = isPizzaToppings;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public Integer getMaximum() {
        return maximum;
    }

    public void setMaximum(Integer maximum) {
        this.maximum = maximum;
    }

    public List<MenuModifier> getModifiers() {
        return modifiers;
    }

    public void setModifiers(List<MenuModifier> modifiers) {
        this.modifiers = modifiers;
    }
}
