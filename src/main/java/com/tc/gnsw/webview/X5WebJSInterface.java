/*
 * Exposes native Android features to a web page shown in an X5WebView: page script calls the
 * @JavascriptInterface methods to check or request permissions, hand waybill lists to
 * FreightReportUtil, take or pick a photo, optionally stamp it with location text, and upload it.
 * Results go back either as String return values or by calling a page function through
 * webView.loadUrl("javascript:...") posted with context.runOnUiThread. Location text and server
 * hosts come from SharedPreferences files named "SplashActivity" and "SP_TOKEN", which this code
 * reads but does not fill. The shared BitmapFactory options must be filled by a decode before
 * getWatermarkFile reads the image size from them. Permission results reach onPermissionsGranted
 * and onPermissionsDenied only through onRequestPermissionsResult, which passes them to
 * EasyPermissions.
 */
package com.tc.gnsw.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.google.gson.Gson;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.nanchen.compresshelper.CompressHelper;
import com.tc.gnsw.AppApplication;
import com.tc.gnsw.activity.ScanActivity;
import com.tc.gnsw.entity.AddressDto;
import com.tc.gnsw.entity.DeviceInfoEntity;
import com.tc.gnsw.entity.H5CachedEntity;
import com.tc.gnsw.listeners.ActionListener;
import com.tc.gnsw.utils.ClickUtil;
import com.tc.gnsw.utils.FileUtil;
import com.tc.gnsw.utils.FreightReportUtil;
import com.tc.gnsw.utils.GlideEngine;
import com.tc.gnsw.utils.ImageUtil;
import com.tc.gnsw.utils.LoadingDialog;
import com.tc.gnsw.utils.PackageUtils;
import com.tc.gnsw.utils.PermissionUtil;
import com.tc.gnsw.utils.RequestLogInterceptor;
import com.tc.gnsw.utils.SharedPreferencesUtil;
import com.tc.gnsw.utils.WheelDialog;
import com.tc.gnsw.utils.WheelListener;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Bridge object whose annotated public methods are callable from page script; it also receives
 * EasyPermissions callbacks for the requests it starts.
 */
public class X5WebJSInterface implements EasyPermissions.PermissionCallbacks {

    /**
     * Request code passed to ActivityCompat.requestPermissions when checkNativeGpsStatus finds
     * fine location not granted; nothing in this class reads the result for it.
     */
    private static final int LOCATION_CODE = 103;
    /**
     * Host activity, used for dialogs, system services, preferences, permission requests and
     * runOnUiThread; bridge calls arrive off the UI thread, so every WebView or view call is
     * posted through it.
     */
    Activity context;
    /**
     * Page that receives results through javascript: URLs such as uploadSuccess, setActionResult
     * and getAMapLocationCallback.
     */
    X5WebView webView;
    private LinearLayout linearLayout;
    /**
     * Watermark text for the current photo, cleared and refilled with exactly six lines on each
     * marked selectCameraOrPicture call; getWatermarkFile reads indexes 0 to 5, so fewer lines
     * would throw.
     */
    private ArrayList<String> watermarkLines = new ArrayList<>();
    /**
     * Shared decode options: each marked path decodes the compressed file with this object, which
     * leaves outWidth and outHeight set, and getWatermarkFile reads those two values to size the
     * text.
     */
    BitmapFactory.Options options = new BitmapFactory.Options();
    private String province;
    /**
     * JPEG compressor with the library's default quality, used only on the watermark paths; the
     * paths without a watermark build their own helper at quality 100.
     */
    private final CompressHelper compressHelper;
    private static final int CAMERA_CODE = 104;
    /**
     * Wheel chooser offering camera or album, built on first use by one of the chooser paths and
     * reused afterwards.
     */
    private WheelDialog wheelDialog;
    private LocationListener gpsListener;
    /**
     * Content type of the single file part that UploadImage sends.
     */
    private static final okhttp3.MediaType MEDIA_TYPE_JPEG = okhttp3.MediaType.parse("image/jpeg");

    public X5WebJSInterface(Activity context, X5WebView webView, LinearLayout linearLayout) {
        this.context = context;
        this.webView = webView;
        this.linearLayout = linearLayout;

        // Built once here because the watermark callbacks reuse it for every photo.
        compressHelper = new CompressHelper.Builder(context)
                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                .build();

    }

    /**
     * 检查权限
     */
    private void checkPermission() {
        // Requests camera, external storage writing and phone state under request code 0 through
        // EasyPermissions, which shows the rationale text when needed; onPermissionsGranted
        // ignores code 0, so a grant here starts nothing.
        String[] perms = new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE};
        EasyPermissions.requestPermissions(context,
                "本应用需要以下权限，请允许",
                0,perms);
    }

    /**
     * Does nothing when PermissionUtil reports camera, storage and location granted; otherwise it
     * shows a dialog and returns nothing to the page.
     */
    @JavascriptInterface
    public void requestPermission(){
        // A new helper per call, so no permission state is cached between bridge calls.
        PermissionUtil permissionUtil = new PermissionUtil(context);
        if(!permissionUtil.hasCameraAndStorageAndLocation()){
            // Confirming opens the system details page for this app; cancelling only closes the
            // dialog.
            new AlertDialog.Builder(context).setMessage("未获取定位、相机、文件读写等权限，是否跳转权限授权页面").setPositiveButton("确定", (dialog, which) -> {
                Intent mIntent = new Intent();
                mIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package URI built from this app's own package name points the settings
                // screen at this app rather than the general list.
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                mIntent.setData(uri);
                context.startActivity(mIntent);
            }).setNegativeButton("取消", (dialog, which) -> {

            }).create().show();
        }
    }

    /**
     * Bridge return values are strings, so the page compares against the text "true" or "false"
     * rather than a boolean.
     */
    @JavascriptInterface
    public String isLocationEnabled(){
        PermissionUtil permissionUtil = new PermissionUtil(context);
        // Uses PermissionUtil.hasLocationWithoutRequest, unlike the location checks further down
        // that call hasLocation.
        if (permissionUtil.hasLocationWithoutRequest()){
            return "true";
        }else{
            return "false";
        }
    }

    /**
     * Same string contract as isLocationEnabled, here for camera, storage and location together.
     */
    @JavascriptInterface
    public String hasCameraAndStorageAndLocation(){
        PermissionUtil permissionUtil = new PermissionUtil(context);
        if (permissionUtil.hasCameraAndStorageAndLocation()){
            // The two log lines only tell which branch ran.
            Log.d("X5WebJSInterface", "运行了");
            return "true";
        }else{
            Log.d("X5WebJSInterface", "运行了1");
            return "false";
        }
    }

    /**
     * Reports "true" only when all five permissions in the list are granted.
     */
    @JavascriptInterface
    public String EQBPermission() {
        PermissionUtil permissionUtil = new PermissionUtil(context);
        String[] strings = {
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO};
        // Each permission is tested separately; one missing permission sends the whole array to
        // the request below.
        if (permissionUtil.checkPermission(Manifest.permission.CAMERA)
                && permissionUtil.checkPermission(Manifest.permission.ACCESS_WIFI_STATE)
                && permissionUtil.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE)
                && permissionUtil.checkPermission(Manifest.permission.RECORD_AUDIO)
                && permissionUtil.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return "true";
        } else {
            // The request is started and "false" is returned at once, without waiting for the
            // user's answer, so the page has to call again to learn the outcome.
            PermissionUtil.startRequestPermission(context, strings);
            return "false";
        }
    }

    /**
     * Same pattern as EQBPermission for camera, external storage writing and reading: "true" only
     * when all three are granted, otherwise a request is started and "false" returned at once.
     */
    @JavascriptInterface
    public String ZXHPermission() {
        PermissionUtil permissionUtil = new PermissionUtil(context);
        String[] strings = {
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        if (permissionUtil.checkPermission(Manifest.permission.CAMERA)
                && permissionUtil.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && permissionUtil.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return "true";
        } else {
            // The request asks for all three even when only one is missing; granting again what is
            // already held is harmless on Android.
            PermissionUtil.startRequestPermission(context, strings);
            return "false";
        }
    }

    /**
     * Records a page event in Bugly as a caught exception instead of throwing one: the phone
     * number, the message and device details are joined into the exception text, and the app keeps
     * running.
     */
    @JavascriptInterface
    public void buriedPoint(String phone, String message) {
        // The manufacturer and model are joined with no separator between them.
        CrashReport.postCatchedException(new Exception("手机号:" + phone + "," +
                "    message:" + message + ",    " +
                "  项目版本号:" + AppUtils.getAppName() + ",    " +
                "  手机版本号:" + DeviceUtils.getSDKVersionName() + ",    " +
                "  deviceId:" + DeviceUtils.getUniqueDeviceId() + ",    " +
                "  设备厂商+设备型号:" + DeviceUtils.getManufacturer() + DeviceUtils.getModel()));
    }

    /**
     * Shows a dialog offering the app's system settings page; confirming starts that screen,
     * cancelling only closes the dialog.
     */
    @JavascriptInterface
    public void recieveH5Token(String token) {
        // Built and shown directly in this bridge call, with the same settings intent as
        // requestPermission.
        new AlertDialog.Builder(context).setMessage("未获取定位权限，是否跳转权限授权页面").setPositiveButton("确定", (dialog, which) -> {
            Intent mIntent = new Intent();
            mIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            mIntent.setData(uri);
            context.startActivity(mIntent);
        }).setNegativeButton("取消", (dialog, which) -> {

        }).create().show();
    }

    /**
     * 上传单据并且开启实时采集gps功能
     */
    @JavascriptInterface
    public void startInterfaceToDJ(String json) {
        // Expects an object with string fields driverName and vehicleNumber, an optional remark,
        // and an array shippingNoteInfos whose elements are turned into ShippingNoteInfo objects
        // and handed to FreightReportUtil.startInterfaceToDJ.
        Log.i("app", "运单开启" + json + "税源地标识");
        try {
            Log.i("app", "startInterfaceToDJ:==========org.json=============== ");
            // Malformed JSON throws JSONException here and goes straight to the catch, so nothing
            // is handed on.
            JSONObject jsonObject = new JSONObject(json);
            // The casts expect JSON strings; get throws JSONException when the key is absent.
            String driverName = (String) jsonObject.get("driverName");
            String vehicleNumber = (String) jsonObject.get("vehicleNumber");
            //此处如果备注为空是否有影响呢？
            String remark = jsonObject.isNull("remark") ? null : (String) jsonObject.get("remark");
            Log.i("app", "startInterfaceToDJ: " + remark);
            // The array is read back through its string form, so it must be a JSON array; a
            // missing key fails the whole call.
            JSONArray jsonArray = new JSONArray(jsonObject.get("shippingNoteInfos").toString());
            ArrayList<ShippingNoteInfo> entityList = new ArrayList<>();
            // Every field read in this loop is required: getString or getDouble throws
            // JSONException on a missing key, which abandons the whole batch rather than skipping
            // one waybill.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = new JSONObject(jsonArray.get(i).toString());
                ShippingNoteInfo shippingNoteInfo = new ShippingNoteInfo();
                shippingNoteInfo.setShippingNoteNumber(object.getString("shippingNoteNumber"));
                Log.i("app", "startInterfaceToDJ: " + object.getString("shippingNoteNumber"));
                shippingNoteInfo.setSerialNumber(object.getString("serialNumber"));
                Log.i("app", "startInterfaceToDJ: " + object.getString("serialNumber"));
                shippingNoteInfo.setStartCountrySubdivisionCode(object.getString("startCountrySubdivisionCode"));
                Log.i("app", "startInterfaceToDJ: " + object.getString("startCountrySubdivisionCode"));
                shippingNoteInfo.setEndCountrySubdivisionCode(object.getString("endCountrySubdivisionCode"));
                Log.i("app", "startInterfaceToDJ: " + object.getString("endCountrySubdivisionCode"));
                // getDouble accepts either a JSON number or a numeric string, for example 116.4 or
                // "116.4"; the log beside it reads the same key as a string.
                shippingNoteInfo.setStartLongitude(object.getDouble("startLongitude"));
                Log.i("app", "startInterfaceToDJ: " + object.getString("startLongitude"));
                shippingNoteInfo.setStartLatitude(object.getDouble("startLatitude"));
                Log.i("app", "startInterfaceToDJ: " + object.getString("startLatitude"));
                shippingNoteInfo.setEndLongitude(object.getDouble("endLongitude"));
                Log.i("app", "startInterfaceToDJ: " + object.getString("endLongitude"));
                shippingNoteInfo.setEndLatitude(object.getDouble("endLatitude"));
                Log.i("app", "startInterfaceToDJ: " + object.getString("endLatitude"));
                shippingNoteInfo.setStartLocationText(object.getString("startLocationText"));
                Log.i("app", "startInterfaceToDJ: " + object.getString("startLocationText"));
                shippingNoteInfo.setEndLocationText(object.getString("endLocationText"));
                Log.i("app", "startInterfaceToDJ: " + object.getString("endLocationText"));
                shippingNoteInfo.setVehicleNumber(object.getString("vehicleNumber"));
                Log.i("app", "startInterfaceToDJ: " + object.getString("vehicleNumber"));
                shippingNoteInfo.setDriverName(object.getString("driverName"));
                Log.i("app", "startInterfaceToDJ: " + object.getString("driverName"));
                // An empty interval becomes 0; otherwise the text is parsed as a whole number, so
                // "30" gives 30L and the value must be plain digits.
                if(TextUtils.isEmpty(object.getString("interval"))){
                    shippingNoteInfo.setInterval(0L);
                }else {
                    shippingNoteInfo.setInterval(Long.parseLong(object.getString("interval")));
                }
                Log.i("app", "startInterfaceToDJ: " + object.getString("interval"));
                entityList.add(shippingNoteInfo);
            }
            // FreightReportUtil takes an array, so the list is copied into one of exactly the
            // parsed size; an empty shippingNoteInfos gives a zero-length array.
            ShippingNoteInfo[] shippingNoteInfos = new ShippingNoteInfo[entityList.size()];
            entityList.toArray(shippingNoteInfos);
            // The activity, the page and the three top-level values go with the array; driverName
            // and vehicleNumber are also kept per waybill above.
            FreightReportUtil.startInterfaceToDJ(context, shippingNoteInfos, webView, driverName, remark, vehicleNumber);
        } catch (JSONException e) {
            // Only JSON errors are caught; the page hears of them through setActionResult with
            // false and the error message, posted to the UI thread because WebView calls must
            // happen there.
            e.printStackTrace();
            // The page is told that the waybills could not be read
            context.runOnUiThread(() -> webView.loadUrl("javascript:setActionResult(false,'','" + ActionListener.jsString(e.getMessage()) + "')"));
        }
    }

    /**
     * 上传单据并且关闭实时采集gps功能
     */
    @JavascriptInterface
    public void stopInterfaceToDJ(String json) {
        // Parses the same JSON shape as startInterfaceToDJ, with the same required keys and
        // interval rule, and ends by calling FreightReportUtil.stopInterfaceToDJ; its log lines
        // keep the start prefix.
        Log.i("app", "stopInterfaceToDJ: " + json);
        try {
            Log.i("app", "startInterfaceToDJ:==========org.json=============== ");
            JSONObject jsonObject = new JSONObject(json);
            String driverName = (String) jsonObject.get("driverName");
            String vehicleNumber = (String) jsonObject.get("vehicleNumber");
            //此处如果备注为空是否有影响呢？
            String remark = jsonObject.isNull("remark") ? null : (String) jsonObject.get("remark");
            Log.i("app", "startInterfaceToDJ: " + remark);
            // shippingNoteInfos must be present and an array, otherwise the JSON handler below
            // runs and nothing is sent.
            JSONArray jsonArray = new JSONArray(jsonObject.get("shippingNoteInfos").toString());
            ArrayList<ShippingNoteInfo> entityList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = new JSONObject(jsonArray.get(i).toString());
                ShippingNoteInfo shippingNoteInfo = new ShippingNoteInfo();
                shippingNoteInfo.setShippingNoteNumber(object.getString("shippingNoteNumber"));
                Log.i("app", "startInterfaceToDJ: " + object.getString("shippingNoteNumber"));
                shippingNoteInfo.setSerialNumber(object.getString("serialNumber"));
                Log.i("app", "startInterfaceToDJ: " + object.getString("serialNumber"));
                shippingNoteInfo.setStartCountrySubdivisionCode(object.getString("startCountrySubdivisionCode"));
                Log.i("app", "startInterfaceToDJ: " + object.getString("startCountrySubdivisionCode"));
                shippingNoteInfo.setEndCountrySubdivisionCode(object.getString("endCountrySubdivisionCode"));
                Log.i("app", "startInterfaceToDJ: " + object.getString("endCountrySubdivisionCode"));
                shippingNoteInfo.setStartLongitude(object.getDouble("startLongitude"));
                Log.i("app", "startInterfaceToDJ: " + object.getString("startLongitude"));
                shippingNoteInfo.setStartLatitude(object.getDouble("startLatitude"));
                Log.i("app", "startInterfaceToDJ: " + object.getString("startLatitude"));
                shippingNoteInfo.setEndLongitude(object.getDouble("endLongitude"));
                Log.i("app", "startInterfaceToDJ: " + object.getString("endLongitude"));
                shippingNoteInfo.setEndLatitude(object.getDouble("endLatitude"));
                Log.i("app", "startInterfaceToDJ: " + object.getString("endLatitude"));
                shippingNoteInfo.setStartLocationText(object.getString("startLocationText"));
                Log.i("app", "startInterfaceToDJ: " + object.getString("startLocationText"));
                shippingNoteInfo.setEndLocationText(object.getString("endLocationText"));
                Log.i("app", "startInterfaceToDJ: " + object.getString("endLocationText"));
                shippingNoteInfo.setVehicleNumber(object.getString("vehicleNumber"));
                Log.i("app", "startInterfaceToDJ: " + object.getString("vehicleNumber"));
                shippingNoteInfo.setDriverName(object.getString("driverName"));
                Log.i("app", "startInterfaceToDJ: " + object.getString("driverName"));
                // Same interval rule as the start path: empty gives 0, digits give that number; no
                // interval log is written in this loop.
                if(TextUtils.isEmpty(object.getString("interval"))){
                    shippingNoteInfo.setInterval(0L);
                }else {
                    shippingNoteInfo.setInterval(Long.parseLong(object.getString("interval")));
                }
                entityList.add(shippingNoteInfo);
            }
            ShippingNoteInfo[] shippingNoteInfos = new ShippingNoteInfo[entityList.size()];
            entityList.toArray(shippingNoteInfos);
            // Receives the same arguments as the start call, only with the stop operation.
            FreightReportUtil.stopInterfaceToDJ(context, shippingNoteInfos, webView, driverName, remark, vehicleNumber);
        } catch (JSONException e) {
            // Failure is reported to the page the same way as in startInterfaceToDJ.
            e.printStackTrace();
            // The page is told that the waybills could not be read
            context.runOnUiThread(() -> webView.loadUrl("javascript:setActionResult(false,'','" + ActionListener.jsString(e.getMessage()) + "')"));
        }
    }

    /**
     * Same parsing as startInterfaceToDJ, ending in FreightReportUtil.restartInterfaceToDJ;
     * malformed or incomplete JSON is reported through setActionResult(false, ...).
     */
    @JavascriptInterface
    public void restartInterfaceToDJ(String json) {
        try {
            Log.i("app", "startInterfaceToDJ:==========org.json=============== ");
            // driverName, vehicleNumber and shippingNoteInfos are required here as well; remark
            // may be missing or null.
            JSONObject jsonObject = new JSONObject(json);
            String driverName = (String) jsonObject.get("driverName");
            String vehicleNumber = (String) jsonObject.get("vehicleNumber");
            //此处如果备注为空是否有影响呢？
            String remark = jsonObject.isNull("remark") ? null : (String) jsonObject.get("remark");
            Log.i("app", "startInterfaceToDJ: " + remark);
            JSONArray jsonArray = new JSONArray(jsonObject.get("shippingNoteInfos").toString());
            ArrayList<ShippingNoteInfo> entityList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = new JSONObject(jsonArray.get(i).toString());
                ShippingNoteInfo shippingNoteInfo = new ShippingNoteInfo();
                shippingNoteInfo.setShippingNoteNumber(object.getString("shippingNoteNumber"));
                Log.i("app", "startInterfaceToDJ: " + object.getString("shippingNoteNumber"));
                shippingNoteInfo.setSerialNumber(object.getString("serialNumber"));
                Log.i("app", "startInterfaceToDJ: " + object.getString("serialNumber"));
                shippingNoteInfo.setStartCountrySubdivisionCode(object.getString("startCountrySubdivisionCode"));
                Log.i("app", "startInterfaceToDJ: " + object.getString("startCountrySubdivisionCode"));
                shippingNoteInfo.setEndCountrySubdivisionCode(object.getString("endCountrySubdivisionCode"));
                Log.i("app", "startInterfaceToDJ: " + object.getString("endCountrySubdivisionCode"));
                shippingNoteInfo.setStartLongitude(object.getDouble("startLongitude"));
                Log.i("app", "startInterfaceToDJ: " + object.getString("startLongitude"));
                shippingNoteInfo.setStartLatitude(object.getDouble("startLatitude"));
                Log.i("app", "startInterfaceToDJ: " + object.getString("startLatitude"));
                shippingNoteInfo.setEndLongitude(object.getDouble("endLongitude"));
                Log.i("app", "startInterfaceToDJ: " + object.getString("endLongitude"));
                shippingNoteInfo.setEndLatitude(object.getDouble("endLatitude"));
                Log.i("app", "startInterfaceToDJ: " + object.getString("endLatitude"));
                shippingNoteInfo.setStartLocationText(object.getString("startLocationText"));
                Log.i("app", "startInterfaceToDJ: " + object.getString("startLocationText"));
                shippingNoteInfo.setEndLocationText(object.getString("endLocationText"));
                Log.i("app", "startInterfaceToDJ: " + object.getString("endLocationText"));
                shippingNoteInfo.setVehicleNumber(object.getString("vehicleNumber"));
                Log.i("app", "startInterfaceToDJ: " + object.getString("vehicleNumber"));
                shippingNoteInfo.setDriverName(object.getString("driverName"));
                Log.i("app", "startInterfaceToDJ: " + object.getString("driverName"));
                if(TextUtils.isEmpty(object.getString("interval"))){
                    shippingNoteInfo.setInterval(0L);
                }else {
                    shippingNoteInfo.setInterval(Long.parseLong(object.getString("interval")));
                }
                Log.i("app", "startInterfaceToDJ: " + object.getString("interval"));
                entityList.add(shippingNoteInfo);
            }
            ShippingNoteInfo[] shippingNoteInfos = new ShippingNoteInfo[entityList.size()];
            entityList.toArray(shippingNoteInfos);
            // Called only when every waybill parsed, so the util never receives a partial batch.
            FreightReportUtil.restartInterfaceToDJ(context, shippingNoteInfos, webView, driverName, remark, vehicleNumber);
        } catch (JSONException e) {
            e.printStackTrace();
            // The page is told that the waybills could not be read
            context.runOnUiThread(() -> webView.loadUrl("javascript:setActionResult(false,'','" + ActionListener.jsString(e.getMessage()) + "')"));
        }
    }

    /**
     * Same parsing as startInterfaceToDJ, ending in FreightReportUtil.pauseInterfaceToDJ; JSON
     * errors are reported to the page as in the other three waybill calls.
     */
    @JavascriptInterface
    public void pauseInterfaceToDJ(String json) {
        try {
            Log.i("app", "startInterfaceToDJ:==========org.json=============== ");
            JSONObject jsonObject = new JSONObject(json);
            String driverName = (String) jsonObject.get("driverName");
            String vehicleNumber = (String) jsonObject.get("vehicleNumber");
            //此处如果备注为空是否有影响呢？
            String remark = jsonObject.isNull("remark") ? null : (String) jsonObject.get("remark");
            Log.i("app", "startInterfaceToDJ: " + remark);
            JSONArray jsonArray = new JSONArray(jsonObject.get("shippingNoteInfos").toString());
            ArrayList<ShippingNoteInfo> entityList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = new JSONObject(jsonArray.get(i).toString());
                ShippingNoteInfo shippingNoteInfo = new ShippingNoteInfo();
                shippingNoteInfo.setShippingNoteNumber(object.getString("shippingNoteNumber"));
                Log.i("app", "startInterfaceToDJ: " + object.getString("shippingNoteNumber"));
                shippingNoteInfo.setSerialNumber(object.getString("serialNumber"));
                Log.i("app", "startInterfaceToDJ: " + object.getString("serialNumber"));
                shippingNoteInfo.setStartCountrySubdivisionCode(object.getString("startCountrySubdivisionCode"));
                Log.i("app", "startInterfaceToDJ: " + object.getString("startCountrySubdivisionCode"));
                shippingNoteInfo.setEndCountrySubdivisionCode(object.getString("endCountrySubdivisionCode"));
                Log.i("app", "startInterfaceToDJ: " + object.getString("endCountrySubdivisionCode"));
                shippingNoteInfo.setStartLongitude(object.getDouble("startLongitude"));
                Log.i("app", "startInterfaceToDJ: " + object.getString("startLongitude"));
                shippingNoteInfo.setStartLatitude(object.getDouble("startLatitude"));
                Log.i("app", "startInterfaceToDJ: " + object.getString("startLatitude"));
                shippingNoteInfo.setEndLongitude(object.getDouble("endLongitude"));
                Log.i("app", "startInterfaceToDJ: " + object.getString("endLongitude"));
                shippingNoteInfo.setEndLatitude(object.getDouble("endLatitude"));
                Log.i("app", "startInterfaceToDJ: " + object.getString("endLatitude"));
                shippingNoteInfo.setStartLocationText(object.getString("startLocationText"));
                Log.i("app", "startInterfaceToDJ: " + object.getString("startLocationText"));
                shippingNoteInfo.setEndLocationText(object.getString("endLocationText"));
                Log.i("app", "startInterfaceToDJ: " + object.getString("endLocationText"));
                shippingNoteInfo.setVehicleNumber(object.getString("vehicleNumber"));
                Log.i("app", "startInterfaceToDJ: " + object.getString("vehicleNumber"));
                shippingNoteInfo.setDriverName(object.getString("driverName"));
                Log.i("app", "startInterfaceToDJ: " + object.getString("driverName"));
                if(TextUtils.isEmpty(object.getString("interval"))){
                    shippingNoteInfo.setInterval(0L);
                }else {
                    shippingNoteInfo.setInterval(Long.parseLong(object.getString("interval")));
                }
                Log.i("app", "startInterfaceToDJ: " + object.getString("interval"));
                entityList.add(shippingNoteInfo);
            }
            ShippingNoteInfo[] shippingNoteInfos = new ShippingNoteInfo[entityList.size()];
            entityList.toArray(shippingNoteInfos);
            // As in the other waybill calls, the array length equals the number of parsed entries.
            FreightReportUtil.pauseInterfaceToDJ(context, shippingNoteInfos, webView, driverName, remark, vehicleNumber);
        } catch (JSONException e) {
            e.printStackTrace();
            // The page is told that the waybills could not be read
            context.runOnUiThread(() -> webView.loadUrl("javascript:setActionResult(false,'','" + ActionListener.jsString(e.getMessage()) + "')"));
        }
    }

    /**
     * 根据按经纬度逆向地址获取地址
     */
    public static Map<String, String> findAdressByLocation(String lnglat) throws Exception {
        // Returns an empty map unless the reverse lookup reply has infocode "10000"; on success it
        // may hold "address" and "road".
        Map<String, String> map = new HashMap<>();
        //高德逆向地址查询接口
        //接口地址可在SP_TOKEN的AMAP_URL中改设
        String host = new SharedPreferencesUtil(AppApplication.instance, "SP_TOKEN").getString("AMAP_URL", "https://restapi.amap.com");
        // lnglat is appended to the query string unescaped, so the caller must pass text that is
        // already valid in a URL.
        String url = host + "/v3/geocode/regeo?location=" + lnglat + "&key=YOUR_AMAP_KEY";
        // A new client per call, with no interceptor, unlike the upload client.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        Request request = new Request.Builder().url(url).get().build();
        final Call call = okHttpClient.newCall(request);
        // execute blocks the calling thread until the reply arrives, so this must not run on the
        // main thread, where Android rejects network calls; IOException reaches the caller through
        // the throws clause.
        Response response = call.execute();
        // The body can be read only once; Gson maps the whole reply into AddressDto.
        AddressDto addressDto = new Gson().fromJson(response.body().string(), AddressDto.class);
        // infocode is compared as text, not as a number.
        String infocode = addressDto.getInfocode();
        //查询成功
        if (infocode.equals("10000")) {
            // Logged only when the lookup reports success.
            Log.d("X5WebJSInterface", "addressDto:" + addressDto);
            AddressDto.RegeocodeDTO regeocode = addressDto.getRegeocode();
            AddressDto.RegeocodeDTO.AddressComponentDTO addressComponent = regeocode.getAddressComponent();
            // Without an address component the map stays empty even after a successful lookup.
            if (addressComponent != null) {
                // Province, city and district are joined with no separators, for example the three
                // names written one after another.
                map.put("address", addressComponent.getProvince() + addressComponent.getCity() + addressComponent.getDistrict());
                // The road is the street name taken from the street-number part of the reply.
                map.put("road", addressComponent.getStreetNumber().getStreet());
            }

        }
        return map;
    }

    /**
     * 调用相机或者聚合框
     */
    @JavascriptInterface
    public void selectCameraOrPicture(String token, String markTitle, String markEnabled, String source, String type) throws Exception {
        // Repeated taps inside ClickUtil's window are dropped silently, so one tap opens one
        // picker.
        if (ClickUtil.isFastClick()) {
            return;
        }
        PermissionUtil permissionUtil = new PermissionUtil(context);
        // If the permission check fails the call simply returns; the page gets no callback.
        if(!permissionUtil.selectCameraOrPicturePermissions()){
            return;
        }
        // The timestamp is taken when the picker opens, not when the photo is taken, and becomes
        // the last watermark line.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String format = simpleDateFormat.format(new Date());
        // Only the exact text "true" turns the watermark on; any other value, "TRUE" included,
        // takes the branch without a watermark.
        if (markEnabled.equals("true")) {
            SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(context, "SplashActivity");
            // Coordinates and address come from whatever was last saved in the "SplashActivity"
            // preferences; the longitude key is spelled "Longitude", and missing values become
            // empty strings, so the watermark then shows only labels.
            String latitude = sharedPreferencesUtil.getString("latitude", "");
            String longitude = sharedPreferencesUtil.getString("Longitude", "");
            String address = sharedPreferencesUtil.getString("address", "");
            String road = sharedPreferencesUtil.getString("road", "");
            //水印只取本次的六行
            watermarkLines.clear();
            // The order here sets the drawing order: getWatermarkFile draws index 0 highest and
            // index 5 at the bottom.
            watermarkLines.add(markTitle);
            watermarkLines.add("纬度:" + latitude);
            watermarkLines.add("经度:" + longitude + "\n");
            watermarkLines.add("地址：" + address);
            watermarkLines.add(road);
            watermarkLines.add(format);
            //0：相机加相册
            if (source.equals("0")) {
                // Source "0" opens the camera-or-album chooser, "1" the camera only, and any other
                // value the album only.
                if (watermarkLines != null && watermarkLines.size() != 0) {
                    MarkCameraAndPhoto(token, type, watermarkLines);
                }
            } else if (source.equals("1")) {
                if (watermarkLines != null && watermarkLines.size() != 0) {
                    MarkCamera(token, type, watermarkLines);
                }
            } else {
                if (watermarkLines != null && watermarkLines.size() != 0) {
                    MarkPhoto(token, type, watermarkLines);
                }
            }
        } else {
            // Same source mapping without a watermark: "0" chooser, "1" camera, anything else
            // album.
            if (source.equals("0")) {
                noMarkCameraAndPhoto(token, type);
            } else if (source.equals("1")) {
                noMarkCamera(token, type);
            } else {
                noMarkPhoto(token, type);
            }
        }
    }

    /**
     * 带水印从相机或者相册获取图片
     */
    private void MarkCameraAndPhoto(String token, String type, ArrayList<String> watermarkLines) {
        // These two labels are both shown in the wheel and compared in the callback, so changing
        // one means changing both.
        ArrayList<String> mListOptions = new ArrayList<>();
        mListOptions.add("相机");
        mListOptions.add("相册");
        // Built on first use and kept in the field, so later chooser calls reuse the same dialog.
        if (wheelDialog == null) {
            wheelDialog = new WheelDialog(context);
        }
        // The wheel is a dialog, so it is shown on the UI thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The callback passes the chosen label; camera() and photo() each dismiss the
                // wheel before opening the picker.
                wheelDialog.Show(new WheelListener() {
                    @Override
                    public void callback(String item, String itemType) {
                        if (item.equals("相机")) {
                            camera();
                        } else if (item.equals("相册")) {
                            photo();
                        }
                    }

                    private void photo() {
                        wheelDialog.dismiss();
                        // Album picker limited to one image (minimum and maximum both 1), four
                        // columns, with no camera tile.
                        PictureSelector.create(context)
                                .openGallery(PictureMimeType.ofImage())
                                .loadImageEngine(GlideEngine.createGlideEngine())
                                .maxSelectNum(1)
                                .minSelectNum(1)
                                .imageEngine(GlideEngine.createGlideEngine())
                                .imageSpanCount(4)
                                .isCamera(false)
                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                    @Override
                                    public void onResult(List<LocalMedia> result) {
                                        // Only the first picked item is used, which is all the
                                        // one-image limit allows.
                                        if (result != null) {
                                            LocalMedia result1 = result.get(0);
                                            // The real path is preferred; when the picker gives
                                            // none, the plain path is used instead.
                                            String realPath = result1.getRealPath();
                                            if(realPath != null){
                                                // The picture is compressed first and then decoded
                                                // with the shared options, so outWidth and outHeight
                                                // describe the compressed file that getWatermarkFile
                                                // sizes its text from.
                                                Bitmap bitmap = BitmapFactory.decodeFile(compressHelper.compressToFile(new File(result1.getRealPath())).getPath(), options);
                                                File img = getWatermarkFile(bitmap, watermarkLines);
                                                UploadImage(img, token, type);
                                            }else{
                                                Bitmap bitmap = BitmapFactory.decodeFile(compressHelper.compressToFile(new File(result1.getPath())).getPath(), options);
                                                File img = getWatermarkFile(bitmap, watermarkLines);
                                                UploadImage(img, token, type);
                                            }
                                        }
                                    }
                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    }

                    private void camera() {
                        wheelDialog.dismiss();
                        // Camera capture follows the same compress, decode, watermark and upload
                        // steps as the album branch.
                        PictureSelector.create(context)
                                .openCamera(PictureMimeType.ofImage())
                                .imageEngine(GlideEngine.createGlideEngine())
                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                    @Override
                                    public void onResult(List<LocalMedia> result) {
                                        if (result != null) {
                                            LocalMedia result1 = result.get(0);
                                            String realPath = result1.getRealPath();
                                            if(realPath != null){
                                                // The decode must happen before getWatermarkFile,
                                                // because it is the step that fills the size fields
                                                // that method reads.
                                                Bitmap bitmap = BitmapFactory.decodeFile(compressHelper.compressToFile(new File(result1.getRealPath())).getPath(), options);
                                                File img = getWatermarkFile(bitmap, watermarkLines);
                                                UploadImage(img, token, type);
                                            }else{
                                                Bitmap bitmap = BitmapFactory.decodeFile(compressHelper.compressToFile(new File(result1.getPath())).getPath(), options);
                                                File img = getWatermarkFile(bitmap, watermarkLines);
                                                UploadImage(img, token, type);
                                            }
                                        }
                                    }
                                    @Override
                                    public void onCancel() {
                                    }
                                });
                    }
                }, mListOptions);
            }
        });
    }

    /**
     * 带水印通过相机获取图片
     */
    private void MarkCamera(String token, String type, ArrayList<String> watermarkLines) {
        // Opens the camera directly and runs the capture through compression, the watermark and
        // the upload; cancelling does nothing.
        PictureSelector.create(context)
                .openCamera(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        if (result != null) {
                            LocalMedia result1 = result.get(0);
                            String realPath = result1.getRealPath();
                            if(realPath != null){
                                // The same decode into the shared options as in the chooser path,
                                // so the text size follows this photo.
                                Bitmap bitmap = BitmapFactory.decodeFile(compressHelper.compressToFile(new File(result1.getRealPath())).getPath(), options);
                                File img = getWatermarkFile(bitmap, watermarkLines);
                                UploadImage(img, token, type);
                            }else{
                                Bitmap bitmap = BitmapFactory.decodeFile(compressHelper.compressToFile(new File(result1.getPath())).getPath(), options);
                                File img = getWatermarkFile(bitmap, watermarkLines);
                                UploadImage(img, token, type);
                            }
                        }
                    }
                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * 带水印通过相册获取图片
     */
    private void MarkPhoto(String token, String type, ArrayList<String> watermarkLines) {
        // Album-only version of the marked flow: one image, no camera tile, then compress,
        // watermark and upload.
        PictureSelector.create(context)
                .openGallery(PictureMimeType.ofImage())
                .loadImageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageEngine(GlideEngine.createGlideEngine())
                .imageSpanCount(4)
                .isCamera(false)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        if (result != null) {
                            LocalMedia result1 = result.get(0);
                            String realPath = result1.getRealPath();
                            if(realPath != null){
                                // The realPath branch and the path fallback differ only in which
                                // path string is compressed.
                                Bitmap bitmap = BitmapFactory.decodeFile(compressHelper.compressToFile(new File(result1.getRealPath())).getPath(), options);
                                File img = getWatermarkFile(bitmap, watermarkLines);
                                UploadImage(img, token, type);
                            }else{
                                Bitmap bitmap = BitmapFactory.decodeFile(compressHelper.compressToFile(new File(result1.getPath())).getPath(), options);
                                File img = getWatermarkFile(bitmap, watermarkLines);
                                UploadImage(img, token, type);
                            }
                        }
                    }
                    @Override
                    public void onCancel() {
                    }
                });

    }

    /**
     * 不带水印从相机或相册获取图片
     */
    private void noMarkCameraAndPhoto(String token, String type) {
        // Same chooser as MarkCameraAndPhoto, but no watermark is drawn and the two branches
        // prepare the file differently.
        ArrayList<String> mListOptions = new ArrayList<>();
        mListOptions.add("相机");
        mListOptions.add("相册");
        // This chooser shares the same wheelDialog field as the marked chooser.
        if (wheelDialog == null) {
            wheelDialog = new WheelDialog(context);
        }
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wheelDialog.Show(new WheelListener() {
                    @Override
                    public void callback(String item, String itemType) {
                        if (item.equals("相机")) {
                            camera();
                        } else if (item.equals("相册")) {
                            photo();
                        }
                    }

                    private void photo() {
                        wheelDialog.dismiss();
                        PictureSelector.create(context)
                                .openGallery(PictureMimeType.ofImage())
                                .loadImageEngine(GlideEngine.createGlideEngine())
                                .maxSelectNum(1)
                                .minSelectNum(1)
                                .imageEngine(GlideEngine.createGlideEngine())
                                .imageSpanCount(4)
                                .isCamera(false)
                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                    @Override
                                    public void onResult(List<LocalMedia> result) {
                                        if (result != null) {
                                            LocalMedia result1 = result.get(0);
                                            String realPath = result1.getRealPath();
                                            if(realPath != null){
                                                // The album branch uploads the picked file as it is,
                                                // with no compression; the camera branch below
                                                // recompresses.
                                                File file=new File(result1.getRealPath());
                                                UploadImage(file, token, type);
                                            }else{
                                                File file=new File(result1.getPath());
                                                UploadImage(file, token, type);
                                            }

                                        }
                                    }
                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    }
                    private void camera() {
                        wheelDialog.dismiss();
                        PictureSelector.create(context)
                                .openCamera(PictureMimeType.ofImage())
                                .imageEngine(GlideEngine.createGlideEngine())
                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                    @Override
                                    public void onResult(List<LocalMedia> result) {
                                        if (result != null) {
                                            LocalMedia result1 = result.get(0);
                                            String realPath = result1.getRealPath();
                                            if(realPath != null){
                                                // A new helper at quality 100 rewrites the capture
                                                // as JPEG before upload, unlike the shared
                                                // compressor with its default quality.
                                                File img = new CompressHelper.Builder(context)
                                                        .setQuality(100)
                                                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                                        .build()
                                                        .compressToFile(new File(result1.getRealPath()));
                                                UploadImage(img, token, type);
                                            }else{
                                                File img = new CompressHelper.Builder(context)
                                                        .setQuality(100)
                                                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                                        .build()
                                                        .compressToFile(new File(result1.getPath()));
                                                UploadImage(img, token, type);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                    }
                }, mListOptions);
            }
        });

    }

    /**
     * 不带水印通过相机获取图片
     */
    private void noMarkCamera(String token, String type) {
        // Camera-only upload without a watermark: the capture is recompressed to JPEG at quality
        // 100 and uploaded.
        PictureSelector.create(context)
                .openCamera(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        if (result != null) {
                            LocalMedia result1 = result.get(0);
                            String realPath = result1.getRealPath();
                            if(realPath != null){
                                // The realPath branch and its fallback build identical helpers and
                                // differ only in the source path.
                                File img = new CompressHelper.Builder(context)
                                        .setQuality(100)
                                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                        .build()
                                        .compressToFile(new File(result1.getRealPath()));
                                UploadImage(img, token, type);
                            }else{
                                File img = new CompressHelper.Builder(context)
                                        .setQuality(100)
                                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                        .build()
                                        .compressToFile(new File(result1.getPath()));
                                UploadImage(img, token, type);
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * 不带水印通过相册获取图片
     */
    private void noMarkPhoto(String token, String type) {
        // Album-only upload without a watermark: one image is picked, recompressed to JPEG at
        // quality 100 and uploaded.
        PictureSelector.create(context)
                .openGallery(PictureMimeType.ofImage())
                .loadImageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageEngine(GlideEngine.createGlideEngine())
                .imageSpanCount(4)
                .isCamera(false)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        if (result != null) {
                            LocalMedia result1 = result.get(0);
                            String realPath = result1.getRealPath();
                            if(realPath != null){
                                File img = new CompressHelper.Builder(context)
                                        .setQuality(100)
                                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                        .build()
                                        .compressToFile(new File(result1.getRealPath()));
                                UploadImage(img, token, type);
                            }else{
                                File img = new CompressHelper.Builder(context)
                                        .setQuality(100)
                                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                        .build()
                                        .compressToFile(new File(result1.getPath()));
                                UploadImage(img, token, type);
                            }
                        }
                    }
                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * 给图片加水印
     */
    private File getWatermarkFile(Bitmap bitmap, ArrayList<String> watermarkLines) {
        // The size comes from the last decode into the shared options rather than from the bitmap
        // argument, so that decode must come right before this call.
        int height = options.outHeight;
        int width = options.outWidth;
        // Text size scales with the shorter side: portrait uses width/80, landscape or square uses
        // height/55, both in integer division; 3000x4000 gives 37, 4000x3000 gives 54.
        int textSize;
        if (height > width) {
            //取宽度的平分
            textSize = width / 80;
        } else {
            //取高度的平分
            textSize = height / 55;
        }
        // Each call returns a new bitmap that the next call draws on; the last argument places
        // line i at (6−i)·textSize, so with textSize 37 the offsets run 222, 185, 148, 111, 74 and
        // 37, the title highest and the timestamp lowest.
        bitmap = ImageUtil.drawTextToLeftBottom(context, bitmap, watermarkLines.get(0), textSize, Color.RED, 10, textSize * 6);
        bitmap = ImageUtil.drawTextToLeftBottom(context, bitmap, watermarkLines.get(1), textSize, Color.RED, 10, textSize * 5);
        bitmap = ImageUtil.drawTextToLeftBottom(context, bitmap, watermarkLines.get(2), textSize, Color.RED, 10, textSize * 4);
        bitmap = ImageUtil.drawTextToLeftBottom(context, bitmap, watermarkLines.get(3), textSize, Color.RED, 10, textSize * 3);
        bitmap = ImageUtil.drawTextToLeftBottom(context, bitmap, watermarkLines.get(4), textSize, Color.RED, 10, textSize * 2);
        bitmap = ImageUtil.drawTextToLeftBottom(context, bitmap, watermarkLines.get(5), textSize, Color.RED, 10, textSize);
        // The result is written to one fixed cache file before upload.
        return saveBitmapFile(bitmap);
    }

    /**
     * Writes the bitmap as a full-quality JPEG to water.jpg in the external cache, replacing
     * whatever an earlier photo left there.
     */
    public File saveBitmapFile(Bitmap bitmap) {
        // Every marked upload uses this one path, so two uploads running at once would write the
        // same file.
        File file = new File(FileUtil.getExternalCachePath(context).concat("/").concat("water.jpg"));
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            // Quality 100 keeps the watermark text as sharp as JPEG allows.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            // A write error is only printed; the File is returned either way.
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Shows the page's text as a short toast; UploadImage also uses it to show the returned uuid.
     */
    @JavascriptInterface
    public void toast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 接收H5传过来的token
     */
    @JavascriptInterface
    public void receiveH5Token(String token) {
        // The page passes a JSON string that fastjson maps onto H5CachedEntity before it is stored
        // in the "SP_TOKEN" preferences.
        H5CachedEntity h5CachedEntity = com.alibaba.fastjson.JSONObject.parseObject(token, H5CachedEntity.class);
        SharedPreferencesUtil preferencesUtil = new SharedPreferencesUtil(context, "SP_TOKEN");
        preferencesUtil.saveH5Cache(h5CachedEntity);
    }

    /**
     * Clears the stored page cache through the same "SP_TOKEN" helper that receiveH5Token writes
     * to.
     */
    @JavascriptInterface
    public void removeH5Cache() {
        //清除缓存
        SharedPreferencesUtil preferencesUtil = new SharedPreferencesUtil(context, "SP_TOKEN");
        preferencesUtil.removeH5Cache(true);
    }

    /**
     * Runs PermissionUtil.hasLocation and discards its result, so the page gets no answer from
     * this call.
     */
    @JavascriptInterface
    public void requestGpsPermission() {
        PermissionUtil permissionUtil = new PermissionUtil(context);
        permissionUtil.hasLocation();
    }

    /**
     * 根据用户的选择，添加或者不添加水印
     */
    @JavascriptInterface
    public void updateImageWatter(int id) {
        // Stores the page's watermark choice id through the "SP_TOKEN" helper.
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(context, "SP_TOKEN");
        sharedPreferencesUtil.updateImageWatter(id);
    }

    /**
     * 获取当前app 的版本号
     */
    @JavascriptInterface
    public String getVersion() {
        // Returns this package's versionName, or null if the package lookup throws
        // NameNotFoundException.
        PackageManager manager = context.getPackageManager();
        String versionName = null;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Returns one of three kinds of text: a prompt when GPS is off or no fix exists, an address
     * line from getAddress, or "false" when fine location is not granted.
     */
    @JavascriptInterface
    public String checkNativeGpsStatus() {
        // The callbacks are empty; the position is read below through getLastKnownLocation, not
        // through this listener.
        LocationListener locationListener = new LocationListener() {

            // Provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) { }
            // Provider被enable时触发此函数，比如GPS被打开
            @Override
            public void onProviderEnabled(String provider) { }
            // Provider被disable时触发此函数，比如GPS被关闭
            @Override
            public void onProviderDisabled(String provider) { }
            @Override
            public void onLocationChanged(Location location) { }
        };
        // The location service is fetched fresh on each call.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so network-only location still counts as off here.
        boolean isGpsEnabled= locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);//判断手机GPS功能是否已开启
        if (!isGpsEnabled) {
            return "请打开位置定位";
        }
        //判断GPS状态
        boolean permission = isGpsEnabled; // 判断GPS是否正常启动
        //判断是否有这个权限
        if (permission) {
            // Fine location is required to go on; with only coarse location the else branch below
            // requests both.
            permission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }
        if (permission) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                //继续定位并设置定位参数
                int minTime = 1000;  // 1000ms = 1s
                // Updates every second with no distance filter, so the GPS provider keeps running
                // while this listener is registered.
                float minDistance = 0;  // 0m
                // One listener at a time: the one an earlier call registered is removed first
                if (gpsListener != null) {
                    locationManager.removeUpdates(gpsListener);
                }
                gpsListener = locationListener;
                // The listener stays registered until the next call removes it; nothing else here
                // unregisters it.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, locationListener);
                // The last known fix can be null right after registering, for example before GPS
                // has locked on, and then the prompt below is returned.
                @SuppressLint("MissingPermission") Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if(location == null){
                    return "所传上传图片根据监管要求需要有位置信息，当前无法获取位置信息，请确认定位开启和当前位置有定位信号";
                }else{
                    // getAddress may run a blocking platform lookup, so this bridge call can take
                    // a while to return.
                    return getAddress(location.getLatitude(), location.getLongitude());
                }
            }
        } else {
            // Asks for fine and coarse location under LOCATION_CODE; the call does not wait for
            // the answer.
            if(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_CODE);
            }
        }
        // Reached when fine location is not granted, and returned while the permission request is
        // still pending.
        return "false";
    }

    /**
     * 获取AMap位置
     */
    @JavascriptInterface
    public void getAMapLocation() {
        // Sends the page the location cached in "SplashActivity" preferences instead of asking for
        // a new fix.
        PermissionUtil permissionUtil = new PermissionUtil(context);
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(context, "SplashActivity");
        //查询是否有定位权限
        if (permissionUtil.hasLocation()) {
            // Every branch fills the same five keys; only code and msg change.
            Map<String, String> map = new HashMap<>();
            String latitude = sharedPreferencesUtil.getString("latitude", "");
            String longitude = sharedPreferencesUtil.getString("Longitude", "");
            String address = sharedPreferencesUtil.getString("address", "");
            // Checked in order latitude, longitude, address: the first empty one gives code "500"
            // and its message, so latitude "30.1" with an empty longitude reports the longitude
            // message; all present gives code "0".
            if(latitude.equals("")){
                map.put("latitude", latitude);
                map.put("longitude", longitude);
                map.put("code", "500");
                map.put("msg", "未获取到纬度");
                map.put("address", address);
            }else if (longitude.equals("")){
                map.put("latitude", latitude);
                map.put("longitude", longitude);
                map.put("code", "500");
                map.put("msg", "未获取到经度");
                map.put("address", address);
            }else if (address.equals("")){
                map.put("latitude", latitude);
                map.put("longitude", longitude);
                map.put("code", "500");
                map.put("msg", "未获取到地址");
                map.put("address", address);
            }else{
                map.put("latitude", latitude);
                map.put("longitude", longitude);
                map.put("code", "0");
                map.put("msg", "成功");
                map.put("address", address);
            }
            // fastjson turns the map into an object literal that is placed straight into the
            // callback argument.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //调用js中的函数：getAMapLocationCallback
                    webView.loadUrl("javascript:getAMapLocationCallback(" + JSON.toJSONString(map) + ")");
                }
            });
        } else {
            // Without location permission the page only sees a toast; getAMapLocationCallback is
            // not called.
            toast("未开启定位相关权限");
        }
    }

    /**
     * Builds a one-line address with coordinates: first the platform Geocoder, and when that finds
     * nothing, an asynchronous AMap reverse query; if no text is present when the method returns,
     * a fixed failure sentence with the coordinates is returned.
     */
    public String getAddress(double lat, double lon) {
        //实例化一个地理编码器
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        // Shared with the AMap listener below, which appends to it if and when that query answers.
        StringBuilder addressText = new StringBuilder();
        try {
            //根据经纬度获取地理位置信息
            List<Address> addressList = geocoder.getFromLocation(lat, lon, 1);
            // At most one result is asked for; the parts present and non-empty are joined with no
            // separators, from country down to feature name.
            if (addressList.size() > 0) {
                Address address = addressList.get(0);
                if ((address.getCountryName() != null) && address.getCountryName().length() > 0) {
                    addressText.append(address.getCountryName());
                }
                if ((address.getAdminArea() != null) && address.getAdminArea().length() > 0) {
                    addressText.append(address.getAdminArea());
                }
                if ((address.getLocality() != null) && (address.getLocality().length() > 0)) {
                    addressText.append(address.getLocality());
                }
                if ((address.getSubLocality() != null) && (address.getSubLocality().length() > 0)) {
                    addressText.append(address.getSubLocality());
                }
                if ((address.getThoroughfare() != null) && (address.getThoroughfare().length() > 0)) {
                    addressText.append(address.getThoroughfare());
                }
                if ((address.getFeatureName() != null) && (address.getFeatureName().length() > 0)) {
                    addressText.append(address.getFeatureName());
                }
                // new BigDecimal(double) keeps the exact binary value, then the scale rounds
                // half-up to 8 decimals, so 120.123456789 becomes 120.12345679.
                BigDecimal lonDecimal = new BigDecimal(lon);
                BigDecimal latDecimal = new BigDecimal(lat);
                double lonVar = lonDecimal.setScale(8, BigDecimal.ROUND_HALF_UP).doubleValue();
                double latVar = latDecimal.setScale(8, BigDecimal.ROUND_HALF_UP).doubleValue();
                addressText.append("；经度：" + lonVar);
                addressText.append("；纬度：" + latVar);
                System.out.println(addressText.toString());
                return addressText.toString();
            } else {
                // Coordinates are passed as latitude then longitude, matching LatLonPoint's
                // constructor order.
                LatLonPoint latLonPoint = new LatLonPoint(lat, lon);
                GeocodeSearch geocoderSearch = new GeocodeSearch(context);
                geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                    // Success needs the AMap success code and a non-null address; an empty
                    // formatted address appends nothing.
                    @Override
                    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                        // The reverse query below answers here
                        if (rCode == AMapException.CODE_AMAP_SUCCESS && result.getRegeocodeAddress() != null) {
                            if (!TextUtils.isEmpty(result.getRegeocodeAddress().getFormatAddress())) {
                                addressText.append(result.getRegeocodeAddress().getFormatAddress());
                            }
                            System.out.println(addressText.toString());
                            Log.d("地址解析", addressText.toString());
                        }
                    }

                    @Override
                    public void onGeocodeSearched(GeocodeResult result, int rCode) {
                        // Handles forward geocode replies by appending the first formatted
                        // address.
                        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                            List<GeocodeAddress> addressList = result.getGeocodeAddressList();
                            if (addressList.size() > 0) {
                                GeocodeAddress address = addressList.get(0);
                                if (!TextUtils.isEmpty(address.getFormatAddress())) {
                                    addressText.append(address.getFormatAddress());
                                }
                                System.out.println(addressText.toString());
                                Log.d("地址解析", addressText.toString());
                            }
                        }
                    }
                });
                // The query covers a 200-metre radius with GPS coordinates; it returns at once,
                // and the text returned below holds only what was appended before control reaches
                // it.
                geocoderSearch.getFromLocationAsyn(new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.GPS));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Computed again here because this path is reached both after the empty-result branch and
        // after an IOException from the Geocoder.
        BigDecimal lonDecimal = new BigDecimal(lon);
        BigDecimal latDecimal = new BigDecimal(lat);
        double lonVar = lonDecimal.setScale(8, BigDecimal.ROUND_HALF_UP).doubleValue();
        double latVar = latDecimal.setScale(8, BigDecimal.ROUND_HALF_UP).doubleValue();

        // Used when no address text was collected, so the page still gets the coordinates.
        String failureText = "手机定位经纬度解析地址失败，无位置信息；经度："+lonVar+"；纬度："+latVar;

        // Non-empty text, for example written by the AMap listener in time, gets the same
        // coordinate suffix as the Geocoder path.
        if(TextUtils.isEmpty(addressText.toString())){
            return failureText;
        }else{
            addressText.append("；经度：" + lonVar);
            addressText.append("；纬度：" + latVar);
            Log.d("地址解析", addressText.toString());
            return addressText.toString();
        }
    }

    @JavascriptInterface
    public void scanQrCode() {

        // With camera permission the scanner opens at once; without it the request below uses code
        // 1234, and onPermissionsGranted opens the scanner when that code comes back.
        if (EasyPermissions.hasPermissions(context, Manifest.permission.CAMERA)) {
            Intent intent = new Intent(context,ScanActivity.class);
            // The scan result returns to the host activity's onActivityResult with
            // REQUEST_CODE_SCAN.
            ActivityCompat.startActivityForResult(context,intent,REQUEST_CODE_SCAN, null);
        } else {
            // EasyPermissions shows the rationale text when Android asks for it before the system
            // prompt.
            EasyPermissions.requestPermissions(context,
                    "需要开启相机权限才能进行下一步",
                    1234,
                    Manifest.permission.CAMERA);
        }
    }

    @JavascriptInterface
    public void turnCameraAndUpload(String token, String type){
        // Without camera permission the page gets a toast and no callback.
        PermissionUtil permissionUtil = new PermissionUtil(context);
        if(!permissionUtil.hasCamera()){
            toast("文件读写权限，相机权限未打开");
            return;
        }else{
                    // Album picker with a camera tile, limited to one image; the choice is
                    // recompressed and uploaded without a watermark.
                    PictureSelector.create(context)
                            .openGallery(PictureMimeType.ofImage())
                            .loadImageEngine(GlideEngine.createGlideEngine())
                            .maxSelectNum(1)
                            .minSelectNum(1)
                            .imageEngine(GlideEngine.createGlideEngine())
                            .imageSpanCount(4)
                            .isCamera(true)
                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                @Override
                                public void onResult(List<LocalMedia> result) {
                                    if (result != null) {
                                        LocalMedia result1 = result.get(0);
                                        String realPath = result1.getRealPath();
                                        if(realPath != null){
                                            // Same quality-100 JPEG rewrite as the other paths
                                            // without a watermark.
                                            File img = new CompressHelper.Builder(context)
                                                    .setQuality(100)
                                                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                                    .build()
                                                    .compressToFile(new File(result1.getRealPath()));
                                            UploadImage(img, token, type);
                                        }else{
                                            File img = new CompressHelper.Builder(context)
                                                    .setQuality(100)
                                                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                                    .build()
                                                    .compressToFile(new File(result1.getPath()));
                                            UploadImage(img, token, type);
                                        }
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
        }
    }



    /**
     * Request code used by both scanner launches; the host activity gets the ScanActivity result
     * with this value.
     */
    public static final int REQUEST_CODE_SCAN = 0X03;

    /**
     * EasyPermissions calls this once per request code with the granted subset.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        //只有扫码(1234)的授权结果才打开扫码页，定位等其他授权不打开
        if (requestCode != 1234) {
            return;
        }
        // The same launch as the granted branch of scanQrCode.
        Intent intent = new Intent(context,ScanActivity.class);
        ActivityCompat.startActivityForResult(context,intent,REQUEST_CODE_SCAN, null);
    }

    /**
     * Only permanently denied permissions lead anywhere: a dialog pointing to the app settings;
     * other denials are ignored.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Some permissions have been denied
        if (EasyPermissions.somePermissionPermanentlyDenied(context, perms)) {
            // AppSettingsDialog is built from the host activity.
            new AppSettingsDialog.Builder(context).build().show();
        }
    }
    /**
     * EasyPermissions sorts the raw results into granted and denied lists and calls the two
     * callbacks above on this object.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    /***判断文件大小***/
    public static String readableFileSize(long size) {
        // Zero or negative sizes return "0" with no unit.
        if(size <= 0) return "0";
        final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        // The unit index is floor(log1024(size)): 500 gives 0, 1536 gives 1; the five units cover
        // sizes below 1024^5 bytes.
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        // 1536 / 1024 = 1.5 is printed as "1.5 KB"; the pattern keeps at most one decimal and adds
        // thousands separators.
        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * 上传图片，成功后把uuid回传给H5
     */
    private void UploadImage(File imgFile, String token, String type) {
        // The size is only logged; no limit is enforced before upload.
        Log.d("X5WebJSInterface",readableFileSize(imgFile.length()));
        Log.d("X5WebJSInterface",type + "");
        Log.d("X5WebJSInterface",webView.toString());
        // One shared loading dialog from LoadingDialog.getInstance is shown here and hidden in
        // both callbacks.
        LoadingDialog loadingDialog = LoadingDialog.getInstance(context);
        loadingDialog.show();
        //文件名
        CharSequence format = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA));
        // The name comes from the current time with a 12-hour hour field, so two uploads in the
        // same second share a name, and so do times twelve hours apart.
        String filename = format + ".jpg";

        //创建RequestBody
        RequestBody imgBody = RequestBody.create(MEDIA_TYPE_JPEG, imgFile);

        //创建RequestBody
        RequestBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", filename, imgBody)
                .addFormDataPart("x-access-token",token)
                .build();

        //创建请求体
        final Request request = new Request.Builder()
                .url(new SharedPreferencesUtil(context, "SP_TOKEN").getString("API_URL", "https://api.example") + "/api-platform/actions/upload")//请求接口，地址可在SP_TOKEN的API_URL中改设。如果需要传参拼接到接口后面。
                .post(multipartBody)//传参数、文件或者混合，改一下就行请求体就行
                .build();
        //创建OKHttpClient
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new RequestLogInterceptor()).build();

        // The request runs asynchronously; the callbacks run on an OkHttp thread, so UI work is
        // posted back to the activity.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //请求失败后掉用
                //关闭加载弹框
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The failure toast shows the exception's text, which for a reply without
                        // data is the whole response body.
                        Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                        loadingDialog.hide();
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) {
                String responseBody = null;
                try {
                    // The body is read once here, and that same string is reused below as the
                    // failure message.
                    responseBody = response.body().string();
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(responseBody);
                    Object data = jsonObject.get("data");
                    // The reply must carry a data object with a uuid; data is parsed again from
                    // its string form.
                    if (data == null) {
                        // An error reply carries no data; it is shown as a failed upload
                        onFailure(call, new IOException(responseBody));
                        // Returns after reporting, so no success callback follows.
                        return;
                    }
                    com.alibaba.fastjson.JSONObject result = JSON.parseObject(data.toString());
                    Object uuid = result.get("uuid");
                    //成功
                    context.runOnUiThread(new Runnable() {
                        // uuid is read on the UI thread; a data object without uuid would make the
                        // toString calls below fail.
                        @Override
                        public void run() {
                            //关掉加载图标
                            loadingDialog.hide();
                            //将uuid通过webview调用前端方法传递给前端
                            toast("uuid:====" + uuid.toString());
                            // uuid and type are JSON-encoded as string literals, so their quotes
                            // are escaped within the javascript: URL and the page receives
                            // uploadSuccess(uuid, type).
                            webView.loadUrl("javascript:uploadSuccess(" + JSON.toJSONString(uuid.toString()) + "," + JSON.toJSONString(type) + ")");
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                    onFailure(call, e);
                }
            }
        });
    }

    /**
     * 获取设备信息
     */
    @JavascriptInterface
    public String getDeviceInfo() {
        // App name, version name and code, system version, device, model, MAC address and IP are
        // gathered through PackageUtils.
        DeviceInfoEntity deviceInfo = new DeviceInfoEntity(PackageUtils.getAppName(context),
                PackageUtils.getVersionName(context),
                PackageUtils.getVersionCode(context),
                PackageUtils.getSystemVersion(),
                PackageUtils.getSystemDevice(),
                PackageUtils.getSystemModel(),
                PackageUtils.getLocalMacAddressFromIp(),
                PackageUtils.getIP(context));
        // The page receives the entity as a JSON string produced by fastjson.
        String deviceInfoStr = JSON.toJSONString(deviceInfo);
        Log.i("setDeviceInfo", deviceInfoStr);
        return deviceInfoStr;
    }


    @JavascriptInterface
    public void exitApp() {
        // Ends the whole process at once; no activity lifecycle callbacks run afterwards.
        System.exit(0);
    }

    @JavascriptInterface
    public void checkLocationPremission() {
        // Runs PermissionUtil.hasLocation like requestGpsPermission and likewise returns nothing
        // to the page.
        PermissionUtil permissionUtil = new PermissionUtil(context);
        permissionUtil.hasLocation();
    }

    /**
     * 更新H5的上传图片方式
     */
    @JavascriptInterface
    public void setUploadImageType(String type) {
        // The upload type is stored as the raw string from the page.
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(context, "SP_TOKEN");
        // Saved under the key "UploadImageType" in the "SP_TOKEN" preferences.
        sharedPreferencesUtil.saveString("UploadImageType", type);
    }
}
