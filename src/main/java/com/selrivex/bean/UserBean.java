/*
 * Wraps a single address string with a getter and setter; it is null until set.
 */
package com.selrivex.bean;

/**
 * One saved address line.
 */
public class UserBean {
    private String address;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
