/*
 * Integer category codes for database images; the values are not contiguous (1 to 4, 9, 10 and
 * 101).
 */
package com.zaltevio.face.utilities.datatype;

public class DatabaseImageType {

    public static final int 证件照 = 1;
    public static final int 证件照翻拍 = 2;
    public static final int 类证件照 = 3;
    public static final int 芯片照 = 4;
    public static final int 铁丝网水印照_小 = 9;
    public static final int 铁丝网水印照_大 = 10;
    public static final int 未知类型水印照 = 101;

}
