/*
 * Wraps the properties read from the theme's attach-info asset and answers typed questions about
 * them. The apk url is copied into mApkUrl once, at construction, while the other keys are read
 * from the properties on each call.
 */
package com.sytadex.go.launcherex.theme.classic;

import java.util.Properties;

/**
 * What comes attached to this theme's package (assets/attachinfo.properties): the launcher's
 * apk, the store to fetch it from (with its page url), or the url of its apk.
 */
public class AttachInfo {
    public String mApkUrl;
    private final Properties mProps;

    AttachInfo(Properties props) {
        mProps = props;
        mApkUrl = props.getProperty("apk_url");
    }

    /** A store page url given with the store flags, or null. */
    String getUrl(String key) {
        return mProps.getProperty(key);
    }

    private boolean flag(String key) {
        // Boolean.parseBoolean is true only for "true" in any letter case, so a missing key or any
        // other text reads as false.
        return Boolean.parseBoolean(mProps.getProperty(key));
    }

    public boolean isAttachApk() {
        return flag("attach_apk");
    }

    public boolean isGotoKTOllehMarket() {
        return flag("goto_kt_olleh_market");
    }

    public boolean isGotoKOOZ() {
        return flag("goto_ko_oz");
    }

    public boolean isGotoKOTS() {
        return flag("goto_ko_ts");
    }
}
