/*
 * Drives the two ID-card screens end to end and returns the lines each printed. Each flow shows a
 * fragment in the activity and drains the main looper. It then feeds the photo to the Device
 * stub's camera, clicks the screen's take-picture button and waits for callbacks. fanpai waits for
 * two reports from the registration handler. semi waits for one upload result, then also reports
 * the upload message found in the log and which result layout the screen shows. Each flow ends by
 * removing the fragment, so the next job starts on an empty screen.
 */
package com.zaltevio.face.example;

import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.zaltevio.face.databaseimagesdk.fanpaizhao.CaptureDatabaseImageFragment;
import com.zaltevio.face.databaseimagesdk.fanpaizhao.RegisterListenerAdapter;
import com.zaltevio.face.databaseimagesdk.fanpaizhao.UserImageRegistrationHandlerIf;
import com.zaltevio.face.databaseimagesdk.leizhengjianzhao.DatabaseImageUploadFragment;
import com.zaltevio.face.databaseimagesdk.leizhengjianzhao.OnUploadResultListener;
import com.zaltevio.face.databaseimagesdk.upload.DatabaseImageSDK;
import com.zaltevio.face.stubs.device.Device;
import com.zaltevio.face.utilities.datatype.DatabaseImageType;
import com.zaltevio.face.utilities.datatype.UserInfo;

import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.zaltevio.face.example.ExampleSession.print;
import static com.zaltevio.face.example.ExampleSession.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ID-card capture and upload screens of 002: idcard-fanpai (CaptureDatabaseImageFragment with
 * RegisterListenerAdapter, back camera) and idcard-semi (DatabaseImageUploadFragment, front camera).
 * Files: the photo that the camera takes, as the upright scene it sees.
 */
class IdCardJobs {
    private static final long TIMEOUT_MILLIS = 30000;
    /**
     * Prefix of the manager's log line; everything after it is taken as the upload message.
     */
    private static final String UPLOAD_MESSAGE = "database image upload message: ";

    static void run(String mode, MainActivity activity, UserInfo userInfo, List<File> files) throws Exception {
        if (mode.equals("idcard-fanpai")) {
            // Only the first file is used, and an empty list makes get(0) throw.
            fanpai(activity, userInfo, files.get(0));
        } else {
            semi(activity, userInfo, files.get(0));
        }
    }

    /** The ID card's photo taken with the back camera and uploaded as type 证件照翻拍; returns what it printed. */
    static List<String> fanpai(MainActivity activity, UserInfo userInfo, File photo) throws Exception {
        // Every callback is printed and collected, and fanpai returns them in arrival order.
        final List<String> calls = new ArrayList<>();
        UserImageRegistrationHandlerIf handler = new UserImageRegistrationHandlerIf() {
            @Override
            public void onImageTaken(byte[] image) {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                // inJustDecodeBounds reads only the JPEG's size without building a bitmap;
                // undecodable data leaves -1 in outWidth and outHeight.
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(image, 0, image.length, bounds);
                report(calls, "onImageTaken: JPEG " + bounds.outWidth + "x" + bounds.outHeight + ", "
                        + image.length + " bytes");
            }

            @Override
            public void onImageUploadSuccess() {
                report(calls, "onImageUploadSuccess");
            }

            @Override
            public void onImageUploadFail(int errorCode, String errorMessage) {
                report(calls, "onImageUploadFail: " + errorCode + ", " + errorMessage);
            }
        };
        // Handed to the adapter; anything posted to it runs only when idle or waitFor drain the
        // main looper.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        RegisterListenerAdapter adapter = new RegisterListenerAdapter(new DatabaseImageSDK(activity), userInfo,
                DatabaseImageType.证件照翻拍, handler, mainHandler);
        CaptureDatabaseImageFragment fragment = CaptureDatabaseImageFragment.newInstance(activity,
                userInfo.getAccessInfo(), adapter, CaptureDatabaseImageFragment.CAPTURE_MODE_IDCARD_FRONT);
        activity.showFragment(fragment);
        // Draining the looper finishes the fragment transaction and the view creation, so take can
        // find the button.
        idle();
        take(fragment, photo);
        // Waits for two reports, which onImageTaken plus one upload result would give.
        waitFor(() -> calls.size() >= 2, TIMEOUT_MILLIS);
        close(activity, fragment);
        return calls;
    }

    /** The face photo taken with the front camera and uploaded as type 类证件照; returns what it printed. */
    static List<String> semi(MainActivity activity, UserInfo userInfo, File photo) throws Exception {
        final List<String> calls = new ArrayList<>();
        // Set before the fragment is shown and its capture is started.
        activity.setUploadResultListener(new OnUploadResultListener() {
            @Override
            public void onUploadSuccess() {
                report(calls, "onUploadSuccess");
            }

            @Override
            public void onUploadFail() {
                report(calls, "onUploadFail");
            }

            @Override
            public void onUploadRefused() {
                report(calls, "onUploadRefused");
            }

            @Override
            public void onUploadCancel() {
                report(calls, "onUploadCancel");
            }
        });
        DatabaseImageUploadFragment fragment = DatabaseImageUploadFragment.newInstance(userInfo);
        activity.showFragment(fragment);
        idle();
        // the host starts the capture of type 类证件照
        fragment.startCaptureSemiIDCard();
        take(fragment, photo);
        // Any one of the four upload results ends the wait.
        waitFor(() -> calls.size() >= 1, TIMEOUT_MILLIS);
        // the manager tells its message to the log only
        String message = null;
        // The last matching entry wins; with no match, the report says null.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DBImageUploadManager")) {
            if (item.msg.startsWith(UPLOAD_MESSAGE)) {
                message = item.msg.substring(UPLOAD_MESSAGE.length());
            }
        }
        report(calls, "upload message: " + message);
        // The preview's drawable is the photo as shown, and its intrinsic size is reported next to
        // the visible result layout.
        ImageView shown = fragment.getView().findViewById(R.id.yitu_face_idcardPreviewImageView);
        report(calls, "screen shows: " + uploadState(fragment.getView()) + ", photo "
                + shown.getDrawable().getIntrinsicWidth() + "x" + shown.getDrawable().getIntrinsicHeight());
        close(activity, fragment);
        return calls;
    }

    /** Which of the upload screen's state layouts shows. */
    private static String uploadState(View root) {
        // The layouts are checked in this order and the first visible one is named; if none is
        // visible, the result is none.
        String[] names = {"waiting", "ok", "failed", "refused"};
        int[] ids = {R.id.yitu_face_progressBarLayout, R.id.yitu_face_hintUploadResultOk,
                R.id.yitu_face_hintUploadResultFail, R.id.yitu_face_hintUploadResultRefused};
        for (int i = 0; i < ids.length; i++) {
            if (root.findViewById(ids[i]).getVisibility() == View.VISIBLE) {
                return names[i];
            }
        }
        return "none";
    }

    /** Points the screen's camera at the photo and presses the screen's button. */
    private static void take(Fragment fragment, File photo) throws Exception {
        // false means the stub had no open camera to feed, so the run stops here instead of
        // waiting out the timeout.
        if (!Device.setPictureScene(Device.readImage(photo))) {
            throw new IllegalStateException("the screen opened no camera");
        }
        // The click goes through the screen's own handler, and idle then runs what that handler
        // queued.
        fragment.getView().findViewById(R.id.yitu_face_takePictureButton).performClick();
        idle();
    }

    private static void close(MainActivity activity, Fragment fragment) {
        // Removing the fragment and draining the looper lets its teardown finish before the next
        // job.
        activity.getFragmentManager().beginTransaction().remove(fragment).commit();
        idle();
    }

    private static void report(List<String> calls, String call) {
        // Printed for the run's output and kept for the caller's return value.
        print(call);
        calls.add(call);
    }

    private static void idle() {
        // Runs every task now queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
