package com.zaltevio.face.example;

import com.zaltevio.face.databaseimagesdk.upload.DatabaseImageSDK;
import com.zaltevio.face.stubs.server.StandInFaceService;
import com.zaltevio.face.utilities.datatype.DatabaseImageType;
import com.zaltevio.face.utilities.datatype.UserInfo;
import com.zaltevio.face.videorecordersdk.YituRegisterImageSDK;
import com.zaltevio.face.videorecordersdk.backend.UserExistanceIf.UserExistanceResult;
import com.zaltevio.face.videorecordersdk.datatype.UserRegisterImageType;
import com.zaltevio.face.videorecordersdk.datatype.UserRegistractionStatus;
import com.zaltevio.face.yitufaceverificationsdk.YituServiceConfigSDK;
import com.zaltevio.face.yitufaceverificationsdk.YituServiceConfigSDK.ServiceType;
import com.zaltevio.face.yitufaceverificationsdk.datatype.DetectionFrame;
import com.zaltevio.face.yitulivenessdetectionsdk.face_image_verification.FaceImageVerificationClientImpl2;
import com.zaltevio.face.yitulivenessdetectionsdk.face_image_verification.FaceImageVerificationParameter;
import com.zaltevio.face.yitulivenessdetectionsdk.face_image_verification.FaceImageVerificationResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The jobs that only talk to the service (ServiceJobs), through the SDK classes, against the stand-in service.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest extends HostTestBase {
    private byte[] mFaceA;
    private byte[] mFaceB;

    @Before
    public void readFaces() throws Exception {
        // The whole file bytes are later compared with what the service stores, so an upload must
        // pass the bytes through unchanged.
        mFaceA = Files.readAllBytes(new File("images/face-a.jpg").toPath());
        mFaceB = Files.readAllBytes(new File("images/face-b.jpg").toPath());
    }

    @Test
    public void uploadsDatabaseImagesAndListsTheirTypes() throws Exception {
        DatabaseImageSDK sdk = new DatabaseImageSDK(mActivity);
        sdk.uploadDatabaseImage(mUserInfo, DatabaseImageType.证件照, mFaceA);
        sdk.uploadDatabaseImage(mUserInfo, DatabaseImageType.证件照翻拍, mFaceB);

        // The status must list exactly these two types, in this order.
        assertEquals(Arrays.asList(DatabaseImageType.证件照, DatabaseImageType.证件照翻拍),
                sdk.checkDatabaseImageStatus(mUserInfo));
        assertArrayEquals(mFaceA, mService.getDatabaseImage("user-1", DatabaseImageType.证件照));
        assertArrayEquals(mFaceB, mService.getDatabaseImage("user-1", DatabaseImageType.证件照翻拍));
    }

    @Test
    public void registersEachWatermarkedTypeFromBytes() throws Exception {
        YituRegisterImageSDK sdk = new YituRegisterImageSDK(mActivity);
        // Each watermarked type is registered in turn, and its index i also gives the stored type
        // id checked below.
        for (int i = 0; i < ServiceJobs.WATERMARKED.length; i++) {
            UserRegisterImageType type = ServiceJobs.WATERMARKED[i];
            assertEquals(UserRegistractionStatus.注册成功, sdk.registerImage(mUserInfo, type, mFaceA));
            assertEquals(UserRegistractionStatus.注册成功, sdk.checkUserImageUploadResult(mUserInfo, type));
            // the SDK's type ids 5 to 8
            assertArrayEquals(mFaceA, mService.getDatabaseImage("user-1", 5 + i));
        }
    }

    @Test
    public void tellsWhetherTheUserExists() throws Exception {
        String url = mService.getUrlPrefix();
        // Before any registration, the user does not exist.
        assertEquals(UserExistanceResult.NO_USER, ServiceJobs.exist(mActivity, mUserInfo, url));
        new YituRegisterImageSDK(mActivity).registerImage(mUserInfo, ServiceJobs.WATERMARKED[0], mFaceA);
        assertEquals(UserExistanceResult.OK, ServiceJobs.exist(mActivity, mUserInfo, url));

        // a service that takes the request and never answers
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ServiceJobs.exist(mActivity, mUserInfo, "http://127.0.0.1:" + silent.getLocalPort());
            fail("no timeout from a service that does not answer");
        } catch (SocketTimeoutException expected) {
            // the declared timeout reaches the caller
        }
    }

    @Test
    public void verificationClientStartsEachSessionAfresh() throws Exception {
        new DatabaseImageSDK(mActivity).uploadDatabaseImage(mUserInfo, DatabaseImageType.证件照, mFaceA);
        FaceImageVerificationClientImpl2 client = new FaceImageVerificationClientImpl2();
        // The first session's action passes, and its result is 0.
        assertEquals(0, session(client, true).result);

        // the next session's first action fails: nothing is verified, so nothing passes
        assertEquals(1, session(client, false).result);
        // The uploaded status belongs to the second session and holds a single action result, so
        // nothing from the first session carried over.
        client.sendSessionResult();
        List<JSONObject> statuses = mService.getUploadedStatuses();
        JSONArray actionResults = statuses.get(statuses.size() - 1).getJSONArray("action_results");
        assertEquals(1, actionResults.length());
    }

    /** One session of the client as the SDK runs it: init, start, the first action's frame, the result. */
    private FaceImageVerificationResult session(FaceImageVerificationClientImpl2 client, boolean actionPassed)
            throws Exception {
        String prefix = mService.getUrlPrefix() + "/face/v1/application/identity_verification/";
        client.initClient(prefix + "session_start", prefix + "face_verification", prefix + "session_finish",
                mUserInfo.getAccessInfo());
        String sessionId = client.startSession("user-1", new FaceImageVerificationParameter(1));
        DetectionFrame frame = new DetectionFrame();
        frame.image = mFaceA;
        // actionSucc marks whether the frame's action passed, and the result is 0 when it did and
        // 1 when it did not.
        frame.actionSucc = actionPassed;
        client.sendImageToVerify(sessionId, Collections.singletonList(frame));
        return client.getVerificationResult();
    }

    @Test
    public void pointsEachServiceAtAnotherUrl() throws Exception {
        StandInFaceService other = new StandInFaceService(ExampleSession.ACCESS_ID, ExampleSession.ACCESS_KEY);
        other.start(0);
        try {
            // The finally block points the services back at mService before stopping other.
            ServiceJobs.setServiceUrl(other.getUrlPrefix());
            new DatabaseImageSDK(mActivity).uploadDatabaseImage(mUserInfo, DatabaseImageType.证件照, mFaceA);
            new YituRegisterImageSDK(mActivity).registerImage(mUserInfo, ServiceJobs.WATERMARKED[0], mFaceB);

            assertArrayEquals(mFaceA, other.getDatabaseImage("user-1", DatabaseImageType.证件照));
            assertArrayEquals(mFaceB, other.getDatabaseImage("user-1", 5));
            assertNull(mService.getDatabaseImage("user-1", DatabaseImageType.证件照));
            assertNull(mService.getDatabaseImage("user-1", 5));
        } finally {
            ServiceJobs.setServiceUrl(mService.getUrlPrefix());
            other.stop();
        }
    }

    @Test
    public void refusesAnEmptyServiceUrl() throws Exception {
        try {
            // Each SDK family has its own YituServiceConfigSDK, and each must throw
            // IllegalArgumentException for an empty URL.
            YituServiceConfigSDK.setServiceURL(ServiceType.YITU_UPLOAD_DATABASE_IMAGE, "");
            fail("001 took an empty URL");
        } catch (IllegalArgumentException expected) {
            // the URL stays
        }
        try {
            com.zaltevio.face.videorecordersdk.YituServiceConfigSDK.setServiceURL(
                    com.zaltevio.face.videorecordersdk.YituServiceConfigSDK.ServiceType.YITU_UPLOAD_DATABASE_IMAGE, "");
            fail("004 took an empty URL");
        } catch (IllegalArgumentException expected) {
            // the URL stays
        }
        // The uploads still reach mService, so the refused calls left the earlier URLs in place.
        new DatabaseImageSDK(mActivity).uploadDatabaseImage(mUserInfo, DatabaseImageType.证件照, mFaceA);
        new YituRegisterImageSDK(mActivity).registerImage(mUserInfo, ServiceJobs.WATERMARKED[0], mFaceB);
        assertArrayEquals(mFaceA, mService.getDatabaseImage("user-1", DatabaseImageType.证件照));
        assertArrayEquals(mFaceB, mService.getDatabaseImage("user-1", 5));
    }

    @Test
    public void refusesWhatTheJobsMustNotPass() throws Exception {
        YituRegisterImageSDK sdk = new YituRegisterImageSDK(mActivity);
        String url = mService.getUrlPrefix();

        // a wrong access key
        UserInfo wrongKey = user("user-1", "00000000000000000000000000000000");
        try {
            sdk.registerImage(wrongKey, ServiceJobs.WATERMARKED[0], mFaceA);
            fail("registered with a wrong access key");
        } catch (RuntimeException e) {
            // The exact class is compared, so a subclass such as IllegalArgumentException would
            // fail this assertion.
            assertEquals(RuntimeException.class, e.getClass());
        }
        // The wrong key yields OTHER rather than NO_USER.
        assertEquals(UserExistanceResult.OTHER, ServiceJobs.exist(mActivity, wrongKey, url));
        assertNull(mService.getDatabaseImage("user-1", 5));

        // an image that is not a picture
        byte[] noPicture = "no picture".getBytes("UTF-8");
        try {
            sdk.registerImage(mUserInfo, ServiceJobs.WATERMARKED[0], noPicture);
            fail("registered an image that is not a picture");
        } catch (IllegalArgumentException e) {
            // registerImage refuses the bytes with an IllegalArgumentException. DatabaseImageSDK
            // instead throws a RuntimeException whose message ends with -105.
            assertEquals("无法解析图片内容", e.getMessage());
        }
        try {
            new DatabaseImageSDK(mActivity).uploadDatabaseImage(mUserInfo, DatabaseImageType.证件照, noPicture);
            fail("uploaded an image that is not a picture");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith(": -105"));
        }
        // Neither refused call stored anything, and the existence check reports NO_DATABASE_IMAGE
        // for the user.
        assertEquals(UserExistanceResult.NO_DATABASE_IMAGE, ServiceJobs.exist(mActivity, mUserInfo, url));

        // an unregistered user
        UserInfo nobody = user("nobody", ExampleSession.ACCESS_KEY);
        // For an unknown user, the check returns 用户未注册 instead of throwing.
        assertEquals(UserRegistractionStatus.用户未注册, sdk.checkUserImageUploadResult(nobody, ServiceJobs.WATERMARKED[0]));

        // a user with no images
        assertEquals(Collections.emptyList(), new DatabaseImageSDK(mActivity).checkDatabaseImageStatus(nobody));
    }
}
