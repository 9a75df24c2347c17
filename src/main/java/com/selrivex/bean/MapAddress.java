/*
 * Holds an int id, a name, an address text and a Baidu map LatLng for one place, with plain
 * getters and setters and no validation.
 */
package com.selrivex.bean;

import com.baidu.mapapi.model.LatLng;

/**
 * A place found on the map or a hospital of a city.
 */
public class MapAddress {
    private int id;
    private String name;
    private String address;
    /**
     * The Baidu SDK coordinate object is stored by reference and is null until set.
     */
    private LatLng latlng;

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public LatLng getLatlng() {
        return latlng;
    }

    public void setLatlng(LatLng latlng) {
        this.latlng = latlng;
    }
}
