/*
 * Turns a detected face's width and centre, given in preview pixels, into the face-size and
 * search-window limits a detector uses, each as a fraction of the preview size. The limits come
 * from one of two setters (one clamped, one not) or the Rect convenience overload, and are then
 * exported through getJSONObject().
 */
package com.zaltevio.face.yitufaceverificationsdk.datatype;

import android.graphics.Point;
import android.graphics.Rect;

import org.json.JSONException;
import org.json.JSONObject;

public class DetectionSearchRange {
    public float minFaceWidthRatio;
    public float maxFaceWidthRatio;
    public float searchRangeLeft;
    public float searchRangeRight;
    public float searchRangeUp;
    public float searchRangeDown;

    public void setDetectionSearchRange(Point showSize,
                                        Rect faceRegion) {
        // The face width passed on is 40% of the rectangle width, using integer division: a width
        // of 205 gives 1640 / 20 = 82.
        this.setDetectionSearchRange(showSize, faceRegion.width() * 8 / 20,
                new Point(faceRegion.centerX(), faceRegion.centerY()));
    }

    /**
     * Values are not clamped, so a face near an edge gives a left or up below 0, or a right or
     * down above 1. Example: for a 1000x800 preview, faceWidth 80 and centre (500,400), min =
     * 0.12, max = 0.32, left = 0.26, right = 0.74, up = (400-176)/800 = 0.28 and down =
     * (400+304)/800 = 0.88.
     */
    public void setDetectionSearchRange(Point showSize, int faceWidth, Point imageCenter) {
        minFaceWidthRatio = 1.5f * (float) faceWidth / (float) showSize.x;
        maxFaceWidthRatio = 4f * (float) faceWidth / (float) showSize.x;

        searchRangeLeft = (imageCenter.x - (3f * (float) faceWidth)) / (float) showSize.x;

        searchRangeRight = (imageCenter.x + (3f * (float) faceWidth)) / (float) showSize.x;

        // The vertical window is uneven: it reaches 2.2 face widths above the centre and 3.8 below
        // it, while the horizontal window is 3 widths on each side.
        searchRangeUp = (imageCenter.y - (2.2f * (float) faceWidth)) / (float) showSize.y;

        searchRangeDown = (imageCenter.y + (3.8f * (float) faceWidth)) / (float) showSize.y;
    }

    /**
     * This does the same math as the unbounded version, then clamps the four window edges to
     * [0,1]. The minimum ratio is only floored at 0 and the maximum is only capped at 1.
     */
    public void setDetectionSearchRangeBounded(Point showSize, int faceWidth, Point imageCenter) {
        minFaceWidthRatio = 1.5f * (float) faceWidth / (float) showSize.x;
        minFaceWidthRatio = Math.max(0.0f, minFaceWidthRatio);
        maxFaceWidthRatio = 4f * (float) faceWidth / (float) showSize.x;
        maxFaceWidthRatio = Math.min(1.0f, maxFaceWidthRatio);

        searchRangeLeft = (imageCenter.x - (3f * (float) faceWidth)) / (float) showSize.x;
        searchRangeLeft = Math.min(1.0f, Math.max(0.0f, searchRangeLeft));

        searchRangeRight = (imageCenter.x + (3f * (float) faceWidth)) / (float) showSize.x;
        searchRangeRight = Math.min(1.0f, Math.max(0.0f, searchRangeRight));

        searchRangeUp = (imageCenter.y - (2.2f * (float) faceWidth)) / (float) showSize.y;
        searchRangeUp = Math.min(1.0f, Math.max(0.0f, searchRangeUp));

        searchRangeDown = (imageCenter.y + (3.8f * (float) faceWidth)) / (float) showSize.y;
        searchRangeDown = Math.min(1.0f, Math.max(0.0f, searchRangeDown));
    }

    /**
     * Both limit flags are always written as true, so the receiver applies every value set here.
     */
    public JSONObject getJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("enable_size_limit", true);
        json.put("enable_search_range_limit", true);
        json.put("min_face_width_ratio", this.minFaceWidthRatio);
        json.put("max_face_width_ratio", this.maxFaceWidthRatio);
        json.put("search_range_left", this.searchRangeLeft);
        json.put("search_range_right", this.searchRangeRight);
        json.put("search_range_up", this.searchRangeUp);
        json.put("search_range_down", this.searchRangeDown);
        return json;
    }
}
