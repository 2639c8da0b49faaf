/*
 * requestConfig reports the request, then hands the work to the shared executor. The worker builds
 * a GET URL from ConfigManager's stored client parameters, the device locale and the SDK level. It
 * reads the body, parses it into a LockercfgBean, and hands that to ConfigManager with the time of
 * success. mRequestFail records the outcome of the last finished attempt. It is false before any
 * attempt finishes, so false does not mean success.
 */
package com.evrotia.commerce.chargelocker.http;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.evrotia.commerce.chargelocker.component.bean.LockercfgBean;
import com.evrotia.commerce.chargelocker.component.manager.ConfigManager;
import com.evrotia.commerce.chargelocker.statistic.ChargeLockerStatistic;
import com.evrotia.commerce.chargelocker.thread.ChargeLockerThreadExecutorProxy;
import com.evrotia.commerce.chargelocker.util.common.utils.log.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Asks the config server for the charge-locker config with the client parameters ConfigManager
 * keeps, and hands the answer to ConfigManager.
 */
public class ChargeLockerHttpHandler {
	private static final String TAG = "ChargeLockerHttpHandler";
	private static final int TIMEOUT = 15000;

	private Context mContext;
	/**
	 * Volatile because the worker thread writes it and other threads read it.
	 */
	private volatile boolean mRequestFail = false;

	public ChargeLockerHttpHandler(Context context) {
		// Keeps the application context so the handler does not hold on to an activity.
		mContext = context.getApplicationContext();
	}

	public boolean isRequestFail() {
		return mRequestFail;
	}

	/**
	 * Requests the config in the background.
	 */
	public void requestConfig(final Context context) {
		ChargeLockerStatistic.uploadDataReq(context);
		ChargeLockerThreadExecutorProxy.execute(new Runnable() {
			@Override
			public void run() {
				// Any failure inside becomes true here, and a later success sets it back to false.
				mRequestFail = !doRequestConfig();
			}
		});
	}

	private boolean doRequestConfig() {
		ConfigManager cm = ConfigManager.getInstance(mContext);
		// appendQueryParameter URL-encodes every value. cfg_id sends the config id the device
		// already has.
		String url = Uri.parse(HttpURLs.getConfigUrl()).buildUpon()
				.appendQueryParameter("product_id", String.valueOf(cm.getClientProduct().mStatisticsProductId))
				.appendQueryParameter("pkgname", mContext.getPackageName())
				.appendQueryParameter("gadid", cm.getClientGoogleAdId())
				.appendQueryParameter("install_time", String.valueOf(cm.getClientInstallTimeMillis()))
				.appendQueryParameter("upgrade", String.valueOf(cm.getClientUpgrade()))
				.appendQueryParameter("buychannel", cm.getClientBuychannel())
				.appendQueryParameter("channel", String.valueOf(cm.getClientChannel()))
				.appendQueryParameter("data_channel", cm.getClientdDataChannel())
				.appendQueryParameter("entrance_id", cm.getClientEntranceID())
				.appendQueryParameter("cfg_id", String.valueOf(cm.getCurrentcfgID()))
				.appendQueryParameter("country", Locale.getDefault().getCountry())
				.appendQueryParameter("lang", Locale.getDefault().getLanguage())
				.appendQueryParameter("sdk", String.valueOf(Build.VERSION.SDK_INT))
				.build().toString();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int code = conn.getResponseCode();
			// Anything but 200 counts as failure, including other 2xx codes such as 204.
			if (code != HttpURLConnection.HTTP_OK) {
				LogUtils.i(TAG, "requestConfig-->" + code);
				return false;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// A blocking read returns -1 at end of stream and never 0 for a non-empty buffer, so
			// the loop ends only at the end.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			// A body that is not a complete config throws here, so a partial config never reaches
			// ConfigManager.
			LockercfgBean cfg = new LockercfgBean(new JSONObject(out.toString("UTF-8")));
			cm.upConfig(cfg);
			// The time is stamped only after upConfig returns, so a failed request leaves the last
			// good time in place.
			cm.setLastConfigTimeMillis(System.currentTimeMillis());
			return true;
		} catch (Exception e) {
			// Catches network, parse and runtime errors alike, so this request never kills the
			// worker.
			LogUtils.w(TAG, "requestConfig failed", e);
			return false;
		} finally {
			// Runs on every path, including the early return on a bad status code.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
