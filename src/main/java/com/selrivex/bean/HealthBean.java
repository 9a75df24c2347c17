/*
 * Plain holder for one health record: int id and status, plus text for owner, linked order, source
 * type, patient, hospital, creation and visit times, advice and description. Every getter and
 * setter just reads or stores the field, with no checks or conversion.
 */
package com.selrivex.bean;

/**
 * One health record as the record list gives it.
 */
public class HealthBean {
    private int healthId;
    /**
     * userid is a String here while healthId is an int; String fields stay null and int fields
     * stay 0 until set.
     */
    private String userid;
    private String orderId;
    private String fromType;
    private String patientName;
    private String hospitalName;
    private String creationTime;
    /**
     * Both times are free text; nothing here parses or orders them.
     */
    private String visitingTime;
    private String doctorAdvice;
    private String description;
    /**
     * Like healthId, status reads 0 until set, and this class gives its numbers no meaning.
     */
    private int status;

    public int getHealthId() {
        return healthId;
    }

    public void setHealthId(int healthId) {
        this.healthId = healthId;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getFromType() {
        return fromType;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(String creationTime) {
        this.creationTime = creationTime;
    }

    public String getVisitingTime() {
        return visitingTime;
    }

    public void setVisitingTime(String visitingTime) {
        this.visitingTime = visitingTime;
    }

    public String getDoctorAdvice() {
        return doctorAdvice;
    }

    public void setDoctorAdvice(String doctorAdvice) {
        this.doctorAdvice = doctorAdvice;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
