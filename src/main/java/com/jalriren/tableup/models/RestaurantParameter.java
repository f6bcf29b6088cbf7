package com.jalriren.tableup.models;

/**
 * The paging offset of the restaurant list, shared by the screens that page through it.
 */
public class RestaurantParameter {

    private static final RestaurantParameter instance = new RestaurantParameter();

    private int offset;

    public static RestaurantParameter getInstance() {
        return instance;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
