/*
 * Finds faces with the platform detector and turns each one into a DetectedRect. The one-argument
 * form asks for at most DEFAULT_MAX_FACES.
 */
package com.zaltevio.face.utilities.algorithms;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.FaceDetector;

import java.util.ArrayList;
import java.util.List;

public class FaceDetectionUtil {
    private static final int DEFAULT_MAX_FACES = 5;

    public static List<DetectedRect> DetectAndroid(Bitmap bitmap) {
        return DetectAndroid(bitmap, DEFAULT_MAX_FACES);
    }

    /**
     * Runs android.media.FaceDetector on an RGB_565 copy of bitmap (its width cut to even, as the
     * detector needs). Each face's box is the square of side 2 * eyesDistance centred on the
     * midpoint between the eyes; score is the detector's confidence.
     */
    public static List<DetectedRect> DetectAndroid(Bitmap bitmap, int maxFaces) {
        // Clears the lowest bit, so a width of 641 becomes 640.
        int width = bitmap.getWidth() & ~1;
        // The copy gives the detector a fresh RGB_565 bitmap whatever the input's config.
        Bitmap image = Bitmap.createBitmap(bitmap, 0, 0, width, bitmap.getHeight())
                .copy(Bitmap.Config.RGB_565, false);
        FaceDetector.Face[] faces = new FaceDetector.Face[maxFaces];
        // findFaces returns how many faces it found and fills faces from index 0, so only that
        // many entries are read.
        int count = new FaceDetector(width, image.getHeight(), maxFaces).findFaces(image, faces);

        List<DetectedRect> result = new ArrayList<>();
        PointF mid = new PointF();
        for (int i = 0; i < count; i++) {
            faces[i].getMidPoint(mid);
            int half = Math.round(faces[i].eyesDistance());
            DetectedRect detectedRect = new DetectedRect();
            // Example: eyes 40 apart around (100, 120) give Rect(60, 80, 140, 160); boxes are not
            // clipped to the bitmap.
            detectedRect.rect = new Rect(Math.round(mid.x) - half, Math.round(mid.y) - half,
                    Math.round(mid.x) + half, Math.round(mid.y) + half);
            detectedRect.score = faces[i].confidence();
            result.add(detectedRect);
        }
        return result;
    }
}
