/*
 * Fixes build-time choices as enum-typed constants: SDK release type, URL style, pair verification
 * on or off, and release version. Also holds a UI design version, server address candidates and an
 * audio recording path. ServiceAddress is the only non-final field.
 */
package com.zaltevio.face.videorecordersdk.config;

public class BuildVariables {
    public enum SDKType {
        MOCK,
        REAL,
        TEST
    }
    public static final SDKType RELEASE_TYPE = SDKType.TEST;

    public enum URLType {
        WITH_PORT, WITHOUT_PORT
    }

    public static final URLType URL_TYPE= URLType.WITHOUT_PORT;

    public static final String getOSSURLPrefix() {
        return "http://pairverification-bucket.example/";
    }

    public enum PairVerificationType {
        PAIR_VERIFICATION_ENABLED, PAIR_VERIFICATION_DISABLED
    }

    public enum ReleaseVersion {
        TEST,
        DEMO
    }

    public static final PairVerificationType EnablePairVerification = PairVerificationType.PAIR_VERIFICATION_ENABLED;
    public static final ReleaseVersion Version = ReleaseVersion.DEMO;
    public static final String UIDesignVersion = "0.3";

    public static final String OnlineServerAddress1 = "203.0.113.5";
    public static final String OnlineServerAddress2 = "www.test-server.example";
    public static final String OfflineServerAddress = "192.168.0.168";

    public static final String[] ServiceAddressCandidates= {OnlineServerAddress1,OnlineServerAddress2,OfflineServerAddress};

    /**
     * Index 1 selects OnlineServerAddress2. The field is not final, so it can be pointed at
     * another entry of the three-element candidate array at runtime.
     */
    public static String ServiceAddress = ServiceAddressCandidates[1];

    public static final String AudioFilePath = "/sdcard/appdata/audio/";
    public static final String AudioFileName = "rec.mp3";
}
