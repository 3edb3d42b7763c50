package com.tc.gnsw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.tools.DoubleUtils;
import com.tc.gnsw.activity.MainActivity;
import com.tc.gnsw.db.DatabaseHelper;
import com.tc.gnsw.listeners.ActionListener;
import com.tc.gnsw.utils.ClickUtil;
import com.tc.gnsw.utils.SharedPreferencesUtil;
import com.tc.gnsw.webview.X5WebJSInterface;
import com.tc.gnsw.webview.X5WebView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Map;

/**
 * Starts the launcher as the phone would, past the agreement, and clears what the app keeps in
 * static fields between the tests of one JVM (a phone starts a new process).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    protected Application app;
    protected MainActivity activity;
    protected X5WebView webView;
    protected X5WebJSInterface bridge;

    @Before
    public void freshProcess() {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "mHelper", null);
        ReflectionHelpers.setStaticField(ActionListener.class, "dataList", new ArrayList<>());
        ReflectionHelpers.setStaticField(ClickUtil.class, "lastClickTime", 0L);
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L);
        PictureSelectionConfig.listener = null;
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    protected MainActivity launch(boolean agreed) {
        if (agreed) {
            prefs("SP_TOKEN").saveInt("AGREEMENT", 1);
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.web_view);
        bridge = ReflectionHelpers.getField(activity, "jsInterface");
        idle();
        return activity;
    }

    protected SharedPreferencesUtil prefs(String name) {
        return new SharedPreferencesUtil(app, name);
    }

    protected void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    protected String lastUrl() {
        return shadowOf((WebView) webView.getView()).getLastLoadedUrl();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
