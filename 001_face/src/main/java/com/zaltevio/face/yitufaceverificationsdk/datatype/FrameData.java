/*
 * Holds one captured frame's bytes, ids and capture time; sImageConfigForVerify is shared by every
 * instance.
 */
package com.zaltevio.face.yitufaceverificationsdk.datatype;

import com.zaltevio.face.nativecode.facial_action.ImageForVerifyConf;

public class FrameData {
    public byte[] data;
    public int captureFrameId;
    public int frameId;
    public long capturedTime;
    public static ImageForVerifyConf sImageConfigForVerify = null;
}
