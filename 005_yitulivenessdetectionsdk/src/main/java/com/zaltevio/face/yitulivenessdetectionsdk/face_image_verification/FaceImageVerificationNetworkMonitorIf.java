/*
 * Exposes request round-trip times, in milliseconds, for the verification client.
 */
package com.zaltevio.face.yitulivenessdetectionsdk.face_image_verification;

public interface FaceImageVerificationNetworkMonitorIf {
    long getLastRTT();
    long getAverageRTT();
}
