/*
 * Gives each Robolectric test a clean start. freshProcess runs before every test and resets the
 * static state that would otherwise carry from one test into the next. launch then builds
 * MainActivity through its lifecycle and picks out the web view and the bridge. The other helpers
 * read and write preferences, grant permissions, drain the main looper, report the web view's last
 * loaded URL, and make or inspect photos for checking watermarks. Any setup that onCreate must see
 * has to happen before launch.
 */
package com.tc.gnsw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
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

import java.io.IOException;
import java.io.OutputStream;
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
        // Clearing the cached helper keeps one test's database object from being used in the next.
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "mHelper", null);
        // A new empty list rather than null, so the re-send pool starts empty and usable.
        ReflectionHelpers.setStaticField(ActionListener.class, "dataList", new ArrayList<>());
        ReflectionHelpers.setStaticField(ClickUtil.class, "lastClickTime", 0L);
        // With lastClickTime at 0, the current time is far more than 1000 ms past it, so
        // ClickUtil.isFastClick treats a test's first tap as a new one.
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L);
        PictureSelectionConfig.listener = null;
        PictureSelectionConfig.imageEngine = null;
        // FileProvider's static cache is emptied so that no entry made under an earlier test's
        // application is used.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    protected MainActivity launch(boolean agreed) {
        if (agreed) {
            // The flag must be written before the activity is built, because onCreate reads it;
            // without it the agreement dialog appears and the page does not load.
            prefs("SP_TOKEN").saveInt("AGREEMENT", 1);
        }
        // setup takes the activity through create, start, resume and visible, as a phone would.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.web_view);
        // jsInterface is private in MainActivity, so it is read by reflection.
        bridge = ReflectionHelpers.getField(activity, "jsInterface");
        // Runs the work that creating the activity posted to the main looper before the test goes
        // on.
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
        // The X5WebView's inner view is cast to the platform WebView, whose Robolectric shadow
        // records the URLs loaded into it.
        return shadowOf((WebView) webView.getView()).getLastLoadedUrl();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Writes a grey photo, as the phone's camera would. */
    protected static void greyPhoto(OutputStream out, int width, int height) throws IOException {
        Bitmap grey = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.GRAY);
        // At quality 100 the grey stays close to uniform, so the red pixels found later belong to
        // the watermark and not to compression noise.
        grey.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
    }

    /** The red (watermark) pixels in the bottom-left corner of a photo. */
    protected static int redPixelsBottomLeft(Bitmap image) {
        int red = 0;
        // Scans the 200 by 80 pixel corner, so the image must be at least that wide and that tall
        // or getPixel throws.
        for (int x = 0; x < 200; x++) {
            for (int y = image.getHeight() - 80; y < image.getHeight(); y++) {
                int c = image.getPixel(x, y);
                // A pixel counts when red exceeds green by more than 60. Grey has equal channels,
                // so (200, 40, 40) counts while (128, 128, 128) does not.
                red += Color.red(c) - Color.green(c) > 60 ? 1 : 0;
            }
        }
        return red;
    }
}
