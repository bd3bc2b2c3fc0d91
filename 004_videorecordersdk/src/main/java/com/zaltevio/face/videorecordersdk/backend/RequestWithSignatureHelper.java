/*
 * Sends a JSON object or a file's bytes as one signed HTTP request and returns the parsed JSON
 * answer. Both public entry points turn their payload into a byte array and meet in request. That
 * method sets timeouts and headers and has the utilities helper sign the connection over those
 * exact bytes. It then streams the bytes through the progress wrapper and hands the connection
 * back to the same helper to read the reply.
 */
package com.zaltevio.face.videorecordersdk.backend;

import com.zaltevio.face.utilities.datatype.AccessInfo;
import com.zaltevio.face.utilities.utils.FileUtil;
import com.zaltevio.face.utilities.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signed requests, signed by the utilities helper; the body goes through
 * ProgressCallbackOutputStream so the listener (may be null) sees the upload progress.
 */
public class RequestWithSignatureHelper {
    private static final String TAG = RequestWithSignatureHelper.class.getSimpleName();

    public static JSONObject requestWithSignature(URL url, String method, AccessInfo accessInfo, String deviceId,
                                                  JSONObject body, int connectTimeoutMs, int readTimeoutMs,
                                                  ProgressUpdateListener listener) throws IOException, JSONException {
        // The JSON text goes out as UTF-8 bytes, and these same bytes are the ones that get
        // signed.
        return request(url, method, accessInfo, deviceId, body.toString().getBytes("UTF-8"), "application/json",
                connectTimeoutMs, readTimeoutMs, listener);
    }

    public static JSONObject requestWithSignatureAndFile(URL url, String method, AccessInfo accessInfo, String deviceId,
                                                         String filePath, int connectTimeoutMs, int readTimeoutMs,
                                                         ProgressUpdateListener listener) throws IOException, JSONException {
        // The whole file is read into memory, because the fixed-length mode and the signature both
        // need all the bytes up front.
        return request(url, method, accessInfo, deviceId, FileUtil.readFileToByteArray(new File(filePath)),
                "application/octet-stream", connectTimeoutMs, readTimeoutMs, listener);
    }

    private static JSONObject request(URL url, String method, AccessInfo accessInfo, String deviceId, byte[] body,
                                      String contentType, int connectTimeoutMs, int readTimeoutMs,
                                      ProgressUpdateListener listener) throws IOException, JSONException {
        LogUtil.d(TAG, method + " " + url + ", body bytes: " + body.length);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(connectTimeoutMs);
        conn.setReadTimeout(readTimeoutMs);
        conn.setDoOutput(true);
        // Fixed length sends Content-Length and does not buffer the body; the connection then
        // expects exactly body.length bytes.
        conn.setFixedLengthStreamingMode(body.length);
        conn.setRequestProperty("Content-Type", contentType);
        // Signing must come after the header setup and before getOutputStream, because headers
        // cannot change once the connection is made.
        com.zaltevio.face.utilities.backend.RequestWithSignatureHelper.sign(conn, method, url, accessInfo, deviceId, body);
        OutputStream out = new ProgressCallbackOutputStream(conn.getOutputStream(), listener);
        out.write(body);
        // Closing ends the body before the reply is read.
        out.close();
        return com.zaltevio.face.utilities.backend.RequestWithSignatureHelper.readResponse(conn);
    }
}
