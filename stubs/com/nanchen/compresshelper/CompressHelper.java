package com.nanchen.compresshelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in (stubs/) for the CompressHelper library, which no registry here serves: it decodes the
 * image and writes it again in the chosen format and quality into the app's cache folder.
 */
public class CompressHelper {

    private final Context context;
    private final int quality;
    private final Bitmap.CompressFormat format;

    private CompressHelper(Builder builder) {
        context = builder.context;
        quality = builder.quality;
        format = builder.format;
    }

    /**
     * The compressed copy, or the file itself when it holds no image that can be decoded.
     */
    public File compressToFile(File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            return file;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String extension = format == Bitmap.CompressFormat.PNG ? ".png" : format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".webp";
        File out = new File(context.getCacheDir(), "compressed_" + (dot > 0 ? name.substring(0, dot) : name) + extension);
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(format, quality, stream);
        } catch (IOException e) {
            return file;
        }
        return out;
    }

    public static class Builder {
        private final Context context;
        private int quality = 80;
        private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public Builder setCompressFormat(Bitmap.CompressFormat format) {
            this.format = format;
            return this;
        }

        public CompressHelper build() {
            return new CompressHelper(this);
        }
    }
}
