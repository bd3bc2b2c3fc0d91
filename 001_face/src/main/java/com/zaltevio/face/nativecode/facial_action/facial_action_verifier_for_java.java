/*
 * An empty public class with no fields and no methods beyond the default constructor.
 */
package com.zaltevio.face.nativecode.facial_action;

public class facial_action_verifier_for_java {
}
