/*
 * Keeps one service type's fields as received: the price stays text and the item list stays the
 * JSONArray object it was parsed into.
 */
package com.selrivex.bean;

import org.json.JSONArray;

/**
 * One service type: id, name, price per half hour and its service items.
 */
public class PriceBean {
    private int id;
    private String name;
    private String price;
    private JSONArray array;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public JSONArray getArray() {
        return array;
    }

    /** Takes the "service" value as JSONObject.get returns it: a JSONArray. */
    public void setArray(Object array) {
        // Any other value, such as a JSONObject or JSONObject.NULL, makes this cast throw
        // ClassCastException; null passes through as null.
        this.array = (JSONArray) array;
    }
}
