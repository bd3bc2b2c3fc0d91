/*
 * Groups two nested enums, one for video container format and one for encoder, each with a DEFAULT
 * option.
 */
package com.zaltevio.face.videorecordersdk.datatype;

public class VideoParameter {
    public enum VideoFormat {
        MP4, THREE_GPP, DEFAULT
    }

    public enum VideoEncode {
        H263, H264, MPEG_4_SP, VP8, DEFAULT
    }
}
