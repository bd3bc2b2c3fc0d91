package com.zaltevio.face.stubs.device;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the device's recorder, on top of Robolectric's ShadowMediaRecorder (which writes nothing): stop()
 * leaves a file at the output path, an ISO media header followed by one byte per millisecond recorded.
 */
@Implements(MediaRecorder.class)
public class ShadowMediaRecorderDevice extends ShadowMediaRecorder {
    private long mStartMillis;

    @Implementation
    @Override
    protected void start() {
        super.start();
        mStartMillis = System.currentTimeMillis();
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        String path = getOutputPath();
        if (path == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[]{0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
            out.write(new byte[(int) Math.max(1, System.currentTimeMillis() - mStartMillis)]);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + path, e);
        }
    }
}
