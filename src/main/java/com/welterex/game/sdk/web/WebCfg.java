package com.welterex.game.sdk.web;

/**
 * The server addresses of the SDK. setInfo picks the test or formal ones; initWebConfiguration
 * points the SDK at any other server.
 */
public class WebCfg {
    public static final String HOST_TEST = "https://sdk-test.gamesdk.example";
    public static final String HOST_FORMAL = "https://sdk.gamesdk.example";
    public static final String WEB_PAY_TEST = "https://pay-test.gamesdk.example";
    public static final String WEB_PAY_FORMAL = "https://pay.gamesdk.example";
    public static final String CANEL_PROTOCOL_URL = "https://cdn.gamesdk.example/games/common/agreement/hy_cancel_account.html";

    public static String HOST = HOST_FORMAL;
    public static String WEB_PAY = WEB_PAY_FORMAL;
    // The pay page's path; the pay settings answer replaces it.
    public static String ACTION_PAY = "/pay/h5";

    public static void initWebConfiguration(String host, String payHost) {
        HOST = host;
        WEB_PAY = payHost;
    }
}
