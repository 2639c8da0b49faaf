/*
 * Reads and writes the host's start parameters under fixed preference keys, and each call takes
 * the PreferencesManager to use. Every setter puts one value and commits at once, returning
 * whether the commit succeeded, so several setters mean several separate commits. When a key was
 * never written, getters fall back to empty text, 0, or the Default product type's value.
 */
package com.evrotia.commerce.chargelocker.component.manager;

import com.evrotia.commerce.chargelocker.util.common.preference.PreferencesManager;

/**
 * The parameters the host app hands in at start, kept in the preferences each call hands in.
 * Setters return the commit result.
 */
public class ClientParam {

	private static final String KEY_GOOGLE_AD_ID = "client_google_ad_id";
	private static final String KEY_INSTALL_TIME_MILLIS = "client_install_time_millis";
	private static final String KEY_BUYCHANNEL = "client_buychannel";
	private static final String KEY_CHANNEL = "client_channel";
	private static final String KEY_DATA_CHANNEL = "client_data_channel";
	private static final String KEY_ENTRANCE_ID = "client_entrance_id";
	private static final String KEY_UPGRADE = "client_upgrade";
	private static final String KEY_PRODUCT_TYPE_VALUE = "client_product_type_value";

	/** Each call hands in the preferences it uses, so the constructor's are not kept. */
	public ClientParam(PreferencesManager pm) {
	}

	/**
	 * Commits right after the single put. A failed commit leaves the value unsaved and returns
	 * false.
	 */
	private boolean putString(PreferencesManager pm, String key, String value) {
		pm.putString(key, value);
		return pm.commit();
	}

	private boolean putInt(PreferencesManager pm, String key, int value) {
		pm.putInt(key, value);
		return pm.commit();
	}

	public String getClientGoogleAdId(PreferencesManager pm) {
		return pm.getString(KEY_GOOGLE_AD_ID, "");
	}

	public boolean setClientGoogleAdId(PreferencesManager pm, String googleAdId) {
		return putString(pm, KEY_GOOGLE_AD_ID, googleAdId);
	}

	public long getClientInstallTimeMillis(PreferencesManager pm) {
		// 0 means no install time is stored. initAPI reports any value that is not positive.
		return pm.getLong(KEY_INSTALL_TIME_MILLIS, 0);
	}

	/**
	 * Written out here because a long needs putLong, but it follows the same put-then-commit as
	 * the other setters.
	 */
	public boolean setClientInstallTimeMillis(PreferencesManager pm, long installTimeMillis) {
		pm.putLong(KEY_INSTALL_TIME_MILLIS, installTimeMillis);
		return pm.commit();
	}

	public String getClientBuychannel(PreferencesManager pm) {
		return pm.getString(KEY_BUYCHANNEL, "");
	}

	public boolean setClientBuychannel(PreferencesManager pm, String buyChannel) {
		return putString(pm, KEY_BUYCHANNEL, buyChannel);
	}

	public int getClientChannel(PreferencesManager pm) {
		// A never-written channel reads as 0. initAPI only rejects negative values, so 0 is also a
		// valid stored channel.
		return pm.getInt(KEY_CHANNEL, 0);
	}

	public boolean setClientChannel(PreferencesManager pm, int channel) {
		return putInt(pm, KEY_CHANNEL, channel);
	}

	public String getClientdDataChannel(PreferencesManager pm) {
		return pm.getString(KEY_DATA_CHANNEL, "");
	}

	public boolean setClientDataChannel(PreferencesManager pm, String dataChannel) {
		return putString(pm, KEY_DATA_CHANNEL, dataChannel);
	}

	public String getClientEntranceID(PreferencesManager pm) {
		return pm.getString(KEY_ENTRANCE_ID, "");
	}

	public boolean setClientEntranceID(PreferencesManager pm, String entranceID) {
		return putString(pm, KEY_ENTRANCE_ID, entranceID);
	}

	public int getClientUpgrade(PreferencesManager pm) {
		// A never-written upgrade reads as 0.
		return pm.getInt(KEY_UPGRADE, 0);
	}

	public boolean setClientUpgrade(PreferencesManager pm, int upgrade) {
		return putInt(pm, KEY_UPGRADE, upgrade);
	}

	public int getClientProductTypeValue(PreferencesManager pm) {
		// Defaults to Default's value, which ProductType.fromValue maps back to Default.
		return pm.getInt(KEY_PRODUCT_TYPE_VALUE, ProductInfo.ProductType.Default.getValue());
	}

	public boolean setClientProductTypeValue(PreferencesManager pm, int productTypeValue) {
		return putInt(pm, KEY_PRODUCT_TYPE_VALUE, productTypeValue);
	}
}
