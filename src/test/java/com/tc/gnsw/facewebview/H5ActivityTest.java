/*
 * Drives H5Activity's file input the way a page would. openThePage registers the Media provider
 * under the authority media, grants camera and storage, starts the activity with a page URL and
 * reads its web view by reflection. chooseFile calls the web chrome client's onShowFileChooser
 * with a callback that stores whatever it receives in answer. The tests then pick from the option
 * dialog, cancel it, or deliver a camera result, and check that answer. The Engine shadow gives
 * FileChooserParams.parseResult a result under Robolectric.
 */
package com.tc.gnsw.facewebview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.tc.gnsw.AppTest;
import com.tc.gnsw.utils.SharedPreferencesUtil;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The e-sign page's file input: X5WebChromeClient hands it to WebAndriodUtil.
 */
@Config(shadows = H5ActivityTest.Engine.class)
public class H5ActivityTest extends AppTest {

    /** The web engine's reading of a file chooser's result. */
    @Implements(android.webkit.WebChromeClient.FileChooserParams.class)
    public static class Engine {
        @Implementation
        public static Uri[] parseResult(int resultCode, Intent data) {
            // Yields a one-element array holding data's URI only for RESULT_OK with non-null data,
            // otherwise null.
            return resultCode == Activity.RESULT_OK && data != null ? new Uri[]{data.getData()} : null;
        }
    }

    /** The phone's media store: each inserted image is a file in the cache folder. */
    public static class Media extends ContentProvider {
        /**
         * Id counter for inserts. The first insert gets id 1, so its bytes live in media-1 in the
         * cache folder.
         */
        private int next;

        public boolean onCreate() {
            return true;
        }

        public Uri insert(Uri uri, ContentValues values) {
            // Appends the next id to the given URI. For example, the external images URI gets /1,
            // and that last segment names the file openFile opens.
            return ContentUris.withAppendedId(uri, ++next);
        }

        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            File file = new File(getContext().getCacheDir(), "media-" + uri.getLastPathSegment());
            try {
                // The mode string is turned into open flags. Opening a file for reading that was
                // never written throws, and the exception is rethrown as IllegalStateException.
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        public int update(Uri uri, ContentValues values, String where, String[] args) {
            // Reports one row changed whatever the arguments, while storing nothing.
            return 1;
        }

        public int delete(Uri uri, String where, String[] args) {
            return 0;
        }

        public Cursor query(Uri uri, String[] projection, String where, String[] args, String order) {
            return null;
        }

        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }

    private static final String PAGE = "https://smlt.esign.cn/sign/1";
    private H5Activity h5;
    private WebView page;
    /**
     * Stays null until the callback runs. answer[0] then holds what the callback received, so a
     * callback given null can be told apart from no callback at all.
     */
    private Uri[][] answer;

    @Before
    public void openThePage() {
        Robolectric.setupContentProvider(Media.class, "media");
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        h5 = Robolectric.buildActivity(H5Activity.class, new Intent(app, H5Activity.class).putExtra("url", PAGE)).setup().get();
        // webView is a private field of H5Activity, so it is read by reflection.
        page = ReflectionHelpers.getField(h5, "webView");
    }

    private void chooseFile() {
        answer = null;
        ValueCallback<Uri[]> callback = uris -> answer = new Uri[][]{uris};
        page.getWebChromeClient().onShowFileChooser(page, callback, new WebChromeClient.FileChooserParams() {
            public int getMode() {
                return MODE_OPEN;
            }

            public String[] getAcceptTypes() {
                return new String[]{"image/*"};
            }

            public boolean isCaptureEnabled() {
                return false;
            }

            public CharSequence getTitle() {
                return null;
            }

            public String getFilenameHint() {
                return null;
            }

            public Intent createIntent() {
                return new Intent(Intent.ACTION_GET_CONTENT);
            }
        });
    }

    private Uri storedImage() throws Exception {
        // Inserts a row into Media, then writes a 600×400 grey photo through the returned URI,
        // which resolves to media-N in the cache folder.
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        greyPhoto(app.getContentResolver().openOutputStream(uri), 600, 400);
        return uri;
    }

    private int redPixels(Uri uri) throws Exception {
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            return redPixelsBottomLeft(BitmapFactory.decodeStream(in));
        }
    }

    private Intent albumPicked(Uri picked) {
        // Opens the chooser, picks the second option (the album), and answers the resulting
        // ACTION_CHOOSER intent with picked as data on RESULT_OK.
        chooseFile();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("从手机相册选择", shadowOf(dialog).getItems()[1].toString());
        shadowOf(dialog).clickOnItem(1);
        Intent chooser = shadowOf(h5).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(h5).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        return chooser;
    }

    @Test
    public void showsTheGivenPage() {
        assertEquals(PAGE, shadowOf((android.webkit.WebView) page.getView()).getLastLoadedUrl());
    }

    @Test
    public void albumAnswersThePickedImage() throws Exception {
        Uri picked = storedImage();
        albumPicked(picked);
        assertArrayEquals(new Uri[]{picked}, answer[0]);
    }

    @Test
    public void albumWithWatermarkAnswersAStampedCopy() throws Exception {
        grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // With a map address stored and the image watermark flag set to 1, an album pick should
        // come back as a new, stamped image.
        SharedPreferencesUtil token = prefs("SP_TOKEN");
        token.saveString("MAP_ADDRESS", "广东省深圳市南山区科技园");
        token.updateImageWatter(1);
        Uri picked = storedImage();
        albumPicked(picked);
        Uri stamped = answer[0][0];
        assertNotEquals(picked, stamped);
        // The original keeps no red pixels in its bottom-left corner, while the copy has more than
        // 20. The flag is reset to 0 after one use.
        assertEquals(0, redPixels(picked));
        assertTrue(redPixels(stamped) > 20);
        assertEquals(0, token.getImageWatter());

        // a pick that cannot be read is answered as it was picked
        token.updateImageWatter(1);
        // Points at a file in the cache folder that was never written.
        Uri unreadable = Uri.fromFile(new File(app.getCacheDir(), "gone.jpg"));
        albumPicked(unreadable);
        assertArrayEquals(new Uri[]{unreadable}, answer[0]);
    }

    @Test
    public void cancellingTheChoiceAnswersNull() {
        chooseFile();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        // Cancelling still calls the callback, with null. answer is therefore set, but its entry
        // is null.
        assertNotNull(answer);
        assertNull(answer[0]);
    }

    @Test
    public void cameraWritesThroughTheFileProviderAndAnswersTheSavedPhoto() throws Exception {
        // With UploadImageType set to 1, the chooser starts the camera directly, without showing
        // the option dialog.
        prefs("SP_TOKEN").saveString("UploadImageType", "1");
        chooseFile();
        Intent camera = shadowOf(h5).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera's output is a FileProvider content URI under the dcim path, whose last
        // segment is the file name.
        assertEquals("content://com.tc.gnsw.fileProvider/dcim/" + output.getLastPathSegment(), output.toString());

        // Writes the photo where that provider path maps on external storage, as a camera app
        // would, before the result arrives without data.
        File shot = new File(Environment.getExternalStorageDirectory(), "DCIM/" + output.getLastPathSegment());
        shot.getParentFile().mkdirs();
        greyPhoto(new FileOutputStream(shot), 600, 400);
        shadowOf(h5).receiveResult(camera, Activity.RESULT_OK, null);
        // The page is answered with a media store URI under the external images collection, not
        // with the provider URI.
        assertTrue(answer[0][0].toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
    }
}
