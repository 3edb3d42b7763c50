/*
 * Carries one stored waybill as plain fields with getters and setters. shippingNoteInfo holds JSON
 * text rather than the parsed object, and the three-argument constructor leaves id and remark
 * unset.
 */
package com.tc.gnsw.entity;

/**
 * One row of DatabaseHelper's msg table: a waybill (shipping note and serial number) with the JSON
 * of its ShippingNoteInfo.
 */
public class DataModel {

    /**
     * Stays 0 until setId is called; neither constructor assigns it.
     */
    private int id;
    private String shippingNoteNumber;
    private String serialNumber;
    /**
     * Kept as a JSON string, unlike DataPollModel, which holds the parsed ShippingNoteInfo.
     */
    private String shippingNoteInfo;
    private String remark;

    /**
     * Leaves every field at its default (0 or null) so that setters can fill it field by field.
     */
    public DataModel() {
    }

    /**
     * Here id stays 0 and remark stays null.
     */
    public DataModel(String shippingNoteNumber, String serialNumber, String shippingNoteInfo) {
        this.shippingNoteNumber = shippingNoteNumber;
        this.serialNumber = serialNumber;
        this.shippingNoteInfo = shippingNoteInfo;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getShippingNoteNumber() {
        return shippingNoteNumber;
    }

    public void setShippingNoteNumber(String shippingNoteNumber) {
        this.shippingNoteNumber = shippingNoteNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getShippingNoteInfo() {
        return shippingNoteInfo;
    }

    public void setShippingNoteInfo(String shippingNoteInfo) {
        this.shippingNoteInfo = shippingNoteInfo;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
