/*
 * Hosts the web portal and connects the page's bridge, the location SDK and scan results to it.
 * onCreate builds the bridge from the layout and web view and registers it with the page. It then
 * either starts at once or waits for the agreement dialog, depending on the AGREEMENT flag stored
 * in SP_TOKEN. start is the single place that loads the page and initialises the location SDK, so
 * neither happens before agreement. Scan results and permission answers that reach this activity
 * are passed on to the page or to the bridge.
 */
package com.tc.gnsw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.hdgq.locationlib.LocationOpenApi;
import com.google.zxing.client.android.Intents;
import com.tc.gnsw.R;
import com.tc.gnsw.dialog.AgreementDialog;
import com.tc.gnsw.listeners.ActionListener;
import com.tc.gnsw.utils.SharedPreferencesUtil;
import com.tc.gnsw.webview.X5WebJSInterface;
import com.tc.gnsw.webview.X5WebView;

/**
 * The launcher: one X5WebView showing the H5 portal, with X5WebJSInterface as the page's
 * "android" object. The first launch asks for the agreement before the portal loads.
 */
public class MainActivity extends AppCompatActivity {

    public static final String PORTAL_URL = "https://www.h5portal.example/h5/";

    private X5WebView webView;
    private X5WebJSInterface jsInterface;
    private SharedPreferencesUtil preferences;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        LinearLayout linearLayout = findViewById(R.id.ll_main);
        webView = findViewById(R.id.web_view);
        jsInterface = new X5WebJSInterface(this, webView, linearLayout);
        // The page's scripts reach the bridge under the name "android", so changing this string
        // cuts off every call from the page.
        webView.addJavascriptInterface(jsInterface, "android");
        // Sets the context that ActionListener.sendInterfaceToDJ re-sends with
        new ActionListener(getApplicationContext());

        preferences = new SharedPreferencesUtil(this, "SP_TOKEN");
        // A stored 1 means the user agreed on an earlier launch; any other value, including the
        // default 0 on first launch, shows the dialog instead.
        if (preferences.getInt("AGREEMENT", 0) == 1) {
            start();
        } else {
            // An answer of 1 is agreement: the flag is saved before start, so the next launch
            // skips the dialog. Any other answer closes the activity, so the portal never loads
            // without agreement.
            AgreementDialog.showDialog(getSupportFragmentManager(), which -> {
                if (which == 1) {
                    preferences.saveInt("AGREEMENT", 1);
                    start();
                } else {
                    finish();
                }
            });
        }
    }

    private void start() {
        // The string from getH5Param is appended to the portal address as it is, with no separator
        // added.
        webView.loadUrl(PORTAL_URL + preferences.getH5Param());
        // With flag false, the listener restores the running waybills into the re-send pool
        LocationOpenApi.init(this, getString(R.string.location_app_id),
                getString(R.string.location_app_security),
                getString(R.string.location_enterprise_sender_code),
                getString(R.string.location_environment), new ActionListener(webView));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan that returned data goes on to the page; cancelled scans and other
        // request codes are ignored here.
        if (requestCode == X5WebJSInterface.REQUEST_CODE_SCAN && resultCode == RESULT_OK && data != null) {
            String text = data.getStringExtra(Intents.Scan.RESULT);
            // The scanned text is passed through ActionListener.jsString before it is placed
            // between single quotes in the javascript: call to the page's scanQrCodeCallback.
            webView.loadUrl("javascript:scanQrCodeCallback('" + ActionListener.jsString(text) + "')");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After the framework's own handling, the bridge receives every permission result that
        // this activity gets.
        jsInterface.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the web view's history, so the activity closes only when the page has
        // nothing to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
