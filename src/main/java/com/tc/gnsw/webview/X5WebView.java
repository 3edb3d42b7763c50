/*
 * Web view that puts a splash image and a thin progress bar over itself while a page loads. It
 * adds a white offline overlay with a retry button when a load fails without a network. Its chrome
 * client moves the progress bar and removes the splash at 100%. Its view client handles navigation
 * and the error overlay. connectErrorView is the state the two error callbacks share: it is
 * non-null only while an overlay exists.
 */
package com.tc.gnsw.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tc.gnsw.AppApplication;
import com.tc.gnsw.R;
import com.tc.gnsw.facewebview.H5Activity;
import com.tc.gnsw.utils.SharedPreferencesUtil;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.net.URLEncoder;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class X5WebView extends WebView {

    /**
     * Six-pixel bar across the top, driven by onProgressChanged.
     */
    ProgressBar progressBar;
    LinearLayout connectErrorView;
    /**
     * Full-size splash cover, hidden at 100% progress or when a page finishes.
     */
    private ImageView imageView;

    /**
     * Both constructors run initUI and initWebViewSettings before any load can start, so the
     * listeners always find progressBar and imageView set. The client fields are already assigned
     * because field initializers run right after super returns.
     */
    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI();
        initWebViewSettings();
        this.getView().setClickable(true);
    }

    public X5WebView(Context context) {
        super(context);
        initWebViewSettings();
        initUI();
    }

    private void initUI() {
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        this.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 6));

        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(R.mipmap.splash);
        imageView.setVisibility(View.VISIBLE);
        this.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Turns on JavaScript, DOM storage, file access, zoom and multiple windows, and turns
     * geolocation off. LOAD_NO_CACHE makes loads skip the HTTP cache.
     */
    private void initWebViewSettings() {
        this.setWebViewClient(client);
        this.setWebChromeClient(chromeClient);
        WebSettings webSetting = this.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setGeolocationEnabled(false);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        WebView.setWebContentsDebuggingEnabled(true);

        IX5WebViewExtension mX5WebViewExtension = getX5WebViewExtension();
        // The extension can be absent, so scrollbar tweaks are applied only when one is returned.
        if (ObjectUtils.isNotEmpty(mX5WebViewExtension)) {
            mX5WebViewExtension.setVerticalTrackDrawable(null); // 设置滚动条
            mX5WebViewExtension.setVerticalScrollBarEnabled(false); // 隐藏滚动条
        }
        IX5WebSettingsExtension iX5WebSettingsExtension = getSettingsExtension();
        if (iX5WebSettingsExtension != null) {
            // Catching Throwable means a failure to enable cutout display cannot abort
            // construction of the view.
            try {
                iX5WebSettingsExtension.setDisplayCutoutEnable(true);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            // Example: at 40 the bar is shown. At 100 the bar and splash are both hidden, and the
            // splash is not shown again for later pages.
            progressBar.setProgress(newProgress);
            if (ObjectUtils.isNotEmpty(progressBar) && newProgress != 100) {
                progressBar.setVisibility(View.VISIBLE);
            } else if (ObjectUtils.isNotEmpty(progressBar)) {
                progressBar.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
            }
        }
    };

    private WebViewClient client = new WebViewClient() {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError sslError) {
            // On any SSL error, loading of that resource is cancelled.
            sslErrorHandler.cancel();
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
        }

        @Override
        public void onLoadResource(WebView webView, String url) {
            Log.i("onLoadResource", "onLoadResource webView url :" + url);
            // A matching resource is handed to H5Activity with the URL and view_file=false. The
            // start goes through the application context, so FLAG_ACTIVITY_NEW_TASK is required.
            // goBack then returns this view to the previous page, and super is skipped for that
            // resource.
            if (url.startsWith("https://smlt.esign.cn")) {
                Intent intent = new Intent(AppApplication.instance, H5Activity.class);
                intent.putExtra("url", url);
                intent.putExtra("view_file", false);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppApplication.instance.startActivity(intent);
                webView.goBack();
                return;
            }
            super.onLoadResource(webView, url);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            // The overlay is removed only once the network is back. Clearing the reference lets
            // onReceivedError build a fresh overlay on a later failure, and the H5 cache is
            // cleared at the same time.
            if (ObjectUtils.isNotEmpty(connectErrorView) && isNetworkConnected(X5WebView.this.getContext())) {
                connectErrorView.setVisibility(GONE);
                connectErrorView = null;
                SharedPreferencesUtil util = new SharedPreferencesUtil(X5WebView.this.getContext(), "SP_TOKEN");
                util.removeH5Cache(false);
            }
            // On every finished page the bar and splash are hidden, even if the page failed.
            progressBar.setVisibility(View.GONE);
            imageView.setVisibility(GONE);
            super.onPageFinished(webView, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Log.e("app", error.getDescription().toString() + " error_code:" + error.getErrorCode());
            // A page can report many failed resources, so the overlay is built only once while
            // offline. An error that happens while online shows no overlay.
            if (!isNetworkConnected(X5WebView.this.getContext()) && ObjectUtils.isEmpty(connectErrorView)) {
                initConnectErrorView(view);
            }
            super.onReceivedError(view, request, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // http and https links load in this same view. Any other scheme goes out as a
            // browsable ACTION_VIEW intent with component and selector cleared, so the system
            // picks the handling app.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                view.loadUrl(url);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                try {
                    X5WebView.this.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app takes this scheme; the page stays as it is
                    e.printStackTrace();
                }
            }
            // 这里return true是控制系统不处理拦截下（打开相应filepath的软件）
            return true;
        }

        // Builds a vertical, white, full-size overlay with an error image, a message and a retry
        // button, then adds it as the top child. Margins and text sizes are fixed numbers, so
        // pixel margins look different on different screen densities.
        public void initConnectErrorView(WebView webView) {
            Context context = getContext();
            connectErrorView = new LinearLayout(context);
            connectErrorView.setBackgroundColor(Color.WHITE);
            connectErrorView.setFitsSystemWindows(true);
            connectErrorView.setOrientation(LinearLayout.VERTICAL);
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.mipmap.net_error);
            FrameLayout.LayoutParams params_image = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params_image.setMargins(300, 250, 0, 0);
            connectErrorView.addView(imageView, params_image);
            TextView textView = new TextView(context);
            textView.setText(R.string.connect_error_msg);
            textView.setTextColor(Color.GRAY);
            textView.setTextSize(19f);
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            FrameLayout.LayoutParams params_text = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params_text.topMargin = 150;
            params_text.gravity = Gravity.CENTER_HORIZONTAL;
            connectErrorView.addView(textView, params_text);

            Button button = new Button(context);
            button.setText(R.string.connect_reset_msg);
            button.setTextSize(20f);
            button.setTextColor(Color.DKGRAY);
            button.setTypeface(Typeface.DEFAULT);
            button.setStateListAnimator(null);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String rollbackUrl = URLEncoder.encode(StringUtils.difference(webView.getOriginalUrl(), webView.getUrl()));
                    SharedPreferencesUtil util = new SharedPreferencesUtil(getContext(), "SP_TOKEN");
                    Log.i("app", "断网处理回调URL unicode:" + rollbackUrl);
                    // Only the first saved rollback URL is kept; later retries don't overwrite it
                    // until something clears ROLLBACK_URL.
                    if (StringUtils.isEmpty(util.getString("ROLLBACK_URL", ""))) {
                        util.saveString("ROLLBACK_URL", rollbackUrl);
                    }
                    // The retry always loads the fixed portal address plus the stored H5
                    // parameter, not the failed URL.
                    String url = "https://www.h5portal.example/h5/" + util.getH5Param();
                    Log.i("app", "断网处理 重新访问 url:" + url);
                    webView.loadUrl(url);
                }
            });
            FrameLayout.LayoutParams params_button = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params_button.setMargins(150, 80, 150, 0);
            connectErrorView.addView(button, params_button);
            // The offline view covers the whole web view.
            X5WebView.this.addView(connectErrorView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    };


    /**
     * Returns true when an active network exists, whether or not it can reach the internet. A null
     * context returns false.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            return connectivityManager.getActiveNetwork() != null;
        }
        return false;
    }


}
