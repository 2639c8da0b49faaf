package com.evrotia.commerce.chargelocker.mainview.adstyle.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.evrotia.commerce.ad.bean.AdInfoBean;
import com.evrotia.commerce.chargelocker.R;
import com.evrotia.commerce.chargelocker.image.manager.AsyncImageLoader;
import com.evrotia.commerce.chargelocker.image.manager.AsyncImageManager;

/**
 * Banner on top, the icon, texts and install button in the row below it.
 */
public class AdBannerWithButtonInBottomView extends FacebookAdBaseView {

    private Button mDownload;

    private ImageView mBanner;

    public AdBannerWithButtonInBottomView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.cl_adbanner_with_button_inbottom_view, this);
        mIcon = (ImageView) findViewById(R.id.icon);
        mTitle = (TextView) findViewById(R.id.title);
        mBody = (TextView) findViewById(R.id.body);
        mDownload = (Button) findViewById(R.id.download);
        mBanner = (ImageView) findViewById(R.id.banner);
        mDownload.setOnClickListener(this);
        mBanner.setOnClickListener(this);
    }

    @Override
    public void setFbInfo(NativeAd nativeAd) {
        mAdModuleInfoBean = nativeAd;
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), mIcon);
        mTitle.setText(nativeAd.getAdTitle());
        mBody.setText(nativeAd.getAdBody());
        mDownload.setText(nativeAd.getAdCallToAction());
        NativeAd.downloadAndDisplayImage(nativeAd.getAdCoverImage(), mBanner);
        nativeAd.registerViewForInteraction(this);
    }

    @Override
    public void setOfflineInfo(AdInfoBean item) {
        mAdInfoBean = item;
        int iconSide = mContext.getResources().getDimensionPixelSize(R.dimen.cl_ad_install_button_height);
        AsyncImageManager.getInstance(mContext).setImageView(mIcon, "", item.getIcon(),
                new AsyncImageLoader.ImageScaleConfig(iconSide, iconSide, false), null);
        mTitle.setText(item.getName());
        mBody.setText(item.getRemdMsg());
        int bannerWidth = mContext.getResources().getDimensionPixelSize(R.dimen.cl_ad_banner_width);
        int bannerHeight = mContext.getResources().getDimensionPixelSize(R.dimen.cl_ad_banner_height);
        AsyncImageManager.getInstance(mContext).setImageView(mBanner, "", item.getBanner(),
                new AsyncImageLoader.ImageScaleConfig(bannerWidth, bannerHeight, false), null);
    }

    @Override
    public void myClick() {
        mBanner.performClick();
    }
}
