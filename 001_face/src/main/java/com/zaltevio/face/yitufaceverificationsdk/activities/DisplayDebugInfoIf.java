/*
 * Callback with a single method; implementers receive each debug string and choose where it
 * appears.
 */
package com.zaltevio.face.yitufaceverificationsdk.activities;

/**
 * Shows the per-frame debug text (FPS and time per frame) of the verification worker.
 */
public interface DisplayDebugInfoIf {
    void setDebugSpeedText(String debugInfo);
}
