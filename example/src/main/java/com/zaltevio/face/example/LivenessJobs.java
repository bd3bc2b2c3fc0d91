package com.zaltevio.face.example;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaltevio.face.databaseimagesdk.upload.DatabaseImageSDK;
import com.zaltevio.face.stubs.device.Device;
import com.zaltevio.face.stubs.server.StandInFaceService;
import com.zaltevio.face.utilities.configs.ApplicationParameters;
import com.zaltevio.face.utilities.datatype.DatabaseImageType;
import com.zaltevio.face.utilities.datatype.UserInfo;
import com.zaltevio.face.yitufaceverificationsdk.fragment.LivenessDetectionFragment;
import com.zaltevio.face.yitulivenessdetectionsdk.face_image_verification.FaceImageVerificationClientImpl;
import com.zaltevio.face.yitulivenessdetectionsdk.liveness_detection.VerificationResultListener;
import com.zaltevio.face.yitulivenessdetectionsdk.sdk.LivenessDetectionSDK;
import com.zaltevio.face.yitulivenessdetectionsdk.sdk.OnInitializeFinishEventListener;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;

import static com.zaltevio.face.example.ExampleSession.print;
import static org.robolectric.Shadows.shadowOf;

/**
 * Liveness detection with identity verification (005 LivenessDetectionSDK, 001 LivenessDetectionFragment).
 * Files: for liveness, liveness-session and https the registered face (uploaded as the user's database image),
 * then the face shown to the camera; for liveness-only the face shown to the camera. A further file (e.g.
 * no-face.jpg) takes the face's place once the first action is asked for: the face is lost.
 */
class LivenessJobs {
    /** The stand-in service's HTTPS key store: a self-signed certificate for 127.0.0.1, shipped as raw/yitutest. */
    private static final String KEY_STORE = "/com/zaltevio/face/stubs/server/yitutest.p12";
    private static final char[] KEY_STORE_PASSWORD = "yitutest".toCharArray();
    /** How far the face moves when the person does an action: enough for the native rule to pass it. */
    private static final int MOVE_PIXELS = 24;
    private static final long FRAME_MILLIS = 40;
    private static final long REACTION_MILLIS = 1000;
    private static final long TIMEOUT_MILLIS = 60000;

    /** What the listener was told. */
    static class Result {
        boolean success;
        VerificationResultListener.VerificationFailReason reason;
        float score;
        String explanation;
        List<byte[]> images;
        String sessionId;
        String signature;
        Exception initFailure;
        /** the debug text on the screen, null while hidden */
        String debugText;
        int savedFrames;

        @Override
        public String toString() {
            if (initFailure != null) {
                return "onFail: " + initFailure;
            }
            return (success ? "onVerificationSuccess" : "onVerificationFail: " + reason) + ", score " + score + ", "
                    + explanation + ", " + images.size() + " JPEGs, session " + sessionId
                    + (success ? ", signature " + signature : "");
        }
    }

    static void run(String mode, MainActivity activity, UserInfo userInfo, String serviceUrl, List<File> files)
            throws Exception {
        int camera = mode.equals("liveness-only") ? 0 : 1;
        if (files.size() <= camera) {
            throw new IllegalArgumentException(mode + " needs " + (camera + 1) + " image files, see README.md");
        }
        if (camera == 1) {
            if (mode.equals("https")) {
                try {
                    register(activity, userInfo, files.get(0));
                    print("without setUpHTTPS the service was reached");
                } catch (IOException e) {
                    print("without setUpHTTPS: " + e);
                }
                LivenessDetectionSDK.setUpHTTPS(activity);
            }
            register(activity, userInfo, files.get(0));
            print("registered " + files.get(0) + " at " + serviceUrl);
        }
        File lost = files.size() > camera + 1 ? files.get(camera + 1) : null;
        LivenessDetectionSDK.getInstance().setDebugMode(true);
        LivenessDetectionSDK.getInstance().setDebugTextHint(true);
        Result result = detect(mode, activity, userInfo, files.get(camera), lost);
        print("debug text: " + result.debugText + "; frames saved: " + result.savedFrames);
        print(result.toString());
    }

    /** The stand-in service on HTTPS, with the key store whose certificate the host ships. */
    static StandInFaceService startHttps() throws Exception {
        File keyStore = File.createTempFile("yitutest", ".p12");
        keyStore.deleteOnExit();
        try (InputStream in = LivenessJobs.class.getResourceAsStream(KEY_STORE)) {
            Files.copy(in, keyStore.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        StandInFaceService service = new StandInFaceService(ExampleSession.ACCESS_ID, ExampleSession.ACCESS_KEY);
        service.startHttps(0, keyStore, KEY_STORE_PASSWORD);
        return service;
    }

    /** Uploads the face as the user's database image of type 证件照 (002 DatabaseImageSDK). */
    static void register(MainActivity activity, UserInfo userInfo, File face) throws Exception {
        new DatabaseImageSDK(activity).uploadDatabaseImage(userInfo, DatabaseImageType.证件照,
                Files.readAllBytes(face.toPath()));
    }

    /**
     * One liveness detection as an app runs it: the SDK's setters for the mode, init, the fragment into the
     * activity on onFinish, then the camera shows the face until the listener reports. A moment after each
     * action's prompt shows, a frame has the face moved by MOVE_PIXELS (Device.move): the action is done.
     * With lost, the camera sees lost instead of the face once the first action is asked for.
     */
    static Result detect(String mode, final MainActivity activity, UserInfo userInfo, File face, File lost)
            throws Exception {
        final Result result = new Result();
        final LivenessDetectionSDK sdk = LivenessDetectionSDK.getInstance();
        if (mode.equals("liveness-only")) {
            sdk.setVerifyType(0);
        } else {
            sdk.setVerifyType(3);
        }
        if (mode.equals("liveness-session")) {
            sdk.setFaceImageVerificationClient(new FaceImageVerificationClientImpl());
        }
        sdk.setVerificationResultListener(new VerificationResultListener() {
            @Override
            public void onVerificationSuccess(float score, String explanation, List<byte[]> images, String sessionId,
                                              String signature) {
                result.success = true;
                report(result, score, explanation, images, sessionId);
                result.signature = signature;
            }

            @Override
            public void onVerificationFail(VerificationFailReason reason, float score, String explanation,
                                           List<byte[]> images, String sessionId) {
                result.reason = reason;
                report(result, score, explanation, images, sessionId);
            }
        });
        sdk.init(activity, userInfo, new OnInitializeFinishEventListener() {
            @Override
            public void onFinish() {
                activity.showFragment(sdk.getLivenessDetectionFragment(activity));
            }

            @Override
            public void onFail(Exception e) {
                result.initFailure = e;
            }
        }, true);

        BufferedImage still = Device.readImage(face);
        BufferedImage moved = Device.move(still, MOVE_PIXELS);
        BufferedImage lostFrame = lost == null ? null : Device.readImage(lost);
        String prompt = null;
        int prompts = 0;
        long start = System.currentTimeMillis();
        long movedAt = start;
        long clock = start;
        try {
            while (result.images == null && result.initFailure == null) {
                long now = System.currentTimeMillis();
                if (now - start > TIMEOUT_MILLIS) {
                    throw new IllegalStateException("no result in " + TIMEOUT_MILLIS + " ms");
                }
                String text = prompt(sdk.getLivenessDetectionFragment(activity));
                if (text != null && !text.equals(prompt)) {
                    print("prompt: " + text);
                    prompt = text;
                    prompts++;
                    movedAt = now;
                }
                // a moment after an action's prompt shows, the person does it (the face moves for a frame),
                // and does it again each moment until the next prompt shows
                boolean asked = prompts > 1;
                boolean move = asked && now - movedAt >= REACTION_MILLIS;
                if (move) {
                    movedAt = now;
                }
                Device.feedFrame(lostFrame != null && asked ? lostFrame : move ? moved : still);
                // the UI thread's clock keeps pace with the real one, which the SDK's workers go by
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
                clock = now;
                Thread.sleep(FRAME_MILLIS);
            }
            if (result.images != null) {
                TextView debug = sdk.getLivenessDetectionFragment(activity).getView().findViewById(R.id.frameRateText);
                if (debug.getVisibility() == View.VISIBLE) {
                    result.debugText = debug.getText().toString().replace('\n', ' ').trim();
                }
                File[] saved = new File(ApplicationParameters.MODEL_PATH, "frames_processed").listFiles(
                        file -> file.lastModified() >= start);
                result.savedFrames = saved == null ? 0 : saved.length;
            }
        } finally {
            sdk.recycleFragment(sdk.getLivenessDetectionFragment(activity), activity);
            shadowOf(Looper.getMainLooper()).idle();
            if (mode.equals("liveness-only") || mode.equals("liveness-session")) {
                sdk.shutdown();
            }
        }
        return result;
    }

    /** The text of the instruction that the screen shows, null before the fragment has its view. */
    private static String prompt(LivenessDetectionFragment fragment) {
        View root = fragment == null ? null : fragment.getView();
        if (root == null) {
            return null;
        }
        ViewFlipper instruction = root.findViewById(R.id.instructionView);
        TextView hint = instruction.getCurrentView().findViewById(R.id.hintTextText);
        return hint.getText().toString().replace('\n', ' ').trim();
    }

    private static void report(Result result, float score, String explanation, List<byte[]> images, String sessionId) {
        result.score = score;
        result.explanation = explanation;
        result.sessionId = sessionId;
        result.images = images;
    }
}
