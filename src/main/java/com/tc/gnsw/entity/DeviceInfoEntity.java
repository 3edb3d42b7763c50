/*
 * Holds a fixed snapshot of the app's and the device's description. All eight fields are final,
 * set once by the constructor and read only through getters.
 */
package com.tc.gnsw.entity;

/**
 * The device description that getDeviceInfo returns to the page as JSON.
 */
public class DeviceInfoEntity {

    private final String appName;
    private final String versionName;
    /**
     * The numeric build version, kept apart from the display text in versionName.
     */
    private final int versionCode;
    private final String systemVersion;
    private final String systemDevice;
    private final String systemModel;
    private final String macAddress;
    private final String ip;

    /**
     * Seven of the eight parameters are Strings, so swapping two of them still compiles but puts
     * each value under the wrong name.
     */
    public DeviceInfoEntity(String appName, String versionName, int versionCode, String systemVersion,
                            String systemDevice, String systemModel, String macAddress, String ip) {
        this.appName = appName;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.systemVersion = systemVersion;
        this.systemDevice = systemDevice;
        this.systemModel = systemModel;
        this.macAddress = macAddress;
        this.ip = ip;
    }

    public String getAppName() {
        return appName;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public String getSystemDevice() {
        return systemDevice;
    }

    public String getSystemModel() {
        return systemModel;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getIp() {
        return ip;
    }
}
