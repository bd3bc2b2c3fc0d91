/*
 * isOpaque is always false here, ignoring setOpaque; Android's TextureView is opaque by default.
 */
package com.zaltevio.face.stubs.device;

import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextureView;

/**
 * Stand-in for the camera preview's surface, on top of Robolectric's ShadowTextureView (which has no texture):
 * the preview shows no picture and is not opaque, so the window shows through it instead of a cleared hole.
 */
@Implements(TextureView.class)
public class ShadowTextureViewDevice extends ShadowTextureView {
    @Implementation
    protected boolean isOpaque() {
        return false;
    }
}
