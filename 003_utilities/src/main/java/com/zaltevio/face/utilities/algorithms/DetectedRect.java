/*
 * Mutable pair of public fields, left unset (null and 0) after construction.
 */
package com.zaltevio.face.utilities.algorithms;

import android.graphics.Rect;

/**
 * A detected face: its box in bitmap pixels and the detector's confidence.
 */
public class DetectedRect {
    public Rect rect;
    public float score;
}
