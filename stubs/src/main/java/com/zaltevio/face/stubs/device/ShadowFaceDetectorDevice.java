/*
 * Keeps the size given at construction and checks each bitmap against it before scoring the luma.
 */
package com.zaltevio.face.stubs.device;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the device's face detector (Robolectric has none): a plain rule on the bitmap's luma. The face
 * is the box of the pixels that differ from the picture's border, when that box is textured enough; a flat or
 * smooth picture shows none. It reports at most one face, its eye distance half the box width, its confidence how
 * far the face stands out: the mean luma difference of those pixels from the border's, over 255.
 */
@Implements(FaceDetector.class)
public class ShadowFaceDetectorDevice {
    private static final int FOREGROUND_DIFF = 40;
    private static final double MIN_TEXTURE = 2;

    @RealObject
    private FaceDetector mRealDetector;
    private int mWidth;
    private int mHeight;

    @Implementation
    protected void __constructor__(int width, int height, int maxFaces) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * maxFaces is ignored, so at most one face is reported; Android's detector fills in up to
     * maxFaces faces.
     */
    @Implementation
    protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
        if (bitmap.getWidth() != mWidth || bitmap.getHeight() != mHeight) {
            throw new IllegalArgumentException("bitmap size doesn't match initialization");
        }
        int[] luma = new int[mWidth * mHeight];
        bitmap.getPixels(luma, 0, mWidth, 0, 0, mWidth, mHeight);
        long border = 0;
        for (int i = 0; i < luma.length; i++) {
            int c = luma[i];
            luma[i] = (299 * ((c >> 16) & 0xff) + 587 * ((c >> 8) & 0xff) + 114 * (c & 0xff)) / 1000;
        }
        for (int x = 0; x < mWidth; x++) {
            border += luma[x] + luma[(mHeight - 1) * mWidth + x];
        }
        int background = (int) (border / (2L * mWidth));
        int left = mWidth, top = mHeight, right = -1, bottom = -1;
        long standOut = 0;
        int standing = 0;
        for (int y = 0; y < mHeight; y++) {
            for (int x = 0; x < mWidth; x++) {
                int diff = Math.abs(luma[y * mWidth + x] - background);
                if (diff > FOREGROUND_DIFF) {
                    standOut += diff;
                    standing++;
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right - left < 8 || bottom - top < 8 || texture(luma, left, top, right, bottom) < MIN_TEXTURE
                || faces.length == 0) {
            return 0;
        }
        // Face is an inner class with a private constructor
        FaceDetector.Face face = ReflectionHelpers.callConstructor(FaceDetector.Face.class,
                ClassParameter.from(FaceDetector.class, mRealDetector));
        ReflectionHelpers.setField(face, "mConfidence", standOut / (255f * standing));
        ReflectionHelpers.setField(face, "mMidPointX", (left + right) / 2f);
        ReflectionHelpers.setField(face, "mMidPointY", (top + bottom) / 2f);
        ReflectionHelpers.setField(face, "mEyesDist", (right - left) / 2f);
        faces[0] = face;
        return 1;
    }

    /**
     * Mean absolute difference of horizontal neighbours inside the box, a step apart that grows with the box, so
     * that a face keeps its texture in a picture scaled up.
     */
    private double texture(int[] luma, int left, int top, int right, int bottom) {
        int step = Math.max(1, (right - left) / 256);
        long sum = 0;
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x + step <= right; x++) {
                sum += Math.abs(luma[y * mWidth + x] - luma[y * mWidth + x + step]);
            }
        }
        return (double) sum / ((long) (bottom - top + 1) * (right - left + 1 - step));
    }
}
