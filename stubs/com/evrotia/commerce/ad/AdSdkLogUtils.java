/*
 * Stand-in for the ad SDK's AdSdkLogUtils: words for the error types of
 * AdSdkManager.ILoadAdvertDataListener.onAdFail.
 */
package com.evrotia.commerce.ad;

public class AdSdkLogUtils {
    /** The ad source had no ad for the request. */
    public static final int FAIL_NO_FILL = 1;

    public static String getFailStatusDescription(int errType) {
        switch (errType) {
            case FAIL_NO_FILL:
                return "no fill";
            default:
                return "unknown error " + errType;
        }
    }
}
