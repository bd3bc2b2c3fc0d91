/*
 * Collects the SDK's tuning values: timeouts in milliseconds, face crop geometry, frame buffer
 * sizes, the liveness action candidates and pass and fail counts, image quality levels, and
 * storage paths. Most are final. Several are plain mutable statics that other code can reassign at
 * runtime. GETREADY_COOLDOWN_MILLISECOND is initialised from its _DEFAULT twin, which keeps the
 * starting value available after the working value changes.
 */
package com.zaltevio.face.videorecordersdk.config;

import com.zaltevio.face.videorecordersdk.datatype.FacialActionType;

public class ApplicationParameters {
    public static  long GETREADY_COOLDOWN_MILLISECOND_DEFAULT = 0;
    public static  long GETREADY_COOLDOWN_MILLISECOND = GETREADY_COOLDOWN_MILLISECOND_DEFAULT;
    public static final long START_COOLDOWN_MILLISECOND = 0;
    public static final long GETREADY_TIMEOUT_MILLISECOND = 10000;

    public static final long ACTION_TIMEOUT_MILLISECOND = 5100;

    public static final long PAIR_VERIFICATION_TIME_OUT_MILLISEC = 10000;

    public static final int FACIAL_ACTION_WORKER_THREAD_POOL_SIZE = 1;
    public static final int FACE_IMAGE_CROP_SIZE = 300;
    public static float FACE_CROP_WIDTH_PERCENT = 1.0f;
    public static float FACE_CROP_HEIGHT_PERCENT = 0.8f;
    public static float FACE_VERTICAL_TOP_PERCENT = 0.0f;
    public static final boolean FACE_IMAGE_SHOULD_FLIP = false;
    public static final int FRAME_BUFFER_CAPACITY = 10;
    public static final float FACE_ENLARGE_CROP_RATIO = 1.5f;
    /**
     * Lists six FacialActionType codes as action candidates. MOUTH_CLOSE, EYE_OPEN, FROWN and
     * NORMAL are not among them.
     */
    public static final Integer[] ACTION_CANDIDATE_LIST = new Integer[]{
            FacialActionType.EYE_CLOSE,
            FacialActionType.MOUTH_OPEN,
            FacialActionType.HEAD_UP,
            FacialActionType.HEAD_DOWN,
            FacialActionType.HEAD_LEFT,
            FacialActionType.HEAD_RIGHT};
    /**
     * These are the starting counts for LivenessDetectionParameter. Their sum, 3 + 1 = 4, sits
     * exactly at the cap that its setLivenessDetectionStrategy enforces on minPass plus maxFail.
     */
    public static final int MIN_NUMBER_PASS_ACTION = 3;
    public static final int MAX_NUMBER_FAIL_ACTION = 1;
    public static final String MODEL_PATH = "/sdcard/models/model2";

    public static final boolean SAVE_IMAGE = false;
    public static final int SAVE_IMAGE_THREADS = 1;
    public static final String VIDEO_FILE_PATH = "/sdcard/appdata/video/";
    public static final String PAIR_VERIFICATION_IMAGE_PATH = "/sdcard/appdata/video/";
    public static final String VIDEO_ZIP_FILE = "/sdcard/appdata/video.zip";
    public static final String VIDEO_UPLOAD_FILE = "/sdcard/appdata/video_zip";
    public static final int PAIR_VERIFICATION_IMAGE_QUALITY = 70;
    public static final int OFF_SET_PIXEL = 50;
    public static final int MAX_PAIR_VERIFICATION_WAIT_DURATION_MILLISEC = 30000;
    public static final int USER_REGISTRATION_UPLOAD_IMAGE_QUALITY = 80;
    public static final int ID_CARD_UPLOAD_IMAGE_WIDTH = 1920;
    public static final int REGISTER_IMAGE_MIN_FACE_PIXEL = 200;
    public static final int ZIP_BUFF_SIZE = 4096;
    public static final int SESSION_START_DROP_FRAMES=10;

    public static int MAX_NO_FACE_FRAME_THRESHOULD = 1000;
    public static long ANIMATION_DURATION_BLINK = 200;
    public static long ANIMATION_DURATION_SHORT = 500;
    public static long ANIMATION_DURATION_LONG = 1000;
    public static long ANIMATION_DURATION_SLOW = 5000;
    public static int FRAME_BUFFER_SIZE = 10;
    public static int BEST_IMAGE_PICKUP_INTERVAL = 30;
    public static int MAX_PAIR_VERIFY_CNT = 3;
    public static int MAX_DOWNSIZE_IMAGE_WITH_THRESHOULD = 1024;
}
