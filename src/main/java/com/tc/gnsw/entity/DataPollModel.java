/*
 * Holds one waybill in memory with its parsed ShippingNoteInfo and a tick counter. After
 * construction only count and shippingNoteInfo can change; the two numbers and the remark are
 * fixed.
 */
package com.tc.gnsw.entity;

import com.hdgq.locationlib.entity.ShippingNoteInfo;

/**
 * A running waybill in ActionListener's re-send pool; count is the ticks since its last send.
 */
public class DataPollModel {

    /**
     * Starts at 0, because the constructor does not set it.
     */
    private int count;
    private String shippingNoteNumber;
    private String serialNumber;
    private ShippingNoteInfo shippingNoteInfo;
    private String remark;

    public DataPollModel(String shippingNoteNumber, String serialNumber, ShippingNoteInfo shippingNoteInfo, String remark) {
        this.shippingNoteNumber = shippingNoteNumber;
        this.serialNumber = serialNumber;
        this.shippingNoteInfo = shippingNoteInfo;
        this.remark = remark;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getShippingNoteNumber() {
        return shippingNoteNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public ShippingNoteInfo getShippingNoteInfo() {
        return shippingNoteInfo;
    }

    /**
     * The info can be replaced while the waybill stays in the pool, keeping its numbers and
     * remark.
     */
    public void setShippingNoteInfo(ShippingNoteInfo shippingNoteInfo) {
        this.shippingNoteInfo = shippingNoteInfo;
    }

    public String getRemark() {
        return remark;
    }
}
