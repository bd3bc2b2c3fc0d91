/*
 * Server base addresses for each deployment, collected in one candidate array; the active service
 * and unit-test addresses are picked from it by index.
 */
package com.zaltevio.face.utilities.configs;

public class BuildVariables {
    // production variable
    public final static String OnlineServerAddressProduction = "https://www.vendor.example";
    // integration variable
    public final static String OnlineServerAddressIntegration = "https://www.vendor-test.example";
    // staging variable
    public final static String OnlineServerAddressStaging = "https://staging.vendor.example";
    // offline variable
    public final static String OfflineServerAddress = "https://192.168.0.168:11189";

    // Don't change this array
    public static final String[] ServiceAddressCandidates = {
            OnlineServerAddressProduction,
            OnlineServerAddressIntegration,
            OfflineServerAddress,
            OnlineServerAddressStaging
    };

    /**
     * Index 1 is the integration entry and index 3 below is staging, so reordering the array
     * changes which servers are used.
     */
    public static String ServiceAddress = ServiceAddressCandidates[1];
    public static String UnitTestAddress = ServiceAddressCandidates[3];
}
