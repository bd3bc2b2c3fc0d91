package com.zaltevio.face.videorecordersdk.backend;

/**
 * Called by ProgressCallbackOutputStream after each written chunk or single byte.
 */
public interface ProgressUpdateListener {
    /**
     *
     * @param num, number of bytes to transfer
     * @param transferred, number of bytes transferred
     */
    void transferred(long num, long transferred);
}
