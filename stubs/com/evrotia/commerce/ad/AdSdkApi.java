/*
 * Stand-in for the ad SDK's AdSdkApi. There is no ad server: loadAdBean takes the offline ad from the
 * "offline" object of the JSON file named by the system property "stub.ad.file" (read again at every
 * load), else loads a Facebook NativeAd (the file's "facebook" object), else answers no fill.
 */
package com.evrotia.commerce.ad;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.evrotia.commerce.ad.bean.AdInfoBean;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.bean.ModuleDataItemBean;
import com.evrotia.commerce.ad.manager.AdSdkManager;
import com.evrotia.commerce.ad.params.AdSdkParamsBuilder;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.function.Consumer;

public class AdSdkApi {
    private static final String TAG = "AdSdkApi";

    private static boolean sTestServer;

    /** Raised by destory: loads started before it answer nobody. */
    private static int sSession;

    public static void setTestServer(boolean testServer) {
        sTestServer = testServer;
    }

    /**
     * Answers the builder's listener later on the main thread: onAdInfoFinish with the offline ad
     * (type 0, when the caller takes type 0) or with a loaded Facebook NativeAd (type 2), else
     * onAdFail(AdSdkLogUtils.FAIL_NO_FILL).
     */
    public static void loadAdBean(final AdSdkParamsBuilder params) {
        final int session = sSession;
        Log.i(TAG, "loadAdBean module " + params.mModuleId + " tab " + params.mTabCategory
                + (sTestServer ? " (test server)" : ""));
        NativeAd.readAd("offline", new Consumer<JSONObject>() {
            @Override
            public void accept(JSONObject offlineAd) {
                if (session != sSession) {
                    return;
                }
                if (offlineAd != null && params.supportsAdType(AdModuleInfoBean.AD_TYPE_OFFLINE)) {
                    params.mListener.onAdInfoFinish(false, new AdModuleInfoBean(AdModuleInfoBean.AD_TYPE_OFFLINE,
                            Collections.singletonList(new AdInfoBean(offlineAd)), null,
                            new ModuleDataItemBean(new String[0])));
                } else {
                    loadFacebookAd(params, session);
                }
            }
        });
    }

    private static void loadFacebookAd(final AdSdkParamsBuilder params, final int session) {
        final NativeAd nativeAd = new NativeAd(params.mContext, String.valueOf(params.mModuleId));
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                if (session == sSession) {
                    params.mListener.onAdFail(AdSdkLogUtils.FAIL_NO_FILL);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (session == sSession) {
                    SdkAdSourceAdInfoBean source = new SdkAdSourceAdInfoBean(
                            Collections.singletonList(new SdkAdSourceAdWrapper(nativeAd)));
                    params.mListener.onAdInfoFinish(false, new AdModuleInfoBean(AdModuleInfoBean.AD_TYPE_SDK, null,
                            source, new ModuleDataItemBean(new String[]{nativeAd.getPlacementId()})));
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                params.mListener.onAdClicked(nativeAd);
            }
        });
        nativeAd.loadAd();
    }

    /** Records that the offline ad was shown: one line "show||mapId||name" in files/adsdk.log. */
    public static synchronized void showAdvert(Context context, AdInfoBean bean, String tabCategory, String remark) {
        String line = "show||" + bean.getMapId() + "||" + bean.getName();
        Log.i(TAG, line);
        try (Writer writer = new FileWriter(new File(context.getFilesDir(), "adsdk.log"), StandardCharsets.UTF_8, true)) {
            writer.write(line + "\n");
        } catch (IOException e) {
            Log.w(TAG, "show not recorded", e);
        }
    }

    /** Opens the offline ad's link; a null bean opens nothing. */
    public static void clickAdvertWithToast(Context context, AdInfoBean bean, String tabCategory, String remark,
                                            boolean showToast) {
        if (bean == null) {
            return;
        }
        if (showToast) {
            Toast.makeText(context, bean.getName(), Toast.LENGTH_SHORT).show();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bean.getLink()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "nothing opens " + bean.getLink(), e);
        }
    }

    /** Drops the answers of every load still running. */
    public static void destory(Context context) {
        sSession++;
    }
}
