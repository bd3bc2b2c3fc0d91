/*
 * A Fragment that shows a camera preview through a PhotoModule and records that camera to a file
 * with MediaRecorder. The Camera is captured from the first frame of the preview callback that
 * onResume registers, so startRecordVideo returns false until a frame has arrived. Callers build
 * it with newInstance, set the encoder, output path and limits, then pair startRecordVideo with
 * stopRecordVideo. A three-value recording state, guarded by locking on the fragment, is shared by
 * start, stop, the recorder's error listener and onPause. When a preview handler is given to
 * startRecordVideo, raw frames are forwarded to it after a shared crop configuration is built
 * once.
 */
package com.zaltevio.face.videorecordersdk.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.zaltevio.camerasdk.CameraManager;
import com.zaltevio.camerasdk.PhotoModule;
import com.zaltevio.face.utilities.utils.ResourceGetter;
import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.videorecordersdk.YituUserVideoRecorderEventListener;
import com.zaltevio.face.videorecordersdk.config.ApplicationParameters;
import com.zaltevio.face.videorecordersdk.datatype.FrameData;
import com.zaltevio.face.videorecordersdk.datatype.VideoParameter;
import com.zaltevio.face.videorecordersdk.nativecode.ImageForVerifyConf;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class YituVideoRecorderFragment extends Fragment
        implements CameraManager.CameraPreviewDataCallback,
        MediaRecorder.OnInfoListener,
        Camera.PreviewCallback {

    private static final String TAG = YituVideoRecorderFragment.class.getSimpleName();
    private long mConnectionTimeout = 10 * 1000;
    private long mUploadTimeout = 60 * 1000;
    private String mFileSavePath;
    private Activity mActivity;
    private Camera mCamera;
    private String mDeviceId;
    private View mRootView;
    private SurfaceView mSurfaceView;
    private String mPackageName;
    // video recorder setting parameters
    private VideoParameter.VideoFormat mVideoFomat;
    private VideoParameter.VideoEncode mVideoEncode;
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Default capture settings: 20 fps, a bit rate of 1,000,000 bits per second, a 30,000 ms (30
     * s) duration limit and a 10,000,000-byte file limit; a width or height of 0 keeps the
     * recorder's own size.
     */
    private int mFrameRate = 20;
    private int mBitRate = 1000000;
    private int mMaxRecordMilliSec = 30000;
    private long mMaxFileSizeInByte = 10000000;
    private MediaRecorder mMediaRecorder;
    /**
     * Moves IDEL to RECORDING on a successful start and back to IDEL on stop; the recorder's error
     * listener or onPause sets FAIL, and nothing shown here clears FAIL.
     */
    private VideoRecorder mVideoRecorderState = VideoRecorder.IDEL;
    private YituUserVideoRecorderEventListener mEventHandler;
    /**
     * Set only when startRecordVideo gets a non-null handler; the platform-style onPreviewFrame
     * forwards frames to it.
     */
    private Camera.PreviewCallback mPreviewHandler;

    /**
     * The Camera object used for recording lives in mCamera, taken from a CameraProxy in the first
     * preview frame, not from mCameraProxy.
     */
    private CameraManager.CameraProxy mCameraProxy;
    private PhotoModule mPhotoModule;

    /**
     * Recording states; all reads and writes outside construction happen while holding the
     * fragment's monitor, except the check in onResume.
     */
    private enum VideoRecorder {
        IDEL,
        RECORDING,
        FAIL
    }

    /**
     * Ignores the frame bytes and face count; its only effect is to keep the first frame's Camera,
     * which every later frame leaves unchanged.
     */
    @Override
    public void onPreviewFrame(byte[] data, CameraManager.CameraProxy camera, int faces) {
        // take the camera from the first preview frame
        if (mCamera == null) {
            LogUtil.d(TAG, "[BEGIN] onPreviewFrame");
            mCamera = camera.getCamera();
        }
    }

    public void setEventHandler(YituUserVideoRecorderEventListener eventHandler) {
        mEventHandler = eventHandler;
    }

    /**
     * Set max recording duration in milliseconds. int mMaxRecordMilliSec.
     *
     * @param maxRecordMilliSec max recording time before record stops; milliseconds
     */
    public void setMaxRecordSec(int maxRecordMilliSec) {
        mMaxRecordMilliSec = maxRecordMilliSec;
    }

    /**
     * long mMaxFileSize, max size of video file, bytes
     *
     * @param size max size of video file, bytes
     */
    public void setMaxVideoSizeInByte(long size) {
        this.mMaxFileSizeInByte = size;
    }
    /**
     * Maps the recorder's limit notices to the event listener: the duration limit calls
     * onTimeLimitReached, the size limit calls onFileSizeLimitReached, and any other code is only
     * logged. A NullPointerException thrown by the listener is logged rather than passed back into
     * the recorder.
     */
    @Override
    public void onInfo(MediaRecorder mediaRecorder, int what, int extraCode) {
        switch (what) {
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                //=800
                LogUtil.w(TAG, "max duration reached, "
                        + " error code: " + extraCode);
                if (mEventHandler != null) {
                    try {
                        mEventHandler.onTimeLimitReached();
                    } catch (NullPointerException e) {
                        LogUtil.e(TAG, "", e);
                    }
                }
                break;
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
                //=801
                LogUtil.w(TAG, "max file size reached"
                        + " error code: " + extraCode);
                if (mEventHandler != null) {
                    try {
                        mEventHandler.onFileSizeLimitReached();
                    } catch (NullPointerException e) {
                        LogUtil.e(TAG, "", e);
                    }
                }
                break;
            case MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN:
                //=1
                LogUtil.e(TAG, "MEDIA_RECORDER_INFO_UNKNOWN, "
                        + " error code: " + extraCode);
                break;
            default:
                LogUtil.e(TAG, "UNKnown error"
                        + ", what: " + what
                        + " extra: " + extraCode);
                break;
        }
    }
    /**
     * Runs only after startRecordVideo has reconnected the camera and set this fragment as its
     * preview callback with a non-null handler.
     */
    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        if(mPreviewHandler != null){
            // MI NOTE PRO needs the opposite rotation
            if(FrameData.sImageConfigForVerify == null) {
                // The rotation is 90 degrees unless the device model, upper-cased, matches the one
                // name checked below, which gets -90.
                int preRotationDegree = 90;
                if("MI NOTE PRO".equals(android.os.Build.MODEL.toUpperCase())){
                    preRotationDegree = -90;
                }
                // Built once from the live preview size and a fixed 300 by 400 target with the
                // crop percentages; later frames reuse the shared static instance even if the
                // preview size changes.
                FrameData.sImageConfigForVerify = new ImageForVerifyConf(
                        camera.getParameters().getPreviewSize().width,
                        camera.getParameters().getPreviewSize().height,
                        300,
                        400,
                        ApplicationParameters.FACE_CROP_WIDTH_PERCENT,
                        ApplicationParameters.FACE_VERTICAL_TOP_PERCENT,
                        preRotationDegree,
                        false);
            }

            mPreviewHandler.onPreviewFrame(bytes,camera);
    }
    }

    /**
     * Logs each camera-open failure with its camera id or manager and takes no other action.
     */
    private class CameraErrorCallBack implements CameraManager.CameraOpenErrorCallback {

        @Override
        public void onCameraDisabled(int cameraId) {

            LogUtil.e(TAG, "onCameraDisabled, cameraId: " + cameraId);
        }

        @Override
        public void onDeviceOpenFailure(int cameraId) {

            LogUtil.e(TAG, "onDeviceOpenFailure, cameraId: " + cameraId);
        }

        @Override
        public void onReconnectionFailure(CameraManager mgr) {

            LogUtil.e(TAG, "onReconnectionFailure, CameraManager: " + mgr);
        }
    }

    private CameraErrorCallBack mCameraErrorCallback = new CameraErrorCallBack();
    private OnFragmentInteractionListener mListener;

    public YituVideoRecorderFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment
     * using the provided parameters.
     * @return A new instance of this fragment.
     */
    public static YituVideoRecorderFragment newInstance(Activity activity, String deviceId) {

        YituVideoRecorderFragment fragment = new YituVideoRecorderFragment();
        fragment.mActivity = activity;
        fragment.mDeviceId = deviceId;
        fragment.mPackageName = activity.getPackageName();
        fragment.mPhotoModule = new PhotoModule();
        fragment.mMediaRecorder = new MediaRecorder();

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numOfCam = Camera.getNumberOfCameras();
        int expectCameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        LogUtil.i(TAG, "num of camera : " + numOfCam );
        for( int i = 0 ; i < numOfCam ; ++i){
            Camera.getCameraInfo(i, cameraInfo);
            LogUtil.i(TAG, "camera id: " + i + ", facing: " + cameraInfo.facing + ", expect facing: " + expectCameraFacing);
            if(cameraInfo.facing == expectCameraFacing){
                activity.getIntent().putExtra(
                        "android.intent.extras.CAMERA_FACING", i);
            }
        }

        return fragment;
    }

    public void setVideoBitRate(int rate) {

        this.mBitRate = rate;
    }

    public void setFileSavePath(String path) {

        this.mFileSavePath = path;
    }
    public void setVideoEncode(VideoParameter.VideoEncode encode) {

        this.mVideoEncode = encode;
    }

    public void setVideoFormat(VideoParameter.VideoFormat videoFormat) {

        this.mVideoFomat = videoFormat;
    }

    /**
     * Zero is accepted and means the recorder keeps its own video size, because startRecordVideo
     * applies the size only when both values are above 0; only negatives throw.
     */
    public void setVideoSize(int width, int height) {

        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Invalid Width: " + width
                    + " Height: " + height);
        }
        this.mWidth = width;
        this.mHeight = height;
    }

    /**
     * Zero or negative rates throw before mFrameRate changes.
     */
    public void setVideoFrameRate(int frameRate) throws IllegalArgumentException {

        if (frameRate <= 0) {
            throw new IllegalArgumentException("Invalid frameRate: " + frameRate);
        }
        this.mFrameRate = frameRate;
    }

    /**
     * Must run after the camera has been captured, and after setVideoEncode and setFileSavePath,
     * since the encoder switch and the File constructor need non-null values. Returns false with
     * no side effects when no camera is held, throws if already recording, and otherwise
     * configures, prepares and starts the recorder before marking RECORDING.
     */
    public boolean startRecordVideo(Camera.PreviewCallback previewHandler)
            throws RuntimeException, IOException {

        if (mCamera == null) {
            return false;
        }

        synchronized (this) {
            if (mVideoRecorderState == VideoRecorder.RECORDING) {
                throw new RuntimeException("Already recording");
            }
        }
        // set video format
        LogUtil.d(TAG, "[BEGIN] startRecordVideo");
        LogUtil.d(TAG,"get media recorder");
        int format;
        // A format left unset or of any other value falls through to OutputFormat.DEFAULT; for
        // example, MP4 maps to MPEG_4 and a null format gives DEFAULT.
        if (mVideoFomat == VideoParameter.VideoFormat.MP4) {
            format = MediaRecorder.OutputFormat.MPEG_4;
            LogUtil.d(TAG, "use format: MediaRecorder.OutputFormat.MPEG_4");
        } else if (mVideoFomat == VideoParameter.VideoFormat.THREE_GPP) {
            format = MediaRecorder.OutputFormat.THREE_GPP;
            LogUtil.d(TAG, "use format: MediaRecorder.OutputFormat.THREE_GPP");
        } else {
            format = MediaRecorder.OutputFormat.DEFAULT;
            LogUtil.d(TAG, "use format: MediaRecorder.OutputFormat.DEFAULT");
        }
        // set video encoder
        int encode;
        switch (mVideoEncode) {
            case H263:
                encode = MediaRecorder.VideoEncoder.H263;
                break;
            case H264:
                encode = MediaRecorder.VideoEncoder.H264;
                break;
            case VP8:
                encode = MediaRecorder.VideoEncoder.VP8;
                break;
            case MPEG_4_SP:
                encode = MediaRecorder.VideoEncoder.MPEG_4_SP;
                break;
            default:
                encode = MediaRecorder.VideoEncoder.DEFAULT;
                break;
        }
        LogUtil.d(TAG,"use encode: " + encode);
        //prepare storage
        String sdStatus = Environment.getExternalStorageState();
        // External storage must be mounted; otherwise an IOException carrying the current state is
        // thrown before the camera is touched.
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            throw new IOException("无SD信息" + sdStatus + ".");
        }
        File outputDir = new File(mFileSavePath).getParentFile();
        if (outputDir.exists() == false) {
            if(outputDir.mkdirs() == false){
            throw new IOException("无法创建输出文件");
            }
        }
        //create file instance
        File outputFile = new File(mFileSavePath);
        // An existing file at the path is deleted first, so each recording starts from an empty
        // file.
        if (outputFile.exists() ) {
            outputFile.delete();
        }
        LogUtil.d(TAG,"set parameter");
        //set video parameter
        LogUtil.d(TAG,"mWidth: "+mWidth+" mHeight: "+mHeight);
        // MediaRecorder.setCamera needs the camera unlocked first, so unlock() must come before
        // it. From here on the recorder owns the camera until reconnect() below, or a failed start.
        mCamera.unlock();
        mMediaRecorder.setCamera(mCamera);
        // The platform requires sources before setOutputFormat and the encoders after it, so these
        // calls must keep this order.
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(format);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mMediaRecorder.setVideoEncoder(encode);
        mMediaRecorder.setOnInfoListener(this);
        mMediaRecorder.setOutputFile(mFileSavePath);
        if (mWidth > 0 && mHeight > 0) {
            mMediaRecorder.setVideoSize(mWidth, mHeight);
        }
        mMediaRecorder.setVideoFrameRate(mFrameRate);
        mMediaRecorder.setVideoEncodingBitRate(mBitRate);
        // Marks the output as rotated 90 degrees for playback; the frames themselves are not
        // rotated.
        mMediaRecorder.setOrientationHint(90);
        mMediaRecorder.setMaxDuration(mMaxRecordMilliSec);//will trigger callback after time
        mMediaRecorder.setMaxFileSize(mMaxFileSizeInByte);//will trigger callback if reach size
        // After an error the recorder is reset and the state becomes FAIL, so a later
        // stopRecordVideo returns false instead of calling stop on the reset recorder.
        mMediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mediaRecorder, int what, int extra) {
                // A recorder in error can only be reset; stop() would throw.
                mediaRecorder.reset();
                synchronized (YituVideoRecorderFragment.this) {
                    mVideoRecorderState = VideoRecorder.FAIL;
                }
            }
        });
        //start recording
        LogUtil.d(TAG,"prepare");
        try {
            mMediaRecorder.prepare();
            LogUtil.d(TAG,"start");
            mMediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            // A failed start resets the recorder and takes the camera back, so a later start can
            // try again.
            mMediaRecorder.reset();
            mCamera.lock();
            throw e;
        }
        //refresh state
        synchronized (this) {
            mVideoRecorderState = VideoRecorder.RECORDING;
        }
        LogUtil.d(TAG, "mVideoRecorderState " + mVideoRecorderState);
        LogUtil.d(TAG,"[END] startRecordVideo");
        //setup  callback
        if(previewHandler != null){
            mCamera.reconnect();
            mCamera.setPreviewCallback(this);
            mPreviewHandler = previewHandler;
        }
        return true;
    }

    /**
     * Throws in IDEL, returns false in FAIL without touching the recorder, and otherwise stops it
     * and goes back to IDEL under the lock. A true result also requires that the output file
     * exists after the stop.
     */
    public  boolean stopRecordVideo() throws RuntimeException {
    LogUtil.d(TAG, "[BEGIN] stopRecordVideo");
        synchronized (this) {
            // if state is illegal, throw exception
            if (mVideoRecorderState == VideoRecorder.IDEL) {
                throw new RuntimeException("Not in recording state");
            } else if (mVideoRecorderState == VideoRecorder.FAIL) {
                return false;
            }
            //stop recording
            mMediaRecorder.stop();
            mVideoRecorderState = VideoRecorder.IDEL;
        }
        File outputFile = new File(mFileSavePath);
        if(!outputFile.exists()){
            LogUtil.e(TAG,"Record success, fail to find file");
            return false;
        }
        LogUtil.d(TAG, "[END] stopRecordVideo");
        return  true;
    }

    private boolean isSecureImageCaptureIntent() {
        String action = mActivity.getIntent().getAction();
        return (MediaStore.ACTION_IMAGE_CAPTURE_SECURE.equals(action)
                || MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE.equals(action));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The layout and preview view ids are resolved by name at runtime against the host package.
     * The PhotoModule needs the inflated view, so inflation must come first, then init, plane mode
     * and start, in that order.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.d(TAG, "[BEING] onCreateView");

        int layoutId = ResourceGetter.getResourceIdByName(mPackageName,"layout", "yitu_video_recorder_fragment");
        mRootView = inflater.inflate(layoutId,
                container, false);

        LogUtil.e(TAG, "surface view id: " + layoutId);
        mPhotoModule.init(mActivity,
                mRootView.findViewById(ResourceGetter.getResourceIdByName(mPackageName,"id", "yitu_face_record_cameraPreviewView")));
        mPhotoModule.setPlaneMode();
        mPhotoModule.onStart();
        LogUtil.d(TAG, "[END] onCreateView");
        return mRootView;
    }

    private Handler mHandler = new Handler();

    /**
     * Returns null until the first preview frame has supplied the camera.
     */
    public List<Camera.Size> getCameraImageSize() {

        if (mCamera != null) {
            return mCamera.getParameters().getSupportedVideoSizes();
        } else {
            return null;
        }
    }

    private Camera getCameraInstance() {

        return mPhotoModule.getCameraProxy().getCamera();
    }

    /**
     * Passes the uri on only when a listener has been set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }
    /**
     * Registering this fragment as the preview data callback is what lets mCamera be filled in; in
     * FAIL both the resume and the registration are skipped.
     */
    @Override
    public void onResume() {
        LogUtil.d(TAG,"[BEGIN] onResume");
        super.onResume();
        if(mPhotoModule!=null && mVideoRecorderState != VideoRecorder.FAIL){
            mPhotoModule.onResume();
            mPhotoModule.setPreviewDataCallback(this);//register data precess module
        }
        LogUtil.d(TAG,"[END] onResume");
    }

    /**
     * An active recording is stopped before the PhotoModule pauses, then the state is forced to
     * FAIL, so later resumes skip the preview and stopRecordVideo returns false. The nested lock
     * in stopRecordVideo works because Java monitors are reentrant.
     */
    @Override
    public void onPause() {
        LogUtil.d(TAG, "[START] onPause");
        super.onPause();
        if (mPhotoModule != null) {
            synchronized (this) {
                if (mVideoRecorderState == VideoRecorder.RECORDING) {
                    this.stopRecordVideo();
                    mVideoRecorderState = VideoRecorder.FAIL;
                }
            }
            mPhotoModule.onPause();
        }
    }

    /**
     * Reads under the same lock the writers use, so it sees the latest state.
     */
    public boolean isRecording() {
        synchronized (this) {
            return mVideoRecorderState == VideoRecorder.RECORDING;
        }
    }

    /**
     * An IllegalArgumentException from stopping the PhotoModule is logged rather than thrown out
     * of the lifecycle call.
     */
    @Override
    public void onStop() {
        LogUtil.d(TAG, "[START] onStop");
        super.onStop();
        try {
            if (mPhotoModule != null) {
                mPhotoModule.onStop();
            }
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, "" + e);
        }
    }

    /**
     * Release frees the recorder for good, so no recording may be started after this.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mMediaRecorder.release();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Callback for interactions in this fragment.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
}
