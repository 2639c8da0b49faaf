/*
 * Stand-in for the ad SDK's AdModuleInfoBean: the answer to one AdSdkApi.loadAdBean, either offline
 * ads (type AD_TYPE_OFFLINE) or an ad network's ad (type AD_TYPE_SDK).
 */
package com.evrotia.commerce.ad.bean;

import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;

import java.util.List;

public class AdModuleInfoBean {
    public static final int AD_TYPE_OFFLINE = 0;

    public static final int AD_TYPE_SDK = 2;

    private final int mAdType;

    private final List<AdInfoBean> mAdInfoList;

    private final SdkAdSourceAdInfoBean mSdkAdSourceAdInfoBean;

    private final ModuleDataItemBean mModuleDataItemBean;

    public AdModuleInfoBean(int adType, List<AdInfoBean> adInfoList, SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean,
                            ModuleDataItemBean moduleDataItemBean) {
        mAdType = adType;
        mAdInfoList = adInfoList;
        mSdkAdSourceAdInfoBean = sdkAdSourceAdInfoBean;
        mModuleDataItemBean = moduleDataItemBean;
    }

    public int getAdType() {
        return mAdType;
    }

    /** The offline ads; null for an ad network's ad. */
    public List<AdInfoBean> getAdInfoList() {
        return mAdInfoList;
    }

    /** The ad network's ad; null for offline ads. */
    public SdkAdSourceAdInfoBean getSdkAdSourceAdInfoBean() {
        return mSdkAdSourceAdInfoBean;
    }

    public ModuleDataItemBean getModuleDataItemBean() {
        return mModuleDataItemBean;
    }
}
