/*
 * Wraps an output stream to report upload progress. Each write is passed on in chunks of at most
 * 1500 bytes, and every chunk is followed by a flush and a listener call with the running byte
 * total since the stream was created.
 */
package com.zaltevio.face.videorecordersdk.backend;

import android.util.Log;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ProgressCallbackOutputStream extends FilterOutputStream {
    private final ProgressUpdateListener listener;
    private long transferred;
    private static final int MTU = 1500;
    ProgressCallbackOutputStream(OutputStream ostream, ProgressUpdateListener listener) {
        super(ostream);
        this.listener = listener;
        this.transferred = 0;
    }
    // Writes the buffer in chunks of at most MTU bytes, reporting progress after each chunk
    @Override
    public void write(byte[] data, int offset, int bufferLength) throws IOException {
        // Example: 4000 bytes from offset 0 are written as 1500, 1500 and 1000,
        // reporting (4000, 1500), (4000, 3000), (4000, 4000).
        int end = offset + bufferLength;
        int position = offset;
        int length;
        while (position < end) {
            length = Math.min(MTU, end - position);
            Log.d("com.zaltevio.ProgressCallbackOutputStream",
                    data.length + ", " + offset + ", " + bufferLength +
                            ", " + length + ", " + this.transferred);
            out.write(data, position, length);
            this.transferred += length;
            position += length;
            // Flushing each chunk pushes it to the underlying stream before its progress is
            // reported.
            out.flush();
            if (listener != null) {
                // num is the length of the whole write call, not of the chunk, and transferred is
                // never reset, so two writes of 1000 bytes report (1000, 1000) and then (1000,
                // 2000).
                listener.transferred(bufferLength, this.transferred);
            }

        }
    }

    @Override
    public void write(int oneByte) throws IOException {
        out.write(oneByte);
        this.transferred++;
        if (this.listener != null) {
            this.listener.transferred(1, this.transferred);
        }
    }
}
