/*
 * Enumerates eight image kinds for user registration, identified by name alone with no explicit
 * codes.
 */
package com.zaltevio.face.videorecordersdk.datatype;

public enum  UserRegisterImageType {
    证件照,
    证件照翻拍,
    类证件照,
    芯片照,
    金融行业带水印的证件照_小,
    金融行业带水印的证件照_中,
    公安行业带水印的证件照_小,
    公安行业带水印的证件照_中
}
