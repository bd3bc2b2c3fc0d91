/*
 * Enumerates six verification states as plain constants with no attached data.
 */
package com.zaltevio.face.videorecordersdk.datatype;

public enum VerificationState {
    UNINITIALIZED, SESSION_CREATED, VERIFY_EXPRESSION, PASS, NOT_PASS, USER_FREEZE
}
