package com.zaltevio.face.databaseimagesdk.upload;

import com.zaltevio.face.utilities.datatype.UserInfo;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Network failures and timeouts are thrown. A server reply that rejects the request or cannot be
 * parsed is reported through the return value instead, as each method states.
 */
public interface DatabaseImageUploaderIf {
    /**
     * 向服务器发送用户照片数据, 供用户注册时使用.
     *
     * @param userInfo 用户信息
     * @param databaseImageType  图片的类型
     * @param databaseImageContent   图片数据
     *
     * @return 服务器返回的结果(0为成功, 其他为服务器返回的错误码). 如果服务器的响应无法解析, 返回-1.
     *
     * @throws TimeoutException 请求服务器超时的异常
     * @throws IOException      当请求出现网络错误的时候抛出的异常
     */
    int UploadUserImage(UserInfo userInfo, int databaseImageType, byte[] databaseImageContent)
            throws TimeoutException, IOException;

    /**
     * 获取用户已经保存到服务器的注册图片的类型.
     *
     * @param userInfo 用户信息
     *
     * @return 已上传图片的类型列表
     *
     * @throws TimeoutException 请求服务器超时的异常
     * @throws IOException      当请求出现网络错误的时候抛出的异常
     */
    List<Integer> GetUserDatabaseImageTypes(UserInfo userInfo) throws IOException, TimeoutException;
}
