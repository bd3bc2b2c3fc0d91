/*
 * Mutable holder with public fields for the outcome of one face-pair verification.
 */
package com.zaltevio.face.yitulivenessdetectionsdk.face_image_verification;

/**
 * result: 0 for success, 1 for fail; similarity: the pair verification score.
 */
public class FaceImageVerificationResult {
    public int result;
    public double similarity;
}
