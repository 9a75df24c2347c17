/*
 * Holds one cost record as five string fields (id, money, time, type, content) with plain getters
 * and setters. Amounts and times are kept as text, so any numeric or date handling is left to the
 * code that reads them. No field has a default value, so fields that were never set read as null.
 */
package com.selrivex.bean;

public class AccountBean {
    private String cost_id;
    private String cost_money;
    private String cost_time;
    private String cost_type;
    private String cost_content;
    public String getCost_id() {
        return cost_id;
    }

    public void setCost_id(String cost_id) {
        this.cost_id = cost_id;
    }

    public String getCost_money() {
        return cost_money;
    }

    public void setCost_money(String cost_money) {
        this.cost_money = cost_money;
    }

    public String getCost_time() {
        return cost_time;
    }

    public void setCost_time(String cost_time) {
        this.cost_time = cost_time;
    }

    public String getCost_type() {
        return cost_type;
    }

    public void setCost_type(String cost_type) {
        this.cost_type = cost_type;
    }

    public String getCost_content() {
        return cost_content;
    }

    public void setCost_content(String cost_content) {
        this.cost_content = cost_content;
    }


}
