/*
 * Callback that receives a cropped JPEG image and its detected face; the face is null when
 * detection did not pass.
 */
package com.zaltevio.face.databaseimagesdk.fanpaizhao;

import com.zaltevio.face.utilities.algorithms.DetectedRect;

public interface OnDatabaseImageCapturedEventListener {
    /**
     * @param image 裁剪后的证件照JPEG数据
     * @param face  检测到的人脸, 未通过检测时为null
     */
    void OnDatabaseImageCaptured(byte[] image, DetectedRect face);
}
