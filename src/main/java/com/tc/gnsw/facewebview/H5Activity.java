package com.tc.gnsw.facewebview;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.tc.gnsw.utils.WebAndriodUtil;
import com.tc.gnsw.webview.X5WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Shows a page of the e-sign host that X5WebView hands over (extra "url"). Its plain web view
 * client keeps the page's links in it and sends no resources back here; the page's file input
 * goes through X5WebChromeClient to WebAndriodUtil, which gets the picker's result from
 * onActivityResult.
 */
public class H5Activity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new X5WebChromeClient(this));
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WebAndriodUtil.getInstance().onActivityResult(requestCode, resultCode, data, this);
    }
}
