/*
 * Callbacks for when a recording reaches its time limit or file-size limit.
 */
package com.zaltevio.face.videorecordersdk;

public interface YituUserVideoRecorderEventListener {
    void onTimeLimitReached();

    void onFileSizeLimitReached();
}
