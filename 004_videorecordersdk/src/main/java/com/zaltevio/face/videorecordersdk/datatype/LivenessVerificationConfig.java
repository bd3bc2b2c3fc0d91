/*
 * Declares an empty type with no fields or methods, so instances carry no data.
 */
package com.zaltevio.face.videorecordersdk.datatype;

public class LivenessVerificationConfig {
}
