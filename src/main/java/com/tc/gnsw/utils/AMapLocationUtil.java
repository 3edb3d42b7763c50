package com.tc.gnsw.utils;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.tc.gnsw.AppApplication;
import com.tc.gnsw.webview.X5WebJSInterface;

import java.util.Map;

/**
 * Locates the phone with the AMap location SDK once the location permissions are held, and stores
 * each fix where the bridge reads it: "SplashActivity" (latitude, Longitude, address, road) and
 * "SP_TOKEN" (Latitude, Longitude, MAP_ADDRESS, AMAP_CURRENT_INFO).
 */
public class AMapLocationUtil implements AMapLocationListener {

    private static final long INTERVAL = 60 * 1000;
    private static AMapLocationClient client;

    /**
     * Starts locating; one client serves the whole app.
     */
    public void initLocation(Context context) {
        if (client == null) {
            client = new AMapLocationClient(context.getApplicationContext());
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            option.setInterval(INTERVAL);
            option.setNeedAddress(true);
            client.setLocationOption(option);
            client.setLocationListener(this);
        }
        client.startLocation();
    }

    /**
     * After initLocation: stores the last fix the SDK holds at once, so a caller that needs a
     * location now finds one.
     */
    public void startLocationPutMessage(Context context) {
        AMapLocation last = client == null ? null : client.getLastKnownLocation();
        if (last != null) {
            onLocationChanged(last);
        }
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location == null || location.getErrorCode() != 0) {
            Log.w("AMapLocationUtil", location == null ? "no fix" : location.getErrorCode() + " " + location.getErrorInfo());
            return;
        }
        String latitude = String.valueOf(location.getLatitude());
        String longitude = String.valueOf(location.getLongitude());
        SharedPreferencesUtil splash = new SharedPreferencesUtil(AppApplication.instance, "SplashActivity");
        splash.saveString("latitude", latitude);
        splash.saveString("Longitude", longitude);
        SharedPreferencesUtil token = new SharedPreferencesUtil(AppApplication.instance, "SP_TOKEN");
        token.saveString("Latitude", latitude);
        token.saveString("Longitude", longitude);
        token.saveString("MAP_ADDRESS", location.getAddress());
        token.saveString("AMAP_CURRENT_INFO", location.getProvince() + location.getCity() + location.getDistrict()
                + "@" + latitude + "@" + longitude);
        // The address and road come from AMap's web service: blocking HTTP, off the main thread
        new Thread(() -> {
            try {
                Map<String, String> address = X5WebJSInterface.findAdressByLocation(longitude + "," + latitude);
                if (!address.isEmpty()) {
                    splash.saveString("address", address.get("address"));
                    splash.saveString("road", address.get("road"));
                }
            } catch (Exception e) {
                Log.w("AMapLocationUtil", "reverse geocode failed", e);
            }
        }).start();
    }
}
