/*
 * Records a camera video through a fragment and, while it records, runs face pair verification on
 * preview frames; afterwards it can zip and upload the recorded files. The caller builds the
 * object, calls prepareResource to set up the image-quality validator, gets the fragment with
 * getRecordFragment, sets video parameters, and then calls startRecordVideo and stopRecordVideo in
 * that order. Preview frames arrive in onPreviewFrame and go into a frame buffer. A picker thread
 * feeds them to the validator and from time to time saves a best image, which a short-lived worker
 * thread sends to the verifier client. Workers update shared counters and the best result, and
 * stopRecordVideo turns these into one final handler callback; the fragment's size and time limit
 * events stop the recording once per session.
 */
package com.zaltevio.face.videorecordersdk;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.hardware.Camera;
import android.provider.Settings;

import com.zaltevio.face.utilities.utils.ResourceGetter;
import com.zaltevio.face.utilities.utils.FileUtil;
import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.utilities.utils.ZipUtil;
import com.zaltevio.face.videorecordersdk.backend.FacePairVerifierClientIf;
import com.zaltevio.face.videorecordersdk.backend.FacePairVerifierClientImpl;
import com.zaltevio.face.videorecordersdk.backend.RequestWithSignatureHelper;
import com.zaltevio.face.videorecordersdk.backend.ServiceURLs;
import com.zaltevio.face.videorecordersdk.config.ApplicationParameters;
import com.zaltevio.face.utilities.datatype.AccessInfo;
import com.zaltevio.face.videorecordersdk.datatype.FrameBuffer;
import com.zaltevio.face.videorecordersdk.datatype.FrameData;
import com.zaltevio.face.videorecordersdk.datatype.PairVerificationConfig;
import com.zaltevio.face.videorecordersdk.datatype.PairVerificationResult;
import com.zaltevio.face.utilities.datatype.UserInfo;
import com.zaltevio.face.videorecordersdk.datatype.VideoParameter;
import com.zaltevio.face.videorecordersdk.fragment.YituVideoRecorderFragment;
import com.zaltevio.face.videorecordersdk.nativecode.ImageQualityValidatorForPairVerificationForJava;
import com.zaltevio.face.videorecordersdk.utilities.Base64EncodeUtilies;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class YituUserVideoRecorderSDK implements YituUserVideoRecorderEventListener, android.hardware.Camera.PreviewCallback {

    static {
        // Runs once when the class is loaded; if the library cannot be found, loading fails with
        // an UnsatisfiedLinkError.
        System.loadLibrary("facial_action");
    }

    private static final String TAG = YituUserVideoRecorderSDK.class.getSimpleName();
    private final Activity mActivity;
    /**
     * Chooses the output file extension in startRecordVideo; any value other than MP4 or THREE_GPP
     * falls back to the mp4 path.
     */
    private VideoParameter.VideoFormat mVideoFomat = VideoParameter.VideoFormat.DEFAULT;
    /**
     * Bit rate, size and frame rate stay 0 unless their setters run, and they are passed to the
     * fragment unchanged when recording starts.
     */
    private int mBitRate;
    private int mWidth;
    private int mHeight;
    private int mFrameRate;
    /**
     * Set by startRecordVideo from the format; the previous file at that path is deleted before
     * each recording starts.
     */
    private String mFileSavePath;
    /**
     * Filled in getRecordFragment and later passed to the signed upload request, so it is still
     * null if uploadVideo runs before a fragment was requested.
     */
    private String mDeviceId;
    private YituVideoRecorderFragment mYituVideoRecorderFragment;
    /**
     * Becomes true only when the fragment reports a successful stop; canUpload returns it, and
     * each start resets it to false.
     */
    private boolean mIsRecordSucc = false;
    /**
     * Both timeouts are in milliseconds and are cast to int for the request helper: 60000 for the
     * upload and 10000 for connecting.
     */
    private long mUploadTimeout = 60 * 1000; // 60s
    private long mConnectionTimeout = 10 * 1000; // 10s
    /**
     * In milliseconds, 30000 by default, and passed as is to the fragment's setMaxRecordSec.
     */
    private int mMaxRecordMilliSec = 30000;
    /**
     * 1000 * 10000 gives 10,000,000 bytes.
     */
    private long mMaxVideoSizeInByte = 1000 * 10000;
    private YituUserVideoRecorderEventListener mRecordEventListener;
    /**
     * Reset only in getRecordFragment, so the outer listener hears about each limit at most once
     * per fragment, even across several recordings.
     */
    private boolean mVideoTimeLimitNotified;
    private boolean mVideoSizeLimitNotified;
    /**
     * Cached after the first non-null lookup and not refreshed when a new fragment is created.
     */
    private List<Camera.Size> mCameraSizeList;
    private VideoParameter.VideoEncode mVideoEncode;

    // add for pair verification
    private PairVerificationConfig mPairVerificationConfig;
    /**
     * May be null; both places that call it check it first.
     */
    private final PairVerificationHandler mPairVerificationHandler;
    private FacePairVerifierClientIf mFacePairVerifierClient;
    /**
     * Created anew by resetVariable and set to null by stopRecordVideo; onPreviewFrame drops
     * frames while it is null, and the picker thread ends when its take call meets the null.
     */
    private FrameBuffer mFrameBuffer;
    private Thread mImagePickerThread;
    private ImageQualityValidatorForPairVerificationForJava mImageQualityVerifier = new ImageQualityValidatorForPairVerificationForJava();
    /**
     * Incremented by workers after each verification call, whether the call returned or threw; a
     * value of zero at the end means the end callback reports that no request was sent.
     */
    private int mCurrentPairVerificationCnt;
    /**
     * Holds every worker started during the current recording, so stopRecordVideo can interrupt
     * and join the ones still alive.
     */
    private List<Thread> mPairVerificationThreadList;
    private int mFailGetImgContent = 0;
    /**
     * Set when a worker gets a result of 0; the picker's loop condition reads it to stop picking
     * further images.
     */
    private boolean mPairVerifyEnded = false;
    /**
     * Best result so far: the first one with result 0, otherwise the one with the highest
     * similarity; the fresh instance is the baseline for the first comparison.
     */
    private PairVerificationResult mPairVerificationResult = new PairVerificationResult();
    /**
     * Bytes of each image file sent for verification, added under the list's own lock and handed
     * to onPairVerificationEnded.
     */
    private List<byte[]> mImageList;
    /**
     * Per-session counters for JSON failures, IO failures (session start included), other runtime
     * failures and successful pairVerify calls; the end callback derives its code from them.
     */
    private int mSDKerror = 0;
    private int mNetWorkError = 0;
    private int mPairVerifySucc = 0;
    private int mServerError = 0;
    private final AccessInfo mAccessInfo;
    private final UserInfo mUserInfo;
    /**
     * Boxed flags that serve both as values and as lock objects; resetVariable sets them to false
     * before each recording.
     */
    private Boolean mFileSizeLimitNotified;
    private Boolean mTimeLimitNotified;
    /**
     * set the recognization area;
     *
     * @param horizontalPercent: face crop width percent
     * @param verticalOffset : face vertical top percent
     */
    public void setImageRecognizationArea(float horizontalPercent, float verticalOffset){
        // These are static fields, so the area applies to every instance and to any other reader
        // of ApplicationParameters.
        ApplicationParameters.FACE_CROP_WIDTH_PERCENT  = horizontalPercent;
        ApplicationParameters.FACE_VERTICAL_TOP_PERCENT =   verticalOffset;
    }

    /**
     * Called from startRecordVideo before verification is set up; it replaces the buffer, result
     * and image list and clears the counters, so nothing from the previous recording reaches the
     * new session's end callback.
     */
    private void resetVariable(){
        mIsRecordSucc = false;
        mFrameBuffer = new FrameBuffer(ApplicationParameters.FRAME_BUFFER_SIZE);
        mImagePickerThread = null;
        // Clears the validator's state so frames appended in the last session do not compete for
        // the best image.
        mImageQualityVerifier.Reset();
        mFailGetImgContent = 0;
        mPairVerifyEnded = false;
        mPairVerificationResult = new PairVerificationResult();
        mImageList  = new ArrayList<>();
        mSDKerror = 0;
        mNetWorkError = 0;
        mPairVerifySucc = 0;
        mServerError = 0;
        mCurrentPairVerificationCnt = 0;
        mFileSizeLimitNotified = false;
        mTimeLimitNotified = false;
    }
    /**
     * activity: Activity to ask for permission
     * pairVerificationConfig: config of verification
     * pairVerifierClient: pair verifier client interface. If null, will generate one.
     * accessInfo: access info of application
     * userInfo: user info
     * handler: receives pair verification results
     * @param activity
     */
    public YituUserVideoRecorderSDK(Activity activity, PairVerificationConfig pairVerificationConfig,
                                    FacePairVerifierClientIf pairVerifierClient, AccessInfo accessInfo, UserInfo userInfo,PairVerificationHandler handler) {
        this.mActivity = activity;
        this.mPairVerificationConfig = pairVerificationConfig;
        this.mFacePairVerifierClient =  pairVerifierClient;
        this.mAccessInfo = accessInfo;
        this.mUserInfo = userInfo;
        // When no client is given, a default one is built from the device's ANDROID_ID.
        if(mFacePairVerifierClient == null) {
            String deviceId = Settings.Secure.getString(mActivity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            this.mFacePairVerifierClient = new FacePairVerifierClientImpl(deviceId);
        }

        this.mPairVerificationHandler = handler;
    }


    /**
     * Get current pair verification count
     * @return current pair verification cnt
     */
    public int getCurrentPairVerificationCnt() {
        return mCurrentPairVerificationCnt;
    }

    /**
     * Get record fragment
     *
     * @return fragment which contains video record functionality
     */
    public Fragment getRecordFragment() {
        LogUtil.d(TAG, "[BEGIN] getRecordFragment");

        // The device id is fetched here rather than in the constructor; uploadVideo reuses it for
        // the signed request.
        mDeviceId = Settings.Secure.getString(mActivity.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Each call creates a new fragment and replaces the old one; startRecordVideo configures
        // whichever fragment is current.
        mYituVideoRecorderFragment = YituVideoRecorderFragment.newInstance(mActivity, mDeviceId);

        mVideoTimeLimitNotified = false;
        mVideoSizeLimitNotified = false;
        LogUtil.d(TAG, "[END] getRecordFragment");
        return mYituVideoRecorderFragment;
    }

    /**
     * set format of video.
     *
     * @param format video format
     */
    public void setVideoFormat(final VideoParameter.VideoFormat format) {
        LogUtil.d(TAG, "[BEGIN] setVideoFormat");
        mVideoFomat = format;
        LogUtil.d(TAG, "[END] setVideoFormat");
    }

    /**
     * set video encode method
     *
     * @param videoEncode video encode
     */
    public void setVideoEncode(final VideoParameter.VideoEncode videoEncode) {
        LogUtil.d(TAG, "[BEGIN] setVideoEncode: " + videoEncode);
        mVideoEncode = videoEncode;
        LogUtil.d(TAG, "[END] setVideoEncode");
    }

    /**
     * prepare model resource
     */
    public void prepareResource() {
        // Copies the bundled raw resource to a zip file on external storage, unpacks it into a
        // model folder and initialises the validator from that folder, all on the calling thread.
        InputStream is = null;
        try {
            LogUtil.i(TAG, "[START] prepare model...");
            // Fixed paths; the copy overwrites any earlier zip because append is false.
            String modelZipPath = "/sdcard/yitu_face_model2.zip";
            String modelOutPath = "/sdcard/models/model2";
            String appName = mActivity.getPackageName();
            is = mActivity.getResources().openRawResource(ResourceGetter.getResourceIdByName(appName,
                    "raw",
                    "yitu_face_model2"));
            // source, destination
            FileUtil.copy(is, new FileOutputStream(new File(modelZipPath), false));

            ZipUtil.extractFolder(modelZipPath, modelOutPath);

            // A non-zero return from Init throws, and so does a failure to copy or unzip the model.
            int rtn = mImageQualityVerifier.Init(modelOutPath);
            if (0 != rtn) {
                throw new RuntimeException("Fail to init image quality verifier");
            }
        } catch (IOException e) {
            LogUtil.e(TAG, "", e);
            throw new RuntimeException("Fail to prepare image quality verifier model", e);
        }
        LogUtil.i(TAG, "[END] prepare model finish");
    }

    /**
     * recording video size.
     *
     * @param width  width
     * @param height height
     * @throws IllegalArgumentException invalid video size
     */
    public void setVideoSize(int width, int height) throws IllegalArgumentException {
        // Values are stored as given; they reach the fragment only when startRecordVideo runs.
        mWidth = width;
        mHeight = height;
    }

    /**
     * set max record milli sec. It will automatically stop record video upon this event. Default 30s.
     *
     * @param milliSec record millisecond
     */
    public void setMaxRecordMilliSec(final int milliSec) {
        // Takes effect at the next startRecordVideo, which passes it to the fragment.
        mMaxRecordMilliSec = milliSec;
    }

    /**
     * set max record video size in byte. It will automatically stop record upon this event. Default is 10MB
     *
     * @param size record size
     */
    public void setMaxVideoSizeInByte(final long size) {
        // Default is 10,000,000 bytes; applied at the next start.
        mMaxVideoSizeInByte = size;
    }

    /**
     * record event listener.
     *
     * @param listener event listener
     */
    public void setRecordEventListener(final YituUserVideoRecorderEventListener listener) {
        // This listener receives only the size and time limit events, and only after the recording
        // has been stopped.
        mRecordEventListener = listener;
    }

    /**
     * Set video record frame rate. unit fps
     *
     * @param frameRate frame rate
     * @throws IllegalArgumentException video frame rate
     */
    public void setVideoFrameRate(final int frameRate) throws IllegalArgumentException {
        // Stored only; startRecordVideo hands it to the fragment.
        mFrameRate = frameRate;
    }

    /**
     * start record video.
     *
     * @return if start recording succeed
     * @throws RuntimeException runtime exception
     * @throws IOException      io exception
     */
    public boolean startRecordVideo() throws RuntimeException, IOException {
        // Clearing the recording directory first means the later zip upload holds only this
        // session's video and images; a failure here is only logged.
        try {
            FileUtil.cleanDirectory(new File("/sdcard/appdata/video/"));
        } catch (Exception e) {
            LogUtil.d(TAG, "fail to clean video record directory" + e);
        }
        LogUtil.d(TAG, "[BEGIN] startRecordVideo");

        switch (mVideoFomat) {
            case MP4:
                mFileSavePath = "/sdcard/appdata/video/rec.mp4";
                break;
            case THREE_GPP:
                mFileSavePath = "/sdcard/appdata/video/rec.3gp";
                break;
            default:
                mFileSavePath = "/sdcard/appdata/video/rec.mp4";
                break;
        }
        mIsRecordSucc = false;

        // Removes the previous output even if cleaning the directory failed.
        new File(mFileSavePath).delete();

        // The fragment is used without a null check, so getRecordFragment must have run first; all
        // settings are pushed just before recording starts.
        mYituVideoRecorderFragment.setVideoBitRate(mBitRate);
        mYituVideoRecorderFragment.setFileSavePath(mFileSavePath);
        mYituVideoRecorderFragment.setVideoEncode(mVideoEncode);
        mYituVideoRecorderFragment.setVideoFormat(mVideoFomat);
        mYituVideoRecorderFragment.setVideoSize(mWidth, mHeight);
        mYituVideoRecorderFragment.setVideoFrameRate(mFrameRate);
        mYituVideoRecorderFragment.setMaxRecordSec(mMaxRecordMilliSec);
        mYituVideoRecorderFragment.setMaxVideoSizeInByte(mMaxVideoSizeInByte);
        // Sends the fragment's limit events back to onFileSizeLimitReached and onTimeLimitReached
        // in this class.
        mYituVideoRecorderFragment.setEventHandler(this);
        //add for face pair verification
        resetVariable();
        if(mPairVerificationConfig.getPairVerificationType() != PairVerificationConfig.NO_VERIFY) {
            mImageList  = new ArrayList<>();
            // The client is set up again for each recording with the three session URLs and the
            // access info.
            mFacePairVerifierClient.initClient(ServiceURLs.getStartPairVerifySessionURL(),
                    ServiceURLs.getPairVerifySesionURL(),ServiceURLs.getEndPairVerifySessionURL(),
                    mAccessInfo);
            mPairVerificationThreadList = new ArrayList<>();

            //begin the pair verification session
            try {
                // A failure to open the session counts as a network error, but recording and image
                // picking still go ahead.
                mFacePairVerifierClient.startSession(mUserInfo.getUserId(),
                        mUserInfo.getCitizenId(), mUserInfo.getUserName(), mPairVerificationConfig);
            } catch (JSONException | IOException e) {
                mNetWorkError++;
            }
            // Picker thread: takes frames from the buffer one at a time and appends them to the
            // validator; every BEST_IMAGE_PICKUP_INTERVAL frames it asks for the best image so far
            // and starts a worker to verify it. If the interval were 10, frames 10, 20 and 30
            // would trigger picks, saved as 10.jpg, 20.jpg and 30.jpg.
            mImagePickerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    int frameCnt = 0;
                    int pairVerificationCnt = 0;
                    // Stops once a match ends verification or MAX_PAIR_VERIFY_CNT workers have
                    // been started; failed image saves do not count toward that limit.
                    while(!mPairVerifyEnded
                            && pairVerificationCnt < ApplicationParameters.MAX_PAIR_VERIFY_CNT){
                        // interrupted() clears the flag; the interrupt sent by stopRecordVideo
                        // ends the loop either here or through the InterruptedException caught
                        // below.
                        if(Thread.interrupted()){
                            break;
                        }
                        try {
                            LogUtil.d(TAG, "run picker thread");
                            FrameData data = mFrameBuffer.take();
                            LogUtil.d(TAG, "Get image from buffer");

                            // Uses the shared static image config, which onPreviewFrame sets to
                            // half the preview size when it downsizes.
                            int rtn = mImageQualityVerifier.AppendFrame(data.mData, FrameData.sImageConfigForVerify);
                            LogUtil.d(TAG, "Append frame with rtn: " + rtn);
                            frameCnt++;

                            // frameCnt counts frames taken from the buffer by this thread.
                            if(0 == frameCnt % ApplicationParameters.BEST_IMAGE_PICKUP_INTERVAL){

                                final File pairVerifyFile = new File("/sdcard/appdata/video//"
                                        + frameCnt + ".jpg");
                                if(!pairVerifyFile.getParentFile().exists()) {
                                    pairVerifyFile.getParentFile().mkdirs();
                                }
                                // Any older file with the same name is deleted so the native call
                                // writes a fresh one; a non-zero return counts as a failed image
                                // and starts no worker.
                                pairVerifyFile.delete();
                                if(0 != mImageQualityVerifier.GetBestImageForPairVerification(pairVerifyFile.getPath(),
                                        ApplicationParameters.PAIR_VERIFICATION_IMAGE_QUALITY)) {
                                    LogUtil.e(TAG, "Fail to save image");
                                    ++mFailGetImgContent;
                                }else {
                                    LogUtil.d(TAG, "frameCnt: "  + frameCnt);
                                    // One worker per picked image: it reads the file the validator
                                    // wrote, stores the bytes, calls pairVerify with the
                                    // configured true negative rate and folds the outcome into the
                                    // shared counters and best result.
                                    Thread pairVerifyThread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                byte[] imgContent = null;
                                                try {
                                                    // A read failure ends this worker before it counts
                                                    // as an attempt.
                                                    imgContent = FileUtil.readFileToByteArray(pairVerifyFile);
                                                } catch (IOException e) {
                                                    ++mFailGetImgContent;
                                                    LogUtil.e(TAG, "Fail to get pair verify image");
                                                    return;
                                                }
                                                PairVerificationResult pairVerificationResult = null;
                                                // Workers run at the same time, so the list is
                                                // locked on itself while adding.
                                                synchronized (mImageList) {
                                                    mImageList.add(imgContent);
                                                }
                                                try {
                                                    // The exception type picks the counter:
                                                    // JSONException counts as an SDK error, IOException
                                                    // as a network error, and any other runtime
                                                    // exception as a server error.
                                                    pairVerificationResult = mFacePairVerifierClient.pairVerify(mUserInfo.getUserId(),
                                                            mUserInfo.getCitizenId(), mUserInfo.getUserName(), imgContent
                                                            , mPairVerificationConfig.getTrueNegativeRate());
                                                    ++mPairVerifySucc;
                                                } catch (JSONException e) {
                                                    ++mSDKerror;
                                                } catch (IOException e) {
                                                    ++mNetWorkError;
                                                } catch (RuntimeException e) {
                                                    ++mServerError;
                                                }
                                                // Counted even when the call failed, so the end code
                                                // can tell apart "tried and failed" from "never
                                                // tried".
                                                ++mCurrentPairVerificationCnt;
                                                // A failed call leaves no result, so neither the
                                                // best result nor the per-result handler is touched.
                                                if (null == pairVerificationResult) {
                                                    return;
                                                }
                                                //if verification succeeds stop picking further images
                                                synchronized (YituUserVideoRecorderSDK.this) {
                                                    if (pairVerificationResult.result == 0) {
                                                        mPairVerificationResult = pairVerificationResult;
                                                        mPairVerifyEnded = true;
                                                    } else {
                                                        if (pairVerificationResult.similarity > mPairVerificationResult.similarity) {
                                                            mPairVerificationResult = pairVerificationResult;
                                                        }
                                                    }
                                                }
                                                // Called once per successful call, from the worker
                                                // thread, with the similarity narrowed to float and
                                                // its label.
                                                if(null != mPairVerificationHandler) {
                                                    mPairVerificationHandler.onPairVerificationResult((float)pairVerificationResult.similarity,
                                                            score2Explanation(pairVerificationResult.similarity));
                                                }
                                            }catch (NullPointerException e){
                                                LogUtil.e(TAG, "get pair verificarion result", e);
                                            }
                                        }
                                    });
                                    // Recorded so stopRecordVideo can join it; the count below
                                    // counts only started workers.
                                    mPairVerificationThreadList.add(pairVerifyThread);
                                    pairVerifyThread.start();
                                    pairVerificationCnt++;
                                }
                                LogUtil.d(TAG, "get best image succ");
                            }
                        } catch (InterruptedException | NullPointerException e) {
                            LogUtil.w(TAG, "image picker thread exiting");
                            break;
                        }
                    }
                }
            });
            mImagePickerThread.start();

            LogUtil.d(TAG, "[END] startRecordVideo");
            // Passing this registers onPreviewFrame as the preview callback; without verification
            // null is passed, so no frames are fed.
            return mYituVideoRecorderFragment.startRecordVideo(this);
        }
        return mYituVideoRecorderFragment.startRecordVideo(null);
    }

    /**
     * Set video record bit rate. It can be used to control video quality.
     *
     * @param bitRate bit rate
     */
    public void setVideoBitRate(final int bitRate) {
        mBitRate = bitRate;
    }

    /**
     * informative method to tell the caller if it can call {@link #uploadVideo(AccessInfo, String)}
     *
     * @return if uploadVideo method can be called.
     */
    public boolean canUpload() {
        // True only after the last stopRecordVideo got a successful stop from the fragment.
        return mIsRecordSucc;
    }

    /**
     * Get supported camera image size
     *
     * @return list of supported camera size
     */
    public List<Camera.Size> getCameraImageSize() {
        // Returns null while no fragment exists; once filled, the same list is returned.
        if (mCameraSizeList == null && mYituVideoRecorderFragment != null) {
            mCameraSizeList = mYituVideoRecorderFragment.getCameraImageSize();
        }

        return mCameraSizeList;
    }

    /**
     * Is recording or not.
     *
     * @return if is recording or not.
     */
    public boolean isRecording() {
        return mYituVideoRecorderFragment != null && mYituVideoRecorderFragment.isRecording();
    }

    /**
     * Stop record video
     *
     * @return if it is stopped successfully. Video file exists
     * @throws RuntimeException error
     */
    public boolean stopRecordVideo() throws RuntimeException {
        LogUtil.d(TAG, "[BEGIN] stopRecordVideo");
        // The picker is interrupted and joined first, so no new workers start while the rest of
        // the shutdown runs.
        if(mImagePickerThread != null) {
            mImagePickerThread.interrupt();
            try {
                mImagePickerThread.join();
            } catch (InterruptedException e) {
                LogUtil.e(TAG, "fail to join image picker thread");
            }
        }
        mImagePickerThread = null;
        // With the buffer set to null, onPreviewFrame drops any later frames.
        mFrameBuffer = null;
        mIsRecordSucc = false;
        if (mYituVideoRecorderFragment != null) {
            // Stays false when no fragment exists.
            mIsRecordSucc = mYituVideoRecorderFragment.stopRecordVideo();
        }
        // Live workers are interrupted and joined one after another, and join waits until each one
        // returns; then a separate thread sends the final report, so this method does not wait for
        // the handler.
        if(mPairVerificationConfig.getPairVerificationType() != PairVerificationConfig.NO_VERIFY) {
            //stop all threads
            for (int threadId = 0; threadId < mPairVerificationThreadList.size(); ++threadId) {
                Thread thread = mPairVerificationThreadList.get(threadId);
                if (thread.isAlive()) {
                    thread.interrupt();
                    try {
                        thread.join();
                    } catch (InterruptedException e) {
                        LogUtil.e(TAG,"Fail to join thread");
                    }
                }
            }
            //trigger end pair verification session event
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (null != mPairVerificationHandler) {
                        mPairVerificationHandler.onPairVerificationEnded(localDetermineErrorCode(),
                                mPairVerificationResult.result,
                                (float) mPairVerificationResult.similarity,
                                score2Explanation(mPairVerificationResult.similarity),
                                mImageList);
                        mImageList = null;
                    }
                }

                // 0: success, 1: sdk error, 2: server error, 3: network error, 4: unknown / no verification
                private int localDetermineErrorCode() {
                    // Checks run in this order: no verification or zero attempts, then any
                    // success, then network, server and SDK errors. Example: two IO failures and
                    // one success report PAIR_VERIFY_SUCC.
                    if (mPairVerificationConfig.getPairVerificationType() == PairVerificationConfig.NO_VERIFY
                            || getCurrentPairVerificationCnt() == 0) {
                        return PairVerificationHandler.REQUEST_NOT_SENT;
                    } else if (mPairVerifySucc > 0) {
                        return PairVerificationHandler.PAIR_VERIFY_SUCC;
                    } else if (mNetWorkError > 0) {
                        return PairVerificationHandler.NETWORK_ERROR;
                    } else if (mServerError > 0) {
                        return PairVerificationHandler.SERVER_ERROR;
                    } else if (mSDKerror > 0) {
                        LogUtil.w(TAG, "mSDKerror: " + mSDKerror);
                        return PairVerificationHandler.SDK_ERROR;
                    } else {
                        LogUtil.e(TAG, "unknown error");
                        // Reached when attempts were counted but none of the four counters is set.
                        return 4;
                    }
                }
            }).start();
        }
        LogUtil.d(TAG, "[END] stopRecordVideo");
        return mIsRecordSucc;
    }

    /**
     * Sorts the similarity into one of three fixed labels: below 66.0, from 66.0 up to but not
     * including 75.0, and 75.0 or more. For example, 70.0 gets the middle label and 75.0 the last.
     */
    private String score2Explanation(double similarity) {
        String scoreSemantic = "";
        if(similarity < 66.0) {
            scoreSemantic = "不是同一个人";
        }
        else if(similarity < 75.0){
            scoreSemantic = "可能是同一个人";
        }
        else  {
            scoreSemantic = "是同一个人";
        }
        return scoreSemantic;
    }

    /**
     * Upload video. Video compression will be done in the method
     *
     * @param accessInfo access info
     * @param userId    user id.
     * @return upload status s
     * @throws IOException              network exception
     * @throws IllegalArgumentException invalid argument
     * @throws Resources.NotFoundException        Resource not found
     */
    public int uploadVideo(final AccessInfo accessInfo, final String userId) throws IOException,
            IllegalArgumentException, Resources.NotFoundException {
        // Zips the whole recording directory, Base64-encodes the zip into a second file and posts
        // that file to the upload service; the reply's rtn field decides the result.
        String zipFileName = "/sdcard/appdata/video.zip";
        try (ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(
                new FileOutputStream(new File(zipFileName)), ApplicationParameters.ZIP_BUFF_SIZE))) {
            // An empty root makes entry names start with the directory name, such as video/rec.mp4
            // and video/20.jpg.
            zipFile(new File("/sdcard/appdata/video/"), zipOutputStream, "");
        }

        // Both query values are URL-encoded; the file name is the user id, an underscore, the
        // current epoch milliseconds and .zip.
        final String url = ServiceURLs.getUserAudioUploadServiceURL() + "?user_id=" + URLEncoder.encode(userId, "UTF-8")
                + "&filename=" + URLEncoder.encode(userId + "_" + new Date().getTime() + ".zip", "UTF-8");

        String base64Filename = "/sdcard/appdata/video_zip";
        Base64EncodeUtilies.encodeFile2File(new File(zipFileName), new File(base64Filename));

        JSONObject responseJson = null;
        try {
            // Both timeouts are passed as int milliseconds; a JSON failure here is rethrown as a
            // RuntimeException.
            responseJson = RequestWithSignatureHelper.requestWithSignatureAndFile(new URL(url),
                    "POST", accessInfo, mDeviceId, base64Filename,
                    (int) mConnectionTimeout, (int) mUploadTimeout, null);
        } catch (JSONException e) {
            LogUtil.e(TAG, "", e);
            throw new RuntimeException("SDK error" + e.toString());
        }
        LogUtil.d(TAG, "responese: " + responseJson);

        // Only an rtn of 0 returns 0; 500, any code not listed, and a missing rtn all return 1,
        // while 400, 403, 404 and 413 become exceptions.
        if (responseJson.has("rtn")) {
            int rtn = 0;
            try {
                rtn = responseJson.getInt("rtn");
            } catch (JSONException e) {
                LogUtil.e(TAG, "", e);
                throw new IllegalArgumentException("Srever rtn invalid");
            }
            LogUtil.d(TAG, "rnt: " + rtn);
            switch (rtn) {
                case 0:
                    return 0;
                case 400:
                    throw new IllegalArgumentException("Empty or invalid userId");
                case 403:
                    throw new IllegalArgumentException("Invalid accessId");
                case 404:
                    throw new Resources.NotFoundException("Server not found");
                case 413:
                    throw new RuntimeException("File size exceed");
                case 500:
                    return 1;
                default:
                    break;
            }
        }

        return 1;
    }

    /**
     * Walks the tree recursively: rootpath carries the entry path built so far, and each file
     * becomes an entry with that path.
     */
    private static void zipFile(File resFile, ZipOutputStream zipout, String rootpath)
            throws FileNotFoundException, IOException {
        // A separator is added only when the prefix is not blank, so the first call with "" yields
        // just the name.
        rootpath = rootpath + (rootpath.trim().length() == 0 ? "" : File.separator)
                + resFile.getName();
        LogUtil.e(TAG, "root path: " + rootpath);
        // The path is turned into bytes as ISO-8859-1 and read back as GB2312, and the result
        // becomes the entry name.
        rootpath = new String(rootpath.getBytes("8859_1"), "GB2312");
        if (resFile.isDirectory()) {
            File[] fileList = resFile.listFiles();
            for (File file : fileList) {
                zipFile(file, zipout, rootpath);
            }
        } else {
            byte buffer[] = new byte[ApplicationParameters.ZIP_BUFF_SIZE];
            try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(resFile), ApplicationParameters.ZIP_BUFF_SIZE)) {
                zipout.putNextEntry(new ZipEntry(rootpath));
                int realLength;
                // Copies in ZIP_BUFF_SIZE chunks until read returns -1; the input stream is closed
                // before the entry is flushed and closed.
                while ((realLength = in.read(buffer)) != -1) {
                    zipout.write(buffer, 0, realLength);
                }
            }
            zipout.flush();
            zipout.closeEntry();
        }
    }

    @Override
    public void onFileSizeLimitReached() {
        // Checking and setting the flag under the lock means the stop runs only once per
        // recording, even if the fragment reports the limit again.
        synchronized (mFileSizeLimitNotified) {
            if (mFileSizeLimitNotified) {
                return;
            }
            mFileSizeLimitNotified = true;
        }
        LogUtil.d(TAG, "file size limit reached, set to" + mMaxVideoSizeInByte + "byte");
        // A RuntimeException from stopping is logged, and the listener is still notified.
        try {
            if (isRecording()) {
                stopRecordVideo();
            }
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "", e);
        }

        // The outer listener is told at most once per fragment and only after recording has
        // stopped; a NullPointerException it throws is logged.
        if (mRecordEventListener != null && !mVideoSizeLimitNotified) {
            try {
                mVideoSizeLimitNotified = true;
                mRecordEventListener.onFileSizeLimitReached();
            } catch(NullPointerException e){
                LogUtil.e(TAG, "on file size limit reached", e);
            }
        }
    }

    @Override
    public void onTimeLimitReached() {
        // The log line comes before the once-only guard, so repeated events are still logged while
        // the stop runs once per recording.
        LogUtil.d(TAG, "time limit reached, set to" + mMaxRecordMilliSec + "ms");
        synchronized (mTimeLimitNotified){
            if(mTimeLimitNotified){
                return;
            }
            mTimeLimitNotified = true;
        }

        try {
            if (isRecording()) {
                stopRecordVideo();
            }
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "", e);
        }
        if (mRecordEventListener != null && !mVideoTimeLimitNotified) {
            try {
                mVideoTimeLimitNotified = true;
                mRecordEventListener.onTimeLimitReached();
            } catch(NullPointerException e) {
                LogUtil.e(TAG, "on time limit reached", e);
            }
        }
    }

    //feed preview frames to the pair verification if needed
    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        LogUtil.d(TAG, "on Preview Frame" + mPairVerificationConfig.getPairVerificationType());

        // Frames are ignored without verification, or while no buffer exists, that is before the
        // first start or after a stop.
        if(PairVerificationConfig.NO_VERIFY == mPairVerificationConfig.getPairVerificationType() || null == mFrameBuffer){
            return;
        }
        // The camera's picture width is compared with the threshold, and downsizing then works on
        // the preview size; the shared image config is set to half the preview dimensions only in
        // this branch and otherwise keeps its previous values.
        if(camera.getParameters().getPictureSize().width > ApplicationParameters.MAX_DOWNSIZE_IMAGE_WITH_THRESHOULD){
            bytes = this.downSize(bytes, camera);
            FrameData.sImageConfigForVerify.setImgHeight(camera.getParameters().getPreviewSize().height/2);
            FrameData.sImageConfigForVerify.setImgWidth(camera.getParameters().getPreviewSize().width/2);
        }
        try{
            FrameData frameData = new FrameData(bytes);
            // A failed put is logged and the frame is dropped.
            mFrameBuffer.put(frameData);
        }catch(RuntimeException e){
            LogUtil.e(TAG, "fail to put image", e);
        }
    }

    /**
     * Halves a preview frame in both directions. It keeps every second luma sample of every second
     * row, then every second two-byte chroma pair of every second chroma row, reading a full luma
     * plane followed by interleaved chroma as in NV21.
     */
    private byte[] downSize(byte[] bytes, android.hardware.Camera camera) {
        LogUtil.d(TAG, "downsize begin");
        int imgWidth = camera.getParameters().getPreviewSize().width;
        int imgHeight = camera.getParameters().getPreviewSize().height;
        // Output size is W*H/4 luma bytes plus W*H/8 chroma bytes plus 4 spare bytes. For 640x480
        // that is 76800 + 38400 = 115200, so imgLen is 115204.
        int imgLen = imgWidth * imgHeight * 3/2/4 + 4;
        byte[] imgData = new byte[imgLen];
        LogUtil.d(TAG, "imgWidth: " + imgWidth + " imgHeight: " + imgHeight + " imgLen: " + imgLen + " bytelen: " + bytes.length);
        //fill y, then uv, keeping every second sample
        int idxInNewByte = 0;
        // Both loops step by 2, so for 640x480 this writes 240 rows of 320 samples.
        for(int row = 0; row< imgHeight; row+=2){
            int idx = row* imgWidth;
            for(int col = 0; col<imgWidth; col+=2){
                imgData[idxInNewByte] = bytes[idx + col];
                idxInNewByte++;
            }
        }
        // Chroma starts right after the W*H luma bytes; a chroma row is W bytes long because it
        // holds W/2 pairs.
        int nvStartOffset = imgWidth * imgHeight;
        // Rows step by 2 within the H/2 chroma rows and columns by 4 bytes, so one pair in two
        // survives: for 640x480 that is 120 rows of 160 pairs, or 38400 bytes.
        for(int row=0;row<imgHeight/2;row+=2){
            int idx = row* imgWidth *2/2;
            for(int col = 0; col<imgWidth *2/2; col += 4 ){
                imgData[idxInNewByte] = bytes[nvStartOffset + idx + col];
                idxInNewByte++;
                imgData[idxInNewByte] = bytes[nvStartOffset + idx + col+1];
                idxInNewByte++;
            }
        }
        LogUtil.d(TAG, "downsize end");
        return imgData;
    }


}
