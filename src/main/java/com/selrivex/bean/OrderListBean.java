/*
 * Groups an order's id, name, hospital, patient, contact phone, service type, amount, rating,
 * creation, start and end times, and health-record link. Each field has a getter and setter that
 * only read or store it, with no conversion or validation.
 */
package com.selrivex.bean;

/**
 * One order of the order list; every field but the status is kept as the raw string.
 */
public class OrderListBean {
    private String order_id;
    private String order_name;
    private String order_creationTime;
    /**
     * The only int field; it reads 0 until set, and this class attaches no meaning to its values.
     */
    private int order_status;
    private String order_hospital;
    private String phone;
    /**
     * Stays text, so any sum or comparison needs parsing by the caller; "10.5" and "10.50" are
     * different strings here.
     */
    private String money;
    private String serviceTypeName;
    private String patientName;
    /**
     * A rating never set is null, which callers can tell apart from any string the setter
     * received.
     */
    private String userRating;
    private String order_startTime;
    private String order_endtime;
    /**
     * Only a string, not a HealthBean; nothing here links an order to a record object.
     */
    private String healthRecord;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOrder_name() {
        return order_name;
    }

    public void setOrder_name(String order_name) {
        this.order_name = order_name;
    }

    public String getOrder_creationTime() {
        return order_creationTime;
    }

    public void setOrder_creationTime(String order_creationTime) {
        this.order_creationTime = order_creationTime;
    }

    public int getOrder_status() {
        return order_status;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    public String getOrder_hospital() {
        return order_hospital;
    }

    public void setOrder_hospital(String order_hospital) {
        this.order_hospital = order_hospital;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getServiceTypeName() {
        return serviceTypeName;
    }

    public void setServiceTypeName(String serviceTypeName) {
        this.serviceTypeName = serviceTypeName;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getUserRating() {
        return userRating;
    }

    public void setUserRating(String userRating) {
        this.userRating = userRating;
    }

    public String getOrder_startTime() {
        return order_startTime;
    }

    public void setOrder_startTime(String order_startTime) {
        this.order_startTime = order_startTime;
    }

    public String getOrder_endtime() {
        return order_endtime;
    }

    public void setOrder_endtime(String order_endtime) {
        this.order_endtime = order_endtime;
    }

    public String getHealthRecord() {
        return healthRecord;
    }

    public void setHealthRecord(String healthRecord) {
        this.healthRecord = healthRecord;
    }
}
