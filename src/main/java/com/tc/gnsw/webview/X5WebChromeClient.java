/*
 * Sends the page's file-chooser requests to the shared WebAndriodUtil singleton. Each handler
 * first stores the page's callback there: the single-Uri form goes in mUploadMessage and the
 * Uri-array form in mUploadCallbackAboveL. It then asks the singleton to open the chooser from the
 * activity held here. The picked result must later go back through that stored callback, so the
 * field has to be set before the chooser opens.
 */
package com.tc.gnsw.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tc.gnsw.utils.WebAndriodUtil;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class X5WebChromeClient extends WebChromeClient {
    Activity activity;
    public X5WebChromeClient(Activity activity) {
        this.activity=activity;
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
        WebAndriodUtil.getInstance().mUploadMessage = valueCallback;
        WebAndriodUtil.getInstance().openFileChooseProcess(activity);
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        WebAndriodUtil.getInstance().mUploadMessage = valueCallback;
        WebAndriodUtil.getInstance().openFileChooseProcess(activity);
    }


    @Override
    public boolean onShowFileChooser(WebView webView,
                                     ValueCallback<Uri[]> filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        Intent intent = fileChooserParams.createIntent();
        WebAndriodUtil.getInstance().mUploadCallbackAboveL = filePathCallback;
        WebAndriodUtil.getInstance().openFileChooseProcess(activity);
        // Returning true tells the WebView that this client has taken the request and will answer
        // through filePathCallback.
        return true;
    }
}
