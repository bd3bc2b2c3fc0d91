/*
 * One helper that reads the pixel size from the activity's resources.
 */
package com.zaltevio.face.utilities.ui_utility;

import android.app.Activity;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class DisplayUtil {
    /**
     * Returns the screen size in pixels as (width, height).
     */
    public static Point getScreenMetrics(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // x carries widthPixels and y carries heightPixels, both in physical pixels, not dp.
        return new Point(dm.widthPixels, dm.heightPixels);
    }
}
