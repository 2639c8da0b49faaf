package com.evrotia.commerce.chargelocker.http;

/**
 * Addresses of the charge-locker config server, test or live.
 */
public class HttpURLs {

	private static final String CONFIG_PATH = "/chargelocker/v1/config";
	private static final String HOST_LIVE = "http://chargelocker.api.example";
	private static final String HOST_TEST = "http://chargelocker.test.api.example";

	private static boolean sIsTestServer = false;

	public static void setTestServer(boolean testServer) {
		sIsTestServer = testServer;
	}

	public static String getConfigUrl() {
		return (sIsTestServer ? HOST_TEST : HOST_LIVE) + CONFIG_PATH;
	}
}
