/*
 * Global configuration shared across the program: frame-buffer and session timing, camera crop
 * geometry, candidate liveness actions, storage and model paths, debug switches and image upload
 * quality. Final fields are fixed, but the many non-final statics can be reassigned at runtime,
 * and every reader sees the change.
 */
package com.zaltevio.face.utilities.configs;

public class ApplicationParameters {

    public final static boolean LOG_ON = false;
    /**
     * Anchored at both ends, so the whole name must be 3 to 80 ASCII letters, digits or
     * underscores; "ab" and "a-b" both fail.
     */
    public static final String USERNAME_PATTERN = "^[A-Za-z0-9_]{3,80}$";

    public static final int FRAME_BUFFER_CAPACITY = 10;
    public static final int SESSION_START_DROP_FRAMES = 10;
    public static long GETREADY_COOLDOWN_MILLISECOND_DEFAULT = 0;
    /**
     * Copied from the default once, at class initialization; reassigning the default later does
     * not change this value.
     */
    public static long GETREADY_COOLDOWN_MILLISECOND = GETREADY_COOLDOWN_MILLISECOND_DEFAULT;
    public static final long START_COOLDOWN_MILLISECOND = 0;
    /**
     * 10000 milliseconds, which is ten seconds.
     */
    public static final long SESSION_TIMEOUT_MILLISECOND = 10000;

    // Camera preview crop parameter
    public static  int FACE_IMAGE_CROP_WIDTH = 300;
    public static int FACE_IMAGE_CROP_HEIGHT = 400;
    public static float FACE_CROP_WIDTH_PERCENT = 1.0f;
    public static float FACE_VERTICAL_TOP_PERCENT = 0.0f;
    public static int PRE_ROTATION_DEGREE = 90;
    public static int HORIZONTAL_WHITE_MARGIN = 100;
    public static boolean FACE_IMAGE_SHOULD_FLIP = false;

    /**
     * Five action codes taken from FacialActionType; both expression and head-pose codes appear
     * here.
     */
    public static final Integer[] ACTION_CANDIDATE_LIST = {FacialActionType.EYE_CLOSE,
            FacialActionType.MOUTH_OPEN, FacialActionType.HEAD_UP, FacialActionType.HEAD_LEFT,
            FacialActionType.HEAD_RIGHT};

    public static boolean NO_DUPLICATE_ACTION = true;
    public static boolean MUST_DO_EXP = true;
    public static boolean MUST_DO_POSE = true;

    public static String STORAGE_PATH = "/sdcard";
    /**
     * Built from STORAGE_PATH once, at class initialization, so a later reassignment of
     * STORAGE_PATH does not move this path.
     */
    public static String MODEL_PATH = STORAGE_PATH +"/models/model2";

    // debugging purpose
    public static boolean SHOW_DEBUG_TEXT = false;
    public static boolean SHOW_FPS = false;
    public static boolean SAVE_EXTRA_IMAGE_IN_LAST_ACTION = false;
    public static boolean SHOW_RTT = true;

    public static boolean SAVE_IMAGE = false;
    public static boolean UPLOAD_CAPTURED_IMAGES = true;

    public static final int SAVE_IMAGE_THREADS = 1;

    public static final String PAIR_VERIFICATION_IMAGE_PATH = "/sdcard/tmp/pair_verify/";

    // images
    public static final int PAIR_VERIFICATION_IMAGE_QUALITY = 70;
    public static final int USER_REGISTRATION_UPLOAD_IMAGE_QUALITY = 80;
    public static final int ID_CARD_UPLOAD_IMAGE_WIDTH = 1920;

    public static final int REGISTER_IMAGE_MIN_FACE_PIXEL = 140;

    public static int MAX_NO_FACE_FRAME_THRESHOULD = 1000;

    public static int VERIFY_TYPE = 3;
}
