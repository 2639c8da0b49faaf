/*
 * Shows a web page in a full-screen activity that can appear over the lock screen. openLink puts
 * the URL into an intent extra and starts the activity; onCreate builds a ProgressWebView and then
 * loads the URL from that extra or from the intent's data, finishing at once if neither holds one.
 * Back presses and destruction are passed on to the ProgressWebView.
 */
package com.evrotia.commerce.chargelocker.component.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.evrotia.commerce.chargelocker.util.common.utils.log.LogUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <br>
 * 类描述:
 * 内嵌网页显示WebView，以Url方式打开
 */
public class ChargeWebActivity extends Activity {

    static final String TAG = "ChargeWebActivity";

    private ProgressWebView mWebView;

    private static final String AD_URL = "ad_url";

    private static final float MIN_VERSION = 537.0f;

    /**
     * 打开一个网页
     */
    public static boolean openLink(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(context, ChargeWebActivity.class);
        intent.putExtra(AD_URL, url);
        // Needed because the caller's context may be a service or application context, which
        // cannot start an activity outside a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // initView must run first, because loadData calls mWebView, which stays null until
        // initView sets it.
        initView();
        loadData();
    }

    private void initView() {
    	final Activity activity = this;
        mWebView = new ProgressWebView(this);
        mWebView.getWebView().setWebViewClient(new WebViewClient() {
              @Override
              public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                  super.onReceivedError(view, errorCode, description, failingUrl);
                  Toast.makeText(activity, "Opps! " + description, Toast.LENGTH_SHORT).show();
              }
        });
        setContentView(mWebView);
    }

    private void loadData() {
        Intent intent = getIntent();
        String url = intent.getStringExtra(AD_URL);
        if(TextUtils.isEmpty(url)) {
            url = intent.getDataString();
        }

        if(TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        // A null agent makes loadUrlWithCustomUA keep the WebView's default user agent.
        String customUA = null;

        mWebView.loadUrlWithCustomUA(url, customUA);
    }
    /**
     * Raises an older AppleWebKit version in a user agent to 537.0: for "AppleWebKit/534.30",
     * 534.30 is below MIN_VERSION, so every match is rewritten to "AppleWebKit/537.0". Agents with
     * no match, a version of 537 or above, or captured text that is not a valid float come back
     * unchanged.
     */
    static String reformAppleWebKit(String agent) {
        Pattern p = Pattern.compile("AppleWebKit/([\\d|.]+)");
        Matcher matcher = p.matcher(agent);
        if (matcher.find()) {
            try {
                float f = Float.parseFloat(matcher.group(1));
                if (f < MIN_VERSION) {
                    agent = matcher.replaceAll("AppleWebKit/" + MIN_VERSION);
                }
            } catch (Exception e) {
                LogUtils.w("wbq", "reformAppleWebKit", e);
            }
        }
        return agent;
    }
    @Override
    public void onBackPressed() {
        // Back leaves full-screen video first.
        if (!mWebView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWebView.destroy();
        mWebView = null;
    }

}
