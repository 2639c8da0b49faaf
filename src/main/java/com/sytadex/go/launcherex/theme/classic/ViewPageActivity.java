/*
 * Runs a theme preview screen: it reads preview drawable names from the themecfg.xml asset, builds
 * a paged strip of preview images with indicator dots that auto-advance, and wires buttons that
 * apply the theme, start a launcher download, open a wallpaper album or play a lucky-balloon ad.
 * onCreate shows a loading overlay whose text changes at staged delays. For non-premium users it
 * also shows and preloads ads and walks a splash, welcome and main page state machine that
 * onBackPressed steps back through or ends with an exit dialog and countdown. A delayed config
 * request is given mHandler and the mPushColorJump code, and mHandler may then post a notification
 * and a home-screen shortcut for COLORJUMP_PACKGENAME. UI state lives in fields touched on the
 * main thread, except in RefreshRunner and the initChargeLockerApi thread; onDestroy may schedule
 * an alarm broadcast and then kills the process.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.m15.demo.wpalbum.activity.MainActivity;

import com.golauncher.statistics.ThemeOperationStaticstc;
import com.evrotia.business.ThemeApplication;
import com.evrotia.business.advert.util.AppUtil;
import com.evrotia.business.advert.util.ToolUtil;
import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.chargelocker.component.manager.ChargeLockerAPI;
import com.evrotia.commerce.chargelocker.component.manager.ProductInfo;
import com.evrotia.statistic.Statistics;
import com.vivid.launcher.theme.rugby.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ViewPageActivity extends Activity implements View.OnTouchListener,
        OnPagerChangedListener {

    /**
     * Values for mDownloadType: DOWNLOAD_NOTIFICATION is chosen when the "gotodownload" extra
     * matches it, and onDestroy skips the delayed launcher check for that case.
     */
    public static final int DOWNLOAD_BUTTON = 0;
    public static final int DOWNLOAD_IMAGE = 1;
    public static final int DOWNLOAD_NOTIFICATION = 2;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the activity (the main thread), which makes changPreview safe to touch views from
     * here. arg1 and arg2 carry flags or a time, depending on the case.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case mChangeUi:
                    changPreview();
                    break;
                case mPushColorJump:
                    // -------------save push----------------
                    pushNotificationBarSwitch = msg.arg1 == 1;
                    pushDeskSwitch = msg.arg2 == 1;
                    // PushData gets the handler and the mPushColorJumpTime code, the case handled
                    // next, which reads arg1 as the time of the previous push.
                    mPushData = new PushData(mHandler,
                            mPushColorJumpTime);
                    break;
                case mPushColorJumpTime: {
                    // arg1 of 0 means no earlier record, so the push goes ahead. Otherwise the gap
                    // is cut to whole days by integer division: 259,199,999 ms (just under 3 days)
                    // gives 2 and skips the push, while 3 full days gives 3 and lets it through.
                    int lastTime = msg.arg1;
                    if (lastTime != 0) {
                        int current = (int) System.currentTimeMillis();
                        // 距离上次统计，未超过2天
                        if ((current - lastTime) / DateUtils.DAY_IN_MILLIS <= 2) {
                            break;
                        }
                    }
                    // 存储统计过滤时间点
                    mPushData.saveToSDCard();
                    if (pushNotificationBarSwitch) {
                        // The notification opens the store's web page for COLORJUMP_PACKGENAME
                        // with a plain ACTION_VIEW intent.
                        AppUtil.sendNotification(ViewPageActivity.this, new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + COLORJUMP_PACKGENAME)),
                                COLORJUMP_NAME, getString(R.string.push_colorjump_text), R.drawable.icon_cj_168);
                    }
                    // The desktop shortcut is independent of the notification switch, so either,
                    // both or neither may appear.
                    if (pushDeskSwitch) {
                        creatShortCut(ViewPageActivity.this);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * mChangeUi, mPushColorJump and mPushColorJumpTime are case labels in mHandler. They must
     * stay final with constant initialisers and keep distinct values (4, 5 and 6).
     */
    private final int mChangeUi = 4;
    /**
     * Number of preview pages after parsing; mViewCountVirtual is set equal to it in initViewPage
     * and bounds the auto-advance and setCurPoint.
     */
    private int mViewCount;
    private int mViewCountVirtual;
    /**
     * Once true, RefreshRunner's loop ends. It is set by a pager move touch or by changPreview at
     * the last page, and nothing here sets it back to false, so auto-advance runs at most once per
     * activity.
     */
    private Boolean mTouchMove = false;

    private ScrollLayout mViewPager;
    private LinearLayout mParentLayout;
    private ImageView[] mImageViews;
    /**
     * Index of the indicator dot that is disabled; the disabled dot marks the page being shown.
     */
    private int mCurSel;
    /**
     * Next page index the auto-advance will snap to; changPreview increments it after each step.
     */
    private int mCount = 0;
    private List<View> mListViews;
    /**
     * Drawable names read from the preview tag, with "screen_preview_4" always appended last;
     * index i maps to page i.
     */
    private ArrayList<String> mPreImgNameList;
    private Button mDownloadBt;
    /**
     * Read from MergeUtil in onCreate; when null, goDownload and downloadGoLauncher fall back to
     * GoLauncherUtils.downLoadGOlauncher.
     */
    private AttachInfo mAttachInfo = null;
    private int mDownloadType = DOWNLOAD_BUTTON;
    private boolean mIsClickDownload = false;
    /**
     * Holds the first-show flag; onDestroy reads it to decide on the delayed launcher check and
     * then stores false.
     */
    private PurchaseStateManager mPurchaseStateManager = null;
    private static final int LASTIMAGEID = 1048577;

    private static final String SERVER = "http://config.api.example";
    private static final String BASE_URL = SERVER + "/api/v1/";
    private static final String DEV_HASH = "YOUR_DEV_HASH";
    private static final String SAMPLE_URL = "www.mobilecore.com";
    /**
     * The request URL is built by concatenation in onCreate: CONFIG_URL + PRODUCT_ID + CONFIG_NAME
     * + CLIENT_NAME + the Base64 client info, so PRODUCT_ID must start with "?" and the other
     * query parts with "&".
     */
    public static final String CONFIG_URL = BASE_URL + "configurations";

    public static final String PRODUCT_ID = "?product_id=1126";
    public static final String CONFIG_NAME = "&config_name=golauncher_promo_colorjump";
    public static final String LANG = "lang";
    public static final String COUNTRY = "country";
    public static final String CHANNEL = "channel";
    public static final String CVERSION_NUMBER = "cversion_number";
    public static final String CVERSION_NAME = "cversion_name";
    public static final String CLIENT_NAME = "&client=";
    /**
     * Both are created only inside the delayed config runnable, and only when COLORJUMP_PACKGENAME
     * is not installed; until then they stay null.
     */
    JSONObject mJsonObject;
    NetData mNetData;

    // message
    private final int mPushColorJump = 5;
    private final int mPushColorJumpTime = 6;
    /**
     * Set from arg1 and arg2 of the mPushColorJump message and read when the mPushColorJumpTime
     * message arrives.
     */
    private boolean pushNotificationBarSwitch;
    private boolean pushDeskSwitch;
    private PushData mPushData;

    /**
     * Created in a field initializer with this, before onCreate runs; the lucky views call
     * startBalloonAnimation on it.
     */
    LuckyAD mLuckyAD = new LuckyAD(this);

    /**
     * Computed once in onCreate. Premium users skip all ads, get 500 ms loading stages instead of
     * 3000 ms and skip the welcome page.
     */
    private boolean mIsPrimeLauncher;

    /**
     * Screen width in pixels; above 320 the preview width uses the lighter padding formula in
     * initViewPage.
     */
    private int mDisplayWidth;

    /**
     * Alias of this for use inside anonymous classes; onDestroy sets it to null.
     */
    private Activity mActivity;

    /**
     * Runs on a new thread so the SharedPreferences read and commit and the init call stay off the
     * UI thread. The preference file is named after this class, and "upgradetime" keeps the
     * first-run time.
     */
    private void initChargeLockerApi() {
        final SharedPreferences pref = getSharedPreferences(
                ViewPageActivity.class.getSimpleName(), MODE_PRIVATE);
        new Thread(new Runnable() {
            // 初始化锁屏API
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                // 记录安装激活时间
                long activeTime = pref.getLong("upgradetime", 0);
                // First run: the current time is stored and used, so the distance below is 0 and
                // the stored time is passed unchanged.
                if (activeTime == 0) {
                    activeTime = currentTime;
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putLong("upgradetime", activeTime);
                    editor.commit();
                }
                // Once at least a day has passed, the value passed as activeTime becomes the
                // elapsed milliseconds instead of the stored time. For example, stored 1,000,000
                // and now 87,400,000 gives a distance of 86,400,000, which is exactly one day, so
                // 86,400,000 is passed.
                long distance = currentTime - activeTime;
                if (distance >= DateUtils.DAY_IN_MILLIS) {
                    activeTime = distance;
                }
                // Passed as the locker version argument; nothing in this method changes it from 0.
                int versionCode = 0;
                // 调初始化API
                ChargeLockerAPI.setShowLog(true);
                // Statistics.getUID must return a decimal string, because Integer.valueOf throws
                // NumberFormatException otherwise, and the exception would end this background
                // thread.
                ChargeLockerAPI.initAPI(getApplicationContext(),
                        ProductInfo.ProductType.GoLauncher,
                        Statistics.getGoogleAdId(ViewPageActivity.this),
                        // 传入激活时间
                        activeTime,
                        // 锁屏版本
                        versionCode,
                        // 透传参数
                        "", "9",
                        // 统计系统
                        Integer.valueOf(Statistics.getUID(ViewPageActivity.this)));
            }
        }).start();
    }

    /**
     * Builds the legacy INSTALL_SHORTCUT broadcast: the shortcut is named COLORJUMP_NAME, uses the
     * icon_cj_168 drawable and opens the store page of COLORJUMP_PACKGENAME with a fixed referrer.
     */
    private void creatShortCut(Context context) {
        Intent shortcut = new Intent();
        shortcut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, COLORJUMP_NAME);
        // With "duplicate" set to false, the launcher is asked not to add the shortcut again when
        // one with the same name and intent already exists.
        shortcut.putExtra("duplicate", false);
        final Intent intent = new Intent();
        if (AppUtil.isMarketExist(this)) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + COLORJUMP_PACKGENAME
                    + "&referrer=utm_source%3Dcom.jb.theme.golauncher_icon%26utm_medium%3DHyperlink%26utm_campaign%3Dtraffic"));
        } else {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri
                    .parse("https://play.google.com/store/apps/details?id="
                            + COLORJUMP_PACKGENAME
                            + "&referrer=utm_source%3Dcom.jb.theme.golauncher_icon%26utm_medium%3DHyperlink%26utm_campaign%3Dtraffic"));
        }
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        // 图标
        Parcelable iconResource = Intent.ShortcutIconResource.fromContext(
                context, R.drawable.icon_cj_168);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        sendBroadcast(shortcut);
    }

    /**
     * Runs on its own thread and only sends mChangeUi messages every 1500 ms; the view work
     * happens in changPreview on the handler's thread. With 3 pages, messages go out at 0, 1.5 and
     * 3 s, the third makes changPreview set mTouchMove, and the loop ends on its next check.
     */
    class RefreshRunner implements Runnable {
        @Override
        public void run() {
            /*
             * 当前线程没有被其它线程中断 且 没有切换animi
             */
            while (!mTouchMove
                    && !Thread.currentThread().isInterrupted()) {
                try {
                    Message message = new Message();
                    message.what = mChangeUi;
                    mHandler.sendMessage(message);
                    Thread.sleep(1500);
                }
                catch (InterruptedException e) {
                    // Restores the interrupt flag that sleep cleared, so the while condition sees
                    // it and the loop ends.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * This runs on the UI thread through mHandler. Setting mTouchMove at either end of the range
     * stops RefreshRunner. The modulo keeps the dot index inside mImageViews.
     */
    public void changPreview() {
        // Trace with 4 pages: successive calls show pages 0, 1, 2 and 3 and move the dot the same
        // way; after page 3, mCount becomes 4, which equals mViewCountVirtual, so mTouchMove is
        // set and RefreshRunner stops sending.
        if (mCount >= 0 && mCount <= mViewCountVirtual) {
            setCurView(mCount);
            setCurPoint(mCount % mViewCount);
            mCount++;
            if (mCount == mViewCountVirtual || mCount == 0) {
                mTouchMove = true;
            }
        }
    }

    /**
     * Cleared in init when ThemeOperations.existMainPackage is false; the set-active button then
     * shows download text and its click branches on this flag.
     */
    boolean mHasGoLauncher = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the premium flag must be known before the loading overlay and ads start,
        // and setContentView must run before initViewPage, init and initWelcomePage, which look up
        // views. initWelcomePage also reads pager pages that initViewPage creates.
        super.onCreate(savedInstanceState);
        mActivity = this;
        initChargeLockerApi();
        mIsPrimeLauncher = ThemeOperations.isPremiumUser(mActivity);
        // The overlay stays until requestExitLoading calls exitLoading, either after the first ad
        // finishes or at the third loading stage.
        PreviewLoadingManager.getInstance(this).showLoading();

        if (!mIsPrimeLauncher) {
            //等待SDK初始化后展示广告
            ThemeApplication.postRunOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!ThemeApplication.sSDKInited) {
                        ThemeApplication.postRunOnUiThread(this, 100);
                    } else {
                        new AdCoreController(mActivity).showAd(new AdCoreController.IShowAdFinished() {

                            @Override
                            public void showAdFinished() {
                                requestExitLoading();
                            }
                        }, null);
                    }
                }
            });

            //preload ad
            ADPreloader.preloadAD(this);
            FullAdsPreloader.getInstance().preloadAd(mActivity);
        }

        // The three stages run at 1×, 2× and 3× this delay: 3000, 6000 and 9000 ms for regular
        // users, or 500, 1000 and 1500 ms for premium users.
        int delayDefault = 3000;
        if (mIsPrimeLauncher) {
            delayDefault = 500;
        }

        //显示解压页面
        ThemeApplication.postRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadingText = getResources().getString(R.string.ad_loading_decompressing_text);
                PreviewLoadingManager.getInstance(mActivity).setLoadingText(mLoadingText);
            }
        }, delayDefault * 1);

        //显示优化页面
        ThemeApplication.postRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadingText = getResources().getString(R.string.ad_loading_optimizing_text);
                PreviewLoadingManager.getInstance(mActivity).setLoadingText(mLoadingText);
            }
        }, delayDefault * 2);

        //显示优化完成
        ThemeApplication.postRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadingText = getResources().getString(R.string.ad_loading_done_text);
                PreviewLoadingManager.getInstance(mActivity).setLoadingText(mLoadingText);
                // The last stage also requests the exit, so the overlay closes even when the ad
                // callback never comes.
                requestExitLoading();
            }
        }, delayDefault * 3);

        // The delay is delayDefault × (6 + a random value in [0, 3)): 18,000 up to under 27,000 ms
        // for regular users, 3,000 up to under 4,500 ms for premium users. The request is made
        // only when COLORJUMP_PACKGENAME is not installed.
        ThemeApplication.postRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!AppUtil.isAppExist(getApplicationContext(), COLORJUMP_PACKGENAME)) {
                    // 获取远程服务器数据
                    mNetData = new NetData(mHandler);
                    mJsonObject = new JSONObject();
                    try {
                        mJsonObject.put(LANG, "en");
                        mJsonObject.put(COUNTRY, "US");
                        mJsonObject.put(CHANNEL, "200");
                        mJsonObject.put(CVERSION_NAME, "");
                        mJsonObject.put(CVERSION_NUMBER, 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // NO_WRAP keeps the Base64 text on one line, so no line breaks end up inside
                    // the query string.
                    String clientinfo = Base64.encodeToString(
                            mJsonObject.toString().getBytes(),
                            Base64.NO_WRAP);
                    String requesturlString = CONFIG_URL + PRODUCT_ID
                            + CONFIG_NAME + CLIENT_NAME + clientinfo;
                    // mPushColorJump is passed as the message code that mHandler's matching case
                    // handles.
                    mNetData.getDataAsync(requesturlString, mPushColorJump);
                }
            }
        }, (long)(delayDefault * (6 + Math.random() * 3)));
        // Read before the "gotodownload" extra is checked, because goDownload branches on
        // mAttachInfo.
        mAttachInfo = MergeUtil.getAttachInfo(this);
        // A missing extra gives -1, which matches none of the DOWNLOAD_* values.
        final int downloadType = getIntent().getIntExtra("gotodownload", -1);
        // finish() only schedules the close, so the rest of onCreate still runs and builds the
        // layout after the download starts.
        if (downloadType == DOWNLOAD_NOTIFICATION) {

            mDownloadType = DOWNLOAD_NOTIFICATION;
            goDownload();
            ThemeUtils.activeApplyThemeFlag(this);
            finish();
        }
        mPurchaseStateManager = new PurchaseStateManager(this, this.getPackageName());
        setContentView(R.layout.main);
        initViewPage();
        init();
        // Auto-advance starts only with more than one page; with a single page the dot never
        // moves.
        if (mViewCount > 1) {
            Thread refresh = new Thread(new RefreshRunner());
            refresh.start();
        }
        ThemeRequestControl.request(mActivity);
        // Must follow initViewPage, because the welcome preview reads the first three pager pages.
        initWelcomePage();
    }

    /**
     * Used both as the exit ad timeout in milliseconds and as the countdown start of 10 seconds in
     * mExitRunnable.
     */
    static final int EXIT_AD_TIMEOUT = 10000;

    @Override
    protected void onResume() {
        super.onResume();
        // If the flag is set on return to this screen, the set-active flow continues, in case an
        // ad activity covered it.
        if (mContinueToAdActivity) {
            onAdForSetActiveThemePlayDone();
        }
    }

    /**
     * The clicked flag is cleared before anything else, so only the first of several calls (ad
     * callback, onResume) shows the success dialog and applies the theme. Nothing happens when the
     * flag is false.
     */
    void onAdForSetActiveThemePlayDone() {
        if (mContinueToAdDialogClicked) {
            mContinueToAdDialogClicked = false;
            if (mContinueToAdDialog != null && mContinueToAdDialog.isShowing()) {
                mContinueToAdDialog.dismiss();
                mContinueToAdDialog = null;
            }
            showContinueToRecommendDialog();
            setActiveTheme();
        }
    }

    Dialog mContinueToRecommendDialog;

    /**
     * Shows a non-cancelable success dialog, then after 1500 ms dismisses it and opens
     * RecommendedForYouActivity with a bottom slide transition. The null check covers the case
     * where the field has already been cleared.
     */
    void showContinueToRecommendDialog() {
        dismissProgress();
        Dialog dialog = new Dialog(this, R.style.continue_to_ad_dialog);
        dialog.setContentView(R.layout.set_active_theme_success);
        dialog.setCancelable(false);
        TextView textView = dialog.findViewById(R.id.set_activie_theme_success_text);
        textView.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf"));
        dialog.show();
        mContinueToRecommendDialog = dialog;
        // postDelayed on the dialog's decor view ties the delay to that window's handler instead
        // of mHandler.
        dialog.getWindow().getDecorView().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mContinueToRecommendDialog != null) {
                    mContinueToRecommendDialog.dismiss();
                    mContinueToRecommendDialog = null;
                }
                startActivity(new Intent(ViewPageActivity.this, RecommendedForYouActivity.class));
                overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
            }
        }, 1500);
    }
    /**
     * Parses the first preview tag of themecfg.xml, resolves names to drawable ids and decodes
     * bitmaps, then builds one inflated page per image and adds them to a new ScrollLayout inside
     * preview_container. Parse errors are only printed, leaving whatever was collected.
     */
    private void initViewPage() {
        mListViews = new ArrayList<View>();
        LayoutInflater layoutInflater = getLayoutInflater();
        XmlPullParser parser = null;
        InputStream inputStream = null;
        try {
            inputStream = getResources().getAssets().open(
                    "themecfg.xml");
            XmlPullParserFactory factory = XmlPullParserFactory
                    .newInstance();
            factory.setNamespaceAware(true);
            parser = factory.newPullParser();
            parser.setInput(inputStream, "UTF-8");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (parser != null) {
            try {
                while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                    if (parser.getEventType() == XmlPullParser.START_TAG) {
                        String name = parser.getName();
                        // Only the first preview tag counts; the break below leaves the whole
                        // parse loop.
                        if (name.equals("preview")) {
                            mViewCount = parser.getAttributeCount();
                            // The cap of 5 counts every attribute, thumb included. For example,
                            // attributes a="p1" b="p2" thumb="t" give a count of 3 and names p1
                            // and p2, while a sixth attribute is never read.
                            mViewCount = mViewCount > 5 ? 5 : mViewCount;
                            mPreImgNameList = new ArrayList<String>();
                            for (int i = 0; i < mViewCount; i++) {
                                String attrName = parser.getAttributeName(i);
                                String attrValue = parser
                                        .getAttributeValue(i);
                                // The thumb attribute is matched without regard to case and never
                                // becomes a page.
                                if (!attrName
                                        .equalsIgnoreCase("thumb")) {
                                    mPreImgNameList
                                            .add(attrValue);
                                }
                            }
                            break;
                        }
                    }
                    else if (parser.getEventType() == XmlPullParser.END_TAG) {

                    }
                    else if (parser.getEventType() == XmlPullParser.TEXT) {

                    }
                    parser.next();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // 获取预览图片
        // 追加预览图
        mPreImgNameList.add("screen_preview_4");
        // Counts the appended page, so the p1 and p2 example above ends with 3 pages, the last
        // being screen_preview_4.
        mViewCount = mPreImgNameList.size();
        ArrayList<Integer> previewIdList = names2Ids(
                mPreImgNameList, getResources());
        if (previewIdList == null) {
            previewIdList = new ArrayList<Integer>();
            previewIdList.add(R.drawable.themepreview);
            mViewCount = 1;
        }
        // Keyed by resource id, so two names resolving to the same drawable share one entry in the
        // map.
        SparseArray<Bitmap> previewBitmaps = new SparseArray<Bitmap>();
        for (int i = 0; i < mViewCount; i++) {
            previewBitmaps.put(previewIdList.get(i),
                    FileUtil.decodeBitmap(
                            getResources(),
                            previewIdList.get(i)));
        }

        mViewCountVirtual = mViewCount;
        int pointer = 0;
        mParentLayout = this
                .findViewById(R.id.preview_container);
        int marginLeftInPixel = getResources().getDimensionPixelSize(R.dimen.ad_viewpager_margin_left);
        mDisplayWidth = getResources().getDisplayMetrics().widthPixels;
        int imageWidthWithoutMargin = mDisplayWidth - (marginLeftInPixel * 2);
        int imageLayoutHeight = getResources().getDimensionPixelSize(R.dimen.ad_viewpager_height);
        // Height-to-width ratio of the area available to an image. For example, a 720 px screen, a
        // 20 px margin and a 400 px height give 400 / 680 ≈ 0.588.
        float layoutRatio = imageLayoutHeight * 1.0f / imageWidthWithoutMargin;
        // imageview view
        for (int i = 0; i < mViewCountVirtual; i++) {
            View view = layoutInflater.inflate(R.layout.viewitem, null);
            ImageView imageview = view
                    .findViewById(R.id.preview);
            imageview.setImageBitmap(previewBitmaps
                    .get(previewIdList.get(pointer)));
            Drawable drawable = imageview.getDrawable();
            ViewGroup.LayoutParams params = imageview
                    .getLayoutParams();
            int tmpWidth = drawable
                    .getIntrinsicWidth();
            int tmpHeight = drawable
                    .getIntrinsicHeight();

            // Height-to-width ratio of the drawable itself, compared with layoutRatio to choose
            // the width formula.
            float imageRatio = tmpHeight * 1.0f / tmpWidth;

            // When the image is at least as tall, relative to its width, as the area (difference
            // below 0.0001), the width comes from the height minus twice the top padding, scaled
            // by the image's aspect, plus twice the left padding. Example: height 400, paddings 10
            // and a 300×500 image give (400−20)×300/500+20 = 248 in integer math. Otherwise,
            // screens wider than 320 px subtract 2× top and bottom padding and 2× left padding,
            // and narrower ones subtract 6× and 4×. params.height must be a fixed pixel value for
            // this arithmetic to hold.
            int width = (layoutRatio - imageRatio) < 0.0001f ? ((params.height - imageview
                            .getPaddingTop() * 2)
                            * tmpWidth / tmpHeight + imageview
                            .getPaddingLeft() * 2) :
                            (mDisplayWidth > 320 ? ((params.height - imageview
                            .getPaddingTop() * 2 - imageview
                            .getPaddingBottom() * 2)
                            * tmpWidth / tmpHeight - imageview
                            .getPaddingLeft() * 2) :
                                    ((params.height - imageview
                                            .getPaddingTop() * 6 - imageview
                                            .getPaddingBottom() * 6)
                                            * tmpWidth / tmpHeight - imageview
                                            .getPaddingLeft() * 4));
            params.width = width;
            imageview.setLayoutParams(params);
            // Only the final page gets this id.
            if (mViewCount - 1 == i) {
                imageview.setId(LASTIMAGEID);
            }
            // 添加tag
            imageview.setTag(pointer
                    % mViewCount);
            imageview
                    .setOnClickListener(new ImageView.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if ((Integer) v.getTag() == mViewCount - 1) {
                                gotoMoreTheme();
                            }
                        }
                    });
            mListViews.add(view);
            ++pointer;
            // Wraps the image index; since mViewCountVirtual equals the list size, it only wraps
            // after the last page.
            if (pointer >= previewIdList.size()) {
                pointer = 0;
            }
        }
        // Touch moves reported to onTouch stop the auto-advance, and page changes reported to
        // onPagerSelected move the dots.
        mViewPager = new ScrollLayout(this, 0);
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        mViewPager.setLayoutParams(layoutparams);
        mViewPager.setOnTouchListener(this);
        mViewPager.setOnPageChangedListener(this);

        // Clears any children already in the container, so the pager is its only child.
        mParentLayout.removeAllViewsInLayout();
        mParentLayout.addView(mViewPager);

        for (int i = 0; i < mViewCount; i++) {
            mViewPager.addView(mListViews.get(i));
        }

        mViewPager.setScroller(new FixedSpeedScroller(
                mViewPager.getContext(), new AccelerateInterpolator()));
    }

    /**
     * Premium users go straight to more themes; others see an ad first and move on only when it
     * reports finished.
     */
    void gotoMoreTheme() {
        if (mIsPrimeLauncher) {
            ThemeOperations.gotoMoreTheme(mActivity);
        } else {
            new AdCoreController(mActivity).showAd(new AdCoreController.IShowAdFinished() {

                @Override
                public void showAdFinished() {
                    ThemeOperations.gotoMoreTheme(mActivity);
                }
            }, null);
        }
    }

    /**
     * Resources.getIdentifier gives 0 for a name with no matching drawable, and that 0 is kept so
     * ids stay aligned with names by index. Returns null only for an empty list.
     */
    private ArrayList<Integer> names2Ids(ArrayList<String> names,
            Resources res) {
        ArrayList<Integer> ids = null;
        if (names.size() > 0) {
            ids = new ArrayList<Integer>();
            for (int i = 0; i < names.size(); i++) {
                int id = res.getIdentifier(names.get(i),
                        "drawable", this.getPackageName());
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * Creates one indicator dot per page, wires the download, set-active, lucky and free-wallpaper
     * buttons, and shows the lucky views only when conditions allow.
     */
    private void init() {
        LinearLayout linearLayout = findViewById(R.id.llayout);
        mImageViews = new ImageView[mViewCount];
        for (int i = 0; i < mViewCount; i++) {
            mImageViews[i] = getImageViewPoint();
            mImageViews[i].setEnabled(true);
            // 添加tag
            mImageViews[i].setTag(i);
            mImageViews[i].setEnabled(true);
            // 添加tag
            mImageViews[i].setTag(i);
            linearLayout.addView(mImageViews[i]);
        }
        // Dots start enabled; disabling the first marks page 0 as current, matching mCurSel = 0.
        mCurSel = 0;
        // 设置默认状态
        mImageViews[mCurSel].setEnabled(false);
        mDownloadBt = findViewById(R.id.download);
        if (mAttachInfo != null) {
            if (mAttachInfo.isAttachApk()) {
                // 如果已经附加了apk,按钮改为安装
                mDownloadBt.setText(ThemeOperations.getDownloadButtonText(mActivity));
            }
        }
        mDownloadBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A running GoDownloadService counts as a download in progress; a second tap then
                // shows a toast instead of starting another download.
                boolean isDownloading = ThemeUtils.isServiceRunning(
                        ViewPageActivity.this,
                        GoDownloadService.class.getName());
                if (!isDownloading) {
                    mDownloadType = DOWNLOAD_BUTTON;
                    goDownload();
                    ThemeUtils.activeApplyThemeFlag(ViewPageActivity.this);

                    // 在预览界面下载，记录统计时间
                    ThemeUtils.setStatisticsClickDownloadTime(ViewPageActivity.this, new Date().getTime() / 1000);
                } else {
                    // The toast text is Chinese only for a default locale language of "zh"; every
                    // other language gets English.
                    String language = Locale.getDefault().getLanguage();
                    String content;
                    if (language.equals("zh")) {
                        content = "正在下载中，请查看通知栏";
                    } else {
                        content = "Being downloaded, please view the notification bar";
                    }

                    Toast.makeText(ViewPageActivity.this, content,
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        // One listener instance serves set-active, both lucky views and free wallpapers. It is
        // kept in mOnClickListener so onBackPressed can attach it to the exit dialog's button.
        OnClickListener clickListener = new OnClickListener();
        mOnClickListener = clickListener;
        Button setActiveThemeTextView = findViewById(R.id.viewpage_set_active);
        mRightLuckyBt = findViewById(R.id.ad_viewpage_lucky_bg);
        mRightLuckyGift = findViewById(R.id.ad_viewpage_lucky_gift);
        mAdmobLoadingProgress = findViewById(R.id.ad_loading_progress);
        // The lucky views and their swing animation appear only for non-premium users, when
        // ToolUtil.contectionTest passes and on API 14 or later; otherwise they keep their layout
        // visibility.
        if (!mIsPrimeLauncher && ToolUtil.contectionTest(mActivity)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mRightLuckyBt.setVisibility(View.VISIBLE);
                mRightLuckyGift.setVisibility(View.VISIBLE);
                initLuckyButtonAnimation();
            }
        }

        // Without the main package, the set-active button shows download text and its click takes
        // the download branch.
        if (!ThemeOperations.existMainPackage(mActivity)) {
            // 不存在golaunchr
            mHasGoLauncher = false;
            setActiveThemeTextView.setText(ThemeOperations.getDownloadButtonText(mActivity));
        }
        setActiveThemeTextView.setOnClickListener(clickListener);
        mRightLuckyBt.setOnClickListener(clickListener);
        mRightLuckyGift.setOnClickListener(clickListener);

        View freeWalpaperTextView = findViewById(R.id.viewpage_free_wallpapers);
        freeWalpaperTextView.setOnClickListener(clickListener);
    }

    /**
     * Builds an intent that relaunches this activity with an ADINTENT_ID of 6 when
     * AppUtil.LAUNCHER_PACKAGE is missing, or 3 when it exists, and starts it only when the static
     * sIsExistAd is true.
     */
    private void setActiveTheme() {
        Intent intent = new Intent(ViewPageActivity.this, ViewPageActivity.class);
        // Without the launcher and without sIsExistAd, an ad plays and the launcher download
        // starts when it finishes.
        if (!GoLauncherUtils.isGoLauncherExistByPackageName(this, AppUtil.LAUNCHER_PACKAGE)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(ADINTENT_ID, 6);
            // With the launcher present, the theme is applied whether or not the relaunch intent
            // was started.
            if (sIsExistAd) {
                startActivity(intent);
            } else {
                new AdCoreController(mActivity).showAd(new AdCoreController.IShowAdFinished() {
                    @Override
                    public void showAdFinished() {
                        GoLauncherUtils.downLoadGOlauncher(ViewPageActivity.this);
                    }
                }, null);
            }
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(ADINTENT_ID, 3);
            if (sIsExistAd) {
                startActivity(intent);
            }
            AppUtil.applyTheme(this);
        }
    }

    OnClickListener mOnClickListener;

    /**
     * Dispatches by view id for every button given this listener, including the dialog button and
     * the exit dialog's button.
     */
    private class OnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Every click is ignored while the ad loading spinner is visible, so taps can't stack
            // ad requests.
            if (mAdmobLoadingProgress.getVisibility() == View.VISIBLE) {
                return;
            }
            switch (v.getId()) {
                case R.id.ad_viewpage_lucky_bg:
                case R.id.ad_viewpage_lucky_gift: {
                    mLuckyAD.startBalloonAnimation();
                    break;
                }
                case R.id.viewpage_set_active:
                    // With the launcher present, a notification that opens RateActivity is posted
                    // before the theme is applied.
                    if (mHasGoLauncher) {
                        Intent notificationIntent = new Intent(ViewPageActivity.this, RateActivity.class);
                        String title = mActivity.getString(R.string.push_go_launcherex_title);
                        String content = mActivity.getString(R.string.push_go_launcherex);
                        int icon = R.drawable.icon;
                        AppUtil.sendNotification(ViewPageActivity.this, notificationIntent, title, content, icon);
                    }

                    // Premium users skip ads: the clicked flag is set and
                    // onAdForSetActiveThemePlayDone is called at once, so the success dialog shows
                    // straight away.
                    if (mIsPrimeLauncher) {
                        if (!mHasGoLauncher) {
                            GoLauncherUtils.downLoadGOlauncher(ViewPageActivity.this);
                        } else {
                            AppUtil.applyTheme(ViewPageActivity.this);
                            mContinueToAdDialogClicked = true;
                            onAdForSetActiveThemePlayDone();
                        }
                    } else {
                        if (mHasGoLauncher) {
                            // A video ad first shows a non-cancelable dialog whose button comes
                            // back to this listener as continue_to_ad_button; the clicked flag
                            // stays false until then.
                            if (hasVideoAdForSetActiveTheme()) {
                                Dialog dialog = new Dialog(ViewPageActivity.this, R.style.continue_to_ad_dialog);
                                dialog.setCancelable(false);
                                dialog.setContentView(R.layout.continue_to_video);
                                Button button = dialog.findViewById(R.id.continue_to_ad_button);
                                button.setOnClickListener(this);
                                dialog.show();
                                mContinueToAdDialog = dialog;
                                mContinueToAdDialogClicked = false;
                            } else if (hasStaticAdForSetActiveTheme()) {
                                // The flag must be set before the ad plays, because the ad's
                                // completion calls onAdForSetActiveThemePlayDone, which acts only
                                // when the flag is true.
                                mContinueToAdDialogClicked = true;
                                playAdForSetActiveTheme();
                            } else {
                                mContinueToAdDialogClicked = true;
                                showContinueToRecommendDialog();
                                setActiveTheme();
                            }
                        } else {
                            setActiveTheme();
                        }
                    }
                    break;
                // Sets the flag and plays the ad; the dialog itself is dismissed in
                // onAdForSetActiveThemePlayDone.
                case R.id.continue_to_ad_button: {
                    mContinueToAdDialogClicked = true;
                    playAdForSetActiveTheme();
                    break;
                }
                case R.id.viewpage_free_wallpapers: {
                    if (mIsPrimeLauncher) {
                        startActivity(new Intent(ViewPageActivity.this, MainActivity.class));
                    } else {
                        new AdCoreController(mActivity).showAd(new AdCoreController.IShowAdFinished() {

                            @Override
                            public void showAdFinished() {
                                startActivity(new Intent(ViewPageActivity.this, MainActivity.class));
                            }
                        }, null);
                    }
                    break;
                }
                // Starts the exit countdown and an exit ad with EXIT_AD_TIMEOUT; the activity
                // finishes when the ad reports finished or when the countdown ends with the
                // spinner still showing.
                case R.id.exit_no_thanks_btn: {
                    // Posting only once keeps a second tap from running two countdowns that would
                    // tick twice per second.
                    if (!mExitRunnablePosted) {
                        v.post(mExitRunnable);
                    }
                    mExitRunnablePosted = true;
                    if (mAdmobLoadingProgress.getVisibility() != View.VISIBLE) {
                        new AdCoreController(mActivity).showAd(new AdCoreController.IShowAdFinished() {

                            @Override
                            public void showAdFinished() {
                                finish();
                            }
                        }, new Integer[] { 8 }, EXIT_AD_TIMEOUT);
                    }

                    break;
                }
            }
        }
    }

    /**
     * Counts down on the exit button: it shows 10 at once, then one less each second, down to 0 at
     * about 10 s, when it stops re-posting.
     */
    Runnable mExitRunnable = new Runnable() {

        // Starts at 10 for the 10000 ms timeout and lives in this one Runnable instance, so the
        // countdown is never restarted.
        int mRestSeconds = EXIT_AD_TIMEOUT / 1000;

        @Override
        public void run() {
            Button button = findViewById(R.id.exit_no_thanks_btn);
            if (button != null) {
                button.setText("Waiting... (" + mRestSeconds + ")");
                // Re-posts only while the shown value is above 0; after showing 0 the chain stops.
                if (mRestSeconds > 0) {
                    button.postDelayed(this, 1000);
                } else {
                    // Reached only at 0: the activity finishes when the spinner still shows that
                    // the exit ad is loading.
                    if (mAdmobLoadingProgress.getVisibility() == View.VISIBLE) {
                        // exit ad still loading after the full timeout period
                        finish();
                    }
                }
            }
            // Decrements even when the button is missing, after the value has been shown.
            mRestSeconds--;
        }
    };
    /**
     * These fixed answers decide the set-active flow: with no video ad and a static ad, a tap goes
     * straight to playAdForSetActiveTheme.
     */
    boolean hasVideoAdForSetActiveTheme() {
        return false;
    }

    boolean hasStaticAdForSetActiveTheme() {
        return true;
    }

    void playAdForSetActiveTheme() {
        new AdCoreController(mActivity).showAd(new AdCoreController.IShowAdFinished() {
            @Override
            public void showAdFinished() {
                onAdForSetActiveThemePlayDone();
            }
        }, null);
    }

    Dialog mContinueToAdDialog;
    /**
     * Intent extra key for the relaunch intents built in setActiveTheme.
     */
    private static final String ADINTENT_ID = "adintent_id";
    /**
     * Static, so the value is shared by every instance of this activity in the process.
     */
    public static boolean sIsExistAd = false;

    /**
     * Premium users simply finish. For others, mBackKeyPressed blocks a new press until the
     * current back step is done, and the action depends on mPageState.
     */
    @Override
    public void onBackPressed() {
        if (mIsPrimeLauncher) {
            mActivity.finish();
        } else {
            // Dismissing the spinner first means back also cancels the visible loading state.
            if (!mBackKeyPressed) {
                mBackKeyPressed = true;
                dismissProgress();
                switch (mPageState) {
                    // During splash, back is ignored and the guard is cleared, so later presses
                    // are handled.
                    case PAGE_STATE_SPLASH: {
                        // ignore
                        mBackKeyPressed = false;
                        return;
                    }
                    case PAGE_STATE_WELCOME:
                    case PAGE_STATE_EXIT_TO_WELCOME: {
                        ViewGroup container = findViewById(R.id.exit_dialog_container);
                        View exitDialogView;
                        // The exit dialog is inflated once and reused as child 0 afterwards. The
                        // guard is not cleared on this path, so later back presses are ignored
                        // while the dialog is up.
                        if (container.getVisibility() != View.VISIBLE) {
                            container.setVisibility(View.VISIBLE);
                            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            exitDialogView = inflater.inflate(R.layout.exit_dialog, null);
                            container.addView(exitDialogView);
                        } else {
                            exitDialogView = container.getChildAt(0);
                        }
                        // The listener consumes every touch on the dialog, so nothing beneath it
                        // gets the event.
                        exitDialogView.setOnTouchListener(new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (v.onTouchEvent(event)) {
                                }
                                return true;
                            }
                        });
                        Button exitNoThanksButton = exitDialogView.findViewById(R.id.exit_no_thanks_btn);
                        exitNoThanksButton.setOnClickListener(mOnClickListener);
                        return;
                    }
                    // From the main page, the welcome container slides back in; the guard is
                    // cleared only when the animation ends, so presses during the slide are
                    // ignored.
                    case PAGE_STATE_MAIN: {
                        Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.left_in);
                        Button clickToBegin = findViewById(R.id.welcome_click_to_begin);
                        ViewGroup container = (ViewGroup)clickToBegin.getParent();
                        container.setVisibility(View.VISIBLE);
                        container.startAnimation(anim);
                        anim.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Returning to the welcome page this way sets EXIT_TO_WELCOME, so
                                // the next back press opens the exit dialog.
                                mPageState = PAGE_STATE_EXIT_TO_WELCOME;
                                mBackKeyPressed = false;
                            }
                        });
                        return;
                    }
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Shows the spinner that makes OnClickListener ignore taps; the null check covers the time
     * after onDestroy clears the field.
     */
    public void showProgress() {
        if (mAdmobLoadingProgress != null) {
            mAdmobLoadingProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the spinner through a posted runnable, so it can be called from any thread.
     */
    public void dismissProgress() {
        if (mAdmobLoadingProgress != null) {
            ThemeApplication.postRunOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mAdmobLoadingProgress.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Any move on the pager stops the auto-advance for good. Returning false lets the pager still
     * handle the touch.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (MotionEvent.ACTION_MOVE == action) {
            mTouchMove = true;
        }
        return false;
    }

    // 三十分钟
    private final static int AUTO_CHECK_GOLAUNCHEREX_EXIST_DELAY = 30 * 60 * 1000;

    /**
     * Schedules a one-shot wall-clock alarm, 30 minutes (1,800,000 ms) from now, that wakes the
     * device and broadcasts the check action with this package name.
     */
    private void startCheckGoLauncherExist() {
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        long triggerAtMillis = System.currentTimeMillis() + AUTO_CHECK_GOLAUNCHEREX_EXIST_DELAY;
        Intent intent = new Intent("com.sytadex.go.launhcerex.action.check_golauncherex_exist");
        intent.putExtra("packageName", getPackageName());
        // Request code 0 and flags 0 give the same PendingIntent for the same intent, so
        // AlarmManager.set replaces an earlier alarm instead of adding one.
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
        // RTC_WAKEUP uses wall-clock time, so a clock change moves the trigger.
        am.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, sender);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Decides on the delayed launcher check, releases ad and loading resources, clears references
     * and then kills its own process, which also ends RefreshRunner and anything still posted.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The check is scheduled only when one of these holds, no launcher from getAllGoLauncher
        // is installed, the SD card is available and the download did not come from a
        // notification.
        if (mIsClickDownload || !mPurchaseStateManager.isFirstShowViewPage()
                || GoLockerUtils.isExistGoLocker(this)) {
            // 判断当前是否存在golauncher，不存在的话发送延时广播
            if (GoLauncherUtils.getAllGoLauncher(this.getApplicationContext()).size() == 0
                    && FileUtil.isSDCardAvaiable()
                    && mDownloadType != DOWNLOAD_NOTIFICATION) {
                // 启动延时广播
                startCheckGoLauncherExist();
            }
            mPurchaseStateManager.saveFirstShowViewPage(false);
        }
        mPurchaseStateManager.saveFirstShowViewPage(false);
        // Ad resources are released before the fields are cleared, since the calls still use
        // mActivity.
        ADPreloader.clearAD();
        AdSdkApi.destory(mActivity);
        mAdmobLoadingProgress = null;
        mActivity = null;
        PreviewLoadingManager.destory();
        // Killing the process ends every thread and pending message at once, so nothing posted
        // earlier runs after this.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Records download statistics and the package and time of the current download before choosing
     * an install or download path.
     */
    private void goDownload() {

        ThemeOperationStaticstc.uploadThemeButtonDownloadStatistic(this,
                ThemeApplication.THEME_MAP_ID, AppUtil.LAUNCHER_PACKAGE, "");
        ThemeUtils.setCurrentGoAppDownloadPkg(this, AppUtil.LAUNCHER_PACKAGE);
        ThemeUtils.setCurrentGoAppDownloadTime(this,
                System.currentTimeMillis());
        // With an attached APK, the merged file is installed if it exists, else downloadGoLauncher
        // picks a store; either way the activity then finishes.
        if (mAttachInfo != null) {
            if (mAttachInfo.isAttachApk()) {
                String fileName = MergeUtil.getMergeFileName();
                File file = new File(fileName);
                if (file != null && file.exists()) {
                    installApplication(this.getApplicationContext(),
                            fileName);
                } else {
                    downloadGoLauncher();
                }
                finish();
            } else {
                GoLauncherUtils.downLoadGOlauncher(ViewPageActivity.this);
            }
        } else {
            GoLauncherUtils.downLoadGOlauncher(ViewPageActivity.this);
        }
    }

    /**
     * Opens the APK with ACTION_VIEW and the package-archive MIME type so the system installer
     * handles it.
     */
    private void installApplication(Context context, String fileName) {
        try {
            Uri uri = Uri.fromFile(new File(fileName));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri,
                    "application/vnd.android.package-archive");
            // Starting an activity from a non-Activity context, such as the application context
            // passed here, needs FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Any exception from startActivity is only printed, and the caller then finishes the
            // activity anyway.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Name used for both the notification title and the shortcut label.
     */
    public static final String COLORJUMP_NAME = "Color Jump+";
    public static final String COLORJUMP_PACKGENAME = "com.sytadex.go.colorjump";

    /**
     * Takes the first match in this order: the three store flags on mAttachInfo, then its mApkUrl,
     * then the default launcher download when nothing matches or mAttachInfo is null.
     */
    private void downloadGoLauncher() {
        if (mAttachInfo != null && mAttachInfo.isGotoKTOllehMarket()) {
            ThemeUtils.gotoKTOllehMarket(ViewPageActivity.this);
        } else if (mAttachInfo != null && mAttachInfo.isGotoKOOZ()) {
            ThemeUtils.gotoOZPID(ViewPageActivity.this);
        } else if (mAttachInfo != null && mAttachInfo.isGotoKOTS()) {
            ThemeUtils.gotoKOTS(ViewPageActivity.this);
        } else if (mAttachInfo != null && mAttachInfo.mApkUrl != null) {
            GoLauncherUtils.downloadGoLauncher(ViewPageActivity.this, mAttachInfo.mApkUrl);
        } else {
            GoLauncherUtils.downLoadGOlauncher(ViewPageActivity.this);
        }
    }

    /**
     * Builds one clickable indicator dot with 5 dp padding on each side, centered vertically in
     * the dots row; its enabled state marks the current page.
     */
    private ImageView getImageViewPoint() {
        ImageView pointImageView = new ImageView(getApplicationContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 竖直居中
        params.gravity = Gravity.CENTER_VERTICAL;
        pointImageView.setClickable(true);
        int paddingdistance = FileUtil.dip2px(5, this);
        pointImageView.setPadding(paddingdistance, paddingdistance,
                paddingdistance, paddingdistance);
        pointImageView.setImageResource(R.drawable.guide_round);
        pointImageView.setLayoutParams(params);
        return pointImageView;
    }

    private ProgressBar mAdmobLoadingProgress;
    private ImageView mRightLuckyBt;
    private ImageView mRightLuckyGift;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Swings the gift view forever on a 2 s cycle around the given pivot fractions.
     */
    void initLuckyButtonAnimation() {
        View luckyGift = findViewById(R.id.ad_viewpage_lucky_gift);
        // Rotating from 0 to 1 degree makes the interpolator output equal to the angle in degrees.
        Animation animation = new RotateAnimation(0f, 1f, Animation.RELATIVE_TO_SELF, 0.47727272F,
                Animation.RELATIVE_TO_SELF, 0.96045196F);
        animation.setDuration(2000);
        animation.setRepeatCount(Animation.INFINITE);
        class SwingInterpolator implements Interpolator {
            final float mMax = 3f;
            final float mMin = -5.5f;

            @Override
            public float getInterpolation(float input) {
                // One sine period per cycle: input 0.25 gives sin = 1 and 3°, input 0.75 gives −1
                // and 5.5 × −1 = −5.5°, so the swing is wider on the negative side.
                float v = (float)Math.sin(input * Math.PI * 2.0);
                return v > 0 ? mMax * v : -mMin * v;
            }
        }
        animation.setInterpolator(new SwingInterpolator());
        luckyGift.startAnimation(animation);
    }

    boolean mContinueToAdDialogClicked;

    /**
     * Called by the pager when a page is selected, so the dots follow manual swipes too.
     */
    @Override
    public void onPagerSelected(int index) {
        setCurPoint(index);
    }

    /**
     * Page states: splash until the loading overlay exits, welcome when the welcome container is
     * showing, main after it slides out, and exit-to-welcome after back slides it in again.
     */
    static final int PAGE_STATE_SPLASH = -1;
    static final int PAGE_STATE_WELCOME = 0;
    static final int PAGE_STATE_MAIN = 1;
    static final int PAGE_STATE_EXIT_TO_WELCOME = 2;
    static final int PAGE_STATE_EXIT_DIALOG = 3;
    /**
     * Starts as splash; requestExitLoading moves it to welcome, and initWelcomePage sets main for
     * premium users.
     */
    int mPageState = PAGE_STATE_SPLASH;

    @Override
    public void onPagerScrolled(int index, int targetX) {

    }

    /**
     * Ignores positions out of range and the current one. With mCurSel 1 and position 2, dot 1 is
     * enabled, dot 2 disabled and mCurSel becomes 2.
     */
    private void setCurPoint(int position) {
        if (position < 0 || position > mViewCountVirtual - 1 || mCurSel == position) {
            return;
        }
        // The old dot is re-enabled before the new one is disabled, so exactly one dot is disabled
        // at a time.
        mImageViews[mCurSel].setEnabled(true);
        mImageViews[position % mViewCount].setEnabled(false);

        mCurSel = position % mViewCount;
    }

    /**
     * Snaps the pager only for indices inside [0, mViewCountVirtual).
     */
    private void setCurView(int position) {
        if (position < 0 || position >= mViewCountVirtual) {
            return;
        }
        mViewPager.snapToScreen(position);
    }

    boolean mBackKeyPressed;

    boolean mContinueToAdActivity;

    boolean mExitRunnablePosted;

    Runnable mRequestExitLoadingRunnable;
    long mRequestExitLoaingTime = -1;

    private int mFBNativeADHeightShrinkPercent = 10;

    /**
     * Premium users leave the overlay at once. Others leave only during splash, after
     * ADPreloader.sFacebookResulted turns true or 5 s have passed since the first request.
     */
    private void requestExitLoading() {
        if (mIsPrimeLauncher) {
            PreviewLoadingManager.getInstance(mActivity).exitLoading();
        } else {
            // Outside splash this does nothing, so later requests don't touch the page state.
            if (mPageState == PAGE_STATE_SPLASH) {
                if (mRequestExitLoaingTime < 0) {
                    mRequestExitLoaingTime = SystemClock.uptimeMillis();
                }
                // Created once, so the second request (ad callback or third loading stage) doesn't
                // start a second polling loop.
                if (mRequestExitLoadingRunnable == null) {
                    mRequestExitLoadingRunnable = new Runnable() {

                        @Override
                        public void run() {
                            // wait for the facebook ad result, at most 5 seconds
                            boolean exit = ADPreloader.sFacebookResulted
                                    || SystemClock.uptimeMillis() - mRequestExitLoaingTime > 5000;
                            // Trace: the first request at 9000 ms with no ad result checks at
                            // 9000, 10000 … 14000 (difference 5000, not above it) and exits at
                            // 15000.
                            if (exit) {
                                if (mPageState == PAGE_STATE_SPLASH) {
                                    mPageState = PAGE_STATE_WELCOME;
                                    ((FacebookNativeAdContainer)findViewById(R.id.welcome)).initAD(0,
                                            mFBNativeADHeightShrinkPercent);
                                }
                                PreviewLoadingManager.getInstance(mActivity).exitLoading();
                            } else {
                                ThemeApplication.postRunOnUiThread(this, 1000);
                            }
                        }
                    };
                    // The first check runs at once on the caller's thread; later checks run
                    // through postRunOnUiThread every 1000 ms.
                    mRequestExitLoadingRunnable.run();
                }
            }
        }
    }

    /**
     * Premium users skip the welcome page and go straight to main. Others get a begin button and a
     * preview whose click slides the welcome container out after a fullscreen ad.
     */
    void initWelcomePage() {
        if (mIsPrimeLauncher) {
            findViewById(R.id.welcome).setVisibility(View.GONE);
            mPageState = PAGE_STATE_MAIN;
        } else {
            Button clickToBegin = findViewById(R.id.welcome_click_to_begin);
            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ViewGroup container = (ViewGroup)v.getParent();
                    Animation anim = container.getAnimation();
                    // A click counts only when the container has no animation set and the state
                    // isn't main, so taps during the slide are ignored.
                    if (anim == null && mPageState != PAGE_STATE_MAIN) {
                        FullAdsPreloader.getInstance().showFullscreenAd(mActivity, !mIsPrimeLauncher, 0,
                                AdCoreController.FULL_SCREEN_AD_MODULE_ID);
                        anim = AnimationUtils.loadAnimation(mActivity, R.anim.left_out);
                        container.startAnimation(anim);
                        anim.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                                ADPreloader.preloadFacebookNativeAD(mActivity,
                                        0,
                                        R.string.facebook_native_id_welcome);
                                FacebookNativeAdContainer fb = findViewById(R.id.welcome);
                                fb.initAD(0, mFBNativeADHeightShrinkPercent);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                container.setVisibility(View.INVISIBLE);
                                mPageState = PAGE_STATE_MAIN;
                            }
                        });
                    }
                }
            };
            clickToBegin.setOnClickListener(listener);
            findViewById(R.id.welcome_preview).setOnClickListener(listener);
            WelcomePagePreview preview = findViewById(R.id.welcome_preview);
            // Needs at least three pager pages, because pages 0, 1 and 2 are read and their
            // preview images passed on.
            preview.setImageViews((ImageView)mViewPager.getChildAt(0).findViewById(R.id.preview),
                    (ImageView)mViewPager.getChildAt(1).findViewById(R.id.preview),
                    (ImageView)mViewPager.getChildAt(2).findViewById(R.id.preview));
        }
    }

    /**
     * Holds the latest staged loading text, starting with "Initializing..." and replaced at each
     * stage in onCreate.
     */
    private String mLoadingText = "Initializing...";
}
