/*
 * Reads EXIF from in-memory JPEG bytes and maps the orientation tag to a clockwise rotation.
 * Unreadable data gives a null EXIF, which getOrientation turns into 0 degrees.
 */
package com.zaltevio.camerasdk.utils;

import android.media.ExifInterface;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class ExifUtil {
    private static final String TAG = ExifUtil.class.getSimpleName();

    /**
     * @return the EXIF of the JPEG, or null when it cannot be read
     */
    public static ExifInterface getExif(byte[] jpeg) {
        try {
            return new ExifInterface(new ByteArrayInputStream(jpeg));
        } catch (IOException e) {
            Log.e(TAG, "failed to read exif", e);
            return null;
        }
    }

    /**
     * @return the clockwise rotation in degrees (0, 90, 180 or 270) the EXIF orientation asks for
     */
    public static int getOrientation(ExifInterface exif) {
        // A null from getExif lands here, so the two calls can be chained without a check.
        if (exif == null) {
            return 0;
        }
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            // Covers the normal value, a missing tag (read as normal) and the flip and transpose
            // values, all of which give 0.
            default:
                return 0;
        }
    }
}
