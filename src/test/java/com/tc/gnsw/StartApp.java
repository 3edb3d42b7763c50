/*
 * Launches MainActivity under Robolectric with native graphics, so views draw real pixels. start
 * drains the main looper, reads the agreement dialog's message and saves a screenshot. It then
 * clicks the positive button, drains the looper again, prints the web view's last loaded URL and
 * saves a second screenshot. screenshot draws the activity's decor view and, when given a dialog,
 * draws that dialog's own window on top, since a dialog sits in a separate window.
 */
package com.tc.gnsw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.tc.gnsw.activity.MainActivity;
import com.tc.gnsw.webview.X5WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, which plays the phone: launches MainActivity, prints what the
 * screen shows, agrees to the agreement as a user would, and writes the screen to target/*.png.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks queued on the main looper before the fragment is looked up, so any work
        // the activity posted during setup has happened.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment agreement = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AgreementDialog");
        System.out.println("Screen shows the agreement dialog: "
                + ((TextView) agreement.getView().findViewById(R.id.tv_message)).getText());
        screenshot(activity, agreement.getDialog(), "target/start-agreement.png");

        agreement.getView().findViewById(R.id.btn_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        X5WebView webView = activity.findViewById(R.id.web_view);
        System.out.println("Agreed; the web view loads: " + shadowOf((WebView) webView.getView()).getLastLoadedUrl());
        screenshot(activity, null, "target/start-portal.png");
    }

    private static void screenshot(MainActivity activity, Dialog dialog, String path) throws Exception {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            // Centres the dialog window over the screen before drawing it. For example, a
            // 1080-wide screen and a 900-wide window shift by (1080-900)/2 = 90 pixels.
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // The path is relative to the working directory. FileOutputStream throws if the target
        // folder does not exist.
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + path);
    }
}
