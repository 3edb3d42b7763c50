package com.tc.gnsw.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws watermark text onto photos.
 */
public class ImageUtil {

    /**
     * Returns a copy of bitmap with text drawn at paddingLeft, its baseline paddingBottom above the
     * bottom edge. Size and paddings are in pixels.
     */
    public static Bitmap drawTextToLeftBottom(Context context, Bitmap bitmap, String text, int size,
                                              int color, int paddingLeft, int paddingBottom) {
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(size);
        new Canvas(copy).drawText(text, paddingLeft, copy.getHeight() - paddingBottom, paint);
        return copy;
    }
}
