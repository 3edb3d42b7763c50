/*
 * Robolectric tests that launch the app's activity through AppTest, call the JavaScript bridge's
 * methods directly and read the effects back from Robolectric shadows. Those effects are the JSON
 * the bridge returns, the SP_TOKEN preferences, the last permission request, the next started
 * intent and the latest alert dialog or toast. Tests that expect granted permissions call grant
 * before launch; the others launch with none granted.
 */
package com.tc.gnsw.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tc.gnsw.AppTest;
import com.tc.gnsw.utils.SharedPreferencesUtil;
import com.tc.gnsw.utils.WebAndriodUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The bridge's small calls: device info, version, token cache, permissions and the rest.
 */
public class BridgeTest extends AppTest {

    /**
     * The eight permissions granted in the all-true test; with them the location, ZXH and EQB
     * checks answer "true" and no further request is made.
     */
    private static final String[] ALL = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.RECORD_AUDIO};

    @Test
    public void deviceInfoAndVersion() {
        launch(true);
        JSONObject info = JSON.parseObject(bridge.getDeviceInfo());
        // Exactly eight keys are expected, each with a non-empty string, so adding or blanking a
        // field in getDeviceInfo fails here.
        assertEquals(8, info.size());
        assertEquals("gnsw", info.getString("appName"));
        assertEquals("1.0.0", info.getString("versionName"));
        assertEquals(1, info.getIntValue("versionCode"));
        for (String key : info.keySet()) {
            assertFalse(key, info.getString(key).isEmpty());
        }
        assertEquals("1.0.0", bridge.getVersion());
    }

    @Test
    public void tokenIsCachedFor29Days() {
        launch(true);
        SharedPreferencesUtil token = prefs("SP_TOKEN");
        bridge.receiveH5Token("{\"token\":\"t1\",\"phone\":\"13800000000\"}");
        // Parameters come in a fixed order; rollBackUrl is present but empty because no rollback
        // address has been stored.
        assertEquals("?_token=t1&phone=13800000000&rollBackUrl=&version=1.0.0", token.getH5Param());
        long validUntil = token.getLong("TOKEN_TIME", 0L);
        // TOKEN_TIME holds an expiry instant: now plus 29 days, 29 × 86,400,000 = 2,505,600,000
        // ms, allowed to be off by at most a minute for the time the call takes.
        assertTrue(Math.abs(validUntil - System.currentTimeMillis() - 29L * 24 * 3600 * 1000) < 60_000);

        bridge.removeH5Cache();
        // After removeH5Cache only the version parameter is left.
        assertEquals("?version=1.0.0", token.getH5Param());

        bridge.receiveH5Token("{\"token\":\"t2\",\"phone\":\"13800000000\"}");
        // Moving the expiry one millisecond into the past makes the token count as expired.
        token.saveLong("TOKEN_TIME", System.currentTimeMillis() - 1);
        assertEquals("?version=1.0.0", token.getH5Param());
        // Reading the parameters of an expired token also empties the stored TOKEN, so getH5Param
        // has a side effect that this line pins.
        assertEquals("", token.getString("TOKEN", ""));
    }

    @Test
    public void uploadTypeAndWatermarkSteerTheFileChooser() {
        grant(Manifest.permission.CAMERA);
        launch(true);
        // With upload type 1, watermark 1 and only the camera granted, the chooser asks for
        // permissions under request code 200 and shows no dialog.
        bridge.setUploadImageType("1");
        bridge.updateImageWatter(1);
        WebAndriodUtil.getInstance().openFileChooseProcess(activity);
        assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With the watermark off, the same call starts the camera capture intent for a result.
        bridge.updateImageWatter(0);
        WebAndriodUtil.getInstance().openFileChooseProcess(activity);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // Upload type 0 shows a two-item choice dialog instead.
        bridge.setUploadImageType("0");
        WebAndriodUtil.getInstance().openFileChooseProcess(activity);
        assertEquals(2, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
    }

    @Test
    public void permissionChecksAnswerFalseAndAskWithoutThePermissions() {
        launch(true);
        assertEquals("false", bridge.hasCameraAndStorageAndLocation());
        assertEquals("false", bridge.isLocationEnabled());
        assertEquals("false", bridge.ZXHPermission());
        // ZXHPermission asks for three permissions and EQBPermission, below, for five; the count
        // is read from the last request.
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        assertEquals("false", bridge.EQBPermission());
        assertEquals(5, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        // requestGpsPermission uses request code 200, the same code the chooser used above.
        bridge.requestGpsPermission();
        assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void permissionChecksAnswerTrueWithThePermissions() {
        grant(ALL);
        launch(true);
        assertEquals("true", bridge.hasCameraAndStorageAndLocation());
        assertEquals("true", bridge.isLocationEnabled());
        assertEquals("true", bridge.ZXHPermission());
        assertEquals("true", bridge.EQBPermission());
        // With every permission granted this check requests nothing.
        bridge.checkLocationPremission();
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void permissionDialogsOpenTheAppSettings() {
        launch(true);
        bridge.requestPermission();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("未获取定位、相机、文件读写等权限，是否跳转权限授权页面", shadowOf(dialog).getMessage().toString());
        // The positive button opens the app's own details page in system settings; the intent is
        // read after idle().
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.tc.gnsw", settings.getDataString());

        // recieveH5Token, spelled as in the bridge, is a separate call from receiveH5Token:
        // without location permission it shows the location-only dialog.
        bridge.recieveH5Token("t1");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("未获取定位权限，是否跳转权限授权页面", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void toastAndBuriedPoint() {
        launch(true);
        bridge.toast("已上传");
        assertEquals("已上传", ShadowToast.getTextOfLatestToast());
        // Only checked not to throw; nothing observable is asserted.
        bridge.buriedPoint("13800000000", "upload failed");
    }
}
