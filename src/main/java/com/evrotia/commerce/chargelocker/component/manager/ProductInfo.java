/*
 * Maps the product type the host hands in to a subclass carrying its statistics product id. The
 * config request sends that id as product_id. ProductType values are stored in preferences as ints
 * and come back through fromValue, so the int codes must stay stable.
 */
package com.evrotia.commerce.chargelocker.component.manager;

/**
 * The host product of the charge locker and its statistics id.
 */
public abstract class ProductInfo {

	/**
	 * 产品类型，getValue() is what ClientParam keeps
	 */
	public enum ProductType {
		Default(0), GoLauncher(1), GOKeyboard(2);

		private final int mValue;

		ProductType(int value) {
			mValue = value;
		}

		public int getValue() {
			return mValue;
		}

		/**
		 * An unknown value gives Default.
		 */
		public static ProductType fromValue(int value) {
			// Linear search over the constants. For example, 2 gives GOKeyboard and 7 gives
			// Default.
			for (ProductType type : values()) {
				if (type.mValue == value) {
					return type;
				}
			}
			return Default;
		}
	}

	/** 统计用的产品id */
	public int mStatisticsProductId;

	/**
	 * Package-private, so only code in this package, including produce and the nested subclasses,
	 * can build instances.
	 */
	ProductInfo(int statisticsProductId) {
		mStatisticsProductId = statisticsProductId;
	}

	public static ProductInfo produce(ProductType productType) {
		if (productType == ProductType.GoLauncher) {
			return new GoLauncherProductInfo();
		} else if (productType == ProductType.GOKeyboard) {
			return new GOKeyboardProductInfo();
		}
		// Any other type, including null and Default, gets id 0.
		return new DefaultProductInfo();
	}

	/** No product handed in yet: no statistics id. */
	public static class DefaultProductInfo extends ProductInfo {
		DefaultProductInfo() {
			super(0);
		}
	}

	public static class GoLauncherProductInfo extends ProductInfo {
		GoLauncherProductInfo() {
			super(StatisticsProductID.STATISTICS_PRODUCTID_ID_GO_LAUNCHER);
		}
	}

	public static class GOKeyboardProductInfo extends ProductInfo {
		GOKeyboardProductInfo() {
			super(StatisticsProductID.STATISTICS_PRODUCTID_ID_GO_KEYBOARD);
		}
	}
}
