package com.zaltevio.face.example;

import android.graphics.BitmapFactory;

import com.zaltevio.face.stubs.server.StandInFaceService;
import com.zaltevio.face.yitulivenessdetectionsdk.liveness_detection.VerificationResultListener.VerificationFailReason;
import com.zaltevio.face.yitulivenessdetectionsdk.sdk.CameraPreviewParameter;
import com.zaltevio.face.yitulivenessdetectionsdk.sdk.LivenessDetectionSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import javax.net.ssl.SSLException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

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
        assertEquals(0, LivenessJobs.register(mUserInfo, FACE_A));

        LivenessJobs.Result other = LivenessJobs.detect("liveness", mActivity, mUserInfo, FACE_B, null);
        assertFalse(other.toString(), other.success);
        assertEquals(VerificationFailReason.检测到的人脸不是用户本人, other.reason);
        assertTrue(other.toString(), other.score < 66);

        // the same SDK and client after recycleFragment: a new init with the registered face
        LivenessJobs.Result pass = LivenessJobs.detect("liveness", mActivity, mUserInfo, FACE_A, null);
        assertTrue(pass.toString(), pass.success);
        assertTrue(pass.toString(), pass.score >= 66);
        assertCaptured(pass.images);
        assertEquals(16, pass.signature.length());
        JSONObject status = lastStatus(mService);
        assertEquals(pass.sessionId, status.getString("session_id"));
        assertEquals("user-1", status.getString("user_id"));
        assertEquals(0, status.getInt("pair_verify_result"));
        assertEquals(3, status.getJSONArray("action_types").length());
        assertEquals(2, mService.getUploadedStatuses().size());
    }

    @Test
    public void livenessOnlyPassesWithoutASession() throws Exception {
        CameraPreviewParameter flipped = new CameraPreviewParameter();
        flipped.setPreviewFlip(true, true);
        LivenessDetectionSDK.getInstance().setCameraPreviewParameter(flipped);
        // nothing is registered: a verification request would fail
        LivenessJobs.Result result = LivenessJobs.detect("liveness-only", mActivity, mUserInfo, FACE_B, null);
        assertTrue(result.toString(), result.success);
        assertEquals("onlyliveness", result.sessionId);
        assertCaptured(result.images);
        // setDebugMode(true) saves the frames, setDebugTextHint(true) shows the debug text
        assertTrue(result.savedFrames > 0);
        assertTrue(result.debugText, result.debugText.contains("FPS"));
        // the flips that the camera module reads
        assertTrue(mActivity.getIntent().getBooleanExtra("preview-horizontal-flip", false));
        assertTrue(mActivity.getIntent().getBooleanExtra("preview-vertical-flip", false));
    }

    @Test
    public void sessionClientPasses() throws Exception {
        assertEquals(0, LivenessJobs.register(mUserInfo, FACE_A));
        LivenessJobs.Result result = LivenessJobs.detect("liveness-session", mActivity, mUserInfo, FACE_A, null);
        assertTrue(result.toString(), result.success);
        assertTrue(result.toString(), result.score >= 66);
        assertEquals(36, result.sessionId.length());
        assertEquals(result.sessionId, lastStatus(mService).getString("session_id"));
    }

    @Test
    public void lostFaceFails() throws Exception {
        assertEquals(0, LivenessJobs.register(mUserInfo, FACE_A));
        LivenessJobs.Result result = LivenessJobs.detect("liveness", mActivity, mUserInfo, FACE_A, NO_FACE);
        assertFalse(result.toString(), result.success);
        assertEquals(VerificationFailReason.活体检测失败, result.reason);
    }

    @Test
    public void httpsWorksWithTheShippedCertificateOnly() throws Exception {
        StandInFaceService https = LivenessJobs.startHttps();
        try {
            ServiceJobs.setServiceUrl(https.getUrlPrefix());
            try {
                LivenessJobs.register(mUserInfo, FACE_A);
                fail("the stand-in's certificate was trusted without setUpHTTPS");
            } catch (SSLException expected) {
                // the certificate is self-signed
            }
            LivenessDetectionSDK.setUpHTTPS(mActivity);
            assertEquals(0, LivenessJobs.register(mUserInfo, FACE_A));
            LivenessJobs.Result result = LivenessJobs.detect("https", mActivity, mUserInfo, FACE_A, null);
            assertTrue(result.toString(), result.success);
            assertEquals(result.sessionId, lastStatus(https).getString("session_id"));
        } finally {
            https.stop();
        }
    }

    /** The front and in-action JPEGs of the three actions, as 001 crops them (300 x 400). */
    private static void assertCaptured(List<byte[]> images) {
        assertEquals(6, images.size());
        for (byte[] image : images) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(image, 0, image.length, options);
            assertEquals(300, options.outWidth);
            assertEquals(400, options.outHeight);
        }
    }

    private static JSONObject lastStatus(StandInFaceService service) throws Exception {
        List<JSONObject> statuses = service.getUploadedStatuses();
        assertFalse(statuses.isEmpty());
        JSONObject status = statuses.get(statuses.size() - 1);
        assertEquals("liveness_detection", status.getString("topic"));
        return status.getJSONObject("app");
    }
}
