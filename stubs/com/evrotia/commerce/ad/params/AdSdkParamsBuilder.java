/*
 * Stand-in for the ad SDK's AdSdkParamsBuilder: what one AdSdkApi.loadAdBean asks for (the ad module,
 * the ad types it takes) and whom it answers.
 */
package com.evrotia.commerce.ad.params;

import android.content.Context;

import com.evrotia.commerce.ad.manager.AdSdkManager;

public class AdSdkParamsBuilder {
    public final Context mContext;

    public final int mModuleId;

    /** A tab or entrance name for the SDK's log; may be null. */
    public final String mTabCategory;

    public final AdSdkManager.ILoadAdvertDataListener mListener;

    /** The ad types the caller takes (0 offline, ...); null takes any. */
    public final int[] mSupportAdTypeArray;

    private AdSdkParamsBuilder(Builder builder) {
        mContext = builder.mContext;
        mModuleId = builder.mModuleId;
        mTabCategory = builder.mTabCategory;
        mListener = builder.mListener;
        mSupportAdTypeArray = builder.mSupportAdTypeArray;
    }

    /** Whether the caller takes ads of this type. */
    public boolean supportsAdType(int adType) {
        if (mSupportAdTypeArray == null || mSupportAdTypeArray.length == 0) {
            return true;
        }
        for (int type : mSupportAdTypeArray) {
            if (type == adType) {
                return true;
            }
        }
        return false;
    }

    public static class Builder {
        private final Context mContext;

        private final int mModuleId;

        private final String mTabCategory;

        private final AdSdkManager.ILoadAdvertDataListener mListener;

        private int[] mSupportAdTypeArray;

        public Builder(Context context, int moduleId, String tabCategory, AdSdkManager.ILoadAdvertDataListener listener) {
            mContext = context;
            mModuleId = moduleId;
            mTabCategory = tabCategory;
            mListener = listener;
        }

        public Builder supportAdTypeArray(int[] adTypes) {
            mSupportAdTypeArray = adTypes;
            return this;
        }

        public AdSdkParamsBuilder build() {
            return new AdSdkParamsBuilder(this);
        }
    }
}
