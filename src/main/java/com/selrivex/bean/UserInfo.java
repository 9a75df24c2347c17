/*
 * Holds name, phone and photo URL strings. Being Serializable lets a list of them ride in an
 * Intent extra back to the calling screen.
 */
package com.selrivex.bean;

import java.io.Serializable;

/**
 * The user's name, phone and photo URL, handed back by PersonInfoActivity.
 */
public class UserInfo implements Serializable {
    /**
     * Fixed serial version, so serialized copies still match while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;
    private String name;
    private String phone;
    private String icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
