/*
 * Checks MainActivity's agreement flow, back handling and QR scan bridge through AppTest's helpers
 * (launch, idle, grant, lastUrl, bridge). The agreement answer persists across launches: in the
 * first test, the second launch(false) finds no dialog and the portal already loaded. The scan
 * tests drive permission results and activity results by hand through the activity's shadow, then
 * check which activity was started or which URL was loaded last.
 */
package com.tc.gnsw.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.zxing.client.android.Intents;
import com.tc.gnsw.AppTest;
import com.tc.gnsw.R;
import com.tc.gnsw.dialog.PravicyDialog;
import com.tc.gnsw.webview.X5WebJSInterface;

import org.junit.Test;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

public class MainActivityTest extends AppTest {

    /**
     * The URL the web view is expected to load once the agreement is accepted. It also stays the
     * last URL after a cancelled scan.
     */
    private static final String PORTAL = "https://www.h5portal.example/h5/?version=1.0.0";

    /**
     * Returns null once the fragment has been removed, which is how the tests assert that the
     * dialog closed.
     */
    private View agreement() {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AgreementDialog");
        return dialog == null ? null : dialog.getView();
    }

    @Test
    public void firstLaunchAsksForTheAgreementThenLoadsThePortal() {
        launch(false);
        TextView message = agreement().findViewById(R.id.tv_message);
        assertEquals(activity.getString(R.string.tip_service_protocol_and_privacy_policy), message.getText().toString());
        assertNull(lastUrl());

        agreement().findViewById(R.id.btn_positive).performClick();
        idle();
        assertEquals(PORTAL, lastUrl());
        assertNull(agreement());

        launch(false);
        assertNull(agreement());
        assertEquals(PORTAL, lastUrl());
    }

    @Test
    public void disagreeClosesTheApp() {
        launch(false);
        agreement().findViewById(R.id.btn_negative).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertNull(lastUrl());
    }

    @Test
    public void policyLinkOpensThePrivacyPolicy() {
        launch(false);
        TextView message = agreement().findViewById(R.id.tv_message);
        Spanned text = (Spanned) message.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The message's first clickable span must cover exactly the bracketed policy title.
        // Clicking it should add PravicyDialog to the agreement dialog's child fragment manager,
        // not the activity's.
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(message);
        idle();
        DialogFragment agreementDialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AgreementDialog");
        DialogFragment policy = (DialogFragment) agreementDialog.getChildFragmentManager().findFragmentByTag("PravicyDialog");
        assertTrue(policy instanceof PravicyDialog && policy.getDialog().isShowing());
    }

    @Test
    public void backGoesBackInTheWebView() {
        launch(true);
        // With the shadow reporting history to go back to, the back press must call goBack once
        // and must not finish the activity.
        shadowOf((WebView) webView.getView()).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf((WebView) webView.getView()).getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void scanOpensTheScannerWithTheCameraPermission() {
        grant(Manifest.permission.CAMERA);
        launch(true);
        bridge.scanQrCode();
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ScanActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void scanAsksForTheCameraAndOpensTheScannerOnceGranted() {
        launch(true);
        bridge.scanQrCode();
        // Without the camera granted, scanQrCode asks for the permission under request code 1234
        // instead of starting the scanner.
        assertEquals(1234, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};
        // A result under request code 200 carrying a location grant must not lead to the scanner.
        activity.onRequestPermissionsResult(200, location, new int[]{PackageManager.PERMISSION_GRANTED});
        // a location grant opens nothing: the last started is still the permission request
        assertNull(shadowOf(activity).getNextStartedActivity().getComponent());

        grant(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(1234, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(ScanActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scanDeniedForGoodOffersTheSettings() {
        launch(true);
        bridge.scanQrCode();
        // A denial under 1234 leads to the EasyPermissions settings prompt, which is started as
        // AppSettingsDialogHolderActivity.
        activity.onRequestPermissionsResult(1234, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scannedTextReachesThePage() {
        grant(Manifest.permission.CAMERA);
        launch(true);
        bridge.scanQrCode();
        // A cancelled scan sends nothing to the page, so the last URL is still the portal.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(PORTAL, lastUrl());
        bridge.scanQrCode();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "WB-2024-001'"));
        // The scanned text is passed inside a single-quoted JavaScript string, so its trailing
        // quote must come out escaped as \' to keep the call valid.
        assertEquals("javascript:scanQrCodeCallback('WB-2024-001\\'')", lastUrl());
    }
}
