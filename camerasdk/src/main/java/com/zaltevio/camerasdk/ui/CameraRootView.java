/*
 * FrameLayout subclass with only the attribute-set constructor, the one used when inflating it
 * from layout XML.
 */
package com.zaltevio.camerasdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The container PhotoModule shows the camera preview in.
 */
public class CameraRootView extends FrameLayout {

    public CameraRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
