/*
 * Bitmap and JPEG conversions on android.graphics: compressing pixel arrays or bitmaps to JPEG,
 * cropping the centre, rotating, and decoding within a width limit.
 */
package com.zaltevio.face.utilities.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;

public class ImageUtil {
    public static byte[] convertARGBDataToJpegByteArray(int[] argb, int width, int height, int quality) {
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        byte[] jpeg = convertBitmapToJPEGByteArray(bitmap, quality);
        // The temporary bitmap is recycled once its JPEG bytes exist.
        bitmap.recycle();
        return jpeg;
    }

    public static byte[] convertBitmapToJPEGByteArray(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    /**
     * Crops the centre width x height part of bitmap.
     */
    public static Bitmap getSubBitmap(Bitmap bitmap, int width, int height) {
        // Example: cutting 640x480 to 480x480 starts at (80, 0); a crop larger than the bitmap
        // gives a negative offset, which createBitmap rejects.
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
                (bitmap.getHeight() - height) / 2, width, height);
    }

    /**
     * Rotates clockwise by degrees; the result is sized to hold the whole rotated image.
     */
    public static Bitmap getRotateBitmap(Bitmap bitmap, float degrees) {
        if (degrees % 360 == 0) {
            // Returns the same instance, not a copy, so recycling either one recycles both.
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Decodes a picture the camera took. The camera's own settings are not needed for a JPEG.
     */
    public static Bitmap convertByteArrayToBitmap(byte[] jpeg, Camera camera) {
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    /**
     * Decodes a width x height JPEG to at most maxWidth pixels wide, keeping the aspect ratio:
     * first subsampled by a power of two (options.inSampleSize), then scaled down to maxWidth.
     */
    public static Bitmap getScaledBitmap(byte[] jpeg, int width, int height, int maxWidth,
            BitmapFactory.Options options) {
        int sampleSize = 1;
        // Example: width 3000 with maxWidth 1000: 1500 >= 1000 gives 2, then 750 < 1000 stops, so
        // sampleSize is 2. maxWidth must be positive for the loop to end.
        while (width / (sampleSize * 2) >= maxWidth) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        if (bitmap.getWidth() > maxWidth) {
            int scaledHeight = Math.round((float) bitmap.getHeight() * maxWidth / bitmap.getWidth());
            // Continuing the example: the 1500-wide decode is scaled to 1000 wide, and a 2000-high
            // one to 1333 high.
            bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, scaledHeight, true);
        }
        return bitmap;
    }
}
