/*
 * Turns the page's start, stop, pause and restart requests for a set of waybills into the matching
 * LocationOpenApi call. Each public method only names its action. report moves the work to the UI
 * thread and builds a fresh ActionListener there. The listener carries the vehicle, driver,
 * remark, web view, action name and a copy of the waybills. The same listener goes to the SDK
 * call, so each callback arrives with the action and waybills it belongs to.
 */
package com.tc.gnsw.utils;

import android.app.Activity;

import com.hdgq.locationlib.LocationOpenApi;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.tc.gnsw.listeners.ActionListener;
import com.tc.gnsw.webview.X5WebView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reports the page's waybills to the freight platform's location SDK. ActionListener answers the
 * page and keeps the re-send pool; it is built on the UI thread, as its Handler needs a Looper.
 */
public class FreightReportUtil {

    public static void startInterfaceToDJ(Activity context, ShippingNoteInfo[] infos, X5WebView webView, String driverName, String remark, String vehicleNumber) {
        report("start", context, infos, webView, driverName, remark, vehicleNumber);
    }

    public static void stopInterfaceToDJ(Activity context, ShippingNoteInfo[] infos, X5WebView webView, String driverName, String remark, String vehicleNumber) {
        report("stop", context, infos, webView, driverName, remark, vehicleNumber);
    }

    public static void pauseInterfaceToDJ(Activity context, ShippingNoteInfo[] infos, X5WebView webView, String driverName, String remark, String vehicleNumber) {
        report("pause", context, infos, webView, driverName, remark, vehicleNumber);
    }

    public static void restartInterfaceToDJ(Activity context, ShippingNoteInfo[] infos, X5WebView webView, String driverName, String remark, String vehicleNumber) {
        report("restart", context, infos, webView, driverName, remark, vehicleNumber);
    }

    /**
     * type is one of the four action names; any other string reaches the switch's default and is
     * reported as a restart.
     */
    private static void report(String type, Activity context, ShippingNoteInfo[] infos, X5WebView webView, String driverName, String remark, String vehicleNumber) {
        // Posting to the UI thread gives ActionListener's constructor a Looper. When report is
        // already called on the UI thread, runOnUiThread runs the block at once.
        context.runOnUiThread(() -> {
            // The listener gets a new list holding the array's elements, while the SDK gets the
            // array itself. Putting other objects into array slots later does not change the
            // listener's list. A null infos array throws here.
            ActionListener listener = new ActionListener(true, vehicleNumber, driverName, remark, webView, type, new ArrayList<>(Arrays.asList(infos)));
            switch (type) {
                case "start":
                    LocationOpenApi.start(context, vehicleNumber, driverName, remark, infos, listener);
                    break;
                case "stop":
                    LocationOpenApi.stop(context, vehicleNumber, driverName, remark, infos, listener);
                    break;
                case "pause":
                    LocationOpenApi.pause(context, vehicleNumber, driverName, remark, infos, listener);
                    break;
                // Covers "restart" and any type not named above.
                default:
                    LocationOpenApi.restart(context, vehicleNumber, driverName, remark, infos, listener);
                    break;
            }
        });
    }
}
