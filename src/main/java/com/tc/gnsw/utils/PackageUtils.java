package com.tc.gnsw.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * The app's and the device's description for getDeviceInfo.
 */
public class PackageUtils {

    /** What Android answers for a MAC address that apps may not read. */
    private static final String UNKNOWN_MAC = "02:00:00:00:00:00";

    public static String getAppName(Context context) {
        // loadLabel returns the application's label as a CharSequence, and toString turns it into
        // plain text.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionName : "";
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 stands for a package whose info could not be read.
        return info != null ? info.versionCode : 0;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 ask for the basic package info, which already holds both version fields.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemDevice() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * The hardware address of the interface that holds the device's IPv4 address.
     */
    public static String getLocalMacAddressFromIp() {
        // The interface is found through its IPv4 address, so when several interfaces have one,
        // the result follows whichever the enumeration lists first.
        try {
            InetAddress address = findIpv4Address();
            NetworkInterface networkInterface = address == null ? null : NetworkInterface.getByInetAddress(address);
            byte[] mac = networkInterface == null ? null : networkInterface.getHardwareAddress();
            // No IPv4 address, no matching interface, or an empty or unreadable hardware address
            // all give the placeholder.
            if (mac == null || mac.length == 0) {
                return UNKNOWN_MAC;
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // Each byte becomes two lowercase hex digits joined by colons; for example, the
                // bytes 0x0A and 0xFF give "0a:ff".
                sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (SocketException e) {
            return UNKNOWN_MAC;
        }
    }

    /**
     * The device's IPv4 address, or the loopback address when it has no network.
     */
    public static String getIP(Context context) {
        try {
            InetAddress address = findIpv4Address();
            // getHostAddress gives the dotted form, such as 192.168.1.5.
            return address != null ? address.getHostAddress() : "127.0.0.1";
        } catch (SocketException e) {
            return "127.0.0.1";
        }
    }

    private static InetAddress findIpv4Address() throws SocketException {
        // Interfaces and their addresses are walked in the order the system reports them. The
        // first IPv4 address that is not loopback wins, and IPv6 addresses are passed over.
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                    return address;
                }
            }
        }
        // null when only loopback or IPv6 addresses exist; both callers turn this into their
        // fallback value.
        return null;
    }
}
