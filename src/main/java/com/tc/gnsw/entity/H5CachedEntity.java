package com.tc.gnsw.entity;

/**
 * What the page hands to receiveH5Token: its login token and the driver's phone.
 */
public class H5CachedEntity {

    private String token;
    private String phone;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
