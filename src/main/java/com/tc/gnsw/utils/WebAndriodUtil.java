/*
 * Drives image picking for a web page's file upload. One shared instance holds the upload callback
 * the caller stores in mUploadMessage or mUploadCallbackAboveL. openFileChooseProcess launches the
 * camera or the gallery, and the hosting activity must forward its result to onActivityResult,
 * which answers that callback. Camera launches record their target in filePath on Android N and
 * later, or in fileUri before N, and the result handler reads the same field. When the stored
 * watermark flag is above zero, the image is redrawn with the saved address text and inserted into
 * the media store, and that Uri is returned instead.
 */
package com.tc.gnsw.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;

import org.apache.commons.lang3.ObjectUtils;

public class WebAndriodUtil {

    /**
     * Returns the single instance from SingletonHolder, so the callback fields and file locations
     * set by one caller are seen by the activity result that follows.
     */
    public static WebAndriodUtil getInstance() {
        return WebAndriodUtil.SingletonHolder.INSTANCE;
    }

    /**
     * Request codes given to startActivityForResult; onActivityResult switches on them, and any
     * other code gets nothing from the switch.
     */
    private static final int REQUEST_CODE_ALBUM = 1;
    private static final int REQUEST_CODE_CAMERA = 2;

    /**
     * Absolute path of the photo the camera is asked to write on Android N and later; set by
     * chooseCamera and decoded in onActivityResult.
     */
    private String filePath;
    /**
     * Camera output Uri before Android N; it is also the answer handed back there when no
     * watermarked copy is made.
     */
    public Uri fileUri;

    /**
     * Single-Uri upload callback, stored by the caller before openFileChooseProcess and set to
     * null once it is answered.
     */
    public ValueCallback<Uri> mUploadMessage;
    /**
     * Uri-array upload callback; when both callbacks are set, result handling answers only this
     * one, while a cancel or an empty result clears both.
     */
    public ValueCallback<Uri[]> mUploadCallbackAboveL;

    /**
     * Reads UploadImageType from the SP_TOKEN preferences: "0" shows a two-item dialog whose first
     * item opens the camera and second the gallery, and any other value goes straight to the
     * camera. A watermark flag of 1 also needs location permission and 0 needs none; any other
     * flag value, or a missing camera or storage permission, answers the callback with null.
     */
    public void openFileChooseProcess(Activity activity) {
        final String[] items = {"相机", "从手机相册选择"}; // 显示列表
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(activity, "SP_TOKEN");
        String UploadImageType = sharedPreferencesUtil.getString("UploadImageType", "0");
        if (UploadImageType.equals("0")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // Dismissing the dialog without a choice goes through ReOnCancelListener, so the
            // pending callback still gets a null answer.
            builder.setOnCancelListener(new ReOnCancelListener());
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The flag and the permissions are read again at tap time, so a change made
                    // while the dialog was open is the one used.
                    SharedPreferencesUtil preferencesUtil = new SharedPreferencesUtil(activity.getApplicationContext(), "SP_TOKEN");
                    int imageWatermark = preferencesUtil.getImageWatter();
                    PermissionUtil permissionUtil = new PermissionUtil(activity);
                    if ((imageWatermark == 1 && permissionUtil.hasLocation()) || imageWatermark == 0) {
                        // which is the tapped index into items: 0 is the camera entry, anything
                        // else the gallery.
                        if (which == 0) {
                            if (permissionUtil.hasCamera()) {
                                // 调用系统相机拍照
                                chooseCamera(activity);
                            } else {
                                callBackEmptyResult();
                            }
                        } else {
                            if (permissionUtil.hasStorage()) {
                                // 跳转到系统照片
                                chooseAlbumPic(activity);
                            } else {
                                callBackEmptyResult();
                            }
                        }
                    } else {
                        callBackEmptyResult();
                    }
                }
            });
            builder.show();
        } else {
            // Without the dialog, the same watermark and camera checks as the dialog's first item
            // apply.
            int imageWatermark = sharedPreferencesUtil.getImageWatter();
            PermissionUtil permissionUtil = new PermissionUtil(activity);
            if ((imageWatermark == 1 && permissionUtil.hasLocation()) || imageWatermark == 0) {
                if (permissionUtil.hasCamera()) {
                    // 调用系统相机拍照
                    chooseCamera(activity);
                } else {
                    callBackEmptyResult();
                }
            } else {
                callBackEmptyResult();
            }
        }
    }

    /**
     * Answers each callback that is set with null and clears it, so the pending upload ends
     * without a file.
     */
    private void callBackEmptyResult() {
        if (ObjectUtils.isNotEmpty(mUploadMessage)) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
        if (ObjectUtils.isNotEmpty(mUploadCallbackAboveL)) {
            mUploadCallbackAboveL.onReceiveValue(null);
            mUploadCallbackAboveL = null;
        }
    }

    /***
     * 打开相册选择图片
     *
     * @param activity
     */
    public void chooseAlbumPic(Activity activity) {
        // CATEGORY_OPENABLE restricts the pick to content that can be opened as a stream, which
        // generateWatermarkImg needs later.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // The result comes back to onActivityResult under REQUEST_CODE_ALBUM, with the chosen Uri
        // as the intent's data.
        activity.startActivityForResult(Intent.createChooser(intent, "相册"), REQUEST_CODE_ALBUM);
    }

    /***
     * 打开摄像机拍照
     *
     * @param activity
     */
    public void chooseCamera(Activity activity) {
        // 跳转到系统的拍照界面
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N on, a file Uri handed to another app raises FileUriExposedException
            // for apps targeting N, so the output file is shared through a FileProvider content
            // Uri.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            Calendar calendar = Calendar.getInstance(Locale.CHINA);
            // Names the file from the current time in the pattern yyyyMMdd_hhmmss plus .jpg,
            // inside the DCIM folder that getPhotoPath returns.
            String date = DateFormat.format("yyyyMMdd_hhmmss", calendar) + ".jpg";
            Log.d("onactivity", "mPictureFile：" + date);
            // filePath must stay unchanged until onActivityResult decodes it; a second camera
            // launch before then replaces it.
            filePath = getPhotoPath() + date;
            // The authority is the package name plus .fileProvider; it must match a provider
            // declared for this app, or getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(activity,
                    activity.getApplicationContext().getPackageName() + ".fileProvider",
                    new File(filePath));
            // 指定拍照输出文件
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Before N a plain file Uri is allowed; it is kept in fileUri, not filePath, for
            // onActivityResult.
            fileUri = Uri.fromFile(FileUtil.getImgFile(activity.getApplicationContext()));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
        }
    }

    private String getPhotoPath() {
        // External storage root plus /DCIM/, ending in a slash so chooseCamera can append the file
        // name directly.
        return Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/";
    }

    /**
     * The branch taken must match the way chooseCamera launched on the same Android version: N and
     * later decode filePath, while older versions open fileUri through the ContentResolver.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            SharedPreferencesUtil preferencesUtil = new SharedPreferencesUtil(context, "SP_TOKEN");
            int imageWatermark = preferencesUtil.getImageWatter();
            // A failed or cancelled result answers the pending callback first and nulls it, so the
            // switch below finds no callback and delivers nothing more.
            if (resultCode != Activity.RESULT_OK) {
                if (ObjectUtils.isNotEmpty(mUploadCallbackAboveL)) {
                    mUploadCallbackAboveL.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                    mUploadCallbackAboveL = null;
                } else if (ObjectUtils.isNotEmpty(mUploadMessage)) {
                    mUploadMessage.onReceiveValue(fileUri);
                    mUploadMessage = null;
                }
            }
            switch (requestCode) {
                case REQUEST_CODE_CAMERA:
                    if (ObjectUtils.isNotEmpty(mUploadCallbackAboveL)) {
                        Uri[] results;
                        // A flag above zero decodes the photo from filePath, draws the address
                        // watermark on it and stores it as a new media store image titled IMG plus
                        // the current time; otherwise the plain photo is stored the same way.
                        if (imageWatermark > 0) {
                            final Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                            Bitmap watermarked = generateWatermarkImg(context, bitmap, 80);
                            results = new Uri[]{Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), watermarked, "IMG" + Calendar.getInstance().getTime(), null))};
                        } else {
                            final Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                            results = new Uri[]{Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "IMG" + Calendar.getInstance().getTime(), null))};
                        }
                        mUploadCallbackAboveL.onReceiveValue(results);
                        mUploadCallbackAboveL = null;
                    } else if (ObjectUtils.isNotEmpty(mUploadMessage)) {
                        Uri results = null;
                        if (imageWatermark > 0) {
                            final Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                            Bitmap watermarked = generateWatermarkImg(context, bitmap, 80);
                            results = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), watermarked, "IMG" + Calendar.getInstance().getTime(), null));
                        } else {
                            final Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                            results = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "IMG" + Calendar.getInstance().getTime(), null));
                        }
                        mUploadMessage.onReceiveValue(results);
                        mUploadMessage = null;
                    }
                    break;
                case REQUEST_CODE_ALBUM:
                    if (ObjectUtils.isNotEmpty(mUploadCallbackAboveL)) {
                        // The picker's own answer is sent unless a watermarked copy was made, as
                        // defaultIfNull below decides.
                        Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
                        Uri[] watermarkResults = null;
                        if (imageWatermark > 0) {
                            // Only the Uri from intent.getData is watermarked, so a watermarked
                            // answer holds exactly one image.
                            Bitmap watermarked = generateWatermarkImg(context, intent.getData(), 80);
                            if (watermarked != null) {
                                watermarkResults = new Uri[]{Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), watermarked, "IMG" + Calendar.getInstance().getTime(), null))};
                            }
                        }
                        mUploadCallbackAboveL.onReceiveValue(ObjectUtils.defaultIfNull(watermarkResults, results));
                        mUploadCallbackAboveL = null;
                    } else if (ObjectUtils.isNotEmpty(mUploadMessage)) {
                        Uri uri = null;
                        // The data is read only from an OK result, so a cancelled pick leaves uri
                        // null.
                        if (intent != null && resultCode == Activity.RESULT_OK) {
                            uri = intent.getData();
                        }
                        Uri results = null;
                        if (imageWatermark > 0) {
                            Bitmap watermarked = generateWatermarkImg(context, uri, 80);
                            if (watermarked != null) {
                                results = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), watermarked, "IMG" + Calendar.getInstance().getTime(), null));
                            }
                        }
                        // Falls back to the unmarked uri when no watermark bitmap was made.
                        mUploadMessage.onReceiveValue(ObjectUtils.defaultIfNull(results, uri));
                        mUploadMessage = null;
                    }
                    break;
            }
            // Stores 0 after every result, including cancellations and unknown request codes, so a
            // watermark applies to one pick only.
            preferencesUtil.updateImageWatter(0);
        } else {
            SharedPreferencesUtil preferencesUtil = new SharedPreferencesUtil(context, "SP_TOKEN");
            int imageWatermark = preferencesUtil.getImageWatter();
            if (resultCode != Activity.RESULT_OK) {
                if (ObjectUtils.isNotEmpty(mUploadCallbackAboveL)) {
                    mUploadCallbackAboveL.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                    mUploadCallbackAboveL = null;
                } else if (ObjectUtils.isNotEmpty(mUploadMessage)) {
                    // Unlike the N-and-later branch, the single-Uri callback receives null here
                    // rather than fileUri.
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
            }
            switch (requestCode) {
                case REQUEST_CODE_CAMERA:
                    // The default answer is the camera's fileUri itself; it is replaced only when
                    // a watermarked copy is stored.
                    Uri[] results = new Uri[]{fileUri};
                    if (ObjectUtils.isNotEmpty(mUploadCallbackAboveL)) {
                        if (imageWatermark > 0) {
                            // The photo is read back from fileUri through the Uri overload of
                            // generateWatermarkImg.
                            Bitmap watermarked = generateWatermarkImg(context, fileUri, 80);
                            if (watermarked != null) {
                                // insertImage gets null for title and description here, while the
                                // N-and-later branch titles its images IMG plus the time.
                                results = new Uri[]{Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), watermarked, null, null))};
                            }
                        }
                        mUploadCallbackAboveL.onReceiveValue(results);
                        mUploadCallbackAboveL = null;
                    } else if (ObjectUtils.isNotEmpty(mUploadMessage)) {
                        Uri resultUri = fileUri;
                        if (imageWatermark > 0) {
                            Bitmap watermarked = generateWatermarkImg(context, fileUri, 80);
                            if (watermarked != null) {
                                resultUri = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), watermarked, null, null));
                            }
                        }
                        mUploadMessage.onReceiveValue(resultUri);
                        mUploadMessage = null;
                    }
                    break;
                case REQUEST_CODE_ALBUM:
                    if (ObjectUtils.isNotEmpty(mUploadCallbackAboveL)) {
                        Uri[] uris = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
                        Uri[] watermarkUris = null;
                        if (imageWatermark > 0) {
                            Bitmap watermarked = generateWatermarkImg(context, intent.getData(), 80);
                            if (watermarked != null) {
                                watermarkUris = new Uri[]{Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), watermarked, null, null))};
                            }
                        }
                        mUploadCallbackAboveL.onReceiveValue(ObjectUtils.defaultIfNull(watermarkUris, uris));
                        mUploadCallbackAboveL = null;
                    } else if (ObjectUtils.isNotEmpty(mUploadMessage)) {
                        Uri uri = null;
                        if (intent != null && resultCode == Activity.RESULT_OK) {
                            uri = intent.getData();
                        }
                        Uri resultUri = null;
                        if (imageWatermark > 0) {
                            Bitmap watermarked = generateWatermarkImg(context, uri, 80);
                            if (watermarked != null) {
                                resultUri = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), watermarked, null, null));
                            }
                        }
                        mUploadMessage.onReceiveValue(ObjectUtils.defaultIfNull(resultUri, uri));
                        mUploadMessage = null;
                    }
                    break;
            }
            preferencesUtil.updateImageWatter(0);
        }
    }

    /**
     * Cancelling the picker dialog answers both callbacks with null and clears them, in the same
     * way as callBackEmptyResult.
     */
    private class ReOnCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            if (ObjectUtils.isNotEmpty(mUploadMessage)) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
            if (ObjectUtils.isNotEmpty(mUploadCallbackAboveL)) {
                mUploadCallbackAboveL.onReceiveValue(null);
                mUploadCallbackAboveL = null;
            }
        }
    }

    /**
     * INSTANCE is built when getInstance first touches this holder class, and class initialization
     * runs only once, so there is one instance.
     */
    private static class SingletonHolder {
        static final WebAndriodUtil INSTANCE = new WebAndriodUtil();
    }

    /**
     * Returns null when the Uri cannot be opened, because nothing has been decoded yet. The
     * watermark text is the stored "MAP_ADDRESS" value; every caller passes 80 as textSize.
     */
    private Bitmap generateWatermarkImg(Context context, Uri uri, float textSize) {
        ContentResolver cr = context.getContentResolver();
        Bitmap bitmap = null;
        // try-with-resources closes the stream before the watermark is drawn; an IOException
        // returns before any preference is read.
        try (InputStream in = cr.openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return bitmap;
        }
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(context, "SP_TOKEN");
        // An unset address becomes an empty string and is still passed to CreateWatermark.
        String address = sharedPreferencesUtil.getString("MAP_ADDRESS", "");
        Bitmap watermark = FileUtil.CreateWatermark(address, textSize);
        return FileUtil.CreateBitmapWithWatermark(bitmap, watermark);
    }

    /**
     * For a bitmap that is already decoded, as on the N-and-later camera path from filePath; the
     * address and watermark steps match the Uri version.
     */
    private Bitmap generateWatermarkImg(Context context, Bitmap bitmap, float textSize) {
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(context, "SP_TOKEN");
        String address = sharedPreferencesUtil.getString("MAP_ADDRESS", "");
        Bitmap watermark = FileUtil.CreateWatermark(address, textSize);
        return FileUtil.CreateBitmapWithWatermark(bitmap, watermark);
    }
}
