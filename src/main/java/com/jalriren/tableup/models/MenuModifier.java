/*
 * Holds one menu modifier (such as a pizza topping) as a serializable model that Jackson can bind
 * from JSON. It stores a name, a resource id, a price in cents, a display name, a pizza placement
 * enum and two side flags. toString builds a label from showItemName and the formatted price. The
 * enum and the two side flags are separate fields, and no setter keeps them in step.
 */
package com.jalriren.tableup.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Properties in the JSON that have no matching field are skipped instead of making deserialization
 * fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MenuModifier implements Serializable {

    /**
     * Kept in pizzaType only; changing it does not update isPizzaLeftSide or isPizzaRightSide, so
     * callers must set whichever of these they read.
     */
    public enum PizzaType {
        PizzaNone,
        PizzaLeft,
        PizzaRight,
        PizzaWhole
    }

    /**
     * name and resourceId start as null. The other reference fields also default to null, and the
     * boolean flags default to false.
     */
    private String name = null;
    private String resourceId = null;
    /**
     * Amount in cents, and it may be null. toString treats null and any value of zero or below as
     * having no price.
     */
    private Integer price;
    private String displayName;
    private PizzaType pizzaType;
    public PizzaType getPizzaType() {
        return pizzaType;
    }
    public void setPizzaType(PizzaType pizzaType) {
        this.pizzaType = pizzaType;
    }

    private boolean toppingShown;

    public boolean isToppingShown() {
        return toppingShown;
    }

    public void setToppingShown(boolean toppingShown) {
        this.toppingShown = toppingShown;
    }

    private boolean isPizzaLeftSide;
    private boolean isPizzaRightSide;

    /**
     * Jackson uses this no-argument constructor and then fills the fields through the setters.
     */
    public MenuModifier() {
    }

    public MenuModifier(String name, String resourceId, Integer price, String displayName,boolean isPizzaLeftSide,boolean isPizzaRightSide,PizzaType pizzaType) {
        this.name = name;
        this.resourceId = resourceId;
        this.price = price;
        this.displayName = displayName;
        this.isPizzaLeftSide = isPizzaLeftSide;
        this.isPizzaRightSide = isPizzaRightSide;
        this.pizzaType = pizzaType;
    }

    /**
     * @return The name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name The name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return The resourceId
     */
    public String getResourceId() {
        return resourceId;
    }

    /**
     * @param resourceId The resource_id
     */
    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * @return The price
     */
    public Integer getPrice() {
        return price;
    }

    /**
     * @param price The price
     */
    public void setPrice(Integer price) {
        this.price = price;
    }

    /**
     * @return The displayName
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * @param displayName The display_name
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * @return is pizza topping left
     */
    public boolean isIsPizzaLeftSide() {
        return isPizzaLeftSide;
    }

    /**
     * This accessor pair and isIsPizzaLeftSide expose the bean property as isPizzaLeftSide. The
     * same holds for the right-side pair below.
     */
    public void setIsPizzaLeftSide(boolean isPizzaLeftSide) {
        this.isPizzaLeftSide = isPizzaLeftSide;
    }

    /**
     * @return is pizza topping right
     */
    public boolean isIsPizzaRightSide() {
        return isPizzaRightSide;
    }

    public void setIsPizzaRightSide(boolean isPizzaRightSide) {
        this.isPizzaRightSide = isPizzaRightSide;
    }

    @Override
    public String toString() {
        // price is an Integer in cents. For example, 250 formats as "$2.50", while a price of zero
        // or below, or none, shows the name alone.
        // price is stored in cents
        String price_str = NumberFormat.getCurrencyInstance(Locale.US).format(
                ((this.price == null ? 0 : this.price) / 100.0));
        // price_str is formatted even when it is not used, and a null price is first mapped to 0
        // so that formatting never sees null. For example, price 150 with name "Olives" gives
        // "Olives [$1.50]", and price 0 gives "Olives".
        if (this.price != null && this.price > 0) {
            return showItemName() + " [" + price_str + "]";
        } else {
            return showItemName();
        }
    }

    /**
     * displayName wins whenever it is non-null and non-empty, even if it is only spaces. Otherwise
     * name is returned, which may itself be null. For example, displayName "" with name "Ham"
     * returns "Ham".
     */
    public String showItemName() {
        if (this.displayName != null && this.displayName.length() > 0) {
            return this.displayName;
        }
        return this.name;
    }
}
