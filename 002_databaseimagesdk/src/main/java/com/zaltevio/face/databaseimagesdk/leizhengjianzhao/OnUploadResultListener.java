/*
 * Callback contract for upload outcomes, implemented by both the upload fragment and its host
 * activity.
 */
package com.zaltevio.face.databaseimagesdk.leizhengjianzhao;

public interface OnUploadResultListener {
    public static final int UPLOAD_OK = -1;
    public static final int UPLOAD_FAILED = 2;
    public static final int UPLOAD_REFUSED = 3;
    public static final int UPLOAD_CANCELED = 4;

    public void onUploadSuccess();

    public void onUploadFail();

    public void onUploadRefused();

    public void onUploadCancel();
}
