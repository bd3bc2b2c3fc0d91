/*
 * Enumerates five user registration status values, with no attached data or behavior.
 */
package com.zaltevio.face.videorecordersdk.datatype;

public enum UserRegistractionStatus
{
    注册成功,
    用户未注册,
    未注册指定图片类型,
    正在注册,
    注册失败
}
