/*
 * Tests how a location fix becomes stored address data and how the page's location bridge answers
 * from that data. fix points the stored reverse-geocode base URL at a local MockWebServer and
 * feeds AMapLocationUtil.onLocationChanged a set position. It then checks the request the utility
 * sent. awaitAddress polls the SplashActivity preferences for the address, 40 × 25 ms = about one
 * second at most. The bridge tests seed or read the same preferences, and the DeviceGeocoder
 * shadow makes the platform Geocoder return one set address.
 */
package com.tc.gnsw.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.tc.gnsw.AppTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@Config(shadows = LocationTest.DeviceGeocoder.class)
public class LocationTest extends AppTest {

    /** The phone's geocoder, which knows one street. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.CHINA);
            address.setCountryName("中国");
            address.setAdminArea("广东省");
            address.setThoroughfare("科技园路");
            return Collections.singletonList(address);
        }
    }

    private final MockWebServer amap = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        amap.shutdown();
    }

    private static String regeo(String infocode) {
        // Builds a reverse-geocode body with the given infocode. A fix answered with 10000 ends
        // with a stored address; one answered with 10001 does not.
        return "{\"status\":\"1\",\"infocode\":\"" + infocode + "\",\"regeocode\":{\"addressComponent\":{\"province\":\"广东省\","
                + "\"city\":[],\"district\":\"南山区\",\"streetNumber\":{\"street\":\"科技园路\"}}}}";
    }

    private void fix(String infocode) throws Exception {
        amap.enqueue(new MockResponse().setBody(regeo(infocode)));
        amap.start();
        // The base URL is stored without its trailing slash, so the request path begins
        // /v3/geocode/regeo as checked below.
        prefs("SP_TOKEN").saveString("AMAP_URL", amap.url("").toString().replaceAll("/$", ""));
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(22.54);
        fix.setLongitude(113.95);
        fix.setProvince("广东省");
        fix.setCity("深圳市");
        fix.setDistrict("南山区");
        fix.setAddress("广东省深圳市南山区科技园路1号");
        new AMapLocationUtil().onLocationChanged(fix);
        // The request puts longitude before latitude: 113.95, then 22.54.
        assertTrue(amap.takeRequest(10, TimeUnit.SECONDS).getPath().startsWith("/v3/geocode/regeo?location=113.95,22.54&key="));
    }

    private String awaitAddress() throws Exception {
        SharedPreferencesUtil splash = prefs("SplashActivity");
        for (int i = 0; i < 40 && splash.getString("address", "").isEmpty(); i++) {
            Thread.sleep(25);
        }
        return splash.getString("address", "");
    }

    @Test
    public void aFixIsStoredWithItsAddressAndRoad() throws Exception {
        fix("10000");
        // The expected address joins province and district, with nothing between them for the
        // empty city array.
        assertEquals("广东省南山区", awaitAddress());
        SharedPreferencesUtil splash = prefs("SplashActivity");
        SharedPreferencesUtil token = prefs("SP_TOKEN");
        assertEquals("科技园路", splash.getString("road", ""));
        assertEquals("22.54", splash.getString("latitude", ""));
        assertEquals("113.95", splash.getString("Longitude", ""));
        assertEquals("22.54", token.getString("Latitude", ""));
        assertEquals("113.95", token.getString("Longitude", ""));
        assertEquals("广东省深圳市南山区科技园路1号", token.getString("MAP_ADDRESS", ""));
        // AMAP_CURRENT_INFO joins the fix's province, city and district with its latitude and
        // longitude, separated by @.
        assertEquals("广东省深圳市南山区@22.54@113.95", token.getString("AMAP_CURRENT_INFO", ""));
    }

    @Test
    public void aFailedReverseGeocodeStoresNoAddress() throws Exception {
        fix("10001");
        // With infocode 10001 the address stays empty, yet the coordinates are still stored.
        assertEquals("", awaitAddress());
        assertEquals("22.54", prefs("SplashActivity").getString("latitude", ""));
    }

    private JSONObject location() {
        bridge.getAMapLocation();
        String call = lastUrl();
        assertTrue(call.startsWith("javascript:getAMapLocationCallback({"));
        // Keeps the text between the first ( and the final ) and parses it as the JSON answer.
        return JSON.parseObject(call.substring(call.indexOf('(') + 1, call.length() - 1));
    }

    @Test
    public void getAMapLocationAnswersWhatIsStored() {
        grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        launch(true);
        SharedPreferencesUtil splash = prefs("SplashActivity");
        // The bridge checks latitude, then longitude, then address, and reports the first one
        // missing. Only with all three stored does it answer code 0.
        assertEquals("未获取到纬度", location().getString("msg"));
        splash.saveString("latitude", "22.54");
        assertEquals("未获取到经度", location().getString("msg"));
        splash.saveString("Longitude", "113.95");
        JSONObject answer = location();
        assertEquals("500", answer.getString("code"));
        assertEquals("未获取到地址", answer.getString("msg"));
        splash.saveString("address", "广东省深圳市南山区");
        answer = location();
        assertEquals("0", answer.getString("code"));
        assertEquals("成功", answer.getString("msg"));
        assertEquals("广东省深圳市南山区", answer.getString("address"));
    }

    @Test
    public void getAMapLocationWithoutThePermissionToastsAndAsks() {
        launch(true);
        bridge.getAMapLocation();
        assertEquals("未开启定位相关权限", ShadowToast.getTextOfLatestToast());
        // Without location permission it shows a toast and requests under code 200 instead of
        // calling the page back.
        assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(String.valueOf(lastUrl()).startsWith("javascript:getAMapLocationCallback"));
    }

    @Test
    public void nativeGpsStatus() {
        grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        launch(true);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // GPS off gives the prompt to turn location on. GPS on without a last fix gives the notice
        // that uploads need location.
        assertEquals("请打开位置定位", bridge.checkNativeGpsStatus());

        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(bridge.checkNativeGpsStatus().startsWith("所传上传图片根据监管要求需要有位置信息"));

        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(22.54);
        gps.setLongitude(113.95);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
        // With a last GPS fix, the answer joins the geocoder's country, admin area and street,
        // then the longitude and latitude.
        assertEquals("中国广东省科技园路；经度：113.95；纬度：22.54", bridge.checkNativeGpsStatus());
        // After the three checks, exactly one update listener is registered for the GPS provider.
        assertEquals(1, shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }
}
