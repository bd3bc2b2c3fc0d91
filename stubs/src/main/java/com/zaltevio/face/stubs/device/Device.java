/*
 * Sets up the device around a camera: setUp registers the back and front camera info that
 * Camera.getCameraInfo later reads, and feedFrame and setPictureScene act only on the camera that
 * ShadowCameraDevice recorded when it was opened, returning false while none is open. Both take
 * the open camera's preview or picture size and its orientation from the last opened id, and turn
 * the scene into sensor coordinates. Frames then go as NV21 bytes to the preview callback, after
 * which the main looper runs; pictures are stored as a JPEG for the next takePicture.
 */
package com.zaltevio.face.stubs.device;

import android.content.Context;
import android.hardware.Camera;
import android.os.Environment;
import android.provider.Settings;

import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the device around the host app under Robolectric: declares a back and a front camera, mounts
 * external storage and a writable /sdcard, gives the device an ANDROID_ID and the media player its media info,
 * and plays the camera: preview frames and pictures come from image files.
 */
public class Device {
    public static final int CAMERA_ORIENTATION = 90;

    public static void setUp(Context context) {
        ShadowCamera.clearCameraInfo();
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_BACK ? CAMERA_ORIENTATION : 360 - CAMERA_ORIENTATION;
            ShadowCamera.addCameraInfo(facing, info);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File("/sdcard").mkdirs();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "stand-in-device");
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /**
     * The next picture that the open camera takes shows the image as its sensor sees an upright scene: turned by
     * the camera's orientation, scaled to the picture size, a JPEG without EXIF. False when no camera is open.
     */
    public static boolean setPictureScene(BufferedImage image) throws IOException {
        Camera camera = ShadowCameraDevice.getOpenedCamera();
        if (camera == null) {
            return false;
        }
        Camera.Size size = camera.getParameters().getPictureSize();
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(ShadowCamera.getLastOpenedCameraId(), info);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        ImageIO.write(turn(image, size.width, size.height, info.orientation), "jpg", jpeg);
        ShadowCameraDevice.setPicture(jpeg.toByteArray());
        return true;
    }

    /**
     * Hands the open camera one preview frame of the image, as its sensor sees an upright scene (turned by the
     * camera's orientation), then runs what the frame posted to the main thread. False when no camera is open.
     */
    public static boolean feedFrame(BufferedImage image) {
        Camera camera = ShadowCameraDevice.getOpenedCamera();
        if (camera == null) {
            return false;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(ShadowCamera.getLastOpenedCameraId(), info);
        shadowOf(camera).invokePreviewCallback(toNV21(image, size.width, size.height, info.orientation));
        ShadowLooper.idleMainLooper();
        return true;
    }

    /** The image with its subject moved right by dx pixels, the uncovered strip keeping the old picture. */
    public static BufferedImage move(BufferedImage image, int dx) {
        BufferedImage moved = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = moved.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.drawImage(image, dx, 0, null);
        g.dispose();
        return moved;
    }

    public static BufferedImage readImage(File file) throws IOException {
        BufferedImage image = ImageIO.read(file);
        if (image == null) {
            throw new IOException("not an image: " + file);
        }
        return image;
    }

    /** The image turned back by the degrees (clockwise) that the display turns the frame, scaled into NV21. */
    static byte[] toNV21(BufferedImage image, int width, int height, int degrees) {
        BufferedImage frame = turn(image, width, height, degrees);
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = frame.getRGB(x, y);
                int r = (c >> 16) & 0xff, gr = (c >> 8) & 0xff, b = c & 0xff;
                // full range (JFIF), as camera previews and the native stand-in's decoding have it
                nv21[y * width + x] = (byte) clamp((77 * r + 150 * gr + 29 * b + 128) >> 8);
                if ((x & 1) == 0 && (y & 1) == 0) {
                    int uv = width * height + (y / 2) * width + x;
                    nv21[uv] = (byte) clamp(((128 * r - 107 * gr - 21 * b + 128) >> 8) + 128);
                    nv21[uv + 1] = (byte) clamp(((-43 * r - 85 * gr + 128 * b + 128) >> 8) + 128);
                }
            }
        }
        return nv21;
    }

    /** The upright image as the sensor sees it: turned back by degrees (clockwise), scaled to width x height. */
    private static BufferedImage turn(BufferedImage image, int width, int height, int degrees) {
        boolean quarter = degrees % 180 != 0;
        int w = quarter ? height : width;
        int h = quarter ? width : height;
        BufferedImage frame = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        AffineTransform transform = new AffineTransform();
        transform.translate(width / 2.0, height / 2.0);
        transform.rotate(Math.toRadians(-degrees));
        transform.scale((double) w / image.getWidth(), (double) h / image.getHeight());
        transform.translate(-image.getWidth() / 2.0, -image.getHeight() / 2.0);
        java.awt.Graphics2D g = frame.createGraphics();
        g.drawImage(image, transform, null);
        g.dispose();
        return frame;
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }
}
