/*
 * Robolectric tests that call the X5 web view's WebViewClient and WebChromeClient directly. They
 * check where a link goes: kept in the view, handed to another app, or opened in H5Activity. They
 * check that the offline view appears only without a network, that its retry reloads the portal
 * with the stored token and rollback fragment, and that it goes away with the rollback cleared
 * once a page finishes online. They also check that the progress bar and splash hide at full
 * progress.
 */
package com.tc.gnsw.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tc.gnsw.AppTest;
import com.tc.gnsw.R;
import com.tc.gnsw.facewebview.H5Activity;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.lang.reflect.Proxy;

import org.junit.Test;

public class X5WebViewTest extends AppTest {

    private static final String PORTAL = "https://www.h5portal.example/h5/";

    private void network(boolean on) {
        // Sets whether the shadow ConnectivityManager reports the default network as active, which
        // decides whether an error shows the offline view.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(on);
    }

    /**
     * A load error with code -2 and a disconnected description, passed to onReceivedError.
     */
    private static final WebResourceError ERROR = new WebResourceError() {
        public int getErrorCode() {
            return -2;
        }

        public CharSequence getDescription() {
            return "net::ERR_INTERNET_DISCONNECTED";
        }
    };

    @Test
    public void linksStayInTheViewOrLeaveIt() {
        launch(true);
        WebViewClient client = webView.getWebViewClient();
        // An address under the portal is loaded in the view itself and reported as handled.
        assertTrue(client.shouldOverrideUrlLoading(webView, PORTAL + "#/order"));
        assertEquals(PORTAL + "#/order", lastUrl());

        client.shouldOverrideUrlLoading(webView, "tel:10086");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("tel:10086", intent.getDataString());
        // tel: is handed to another app as a browsable VIEW intent.
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
        // With checkActivities on, starting an intent that nothing resolves throws; the client
        // must still report the unknown scheme as handled without crashing.
        shadowOf(app).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "nosuchapp://open"));
        shadowOf(app).checkActivities(false);

        // A PDF from the e-sign host is opened in H5Activity, started on the application, with
        // view_file false.
        client.onLoadResource(webView, "https://smlt.esign.cn/sign/1.pdf");
        intent = shadowOf(app).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://smlt.esign.cn/sign/1.pdf", intent.getStringExtra("url"));
        assertFalse(intent.getBooleanExtra("view_file", true));
    }

    @Test
    public void offlineViewRetriesAndGoesAwayWhenTheNetworkIsBack() {
        launch(true);
        bridge.receiveH5Token("{\"token\":\"t1\",\"phone\":\"13800000000\"}");
        WebViewClient client = webView.getWebViewClient();
        // Every method of this request proxy answers false.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false);
        // the page the engine shows has moved on from the address first loaded
        String[] current = {PORTAL + "#/order"};
        // The page reports the portal as its first address and whatever current[0] holds as its
        // present one.
        WebView page = new WebView(activity) {
            public String getOriginalUrl() {
                return PORTAL;
            }

            public String getUrl() {
                return current[0];
            }
        };

        // While the network is up an error adds no offline view.
        client.onReceivedError(page, request, ERROR);
        assertNull(webView.connectErrorView);
        network(false);
        client.onReceivedError(page, request, ERROR);
        ViewGroup offline = webView.connectErrorView;
        assertSame(webView, offline.getParent());
        assertTrue(offline.getChildAt(0) instanceof ImageView);
        assertEquals(app.getString(R.string.connect_error_msg), ((TextView) offline.getChildAt(1)).getText().toString());
        Button retry = (Button) offline.getChildAt(2);
        assertEquals(app.getString(R.string.connect_reset_msg), retry.getText().toString());

        // The first retry stores the #/order fragment; after the page moves to #/me, the second
        // retry still sends and keeps that first fragment, URL-encoded.
        retry.performClick();
        current[0] = PORTAL + "#/me";
        retry.performClick();
        assertEquals("%23%2Forder", prefs("SP_TOKEN").getString("ROLLBACK_URL", ""));
        assertEquals(PORTAL + "?_token=t1&phone=13800000000&rollBackUrl=%23%2Forder&version=1.0.0",
                shadowOf((android.webkit.WebView) page.getView()).getLastLoadedUrl());

        // A page that finishes while still offline leaves the offline view showing.
        client.onPageFinished(page, PORTAL);
        assertEquals(View.VISIBLE, offline.getVisibility());
        // Once online, finishing a page hides the view, drops the reference and clears the stored
        // rollback.
        network(true);
        client.onPageFinished(page, PORTAL);
        assertEquals(View.GONE, offline.getVisibility());
        assertNull(webView.connectErrorView);
        assertEquals("", prefs("SP_TOKEN").getString("ROLLBACK_URL", ""));
    }

    @Test
    public void splashAndProgressBarGoAtFullProgress() {
        launch(true);
        // The splash is the child right after the progress bar.
        View splash = webView.getChildAt(webView.indexOfChild(webView.progressBar) + 1);
        webView.getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, webView.progressBar.getVisibility());
        assertEquals(View.VISIBLE, splash.getVisibility());
        webView.getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, webView.progressBar.getVisibility());
        assertEquals(View.GONE, splash.getVisibility());
    }
}
