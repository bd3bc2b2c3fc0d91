/*
 * Holds one process-wide static Context, written by PhotoModule.init.
 */
package com.zaltevio.camerasdk.utils;

import android.content.Context;

public class CameraUtil {
    /**
     * The activity of the last PhotoModule.init; callers clear it when their screen is gone.
     */
    public static Context sContext;
}
