// Stand-in for the MDVR video SDK's NetClient (a device SDK not served here): keeps the settings
// the app gives it in static fields so a test can read them.
package com.babelstar.gviewer;

public final class NetClient {
    private static boolean initialized;
    private static String path;
    private static String dirSvrAddress;
    private static String dirSvrSecondAddress;
    private static int dirSvrPort;
    private static int dirSvrOption;

    private NetClient() {
    }

    public static void Initialize(String path) {
        NetClient.path = path;
        initialized = true;
    }

    public static void UnInitialize() {
        initialized = false;
    }

    /** The app passes the same address twice, port 6605 and 0. */
    public static void SetDirSvr(String address, String secondAddress, int port, int option) {
        dirSvrAddress = address;
        dirSvrSecondAddress = secondAddress;
        dirSvrPort = port;
        dirSvrOption = option;
    }

    // For tests.

    public static boolean isInitialized() {
        return initialized;
    }

    public static String getPath() {
        return path;
    }

    public static String getDirSvrAddress() {
        return dirSvrAddress;
    }

    public static String getDirSvrSecondAddress() {
        return dirSvrSecondAddress;
    }

    public static int getDirSvrPort() {
        return dirSvrPort;
    }

    public static int getDirSvrOption() {
        return dirSvrOption;
    }
}
