/*
 * Robolectric tests of the photo upload path. A bridge call chooses a picker screen; the test
 * checks which PictureSelector activity was started and feeds a LocalMedia back through the static
 * PictureSelectionConfig.listener. The app then posts a multipart form to a MockWebServer whose
 * address is stored as API_URL in SP_TOKEN before launch. The uploaded bytes are decoded so that
 * size and red watermark pixels can be checked, and success is confirmed by the uploadSuccess call
 * the web view loads. Each test gets a fresh 1100 × 800 grey JPEG in the cache directory and a
 * server queued with one success reply.
 */
package com.tc.gnsw.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.PictureSelectorCameraEmptyActivity;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.tc.gnsw.AppTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Photos picked with PictureSelector, compressed, stamped and uploaded to a server on this machine.
 */
public class PhotoTest extends AppTest {

    private final MockWebServer server = new MockWebServer();
    private File photo;

    @Before
    public void serverAndPhoto() throws Exception {
        // The uuid u-123 in this reply is what awaitUploadSuccess expects to be passed back to the
        // page.
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"data\":{\"uuid\":\"u-123\"}}"));
        server.start();
        // The trailing slash is stripped so that the app's path appends to give
        // /api-platform/actions/upload exactly.
        prefs("SP_TOKEN").saveString("API_URL", server.url("").toString().replaceAll("/$", ""));
        prefs("SplashActivity").saveString("latitude", "22.54");
        photo = new File(app.getCacheDir(), "photo.jpg");
        // 1100 wide and 800 high: the camera test expects the width kept, the album test the
        // height.
        greyPhoto(new FileOutputStream(photo), 1100, 800);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private void pick(Class<?> screen) {
        assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        LocalMedia media = new LocalMedia();
        media.setRealPath(photo.getPath());
        // The listener is installed by the bridge call that opened the picker; calling it acts as
        // the user picking this file.
        PictureSelectionConfig.listener.onResult(Collections.singletonList(media));
    }

    /** The uploaded image, after checking the rest of the form. */
    private Bitmap uploaded() throws Exception {
        // Waits up to ten seconds; on timeout the request is null and the next line fails the
        // test.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/api-platform/actions/upload", request.getPath());
        byte[] body = request.getBody().readByteArray();
        // ISO-8859-1 maps every byte to one char, so indexes found in the text are also byte
        // offsets into body for decodeByteArray.
        String text = new String(body, "ISO-8859-1");
        // The token part carries the first bridge argument, "tk", two bytes long.
        assertTrue(text.contains("name=\"x-access-token\"\r\nContent-Length: 2\r\n\r\ntk"));
        // The file's bytes start after the blank line that ends the headers of the file part and
        // stop before the CRLF of the next boundary.
        int start = text.indexOf("\r\n\r\n", text.indexOf("name=\"file\"")) + 4;
        int end = text.indexOf("\r\n--", start);
        return BitmapFactory.decodeByteArray(body, start, end - start);
    }

    private void awaitUploadSuccess() throws Exception {
        // Polls at most 200 times at 25 ms, five seconds in all, calling idle() between sleeps.
        for (int i = 0; i < 200 && !String.valueOf(lastUrl()).startsWith("javascript:uploadSuccess"); i++) {
            Thread.sleep(25);
            idle();
        }
        // The first argument is the uuid from the reply and the second is the last argument given
        // to the bridge.
        assertEquals("javascript:uploadSuccess(\"u-123\",\"2\")", lastUrl());
    }

    private void grantAll() {
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void cameraPhotoWithWatermarkIsUploaded() throws Exception {
        grantAll();
        launch(true);
        // As these tests show, upload type "1" goes straight to the camera screen, "2" to the
        // album and "0" to a choice dialog; "true" asks for the watermark.
        bridge.selectCameraOrPicture("tk", "运单A1", "true", "1", "2");
        pick(PictureSelectorCameraEmptyActivity.class);
        Bitmap image = uploaded();
        assertEquals(1100, image.getWidth());
        assertTrue(redPixelsBottomLeft(image) > 20);
        awaitUploadSuccess();
    }

    @Test
    public void albumPhotoWithoutWatermarkIsUploadedCompressed() throws Exception {
        grantAll();
        launch(true);
        bridge.selectCameraOrPicture("tk", "运单A1", "false", "2", "2");
        pick(PictureSelectorActivity.class);
        Bitmap image = uploaded();
        assertEquals(800, image.getHeight());
        // Without the watermark no red pixels are expected in the corner.
        assertEquals(0, redPixelsBottomLeft(image));
        awaitUploadSuccess();
    }

    private static ViewGroup items(Dialog choice) {
        // The choice dialog's content view holds one layout whose children are the options, camera
        // first.
        return (ViewGroup) ((ViewGroup) choice.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void choiceOffersCameraAndAlbumAndIgnoresADoubleTap() throws Exception {
        grantAll();
        launch(true);
        bridge.selectCameraOrPicture("tk", "运单A1", "true", "0", "2");
        // The second tap while the dialog is open adds no second dialog.
        bridge.selectCameraOrPicture("tk", "运单A1", "true", "0", "2");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog choice = ShadowDialog.getLatestDialog();
        ViewGroup items = items(choice);
        assertEquals(2, items.getChildCount());
        assertEquals("相机", ((TextView) items.getChildAt(0)).getText().toString());
        items.getChildAt(1).performClick();
        assertFalse(choice.isShowing());
        assertEquals(PictureSelectorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The closed album clears the picker's engine, and the next tap comes later: as in a new process
        freshProcess();
        bridge.selectCameraOrPicture("tk", "运单A1", "true", "0", "2");
        items(ShadowDialog.getLatestDialog()).getChildAt(0).performClick();
        pick(PictureSelectorCameraEmptyActivity.class);
        assertTrue(redPixelsBottomLeft(uploaded()) > 20);
    }

    @Test
    public void nothingOpensWithoutTheCamera() throws Exception {
        launch(true);
        bridge.selectCameraOrPicture("tk", "运单A1", "true", "1", "2");
        // Without the camera permission the bridge asks under request code 100 and installs no
        // picker listener, so no result can arrive.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(PictureSelectionConfig.listener);
    }

    @Test
    public void turnCameraAndUploadSendsThePickedPhoto() throws Exception {
        grantAll();
        launch(true);
        // turnCameraAndUpload opens the album screen, not the camera one.
        bridge.turnCameraAndUpload("tk", "2");
        pick(PictureSelectorActivity.class);
        assertEquals(1100, uploaded().getWidth());
        awaitUploadSuccess();
    }

    @Test
    public void errorReplyOrFailedUploadToastsAndHidesTheLoadingDialog() throws Exception {
        // A new QueueDispatcher discards the success reply queued in serverAndPhoto, so the first
        // upload gets this 401 reply.
        server.setDispatcher(new QueueDispatcher());
        server.enqueue(new MockResponse().setBody("{\"code\":401,\"msg\":\"token expired\"}"));
        grantAll();
        launch(true);
        // The first pass fails on the 401 message; the server is then shut down, so the second
        // upload cannot connect and the toast names the ConnectException.
        for (String failure : new String[]{"token expired", "ConnectException"}) {
            bridge.turnCameraAndUpload("tk", "2");
            pick(PictureSelectorActivity.class);
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            // The loading dialog must close on failure too; this waits up to five seconds for it.
            for (int i = 0; i < 200 && loading.isShowing(); i++) {
                Thread.sleep(25);
                idle();
            }
            assertFalse(loading.isShowing());
            assertTrue(ShadowToast.getTextOfLatestToast().contains(failure));
            server.shutdown();
            freshProcess();
        }
    }
}
