package com.zaltevio.face.example;

import android.graphics.BitmapFactory;
import android.os.Looper;

import com.zaltevio.face.stubs.server.StandInFaceService;
import com.zaltevio.face.utilities.backend.RequestWithSignatureHelper;
import com.zaltevio.face.yitulivenessdetectionsdk.liveness_detection.VerificationResultListener.VerificationFailReason;
import com.zaltevio.face.yitulivenessdetectionsdk.sdk.CameraPreviewParameter;
import com.zaltevio.face.yitulivenessdetectionsdk.sdk.LivenessDetectionSDK;
import com.zaltevio.face.yitulivenessdetectionsdk.sdk.OnInitializeFinishEventListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Liveness detection with identity verification as the example host runs it (LivenessJobs): the SDK's whole
 * flow from init to the listener, with the device's camera fed from example/images.
 */
@RunWith(RobolectricTestRunner.class)
public class LivenessTest extends HostTestBase {
    private static final File FACE_A = new File("images/face-a.jpg");
    private static final File FACE_B = new File("images/face-b.jpg");
    private static final File NO_FACE = new File("images/no-face.jpg");

    @Test
    public void identityVerificationPassesForTheRegisteredFaceOnly() throws Exception {
        LivenessJobs.register(mActivity, mUserInfo, FACE_A);

        // The last argument is null here. lostFaceFails passes NO_FACE in this place and gets
        // 活体检测失败 back.
        LivenessJobs.Result other = LivenessJobs.detect("liveness", mActivity, mUserInfo, FACE_B, null);
        assertFalse(other.toString(), other.success);
        assertEquals(VerificationFailReason.检测到的人脸不是用户本人, other.reason);
        // 66 splits the outcomes in these tests: another face scores below it, and the registered
        // face scores at or above it.
        assertTrue(other.toString(), other.score < 66);

        // the same SDK and client after recycleFragment: a new init with the registered face
        LivenessJobs.Result pass = LivenessJobs.detect("liveness", mActivity, mUserInfo, FACE_A, null);
        assertTrue(pass.toString(), pass.success);
        assertTrue(pass.toString(), pass.score >= 66);
        assertCaptured(pass.images);
        // The count is 2 because this test ran two sessions, each uploading one result. The last
        // one belongs to the passing session, so its session id must match pass.sessionId.
        JSONObject status = lastStatus(mService, 2);
        assertEquals(pass.sessionId, status.getString("session_id"));
        assertEquals("user-1", status.getString("user_id"));
        assertEquals(0, status.getInt("pair_verify_result"));
        // three different actions were asked for
        JSONArray actionTypes = status.getJSONArray("action_types");
        // A set removes repeats, so a size of 3 means the recorded list asked for exactly three
        // different action types.
        Set<Integer> distinct = new HashSet<>();
        for (int i = 0; i < actionTypes.length(); i++) {
            distinct.add(actionTypes.getInt(i));
        }
        assertEquals(actionTypes.toString(), 3, distinct.size());
    }

    @Test
    public void livenessOnlyPassesWithoutASession() throws Exception {
        // Both flips are set to true, and the last two assertions read them back from the
        // activity's intent extras.
        CameraPreviewParameter flipped = new CameraPreviewParameter();
        flipped.setPreviewFlip(true, true);
        LivenessDetectionSDK.getInstance().setCameraPreviewParameter(flipped);
        LivenessDetectionSDK.getInstance().setDebugMode(true);
        LivenessDetectionSDK.getInstance().setDebugTextHint(true);
        // nothing is registered: a verification request would fail
        LivenessJobs.Result result = LivenessJobs.detect("liveness-only", mActivity, mUserInfo, FACE_B, null);
        assertTrue(result.toString(), result.success);
        // In liveness-only mode, the session id is the fixed "onlyliveness" rather than an id from
        // the service.
        assertEquals("onlyliveness", result.sessionId);
        assertCaptured(result.images);
        // setDebugMode(true) saves the frames, setDebugTextHint(true) shows the debug text
        assertTrue(result.savedFrames > 0);
        // The assertion message is the text itself, so a failure shows what was displayed.
        assertTrue(result.debugText, result.debugText.contains("FPS"));
        // the flips that the camera module reads
        assertTrue(mActivity.getIntent().getBooleanExtra("preview-horizontal-flip", false));
        assertTrue(mActivity.getIntent().getBooleanExtra("preview-vertical-flip", false));
    }

    @Test
    public void debugModeOffSavesNoFramesAndHidesTheText() throws Exception {
        LivenessDetectionSDK.getInstance().setDebugMode(false);
        LivenessDetectionSDK.getInstance().setDebugTextHint(false);
        LivenessJobs.Result result = LivenessJobs.detect("liveness-only", mActivity, mUserInfo, FACE_B, null);
        assertTrue(result.toString(), result.success);
        assertEquals(0, result.savedFrames);
        // The text is passed as the message, so a non-null text appears in the failure report.
        assertNull(result.debugText, result.debugText);
    }

    @Test
    public void testModeTakesTheActionListFromTheAppsOwnFolder() throws Exception {
        File actionList = new File(mActivity.getFilesDir(), "serialList.json");
        File testResult = new File("/sdcard/test_result.json");
        // Deleting the result first means the read below can only see what this session wrote.
        testResult.delete();
        // Three one-element lists go in, and the written result must list them flattened and in
        // the same order.
        Files.write(actionList.toPath(), "[[53], [3], [1]]".getBytes(StandardCharsets.UTF_8));
        try {
            LivenessJobs.Result result = LivenessJobs.detect("liveness-only", mActivity, mUserInfo, FACE_A, null);
            assertTrue(result.toString(), result.success);
            JSONObject written = new JSONObject(new String(Files.readAllBytes(testResult.toPath()), StandardCharsets.UTF_8));
            assertEquals("[53,3,1]", written.getJSONArray("app_action_sequence").toString());
        } finally {
            // The action list is removed in finally, so later tests that share the app's files
            // folder run without it.
            actionList.delete();
        }
    }

    @Test
    public void initReportsAMissingUser() throws Exception {
        LivenessDetectionSDK sdk = LivenessDetectionSDK.getInstance();
        // A one-element array lets the anonymous listener, which can only capture effectively
        // final locals, hand the exception back to the test.
        final Exception[] failure = new Exception[1];
        try {
            sdk.init(mActivity, null, new OnInitializeFinishEventListener() {
                @Override
                public void onFinish() {
                    fail("initialised without a user");
                }

                @Override
                public void onFail(Exception e) {
                    failure[0] = e;
                }
            }, true);
            // Running what init posted to the main looper ensures onFail has run before failure[0]
            // is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("userInfo is null", failure[0].getMessage());
        } finally {
            // shutdown runs even when an assertion fails, so the instance from getInstance is not
            // left initialised for later tests.
            sdk.shutdown();
        }
    }

    @Test
    public void sessionClientPasses() throws Exception {
        LivenessJobs.register(mActivity, mUserInfo, FACE_A);
        LivenessJobs.Result result = LivenessJobs.detect("liveness-session", mActivity, mUserInfo, FACE_A, null);
        assertTrue(result.toString(), result.success);
        assertTrue(result.toString(), result.score >= 66);
        // 36 characters is the length of a hyphenated UUID string, so the id comes from the
        // session client and not the fixed "onlyliveness".
        assertEquals(36, result.sessionId.length());
        assertEquals(result.sessionId, lastStatus(mService, 1).getString("session_id"));
    }

    @Test
    public void lostFaceFails() throws Exception {
        LivenessJobs.register(mActivity, mUserInfo, FACE_A);
        // A picture without a face, passed as the last argument, ends the session as a liveness
        // failure rather than as a face mismatch.
        LivenessJobs.Result result = LivenessJobs.detect("liveness", mActivity, mUserInfo, FACE_A, NO_FACE);
        assertFalse(result.toString(), result.success);
        assertEquals(VerificationFailReason.活体检测失败, result.reason);
    }

    @Test
    public void httpsWorksWithTheShippedCertificateOnly() throws Exception {
        StandInFaceService https = LivenessJobs.startHttps();
        try {
            ServiceJobs.setServiceUrl(https.getUrlPrefix());
            // as in a new process: no earlier test's setUpHTTPS
            ReflectionHelpers.setStaticField(RequestWithSignatureHelper.class, "mSSLSocketFactory", null);
            try {
                LivenessJobs.register(mActivity, mUserInfo, FACE_A);
                fail("the stand-in's certificate was trusted without setUpHTTPS");
            } catch (SSLException expected) {
                // the certificate is self-signed
            }
            LivenessDetectionSDK.setUpHTTPS(mActivity);
            LivenessJobs.register(mActivity, mUserInfo, FACE_A);
            LivenessJobs.Result result = LivenessJobs.detect("https", mActivity, mUserInfo, FACE_A, null);
            assertTrue(result.toString(), result.success);
            // Only the HTTPS service received this session's result, so a count of 1 is read
            // there.
            assertEquals(result.sessionId, lastStatus(https, 1).getString("session_id"));
        } finally {
            https.stop();
        }
    }

    /** The front and in-action JPEGs of the three actions, as 001 crops them (300 x 400). */
    private static void assertCaptured(List<byte[]> images) {
        // Six images means a front image and an in-action image for each of the three actions.
        assertEquals(6, images.size());
        for (byte[] image : images) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(image, 0, image.length, options);
            assertEquals(300, options.outWidth);
            assertEquals(400, options.outHeight);
        }
    }

    /** The last of the count session results that UserStatusUploader posts in the background, once all came. */
    private static JSONObject lastStatus(StandInFaceService service, int count) throws Exception {
        List<JSONObject> statuses = service.getUploadedStatuses();
        // The loop polls every 50 ms and refreshes the list each time. If 15 s pass first, the
        // assertion fails and reports how many results did arrive.
        for (long end = System.currentTimeMillis() + 15000; statuses.size() < count; Thread.sleep(50)) {
            assertTrue(statuses.size() + " of " + count + " session results", System.currentTimeMillis() < end);
            statuses = service.getUploadedStatuses();
        }
        // Requiring exactly count also fails the test when more results arrive than were expected.
        assertEquals(count, statuses.size());
        JSONObject status = statuses.get(statuses.size() - 1);
        assertEquals("liveness_detection", status.getString("topic"));
        // The method checks the topic and then returns the "app" object of the last status.
        return status.getJSONObject("app");
    }
}
