/*
 * Defines int codes 1 to 6 for image kinds, each described by its own comment. No two constants
 * share a value.
 */
package com.zaltevio.face.videorecordersdk.datatype;

public class DatabaseImageType
{
    /***
     * 证件正面
     */
    public static final int 证件照 = 1;

    /***
     * 证件翻拍照
     */
    public static final int 证件照翻拍 = 2;

    /***
     * 用户手机拍照
     */
    public static final int 类证件照 = 3;

    /***
     * 芯片照
     */
    public static final int 芯片照 = 4;

    /***
     * 带水印的证件照
     */
    public static final int 带水印的证件照_小 = 5;


    /***
     * 带水印的证件照
     */
    public static final int 带水印的证件照_大 = 6;

}
