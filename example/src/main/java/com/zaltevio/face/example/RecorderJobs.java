package com.zaltevio.face.example;

import android.os.Looper;

import com.zaltevio.face.stubs.device.Device;
import com.zaltevio.face.utilities.datatype.UserInfo;
import com.zaltevio.face.utilities.ui_utility.AudioRecorder;
import com.zaltevio.face.videorecordersdk.PairVerificationHandler;
import com.zaltevio.face.videorecordersdk.UserImageRegistrationHandlerIf;
import com.zaltevio.face.videorecordersdk.YituRegisterImageSDK;
import com.zaltevio.face.videorecordersdk.YituUserVideoRecorderEventListener;
import com.zaltevio.face.videorecordersdk.YituUserVideoRecorderSDK;
import com.zaltevio.face.videorecordersdk.datatype.PairVerificationConfig;
import com.zaltevio.face.videorecordersdk.datatype.UserRegisterImageType;
import com.zaltevio.face.videorecordersdk.datatype.UserRegistractionStatus;
import com.zaltevio.face.videorecordersdk.datatype.VideoParameter;
import com.zaltevio.face.videorecordersdk.fragment.UserRegistrationCameraFragment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static com.zaltevio.face.example.ExampleSession.print;
import static com.zaltevio.face.example.ExampleSession.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * Video recording with pair verification, image registration by camera (004), audio recording (003).
 * Files: for record the registered face (uploaded as the user's database image), then the face shown to the
 * camera; for register-camera the photo that the camera takes.
 */
class RecorderJobs {
    static final String VIDEO_FILE = "/sdcard/appdata/video/rec.mp4";
    static final String AUDIO_FILE = "/sdcard/appdata/audio.3gp";
    private static final long FRAME_MILLIS = 40;
    private static final long TIMEOUT_MILLIS = 15000;
    private static final int TIME_LIMIT_MILLIS = 1000;
    private static final int SIZE_LIMIT_BYTES = 600;

    /** A recorder and what its handler and listener were told. */
    static class Recording {
        YituUserVideoRecorderSDK sdk;
        boolean verifies;
        final List<Float> scores = new CopyOnWriteArrayList<>();
        volatile Integer errorCode;
        volatile float score;
        volatile int images;
        volatile boolean timeLimit;
        volatile boolean sizeLimit;
    }

    /** What the registration handler was told. */
    static class Registration {
        volatile byte[] image;
        volatile Boolean success;
        volatile String failure;
    }

    static void run(String mode, MainActivity activity, UserInfo userInfo, List<File> files) throws Exception {
        switch (mode) {
            case "record":
                print("registered " + files.get(0) + ": " + register(activity, userInfo, files.get(0)));
                Recording recording = recorder(activity, userInfo, PairVerificationConfig.SINGLE_IMG_CROSS_VERIFY, 0, 0);
                record(recording, files.get(1), () -> !recording.scores.isEmpty());
                if (recording.sdk.canUpload()) {
                    print("uploadVideo: " + recording.sdk.uploadVideo(userInfo.getAccessInfo(), userInfo.getUserId()));
                }
                print("no verification, time limit " + TIME_LIMIT_MILLIS + " ms:");
                record(recorder(activity, userInfo, PairVerificationConfig.NO_VERIFY, TIME_LIMIT_MILLIS, 0), files.get(1),
                        () -> false);
                print("no verification, size limit " + SIZE_LIMIT_BYTES + " bytes:");
                record(recorder(activity, userInfo, PairVerificationConfig.NO_VERIFY, 0, SIZE_LIMIT_BYTES), files.get(1),
                        () -> false);
                break;
            case "register-camera":
                registerByCamera(activity, userInfo, files.get(0));
                break;
            default:
                File audio = recordAudio();
                print("audio file: " + audio + ", " + audio.length() + " bytes");
                break;
        }
    }

    /** Uploads the face as the user's database image, as an app registers one. */
    static UserRegistractionStatus register(MainActivity activity, UserInfo userInfo, File face) throws Exception {
        return new YituRegisterImageSDK(activity).registerImage(userInfo,
                UserRegisterImageType.金融行业带水印的证件照_小, Files.readAllBytes(face.toPath()));
    }

    /**
     * A recorder as an app sets one up (limits of 0 keep the SDK's defaults), its fragment shown in the activity;
     * its handler and listener print what they are told and keep it.
     */
    static Recording recorder(MainActivity activity, UserInfo userInfo, int verifyType, int maxMillis, long maxBytes) {
        final Recording recording = new Recording();
        recording.verifies = verifyType != PairVerificationConfig.NO_VERIFY;
        YituUserVideoRecorderSDK sdk = new YituUserVideoRecorderSDK(activity,
                new PairVerificationConfig(verifyType, null), null, userInfo.getAccessInfo(), userInfo,
                new PairVerificationHandler() {
                    @Override
                    public void onPairVerificationResult(float score, String result) {
                        print("onPairVerificationResult: " + score + ", " + result);
                        recording.scores.add(score);
                    }

                    @Override
                    public void onPairVerificationEnded(int errorCode, int stepResultFlag, float score,
                                                        String explanation, List<byte[]> images) {
                        print("onPairVerificationEnded: code " + errorCode + ", result " + stepResultFlag + ", score "
                                + score + ", " + explanation + ", " + images.size() + " images");
                        recording.score = score;
                        recording.images = images.size();
                        recording.errorCode = errorCode;
                    }
                });
        sdk.prepareResource();
        sdk.setVideoFormat(VideoParameter.VideoFormat.MP4);
        sdk.setVideoEncode(VideoParameter.VideoEncode.H264);
        sdk.setVideoSize(640, 480);
        sdk.setVideoFrameRate(20);
        sdk.setVideoBitRate(1000000);
        if (maxMillis > 0) {
            sdk.setMaxRecordMilliSec(maxMillis);
        }
        if (maxBytes > 0) {
            sdk.setMaxVideoSizeInByte(maxBytes);
        }
        sdk.setRecordEventListener(new YituUserVideoRecorderEventListener() {
            @Override
            public void onTimeLimitReached() {
                print("onTimeLimitReached");
                recording.timeLimit = true;
            }

            @Override
            public void onFileSizeLimitReached() {
                print("onFileSizeLimitReached");
                recording.sizeLimit = true;
            }
        });
        activity.showFragment(sdk.getRecordFragment());
        shadowOf(Looper.getMainLooper()).idle();
        recording.sdk = sdk;
        return recording;
    }

    /**
     * Records while the camera shows the face, until done, a limit stops it or TIMEOUT_MILLIS; then stops it
     * and, when it verifies, waits for onPairVerificationEnded.
     */
    static void record(final Recording recording, File face, BooleanSupplier done) throws Exception {
        YituUserVideoRecorderSDK sdk = recording.sdk;
        BufferedImage image = Device.readImage(face);
        // the fragment takes the camera from its first preview frame
        Device.feedFrame(image);
        print("startRecordVideo: " + sdk.startRecordVideo());
        long start = System.currentTimeMillis();
        long clock = start;
        while (sdk.isRecording() && !done.getAsBoolean() && clock - start < TIMEOUT_MILLIS) {
            Device.feedFrame(image);
            Thread.sleep(FRAME_MILLIS);
            // the UI thread's clock keeps pace with the real one, which the recorder goes by
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
            clock = now;
        }
        if (sdk.isRecording()) {
            print("stopRecordVideo: " + sdk.stopRecordVideo());
        }
        waitFor(() -> !recording.verifies || recording.errorCode != null, TIMEOUT_MILLIS);
        print("canUpload: " + sdk.canUpload() + ", " + VIDEO_FILE + ": " + new File(VIDEO_FILE).length() + " bytes");
    }

    /** The registration screen takes the photo, checks and uploads it; returns what the handler was told. */
    static Registration registerByCamera(MainActivity activity, UserInfo userInfo, File photo) throws Exception {
        final Registration registration = new Registration();
        UserRegistrationCameraFragment fragment = new YituRegisterImageSDK(activity).registerImage(userInfo,
                UserRegisterImageType.证件照翻拍, new UserImageRegistrationHandlerIf() {
                    @Override
                    public void onImageUploadSuccess() {
                        print("onImageUploadSuccess");
                        registration.success = true;
                    }

                    @Override
                    public void onImageTaken(byte[] imageContent) {
                        print("onImageTaken: " + imageContent.length + " bytes of JPEG");
                        registration.image = imageContent;
                    }

                    @Override
                    public void onImageUploadFail(int failCode, String failMessage) {
                        print("onImageUploadFail: " + failCode + ", " + failMessage);
                        registration.failure = failMessage;
                        registration.success = false;
                    }
                });
        activity.showFragment(fragment);
        shadowOf(Looper.getMainLooper()).idle();
        Device.setPictureScene(Device.readImage(photo));
        fragment.getView().findViewById(R.id.yitu_face_takePictureButton).performClick();
        waitFor(() -> registration.success != null && registration.image != null, TIMEOUT_MILLIS);
        return registration;
    }

    /** Records about a second of audio with AudioRecorder; returns its file. */
    static File recordAudio() throws Exception {
        File file = new File(AUDIO_FILE);
        file.getParentFile().mkdirs();
        file.delete();
        AudioRecorder recorder = new AudioRecorder(file.getPath());
        recorder.startRecording();
        print("startRecording: " + file);
        Thread.sleep(1000);
        recorder.stopRecording();
        print("stopRecording");
        return file;
    }
}
