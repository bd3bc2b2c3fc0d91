/*
 * Every request goes through handle, which reads the whole body and lets the synchronized answer
 * check the access id and an HMAC-SHA256 signature over method, path and query, access id, device
 * id, timestamp and the body's SHA-256, then route by path. Any exception becomes rtn 500, and
 * only rtn 404 also changes the HTTP status. Uploaded database images keep their luma from
 * ThumbnailComparer, which compare scores against each query picture. startSession stores a
 * session under a random UUID that also goes back inside an AES token, and verifyInSession counts
 * accepted requests toward query_image_number and keeps the best similarity.
 */
package com.zaltevio.face.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the vendor's face verification web service: a small HTTP(S) server that accepts one
 * access id/key pair, checks every request's signature, keeps what it is sent in memory and answers
 * the paths of the SDKs' ServiceURLs. Similarity comes from the pictures (see ThumbnailComparer).
 *
 * rtn codes: 0 ok, 400 missing or invalid field, 401 bad signature, 403 unknown access id,
 * 404 unknown path, 413 usage-mark file too large, 500 server error, -105 undecodable picture,
 * -619 picture too large, -6 user has no database image, -7 unknown session.
 */
public class StandInFaceService {
    private static final String UPLOAD_DATABASE_IMAGE = "/face/v1/application/identity_verification/user/upload_database_image";
    private static final String CHECK_DATABASE_IMAGE = "/face/v1/application/identity_verification/user";
    private static final String USER = "/face/v1/service/user";
    private static final String SESSION_START = "/face/v1/application/identity_verification/session_start";
    private static final String FACE_VERIFICATION = "/face/v1/application/identity_verification/face_verification";
    private static final String VERIFY_WITH_SESSION = "/face/v1/application/identity_verification/verify_with_session";
    private static final String UPLOAD_USER_STATUS = "/face/v1/application/upload_user_status";
    private static final String USER_USAGE_MARK = "/face/v1/service/user_usage_mark";

    private static final int MAX_IMAGE_BYTES = 4 * 1024 * 1024;
    private static final int MAX_USAGE_MARK_BYTES = 64 * 1024 * 1024;
    /** Similarity from which two pictures count as the same person (the SDKs show 66 and up as a match). */
    private static final double PASS_SIMILARITY = 66;
    private static final int STATUS_REGISTERED = 0;
    private static final int STATUS_FAILED = 2;

    private final String mAccessId;
    private final String mAccessKey;
    private final SecureRandom mRandom = new SecureRandom();
    private HttpServer mServer;

    /** user id -> database image type -> what was uploaded for it */
    private final Map<String, Map<Integer, DatabaseImage>> mUsers = new HashMap<>();
    private final Map<String, Session> mSessions = new HashMap<>();
    private final List<JSONObject> mStatuses = new ArrayList<>();
    /** user id -> file name -> decoded file */
    private final Map<String, Map<String, byte[]>> mUsageMarks = new HashMap<>();

    private static class DatabaseImage {
        byte[] content;
        double[] luma;
        int status;
    }

    private static class Session {
        String userId;
        int imageNumber;
        int verified;
        double best;
    }

    public StandInFaceService(String accessId, String accessKey) {
        mAccessId = accessId;
        mAccessKey = accessKey;
    }

    /** Serves plain HTTP on 127.0.0.1; port 0 takes any free port. */
    public void start(int port) throws IOException {
        begin(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
    }

    /** Serves HTTPS on 127.0.0.1 with the key and certificate of a PKCS12 or JKS key store file. */
    public void startHttps(int port, File keyStoreFile, char[] password) throws IOException, GeneralSecurityException {
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(KeyStore.getInstance(keyStoreFile, password), password);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        begin(server);
    }

    private void begin(HttpServer server) {
        mServer = server;
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** e.g. http://127.0.0.1:8080, to which the SDKs' default paths are appended */
    public String getUrlPrefix() {
        return (mServer instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + getPort();
    }

    public synchronized byte[] getDatabaseImage(String userId, int databaseImageType) {
        DatabaseImage image = mUsers.getOrDefault(userId, new HashMap<>()).get(databaseImageType);
        return image == null ? null : image.content;
    }

    public synchronized List<JSONObject> getUploadedStatuses() {
        return new ArrayList<>(mStatuses);
    }

    /** file name -> decoded file of the user's usage marks */
    public synchronized Map<String, byte[]> getUsageMarks(String userId) {
        return new HashMap<>(mUsageMarks.getOrDefault(userId, new HashMap<>()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        int httpStatus = 200;
        JSONObject response;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            response = answer(exchange, body);
            if (response.getInt("rtn") == 404) {
                httpStatus = 404;
            }
        } catch (Exception e) {
            httpStatus = 500;
            response = new JSONObject();
            try {
                response.put("rtn", 500).put("message", "" + e);
            } catch (JSONException ignored) {
                // put with a String key and a plain value does not throw
            }
        }
        byte[] bytes = response.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(httpStatus, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private synchronized JSONObject answer(HttpExchange exchange, byte[] body) throws Exception {
        String accessId = exchange.getRequestHeaders().getFirst("x-access-id");
        if (!mAccessId.equals(accessId)) {
            return error(403, "unknown access id");
        }
        URI uri = exchange.getRequestURI();
        String path = uri.getRawPath();
        String signed = exchange.getRequestMethod() + "\n"
                + path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()) + "\n"
                + accessId + "\n"
                + exchange.getRequestHeaders().getFirst("x-device-id") + "\n"
                + exchange.getRequestHeaders().getFirst("x-timestamp") + "\n"
                + hex(MessageDigest.getInstance("SHA-256").digest(body));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(mAccessKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String signature = hex(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)));
        if (!signature.equals(exchange.getRequestHeaders().getFirst("x-signature"))) {
            return error(401, "bad signature");
        }
        if (path.equals(USER_USAGE_MARK)) {
            return uploadUsageMark(uri.getRawQuery(), body);
        }
        JSONObject request;
        try {
            request = new JSONObject(new String(body, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return error(400, "body is no JSON object");
        }
        switch (path) {
            case UPLOAD_DATABASE_IMAGE:
                return uploadDatabaseImage(request);
            case CHECK_DATABASE_IMAGE:
            case USER:
                return describeUser(request);
            case SESSION_START:
                return startSession(request);
            case FACE_VERIFICATION:
                return request.optString("session_id").isEmpty() ? verifyUser(request) : verifyInSession(request);
            case VERIFY_WITH_SESSION:
                return verifyInSession(request);
            case UPLOAD_USER_STATUS:
                mStatuses.add(request);
                return ok();
            default:
                return error(404, "no such service: " + path);
        }
    }

    private JSONObject uploadDatabaseImage(JSONObject request) throws JSONException {
        String userId = request.optString("user_id");
        if (userId.isEmpty() || !request.has("database_image_type")) {
            return error(400, "user_id or database_image_type missing");
        }
        int type = request.getInt("database_image_type");
        Map<Integer, DatabaseImage> images = mUsers.computeIfAbsent(userId, k -> new TreeMap<>());
        DatabaseImage image = new DatabaseImage();
        JSONObject refused = null;
        String base64 = request.optString("database_image_content");
        if (base64.length() / 4 * 3 > MAX_IMAGE_BYTES) {
            refused = error(-619, "picture too large");
        } else {
            image.content = decodeBase64(base64);
            image.luma = image.content == null ? null : ThumbnailComparer.luma(image.content);
            if (image.luma == null) {
                refused = error(-105, "not a picture");
            }
        }
        if (refused != null) {
            // a refused upload shows as a failed registration unless the type is registered already
            if (!images.containsKey(type)) {
                image.content = null;
                image.status = STATUS_FAILED;
                images.put(type, image);
            }
            return refused;
        }
        image.status = STATUS_REGISTERED;
        images.put(type, image);
        return ok();
    }

    private JSONObject describeUser(JSONObject request) throws JSONException {
        String userId = request.optString("user_id");
        if (userId.isEmpty()) {
            return error(400, "user_id missing");
        }
        Map<Integer, DatabaseImage> images = mUsers.get(userId);
        JSONArray list = new JSONArray();
        boolean hasImage = false;
        if (images != null) {
            for (Map.Entry<Integer, DatabaseImage> entry : images.entrySet()) {
                list.put(new JSONObject().put("database_image_type", entry.getKey())
                        .put("status", entry.getValue().status));
                hasImage |= entry.getValue().content != null;
            }
        }
        return ok().put("user_exist", images != null).put("has_database_image", hasImage)
                .put("database_image_list", list);
    }

    private JSONObject startSession(JSONObject request) throws Exception {
        String userId = request.optString("user_id");
        if (userId.isEmpty()) {
            return error(400, "user_id missing");
        }
        Session session = new Session();
        session.userId = userId;
        JSONObject config = request.optJSONObject("verification_config");
        session.imageNumber = Math.max(1, config == null ? 1 : config.optInt("query_image_number", 1));
        String sessionId = UUID.randomUUID().toString();
        mSessions.put(sessionId, session);

        // session_token: IV || AES-128-CBC(session id), keyed by the hex access key
        byte[] iv = new byte[16];
        mRandom.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hexToBytes(mAccessKey), "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(sessionId.getBytes(StandardCharsets.UTF_8));
        byte[] token = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, token, 0, iv.length);
        System.arraycopy(encrypted, 0, token, iv.length, encrypted.length);
        return ok().put("session_id", sessionId).put("session_token", Base64.getEncoder().encodeToString(token));
    }

    private JSONObject verifyUser(JSONObject request) throws JSONException {
        String userId = request.optString("user_id");
        if (userId.isEmpty()) {
            return error(400, "user_id or session_id missing");
        }
        List<byte[]> queries = new ArrayList<>();
        queries.add(decodeBase64(request.optString("query_image_content")));
        return compare(userId, queries);
    }

    private JSONObject verifyInSession(JSONObject request) throws JSONException {
        Session session = mSessions.get(request.optString("session_id"));
        if (session == null) {
            return error(-7, "unknown session");
        }
        // the first request of a session may carry a front view and an action picture, later ones one of them
        List<byte[]> queries = new ArrayList<>();
        for (String field : new String[] {"query_image_content", "query_image_content_action"}) {
            if (!request.optString(field).isEmpty()) {
                queries.add(decodeBase64(request.getString(field)));
            }
        }
        JSONObject response = compare(session.userId, queries);
        if (response.getInt("rtn") != 0) {
            return response;
        }
        session.verified++;
        session.best = Math.max(session.best, response.getDouble("pair_verify_similarity"));
        return response.put("session_result_flag", session.verified >= session.imageNumber)
                .put("session_pair_verify_similarity", session.best)
                .put("session_pair_verify_result", session.best >= PASS_SIMILARITY ? 0 : 1);
    }

    /**
     * Compares the query pictures with the user's database images: each query scores its best
     * match, and the answer's similarity is the mean over the queries.
     */
    private JSONObject compare(String userId, List<byte[]> queries) throws JSONException {
        if (queries.isEmpty()) {
            return error(400, "query_image_content missing");
        }
        List<double[]> references = new ArrayList<>();
        for (DatabaseImage image : mUsers.getOrDefault(userId, new HashMap<>()).values()) {
            if (image.luma != null) {
                references.add(image.luma);
            }
        }
        if (references.isEmpty()) {
            return error(-6, "user has no database image");
        }
        double sum = 0;
        for (byte[] query : queries) {
            double[] luma = query == null ? null : ThumbnailComparer.luma(query);
            if (luma == null) {
                return error(-105, "not a picture");
            }
            double best = 0;
            for (double[] reference : references) {
                best = Math.max(best, ThumbnailComparer.similarity(luma, reference));
            }
            sum += best;
        }
        double similarity = Math.round(sum / queries.size() * 100) / 100.0;
        return ok().put("pair_verify_similarity", similarity)
                .put("pair_verify_result", similarity >= PASS_SIMILARITY ? 0 : 1)
                .put("logid", UUID.randomUUID().toString());
    }

    /** user_usage_mark: query user_id and filename, body the Base64 text of the file */
    private JSONObject uploadUsageMark(String query, byte[] body) throws JSONException {
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String userId = params.getOrDefault("user_id", "");
        String fileName = params.getOrDefault("filename", "");
        if (userId.isEmpty() || fileName.isEmpty()) {
            return error(400, "user_id or filename missing");
        }
        if (body.length / 4 * 3 > MAX_USAGE_MARK_BYTES) {
            return error(413, "file too large");
        }
        byte[] file = decodeBase64(new String(body, StandardCharsets.US_ASCII));
        if (file == null) {
            return error(400, "body is no Base64 text");
        }
        mUsageMarks.computeIfAbsent(userId, k -> new HashMap<>()).put(fileName, file);
        return ok();
    }

    private static byte[] decodeBase64(String text) {
        try {
            return Base64.getDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("rtn", 0).put("message", "ok");
    }

    private static JSONObject error(int rtn, String message) throws JSONException {
        return new JSONObject().put("rtn", rtn).put("message", message);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        }
        return sb.toString();
    }

    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** args: port access-id access-key */
    public static void main(String[] args) throws Exception {
        StandInFaceService service = new StandInFaceService(args[1], args[2]);
        service.start(Integer.parseInt(args[0]));
        System.out.println(service.getUrlPrefix());
    }
}
