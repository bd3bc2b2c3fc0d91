/*
 * Signs and sends JSON requests over HttpURLConnection. requestWithSignature serializes the body
 * once and applies the trust set by setupCA, if any. It lets sign set the method and headers
 * before any byte is written, streams the body, and hands the connection to readResponse, which
 * parses the answer or the error body as JSON. setupCA must run before a request for its
 * certificate to apply there.
 */
package com.zaltevio.face.utilities.backend;

import com.zaltevio.face.utilities.datatype.AccessInfo;
import com.zaltevio.face.utilities.utils.FileUtil;
import com.zaltevio.face.utilities.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Sends signed JSON requests to the service and returns its JSON answer.
 * <p/>
 * Signature headers: x-access-id, x-device-id, x-timestamp (System.currentTimeMillis()) and
 * x-signature = lowercase hex HMAC-SHA256, keyed with the access key's UTF-8 bytes, over
 * METHOD + "\n" + path (+ "?" + raw query, if any) + "\n" + accessId + "\n" + deviceId + "\n"
 * + timestamp + "\n" + lowercase hex SHA-256 of the body bytes.
 */
public class RequestWithSignatureHelper {
    private static final String TAG = RequestWithSignatureHelper.class.getSimpleName();

    /**
     * Set by setupCA; used for https URLs instead of the system's trust.
     */
    private static SSLSocketFactory mSSLSocketFactory;

    /**
     * Sends body as UTF-8 JSON with method, signed for accessInfo and deviceId.
     */
    public static JSONObject requestWithSignature(URL url, String method, AccessInfo accessInfo,
            String deviceId, JSONObject body, int connectTimeoutMs, int readTimeoutMs)
            throws IOException, JSONException {
        // The same bytes are hashed for the signature and sent, so the signed hash matches what
        // the server receives.
        byte[] bodyBytes = body.toString().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            // Plain http connections, and https ones made before setupCA has run, keep the
            // platform's default trust.
            if (conn instanceof HttpsURLConnection && mSSLSocketFactory != null) {
                ((HttpsURLConnection) conn).setSSLSocketFactory(mSSLSocketFactory);
            }
            conn.setConnectTimeout(connectTimeoutMs);
            conn.setReadTimeout(readTimeoutMs);
            // Method and headers can only be set before the connection opens, so signing comes
            // before getOutputStream.
            sign(conn, method, url, accessInfo, deviceId, bodyBytes);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setDoOutput(true);
            // Declares bodyBytes.length as the content length; writing a different number of bytes
            // makes the request fail.
            conn.setFixedLengthStreamingMode(bodyBytes.length);
            OutputStream out = conn.getOutputStream();
            out.write(bodyBytes);
            out.close();
            return readResponse(conn);
        } finally {
            // Runs after success and after any exception alike, releasing the connection.
            conn.disconnect();
        }
    }

    /**
     * Sets the request method and the four signature headers for body on conn.
     */
    public static void sign(HttpURLConnection conn, String method, URL url, AccessInfo accessInfo,
            String deviceId, byte[] body) throws IOException {
        // The same timestamp value goes into both the signed text and its header.
        String timestamp = String.valueOf(System.currentTimeMillis());
        // A missing device id is sent, and so signed, as empty
        deviceId = deviceId == null ? "" : deviceId;
        // Example: path /v1/check with query a=1 gives "/v1/check?a=1"; with no query, only the
        // path is signed.
        String path = url.getPath() + (url.getQuery() != null ? "?" + url.getQuery() : "");
        String signature;
        try {
            // SHA-256 always gives 32 bytes, so bodyHash is always 64 lowercase hex digits.
            String bodyHash = toHex(MessageDigest.getInstance("SHA-256").digest(body));
            String text = method + "\n" + path + "\n" + accessInfo.getAccessId() + "\n" + deviceId
                    + "\n" + timestamp + "\n" + bodyHash;
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(accessInfo.getAccessKey().getBytes(StandardCharsets.UTF_8),
                    "HmacSHA256"));
            signature = toHex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            // Missing algorithms and invalid keys reach callers as IOException, the same type as
            // network failures.
            throw new IOException("cannot sign request", e);
        }
        conn.setRequestMethod(method);
        conn.setRequestProperty("x-access-id", accessInfo.getAccessId());
        conn.setRequestProperty("x-device-id", deviceId);
        conn.setRequestProperty("x-timestamp", timestamp);
        conn.setRequestProperty("x-signature", signature);
    }

    /**
     * Reads the answer as JSON, from the error stream when the HTTP status is 400 or more.
     */
    public static JSONObject readResponse(HttpURLConnection conn) throws IOException, JSONException {
        // Reading the status sends the request if it is still unsent, then waits for the response
        // headers.
        int status = conn.getResponseCode();
        // Error answers are parsed as JSON too, so callers get the server's error object instead
        // of an exception.
        InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
        if (in == null) {
            throw new IOException("HTTP " + status + " without body");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // copy closes the stream after reading it.
        FileUtil.copy(in, out);
        String text = out.toString("UTF-8");
        if (status >= 400) {
            LogUtil.w(TAG, "HTTP " + status + ": " + text);
        }
        return new JSONObject(text);
    }

    /**
     * Trusts the X.509 certificate in cert (stored under alias) for later https requests.
     */
    public static void setupCA(InputStream cert, String alias) throws CertificateException,
            NoSuchAlgorithmException, KeyStoreException, KeyManagementException, IOException {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Creates an empty in-memory store; load must run before any entry can be added.
        keyStore.load(null, null);
        try {
            keyStore.setCertificateEntry(alias,
                    CertificateFactory.getInstance("X.509").generateCertificate(cert));
        } finally {
            // The stream is closed even when parsing the certificate fails.
            cert.close();
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm());
        // The resulting trust managers accept only chains that end at the certificate just added.
        tmf.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        // Each call replaces the previous factory, so only the latest certificate is trusted.
        mSSLSocketFactory = context.getSocketFactory();
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // A negative byte prints as its unsigned value, so (byte) -1 gives "ff".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
