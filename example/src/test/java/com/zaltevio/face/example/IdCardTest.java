package com.zaltevio.face.example;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.zaltevio.face.databaseimagesdk.fanpaizhao.CaptureDatabaseImageFragment;
import com.zaltevio.face.databaseimagesdk.fanpaizhao.RegisterListenerAdapter;
import com.zaltevio.face.databaseimagesdk.fanpaizhao.UserImageRegistrationHandlerIf;
import com.zaltevio.face.databaseimagesdk.upload.DatabaseImageSDK;
import com.zaltevio.face.stubs.device.Device;
import com.zaltevio.face.utilities.datatype.DatabaseImageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ID-card screens of 002 as the example host runs them (IdCardJobs): the camera's picture, the screen's
 * face check, the upload to the stand-in service and the callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class IdCardTest extends HostTestBase {
    /**
     * The paths are relative, so they resolve against the directory the tests run in.
     */
    private static final File FACE = new File("images/face-a.jpg");
    private static final File NO_FACE = new File("images/no-face.jpg");

    @Test
    public void fanpaiUploadsThePhotoWithAFaceAndRefusesOneWithout() throws Exception {
        List<String> calls = IdCardJobs.fanpai(mActivity, mUserInfo, NO_FACE);
        // The second recorded call is the failure, with code 1 and the face-check message, and the
        // assertNull below shows nothing reached the service.
        assertEquals(calls.toString(), "onImageUploadFail: 1, 检测不到人脸", calls.get(1));
        assertNull(mService.getDatabaseImage("user-1", DatabaseImageType.证件照翻拍));

        calls = IdCardJobs.fanpai(mActivity, mUserInfo, FACE);
        assertEquals(calls.toString(), "onImageUploadSuccess", calls.get(1));
        // the stand-in holds the image that onImageTaken was given: the ID-card frame's part of the picture
        BitmapFactory.Options held = bounds(mService.getDatabaseImage("user-1", DatabaseImageType.证件照翻拍));
        assertTrue(calls.get(0), calls.get(0).startsWith("onImageTaken: JPEG " + held.outWidth + "x"
                + held.outHeight + ","));
        // Both sides of the stored image are under 800 by 600, so only the frame's part of the
        // picture was kept.
        assertTrue(held.outWidth < 800 && held.outHeight < 600);
    }

    @Test
    public void semiUploadsThePhotoWithAFaceAndRefusesOneWithout() throws Exception {
        List<String> calls = IdCardJobs.semi(mActivity, mUserInfo, NO_FACE);
        assertTrue(calls.toString(), calls.contains("onUploadRefused"));
        assertTrue(calls.toString(), calls.contains("upload message: 上传图像中没有检测到人脸"));
        // The screen's final state is always the last entry, and even a refused upload still shows
        // a photo.
        assertTrue(calls.toString(), calls.get(calls.size() - 1).startsWith("screen shows: refused, photo "));
        assertNull(mService.getDatabaseImage("user-1", DatabaseImageType.类证件照));

        calls = IdCardJobs.semi(mActivity, mUserInfo, FACE);
        assertTrue(calls.toString(), calls.contains("onUploadSuccess"));
        // the stand-in holds the photo the screen shows: turned upright and cut to the face frame
        BitmapFactory.Options held = bounds(mService.getDatabaseImage("user-1", DatabaseImageType.类证件照));
        assertEquals("screen shows: ok, photo " + held.outWidth + "x" + held.outHeight, calls.get(calls.size() - 1));
        // The photo must be taller than it is wide and under 600 wide, so it is a portrait crop
        // rather than the whole camera picture.
        assertTrue(held.outWidth + "x" + held.outHeight, held.outHeight > held.outWidth && held.outWidth < 600);
    }

    @Test
    public void fanpaiReportsARefusedUpload() throws Exception {
        // the service refuses a request signed with another key
        List<String> calls = IdCardJobs.fanpai(mActivity, user("user-1", "00000000000000000000000000000000"), FACE);
        // A signature the service rejects reaches the handler as code 1 with this message, and
        // nothing is stored under the type.
        assertEquals(calls.toString(), "onImageUploadFail: 1, 照片质量不合格", calls.get(1));
        assertNull(mService.getDatabaseImage("user-1", DatabaseImageType.证件照翻拍));
    }

    @Test
    public void semiShowsTheFailedLayoutWhenTheServiceIsUnreachable() throws Exception {
        // This replaces every service URL for this test only, because the next test's startHost
        // sets the live URL again.
        ServiceJobs.setServiceUrl(unreachableUrl());
        List<String> calls = IdCardJobs.semi(mActivity, mUserInfo, FACE);
        assertTrue(calls.toString(), calls.contains("onUploadFail"));
        // With no answer at all, the screen ends on its failed layout, not on the refused one.
        assertTrue(calls.toString(), calls.get(calls.size() - 1).startsWith("screen shows: failed, photo "));
    }

    @Test
    public void fanpaiStillUploadsAfterTheScreenTurns() throws Exception {
        // The handler adds to this list on the main looper while the test thread polls it in
        // waitFor, so the list must be safe to share across threads.
        final List<String> calls = new CopyOnWriteArrayList<>();
        RegisterListenerAdapter adapter = new RegisterListenerAdapter(new DatabaseImageSDK(mActivity), mUserInfo,
                DatabaseImageType.证件照翻拍, new UserImageRegistrationHandlerIf() {
                    @Override
                    public void onImageTaken(byte[] image) {
                    }

                    @Override
                    public void onImageUploadSuccess() {
                        calls.add("onImageUploadSuccess");
                    }

                    @Override
                    public void onImageUploadFail(int errorCode, String errorMessage) {
                        calls.add(errorMessage);
                    }
                }, new Handler(Looper.getMainLooper()));
        CaptureDatabaseImageFragment fragment = CaptureDatabaseImageFragment.newInstance(mActivity,
                mUserInfo.getAccessInfo(), adapter, CaptureDatabaseImageFragment.CAPTURE_MODE_IDCARD_FRONT);
        mActivity.showFragment(fragment);
        // Idling the main looper commits the fragment transaction and creates the fragment's view
        // before the activity is torn down.
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys and rebuilds the activity. The test keeps using the old fragment
        // reference and presses its button, which checks that the adapter and handler still
        // deliver callbacks.
        mController.recreate();
        mActivity = mController.get();

        // Asserting here makes a picture that Device does not accept fail at once, rather than as
        // a 30-second wait below.
        assertTrue(Device.setPictureScene(Device.readImage(FACE)));
        fragment.getView().findViewById(R.id.yitu_face_takePictureButton).performClick();
        // The test waits up to 30000 ms for the first callback, and exactly one success must have
        // arrived by then.
        ExampleSession.waitFor(() -> !calls.isEmpty(), 30000);
        assertEquals("[onImageUploadSuccess]", calls.toString());
    }

    private static BitmapFactory.Options bounds(byte[] jpeg) {
        // A missing image fails here with an assertion, rather than as a NullPointerException on
        // jpeg.length.
        assertNotNull(jpeg);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds fills outWidth and outHeight without decoding the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        return options;
    }
}
