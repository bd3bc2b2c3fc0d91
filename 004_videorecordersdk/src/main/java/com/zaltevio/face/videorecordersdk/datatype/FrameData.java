/*
 * Wraps one frame's raw bytes, storing the array as passed without copying it. Also holds a
 * class-wide verification image configuration that starts as null.
 */
package com.zaltevio.face.videorecordersdk.datatype;

import com.zaltevio.face.videorecordersdk.nativecode.ImageForVerifyConf;

public class FrameData {
    static public ImageForVerifyConf sImageConfigForVerify = null;

    public byte[] mData;
    public FrameData(byte[] data) {
        mData = data;
    }
}
