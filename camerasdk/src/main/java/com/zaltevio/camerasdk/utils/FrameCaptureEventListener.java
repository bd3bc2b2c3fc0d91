/*
 * Callback contract for a captured frame, given either as raw bytes with its camera proxy or as a
 * decoded Bitmap, plus two image views.
 */
package com.zaltevio.camerasdk.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.zaltevio.camerasdk.CameraManager;

public interface FrameCaptureEventListener {
    boolean handleImageCallback(byte[] data, CameraManager.CameraProxy camera,
            ImageView showImageView, ImageView ratateSymbolView);

    boolean handleImageCallback(Bitmap b, ImageView showImageView, ImageView ratateSymbolView);
}
