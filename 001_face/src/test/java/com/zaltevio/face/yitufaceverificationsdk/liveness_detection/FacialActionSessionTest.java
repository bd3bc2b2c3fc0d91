/*
 * Runs a liveness session end to end under Robolectric against the real native library. setUp
 * builds a fresh buffer, session manager and worker for each test, feed plays one camera frame and
 * waits on mNotifier until it is processed, and tearDown stops the worker before destroying the
 * buffer. One test loses the face twice, which ends the session NOT_LIVENESS. The other repeats an
 * identical frame until the action times out.
 */
package com.zaltevio.face.yitufaceverificationsdk.liveness_detection;

import static com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.FacialActionVerifierIf.FacialActionVerificationState.FAIL;
import static com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.FacialActionVerifierIf.FacialActionVerificationState.NOT_SURE;
import static com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.FacialActionVerifierIf.FacialActionVerificationState.TIME_OUT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaltevio.face.nativecode.facial_action.FacialActionVerifierNativeFactoryWrapper2;
import com.zaltevio.face.nativecode.facial_action.ImageForVerifyConf;
import com.zaltevio.face.utilities.configs.ApplicationParameters;
import com.zaltevio.face.yitufaceverificationsdk.backend.ActionSetGenerator;
import com.zaltevio.face.yitufaceverificationsdk.datatype.FrameBuffer;
import com.zaltevio.face.yitufaceverificationsdk.datatype.FrameData;
import com.zaltevio.face.yitufaceverificationsdk.datatype.LivenessVerificationResult;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.FacialActionVerificationWorker;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.FacialActionVerifierIf.FacialActionVerificationState;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.FacialActionVerifierNativeFactory2If;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.session_manager.SessionManagerIf;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.session_manager.SessionManagerImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * A liveness session as VerificationManager joins it: preview frames go through FrameBuffer to
 * FacialActionVerificationWorker, which feeds SessionManagerImpl's current FacialActionVerifierImpl2
 * over the native verifier from FacialActionVerifierNativeFactoryWrapper2; the test plays the
 * camera and SessionManagerThread's part (next action once one concludes).
 */
@RunWith(RobolectricTestRunner.class)
public class FacialActionSessionTest {
    private static final int WIDTH = 160;
    /**
     * Frames are 160x120 NV21: 19200 luma bytes plus 9600 chroma bytes, 28800 in all.
     */
    private static final int HEIGHT = 120;

    /**
     * Gives each test an empty model folder, which is removed after the test.
     */
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    /**
     * Starts with no permits; feed takes one permit per frame and fails if none arrives within 5
     * s.
     */
    private final Semaphore mNotifier = new Semaphore(0);
    private FrameBuffer mFrameBuffer;
    private SessionManagerIf mSessionManager;
    private FacialActionVerificationWorker mWorker;
    private int mFrameCount = 0;

    @Before
    public void setUp() throws Exception {
        // LivenessDetectionFragment: loadLibrary, prepareResource (model folder, factory), newInstance
        System.loadLibrary("facial_action");
        // MODEL_PATH is static and must be set before the factory is created.
        ApplicationParameters.MODEL_PATH = mTmp.newFolder("model2").getPath();
        FacialActionVerifierNativeFactory2If factory = new FacialActionVerifierNativeFactoryWrapper2();
        factory.createFacialActionVerifier();
        ActionSetGenerator.NewSessionFetch();

        // VerificationManager: crop config, then onStart with the default 3 passes / 1 fail
        FrameData.sImageConfigForVerify = new ImageForVerifyConf(WIDTH, HEIGHT,
                ApplicationParameters.FACE_IMAGE_CROP_WIDTH, ApplicationParameters.FACE_IMAGE_CROP_HEIGHT,
                ApplicationParameters.FACE_CROP_WIDTH_PERCENT, ApplicationParameters.FACE_VERTICAL_TOP_PERCENT,
                ApplicationParameters.PRE_ROTATION_DEGREE, ApplicationParameters.HORIZONTAL_WHITE_MARGIN,
                ApplicationParameters.FACE_IMAGE_SHOULD_FLIP);
        mFrameBuffer = new FrameBuffer(ApplicationParameters.FRAME_BUFFER_CAPACITY);
        // With one fail allowed, the first FAIL still gives a next verifier and the second FAIL
        // ends the session.
        mSessionManager = new SessionManagerImpl(factory, 3, 1, mNotifier, true);
        // Makes the first action current before the worker starts and before any frame is fed.
        assertNotNull(mSessionManager.nextFacialActionVerifier());
        mWorker = new FacialActionVerificationWorker(mSessionManager, mFrameBuffer, null);
        mWorker.start();
    }

    @After
    public void tearDown() throws InterruptedException {
        mWorker.interrupt();
        // Waits up to 1 s for the worker to finish before the buffer it reads from is destroyed.
        mWorker.join(1000);
        mFrameBuffer.destory();
    }

    @Test
    public void lostFaceFailsTheActionAndTheSession() throws Exception {
        // NOT_SURE means a face is seen but the action has not concluded.
        assertEquals(NOT_SURE, feed(face(1)));
        // A frame without a face fails the current action at once.
        assertEquals(FAIL, feed(flat()));
        assertNotNull(mSessionManager.nextFacialActionVerifier());
        // The session is still UNKNOWN because one fail is within the allowance.
        assertEquals(LivenessVerificationResult.UNKNOWN, mSessionManager.isLiveness());

        assertEquals(NOT_SURE, feed(face(2)));
        assertEquals(FAIL, feed(flat()));
        // The second fail exceeds the allowance, so no further action is offered.
        assertNull(mSessionManager.nextFacialActionVerifier());
        assertEquals(2, mSessionManager.getNumberOfFailStep());
        assertEquals(LivenessVerificationResult.NOT_LIVENESS, mSessionManager.isLiveness());
    }

    @Test
    public void unchangedFaceTimesOut() throws Exception {
        // SessionManagerImpl gives every action a fixed 10000 ms; nothing configures it shorter
        assertEquals(NOT_SURE, feed(face(1)));
        // The same seed repeats the exact frame, so the action is never performed.
        assertEquals(NOT_SURE, feed(face(1)));
        // the action's time has not run out before it times out
        long left = mSessionManager.getCurrentVerifier().getTimeLeftInMilliSec();
        assertTrue("" + left, left > 0 && left <= 10000);

        // SessionManagerThread polls the verifier state every 100 ms
        long deadline = System.currentTimeMillis() + 11000;
        while (mSessionManager.getCurrentVerifierState() == NOT_SURE
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertEquals(TIME_OUT, mSessionManager.getCurrentVerifierState());
        // A timeout ends the session with no further action.
        assertNull(mSessionManager.nextFacialActionVerifier());
        assertEquals(1, mSessionManager.getNumberOfTimeoutStep());
        assertEquals(LivenessVerificationResult.TIMEOUT, mSessionManager.isLiveness());
    }

    /** One preview frame, put as VerificationManager.onPreviewFrame does; waits until verified. */
    private FacialActionVerificationState feed(byte[] nv21) throws InterruptedException {
        FrameData frame = new FrameData();
        frame.data = nv21;
        // Ids count up from 0 across the frames of one test.
        frame.captureFrameId = mFrameCount++;
        frame.capturedTime = System.currentTimeMillis();
        // put must accept the frame, or the test fails before it starts waiting.
        assertTrue(mFrameBuffer.put(frame, null));
        // Reading the state before the permit arrives could return the previous frame's state.
        assertTrue("frame not verified", mNotifier.tryAcquire(5, TimeUnit.SECONDS));
        return mSessionManager.getCurrentVerifierState();
    }

    /** Textured luma: a face; another seed differs enough to count as the action. */
    private static byte[] face(long seed) {
        // Starts from the grey frame, so chroma stays 128 and only the luma plane is random.
        byte[] nv21 = flat();
        byte[] luma = new byte[WIDTH * HEIGHT];
        // Random with a fixed seed is deterministic, so equal seeds give identical frames.
        new Random(seed).nextBytes(luma);
        System.arraycopy(luma, 0, nv21, 0, luma.length);
        return nv21;
    }

    /** Constant luma: no face. */
    private static byte[] flat() {
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        // 128 everywhere gives uniform mid-grey luma and neutral chroma.
        Arrays.fill(nv21, (byte) 128);
        return nv21;
    }
}
