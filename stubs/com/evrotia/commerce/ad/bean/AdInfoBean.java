/*
 * Stand-in for the ad SDK's AdInfoBean: one offline ad, read from the "offline" object of the ad file
 * (see AdSdkApi).
 */
package com.evrotia.commerce.ad.bean;

import org.json.JSONObject;

public class AdInfoBean {
    private final String mName;

    private final String mIcon;

    private final String mBanner;

    private final String mRemdMsg;

    private final int mMapId;

    private final String mLink;

    public AdInfoBean(JSONObject json) {
        mName = json.optString("name");
        mIcon = json.optString("icon");
        mBanner = json.optString("banner");
        mRemdMsg = json.optString("remdMsg");
        mMapId = json.optInt("mapId");
        mLink = json.optString("link");
    }

    public String getName() {
        return mName;
    }

    /** The icon's URL. */
    public String getIcon() {
        return mIcon;
    }

    /** The banner's URL. */
    public String getBanner() {
        return mBanner;
    }

    public String getRemdMsg() {
        return mRemdMsg;
    }

    public int getMapId() {
        return mMapId;
    }

    /** What a click opens. */
    public String getLink() {
        return mLink;
    }
}
