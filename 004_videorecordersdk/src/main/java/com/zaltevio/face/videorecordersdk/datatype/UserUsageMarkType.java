/*
 * Enumerates five media kinds for usage marks: video, audio, image, text and binary.
 */
package com.zaltevio.face.videorecordersdk.datatype;

public enum UserUsageMarkType {
    VIDEO, AUDIO, IMAGE, TEXT, BINARY
}
