/*
 * Declares an empty class with no members; the native calls live in the JNI class.
 */
package com.zaltevio.face.videorecordersdk.nativecode;

public class image_quality_validator_for_pair_verification_for_java {
}
