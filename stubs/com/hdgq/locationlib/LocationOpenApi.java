/*
 * Every answer is posted, so listeners run only once the main looper does. init fails with 900001
 * if any of its four settings is empty, and otherwise hands back the stored running waybills. The
 * other calls are refused with 900002 before init, 900003 for no waybills and 900004 for a waybill
 * in the wrong state. Start needs a waybill that is not running, restart a paused one, stop any
 * known one, and pause and send a running one. One refused waybill blocks the whole call.
 */
package com.hdgq.locationlib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;
import com.hdgq.locationlib.listener.OnSendResultListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Stand-in (stubs/) for the freight platform's location SDK (com.hdgq.locationlib), which no
 * registry here serves. It does the platform's bookkeeping: the state of each waybill (shipping
 * note and serial number: running or paused) is kept in its own preferences file, so it outlives a
 * restart of the app; it sends nothing over the network. Answers arrive on the main thread.
 */
public class LocationOpenApi {

    private static final String PREFS = "hdgq_locationlib";
    private static final String RUNNING = "running";
    private static final String PAUSED = "paused";
    private static boolean initialized;

    public static void init(Activity activity, String appId, String appSecurity, String enterpriseSenderCode,
                            String environment, OnResultListener listener) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecurity)
                || TextUtils.isEmpty(enterpriseSenderCode) || TextUtils.isEmpty(environment)) {
            post(() -> listener.onFailure("900001", "init needs appId, appSecurity, enterpriseSenderCode and environment"));
            return;
        }
        initialized = true;
        List<ShippingNoteInfo> running = new ArrayList<>();
        SharedPreferences prefs = prefs(activity);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith("state:") && RUNNING.equals(entry.getValue())) {
                String info = prefs.getString("info:" + entry.getKey().substring(6), null);
                running.add(JSON.parseObject(info, ShippingNoteInfo.class));
            }
        }
        post(() -> listener.onSuccess(running));
    }

    public static void start(Context context, String vehicleNumber, String driverName, String remark,
                             ShippingNoteInfo[] infos, OnResultListener listener) {
        change(context, infos, "start", RUNNING, listener);
    }

    public static void stop(Context context, String vehicleNumber, String driverName, String remark,
                            ShippingNoteInfo[] infos, OnResultListener listener) {
        change(context, infos, "stop", null, listener);
    }

    public static void pause(Context context, String vehicleNumber, String driverName, String remark,
                             ShippingNoteInfo[] infos, OnResultListener listener) {
        change(context, infos, "pause", PAUSED, listener);
    }

    public static void restart(Context context, String vehicleNumber, String driverName, String remark,
                               ShippingNoteInfo[] infos, OnResultListener listener) {
        change(context, infos, "restart", RUNNING, listener);
    }

    public static void send(Context context, String vehicleNumber, String driverName, String remark,
                            ShippingNoteInfo[] infos, OnSendResultListener listener) {
        String[] refusal = refusal(context, infos, "send");
        List<ShippingNoteInfo> list = infos == null ? new ArrayList<>() : Arrays.asList(infos);
        if (refusal != null) {
            post(() -> listener.onFailure(refusal[0], refusal[1], list));
        } else {
            save(context, infos, RUNNING);
            post(() -> listener.onSuccess(list));
        }
    }

    private static void change(Context context, ShippingNoteInfo[] infos, String action, String newState,
                               OnResultListener listener) {
        String[] refusal = refusal(context, infos, action);
        if (refusal != null) {
            post(() -> listener.onFailure(refusal[0], refusal[1]));
        } else {
            save(context, infos, newState);
            List<ShippingNoteInfo> list = Arrays.asList(infos);
            post(() -> listener.onSuccess(list));
        }
    }

    /**
     * The code and message that refuse action, or null when every waybill may take it.
     */
    private static String[] refusal(Context context, ShippingNoteInfo[] infos, String action) {
        if (!initialized) {
            return new String[]{"900002", action + ": the SDK is not initialised"};
        }
        if (infos == null || infos.length == 0) {
            return new String[]{"900003", action + ": no waybill given"};
        }
        SharedPreferences prefs = prefs(context);
        for (ShippingNoteInfo info : infos) {
            String state = prefs.getString("state:" + key(info), null);
            boolean allowed;
            switch (action) {
                case "start":
                    allowed = !RUNNING.equals(state);
                    break;
                case "restart":
                    allowed = PAUSED.equals(state);
                    break;
                case "stop":
                    allowed = state != null;
                    break;
                default: // pause, send
                    allowed = RUNNING.equals(state);
                    break;
            }
            if (!allowed) {
                return new String[]{"900004", action + ": waybill " + key(info) + " is "
                        + (state == null ? "not started" : state)};
            }
        }
        return null;
    }

    private static void save(Context context, ShippingNoteInfo[] infos, String state) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (ShippingNoteInfo info : infos) {
            if (state == null) {
                editor.remove("state:" + key(info)).remove("info:" + key(info));
            } else {
                editor.putString("state:" + key(info), state).putString("info:" + key(info), JSON.toJSONString(info));
            }
        }
        editor.commit();
    }

    private static String key(ShippingNoteInfo info) {
        return info.getShippingNoteNumber() + "/" + info.getSerialNumber();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
