/*
 * start schedules the limit callback on the main looper, and stop cancels it and writes a file
 * sized by the elapsed time.
 */
package com.zaltevio.face.stubs.device;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the device's recorder, on top of Robolectric's ShadowMediaRecorder (which writes nothing): stop()
 * leaves a file at the output path, an ISO media header followed by one byte per millisecond recorded. When the
 * max duration or max file size is reached, recording ends there and the info listener hears of it on the main
 * thread (MEDIA_RECORDER_INFO_MAX_DURATION_REACHED / MAX_FILESIZE_REACHED), as a device reports it.
 */
@Implements(MediaRecorder.class)
public class ShadowMediaRecorderDevice extends ShadowMediaRecorder {
    private static final byte[] HEADER = {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};

    @RealObject
    private MediaRecorder mRealRecorder;
    private long mStartMillis;
    private long mLimitMillis;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mLimitReached = new Runnable() {
        @Override
        public void run() {
            MediaRecorder.OnInfoListener listener = getInfoListener();
            // Recording goes on after the limit is reported, until stop() is called, unlike
            // Android, which stops it by itself; here stop() only caps the file's length.
            if (getState() == STATE_RECORDING && listener != null) {
                boolean duration = getMaxDuration() > 0 && mLimitMillis == getMaxDuration();
                listener.onInfo(mRealRecorder, duration ? MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
                        : MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED, 0);
            }
        }
    };

    @Implementation
    @Override
    protected void start() {
        super.start();
        mStartMillis = System.currentTimeMillis();
        mLimitMillis = Long.MAX_VALUE;
        if (getMaxDuration() > 0) {
            mLimitMillis = getMaxDuration();
        }
        if (getMaxFileSize() > 0) {
            mLimitMillis = Math.min(mLimitMillis, Math.max(1, getMaxFileSize() - HEADER.length));
        }
        if (mLimitMillis != Long.MAX_VALUE) {
            mHandler.postDelayed(mLimitReached, mLimitMillis);
        }
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        mHandler.removeCallbacks(mLimitReached);
        String path = getOutputPath();
        if (path == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(HEADER);
            out.write(new byte[(int) Math.min(mLimitMillis, Math.max(1, System.currentTimeMillis() - mStartMillis))]);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + path, e);
        }
    }
}
