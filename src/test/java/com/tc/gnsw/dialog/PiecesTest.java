/*
 * Tests reusable helpers one at a time, each with only the objects it needs. Span touch handling
 * is driven by hand-made MotionEvents on a TextView that has been measured and laid out. The
 * animation is checked by advancing the main looper's clock. Request logging runs against a local
 * MockWebServer with the log level switched through ShadowLog. The dialog helpers run inside an
 * activity launched through AppTest.
 */
package com.tc.gnsw.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tc.gnsw.AppTest;
import com.tc.gnsw.utils.LinkTouchMovementMethod;
import com.tc.gnsw.utils.PermissionUtil;
import com.tc.gnsw.utils.RequestLogInterceptor;
import com.tc.gnsw.utils.TouchableSpan;
import com.tc.gnsw.utils.WheelDialog;
import com.tc.gnsw.utils.dialog.SlideBottomExit;
import com.tc.gnsw.webview.X5WebJSInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The pieces the first commit offers to other code.
 */
public class PiecesTest extends AppTest {

    /**
     * A pressed span paints a non-transparent background in updateDrawState. Reading bgColor from
     * a fresh paint therefore shows whether the span currently looks pressed.
     */
    private static boolean pressedLook(TouchableSpan span) {
        TextPaint paint = new TextPaint();
        span.updateDrawState(paint);
        return paint.bgColor != Color.TRANSPARENT;
    }

    private static void touch(TextView view, int action, float x) {
        // The event sits at y=5, inside the first text line. It is fed straight to the movement
        // method rather than dispatched through the view.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 5, 0);
        view.getMovementMethod().onTouchEvent(view, (Spannable) view.getText(), event);
    }

    @Test
    public void linkTouchPressesReleasesAndClicksTheSpan() {
        int[] clicks = {0};
        TouchableSpan span = new TouchableSpan() {
            public void onClick(View widget) {
                clicks[0]++;
            }
        };
        SpannableString text = new SpannableString("link and plain text after it");
        text.setSpan(span, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView view = new TextView(app);
        view.setText(text);
        view.setMovementMethod(new LinkTouchMovementMethod());
        view.setLayoutParams(new ViewGroup.LayoutParams(1000, 200));
        // The view must be measured and laid out, or it has no Layout to map an x offset to a
        // character.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 200);
        Spannable shown = (Spannable) view.getText();

        // x=2 falls on the linked word (characters 0 to 4), so ACTION_DOWN marks the span pressed
        // and selects up to its end.
        touch(view, MotionEvent.ACTION_DOWN, 2);
        assertTrue(pressedLook(span));
        assertEquals(4, Selection.getSelectionEnd(shown));
        // Moving to x=600, far past the link, unpresses the span and clears the selection (end
        // -1). The later ACTION_UP then must not click.
        touch(view, MotionEvent.ACTION_MOVE, 600);
        assertFalse(pressedLook(span));
        assertEquals(-1, Selection.getSelectionEnd(shown));
        touch(view, MotionEvent.ACTION_UP, 600);
        assertEquals(0, clicks[0]);

        // A down and an up that both land on the span click it exactly once and leave it
        // unpressed.
        touch(view, MotionEvent.ACTION_DOWN, 2);
        touch(view, MotionEvent.ACTION_UP, 2);
        assertEquals(1, clicks[0]);
        assertFalse(pressedLook(span));
    }

    @Test
    public void slideBottomExitMovesDownAndFadesOut() {
        View view = new View(app);
        new SlideBottomExit().playOn(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After one second the animation has ended with the view moved down 250dp, converted by
        // density (250 × 2.0 = 500 px at density 2), and fully transparent.
        assertEquals(250 * app.getResources().getDisplayMetrics().density, view.getTranslationY(), 0.01);
        assertEquals(0, view.getAlpha(), 0.001);
    }

    @Test
    public void commonDialogIsAddedOnceAndReportsASecondShow() {
        launch(true);
        List<Exception> failures = new ArrayList<>();
        CommonDialog dialog = new CommonDialog();
        dialog.setOnExceptionListener(failures::add);
        dialog.show(activity.getSupportFragmentManager(), "common");
        idle();
        assertTrue(dialog.isAdded() && failures.isEmpty());
        // A second show through a transaction returns -1 and reports one exception to the
        // listener, instead of adding the fragment again.
        assertEquals(-1, dialog.show(activity.getSupportFragmentManager().beginTransaction(), "common"));
        idle();
        assertEquals(1, failures.size());
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(f -> f == dialog).count());
    }

    @Test
    public void requestLogInterceptorKeepsTheBodyWithOrWithoutLogging() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"uuid\":\"u-1\"}"));
        server.enqueue(new MockResponse().setBody("{\"uuid\":\"u-2\"}"));
        server.start();
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new RequestLogInterceptor()).build();
        Request request = new Request.Builder().url(server.url("/upload")).build();
        // At INFO the interceptor logs nothing. At DEBUG it writes two entries under its tag. In
        // both cases the caller still reads the whole body, so logging must not consume it.
        ShadowLog.setLoggable("RequestLogInterceptor", Log.INFO);
        assertEquals("{\"uuid\":\"u-1\"}", client.newCall(request).execute().body().string());
        assertTrue(ShadowLog.getLogsForTag("RequestLogInterceptor").isEmpty());
        ShadowLog.setLoggable("RequestLogInterceptor", Log.DEBUG);
        assertEquals("{\"uuid\":\"u-2\"}", client.newCall(request).execute().body().string());
        assertEquals(2, ShadowLog.getLogsForTag("RequestLogInterceptor").size());
        server.shutdown();
    }

    @Test
    public void wheelDialogStaysOpenAndAnswersThePick() {
        launch(true);
        String[] picked = {null};
        // The callback's result is the chosen label, taken from the second list rather than the
        // numbers in the first.
        new WheelDialog<>(activity, Arrays.asList(1, 2), Arrays.asList("相机", "相册")).Show((result, type) -> picked[0] = result);
        Dialog wheel = ShadowDialog.getLatestDialog();
        assertTrue(wheel.isShowing());
        ((ViewGroup) ((ViewGroup) wheel.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        // The clicked view is the second child of the content's first child, which holds the
        // second label.
        assertEquals("相册", picked[0]);
    }

    @Test
    public void permissionUtilAsksOnTheScreenItWasBuiltWith() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        // Building a PermissionUtil for second requests nothing. Calling hasCamera asks on first,
        // the activity util was built with.
        PermissionUtil util = new PermissionUtil(first);
        new PermissionUtil(second);
        assertFalse(util.hasCamera());
        assertNotNull(shadowOf(first).getLastRequestedPermission());
        assertNull(shadowOf(second).getLastRequestedPermission());
    }

    @Test
    public void readableFileSize() {
        // Zero prints as a bare 0. 1536 bytes is 1536/1024 = 1.5, shown with the KB unit.
        assertEquals("0", X5WebJSInterface.readableFileSize(0));
        assertEquals("1.5 KB", X5WebJSInterface.readableFileSize(1536));
    }
}
