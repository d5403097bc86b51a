/*
 * Describes this product by its tag and version code; it supplies no appkey of its own.
 */
package com.mob.commons;

public class CMSSDK implements MobProduct {

	public static final String SDK_TAG = "CMSSDK";
	public static final int SDK_VERSION_CODE = 10002;
	public static final String SDK_VERSION_NAME = "1.0.2";

	@Override
	public int getSdkver() {
		return SDK_VERSION_CODE;
	}

	@Override
	public String getProductTag() {
		return SDK_TAG;
	}

	@Override
	public String getProductAppkey() {
		// Null here means no appkey is reported.
		return null;
	}

}
