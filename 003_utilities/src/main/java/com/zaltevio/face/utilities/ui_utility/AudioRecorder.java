/*
 * Records microphone audio to one fixed file as 3GPP with AMR-NB encoding. A flag pairs each start
 * with a stop: every start builds a new MediaRecorder, and stop releases it and clears the flag.
 */
package com.zaltevio.face.utilities.ui_utility;

import android.media.MediaRecorder;

import com.zaltevio.face.utilities.utils.LogUtil;

import java.io.IOException;

public class AudioRecorder {
    private static final String TAG = AudioRecorder.class.getSimpleName();

    private String mFileName = null;
    private MediaRecorder mRecorder = null;
    private boolean mRecording = false;

    public AudioRecorder(String outputFile) {
        if (mRecording) {
            throw new RuntimeException("stop previous recording before reset output file");
        }
        mFileName = outputFile;
    }

    public void startRecording() throws IOException {
        if (mRecording) {
            throw new RuntimeException("Stop previous recording before start a new one");
        }
        // The flag is set before setup; the catch block below clears it again if setup fails.
        mRecording = true;

        // A new recorder is made on each start because the previous one was released.
        mRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: audio source, then output format, file and encoder,
            // then prepare, and only then start.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mRecorder.setOutputFile(mFileName);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException | RuntimeException e) {
            // A failed start releases the recorder, so a later start can try again.
            LogUtil.e(TAG, "start recording failed");
            mRecorder.release();
            mRecorder = null;
            mRecording = false;
            throw e;
        }
    }

    public void stopRecording() {
        // A stop without a running recording only logs a warning, so calling stop twice does no
        // harm.
        if (!mRecording) {
            LogUtil.w(TAG, "stopRecording is called before startRecording()");
            return;
        }

        // The recorder is stopped, released and dropped, and the flag is cleared so that the next
        // start is accepted.
        mRecorder.stop();
        mRecorder.release();
        mRecorder = null;
        mRecording = false;
    }
}
