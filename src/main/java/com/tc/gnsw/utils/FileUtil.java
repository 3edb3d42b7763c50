package com.tc.gnsw.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;

/**
 * Files and bitmaps for the photo and file-chooser jobs.
 */
public class FileUtil {

    /**
     * The app's external cache folder, or its internal cache when there is no external storage.
     */
    public static String getExternalCachePath(Context context) {
        File dir = context.getExternalCacheDir();
        return (dir != null ? dir : context.getCacheDir()).getPath();
    }

    /**
     * A new file for the camera to write its photo into.
     */
    public static File getImgFile(Context context) {
        return new File(getExternalCachePath(context), "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * A bitmap of text in red, size pixels high, on a transparent ground.
     */
    public static Bitmap CreateWatermark(String text, float size) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setTextSize(size);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        int height = Math.max(1, (int) Math.ceil(metrics.bottom - metrics.top));
        Bitmap watermark = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(watermark).drawText(text, 0, -metrics.top, paint);
        return watermark;
    }

    /**
     * A copy of src with watermark drawn at its bottom-left corner.
     */
    public static Bitmap CreateBitmapWithWatermark(Bitmap src, Bitmap watermark) {
        Bitmap copy = src.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(copy).drawBitmap(watermark, 0, copy.getHeight() - watermark.getHeight(), null);
        return copy;
    }
}
