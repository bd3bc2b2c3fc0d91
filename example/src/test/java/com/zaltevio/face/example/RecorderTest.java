package com.zaltevio.face.example;

import android.os.Looper;

import com.zaltevio.face.stubs.device.Device;
import com.zaltevio.face.videorecordersdk.UserImageRegistrationHandlerIf;
import com.zaltevio.face.videorecordersdk.YituRegisterImageSDK;
import com.zaltevio.face.videorecordersdk.YituServiceConfigSDK;
import com.zaltevio.face.videorecordersdk.datatype.PairVerificationConfig;
import com.zaltevio.face.videorecordersdk.datatype.UserRegisterImageType;
import com.zaltevio.face.videorecordersdk.fragment.UserRegistrationCameraFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Video recording with pair verification, image registration by camera (004) and audio recording (003), run
 * by the example host against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderTest extends HostTestBase {
    private static final File FACE_A = new File("images/face-a.jpg");
    private static final File FACE_B = new File("images/face-b.jpg");
    private static final File NO_FACE = new File("images/no-face.jpg");
    /** the stand-in's and the SDK's threshold of "the same person" */
    private static final float PASS_SCORE = 66;

    @After
    public void closeActivity() {
        // Taking the activity through pause, stop and destroy ends whatever recorder or camera the
        // test left running with it.
        mController.pause().stop().destroy();
    }

    private RecorderJobs.Recording verifiedRecording(File registered, File shown) throws Exception {
        RecorderJobs.register(mActivity, mUserInfo, registered);
        RecorderJobs.Recording recording = RecorderJobs.recorder(mActivity, mUserInfo,
                PairVerificationConfig.SINGLE_IMG_CROSS_VERIFY, 0, 0);
        // The recording ends as soon as one verification score has arrived.
        RecorderJobs.record(recording, shown, () -> !recording.scores.isEmpty());
        return recording;
    }

    @Test
    public void recordingOfTheRegisteredFaceIsVerifiedAndUploaded() throws Exception {
        RecorderJobs.Recording recording = verifiedRecording(FACE_A, FACE_A);
        assertEquals(Integer.valueOf(0), recording.errorCode);
        assertTrue("score " + recording.score, recording.score >= PASS_SCORE);
        // The reported score must equal the first score in the list, within 0.001.
        assertEquals(recording.scores.get(0), recording.score, 0.001);
        assertEquals(1, recording.images);
        assertTrue(recording.sdk.canUpload());

        // uploadVideo returns 0 here, after which the service holds exactly one usage mark for the
        // user, a zip named with the user id and an underscore.
        assertEquals(0, recording.sdk.uploadVideo(mUserInfo.getAccessInfo(), mUserInfo.getUserId()));
        Map<String, byte[]> marks = mService.getUsageMarks(mUserInfo.getUserId());
        assertEquals(1, marks.size());
        String name = marks.keySet().iterator().next();
        assertTrue(name, name.startsWith(mUserInfo.getUserId() + "_") && name.endsWith(".zip"));
        Map<String, byte[]> entries = new HashMap<>();
        // Every entry's bytes are read into a map keyed by entry name.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(marks.get(name)))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                entries.put(entry.getName(), zip.readAllBytes());
            }
        }
        // The video entry must match the recorder's file byte for byte, and the zip holds one
        // other entry besides it.
        assertArrayEquals(Files.readAllBytes(new File(RecorderJobs.VIDEO_FILE).toPath()), entries.get("video/rec.mp4"));
        assertEquals(2, entries.size());
    }

    @Test
    public void anotherFaceScoresLow() throws Exception {
        RecorderJobs.Recording recording = verifiedRecording(FACE_A, FACE_B);
        assertEquals(Integer.valueOf(0), recording.errorCode);
        // A score above 0 shows verification ran, and a score below PASS_SCORE shows it told the
        // two faces apart.
        assertTrue("score " + recording.score, recording.score > 0 && recording.score < PASS_SCORE);
    }

    @Test
    public void sessionEndsWithCode4WithoutVerificationAnd3WhenVerificationIsUnreachable() throws Exception {
        RecorderJobs.Recording recording = RecorderJobs.recorder(mActivity, mUserInfo,
                PairVerificationConfig.SINGLE_IMG_CROSS_VERIFY, 0, 0);
        // Nothing is registered yet, and the session ends with code 4, the code the test's name
        // gives for no verification.
        RecorderJobs.record(recording, FACE_A, () -> true);
        assertEquals(Integer.valueOf(4), recording.errorCode);

        // the session starts at the service, the pair verification request finds nobody
        RecorderJobs.register(mActivity, mUserInfo, FACE_A);
        YituServiceConfigSDK.setServiceURL(YituServiceConfigSDK.ServiceType.YITU_PAIR_VERIFICATION,
                unreachableUrl() + "/face/v1/application/identity_verification/verify_with_session");
        RecorderJobs.Recording offline = RecorderJobs.recorder(mActivity, mUserInfo,
                PairVerificationConfig.SINGLE_IMG_CROSS_VERIFY, 0, 0);
        // Recording continues until at least one pair verification has been attempted, after which
        // the session must end with code 3.
        RecorderJobs.record(offline, FACE_A, () -> offline.sdk.getCurrentPairVerificationCnt() > 0);
        assertEquals(Integer.valueOf(3), offline.errorCode);
    }

    @Test
    public void limitsStopRecordingsWithoutVerification() throws Exception {
        // The condition never ends the recording, so only the 500 time limit can stop it, and the
        // size limit must not be reported.
        RecorderJobs.Recording timed = RecorderJobs.recorder(mActivity, mUserInfo, PairVerificationConfig.NO_VERIFY,
                500, 0);
        RecorderJobs.record(timed, FACE_A, () -> false);
        assertTrue(timed.timeLimit);
        assertFalse(timed.sizeLimit);
        assertTrue(timed.sdk.canUpload());

        RecorderJobs.Recording sized = RecorderJobs.recorder(mActivity, mUserInfo, PairVerificationConfig.NO_VERIFY,
                0, 300);
        RecorderJobs.record(sized, FACE_A, () -> false);
        assertTrue(sized.sizeLimit);
        assertFalse(sized.timeLimit);
        // With only a size limit set, the video file ends exactly at 300 bytes.
        assertEquals(300, new File(RecorderJobs.VIDEO_FILE).length());
    }

    @Test
    public void registrationByCameraUploadsAFaceAndRefusesAPictureWithout() throws Exception {
        RecorderJobs.Registration registration = RecorderJobs.registerByCamera(mActivity, mUserInfo, FACE_A);
        assertTrue(registration.success);
        // 证件照翻拍 is database image type 2
        assertNotNull(mService.getDatabaseImage(mUserInfo.getUserId(), 2));

        registration = RecorderJobs.registerByCamera(mActivity, mUserInfo, NO_FACE);
        assertFalse(registration.success);
        // A picture without a face is refused with this failure message, and success is false.
        assertEquals("上传图像中没有人脸", registration.failure);
    }

    @Test
    public void registrationScreenStillUploadsAfterTheScreenTurns() throws Exception {
        final List<String> calls = new CopyOnWriteArrayList<>();
        UserRegistrationCameraFragment fragment = new YituRegisterImageSDK(mActivity).registerImage(mUserInfo,
                UserRegisterImageType.证件照翻拍, new UserImageRegistrationHandlerIf() {
                    @Override
                    public void onImageUploadSuccess() {
                        calls.add("onImageUploadSuccess");
                    }

                    @Override
                    public void onImageTaken(byte[] imageContent) {
                    }

                    @Override
                    public void onImageUploadFail(int failCode, String failMessage) {
                        calls.add(failMessage);
                    }
                });
        mActivity.showFragment(fragment);
        shadowOf(Looper.getMainLooper()).idle();
        mController.recreate();
        mActivity = mController.get();
        // After recreate, the fragment manager still holds the same fragment instance in
        // fragment_container, so the old reference stays valid for the click below.
        assertSame(fragment, mActivity.getFragmentManager().findFragmentById(R.id.fragment_container));

        Device.setPictureScene(Device.readImage(FACE_A));
        fragment.getView().findViewById(R.id.yitu_face_takePictureButton).performClick();
        ExampleSession.waitFor(() -> !calls.isEmpty(), 30000);
        assertEquals("[onImageUploadSuccess]", calls.toString());
    }

    @Test
    public void audioRecorderLeavesItsFile() throws Exception {
        File audio = RecorderJobs.recordAudio();
        // Only the file's size is checked, and it must be over 500 bytes.
        assertTrue(audio + ": " + audio.length() + " bytes", audio.length() > 500);
    }
}
