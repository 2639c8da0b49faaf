package com.evrotia.commerce.chargelocker.util;

public class StringUtils {

	/**
	 * The object's text, "" for null.
	 */
	public static String toString(Object obj) {
		return obj == null ? "" : obj.toString();
	}
}
