/*
 * Reads the logged-in user's token and id from an optional user-management SDK through reflection,
 * returning null when that SDK cannot be loaded or a call throws. Whether the SDK is present is
 * checked once and cached in a static field.
 */
package com.mob.cms.biz;

import android.text.TextUtils;

import com.mob.tools.utils.ReflectHelper;

public class UmsSession {

	private static int umsState; // 0:init; 1:available; -1:not available;

	private static boolean isUmsAvailable() {
		// The class lookup runs only while the state is still 0, so later calls reuse the cached
		// result.
		if (umsState == 0) {
			try {
				ReflectHelper.importClass("com.mob.ums.UMSSDK");
				umsState = 1;
			} catch (Throwable t) {
				umsState = -1;
			}
		}
		return umsState == 1;
	}

	public static String getLoginToken() {
		if (isUmsAvailable()) {
			try {
				return ReflectHelper.invokeStaticMethod("UMSSDK",
						"getLoginUserToken");
			} catch (Throwable t) {
				CmsLogger.getInstance().w(t);
			}
		}
		return null;
	}

	public static boolean hasLoginToken() {
		String token = getLoginToken();
		// Both a null token and an empty token count as no login.
		return !TextUtils.isEmpty(token);
	}

	public static String getLoginUserId() {
		if (isUmsAvailable()) {
			try {
				return ReflectHelper.invokeStaticMethod("UMSSDK",
						"getLoginUserId");
			} catch (Throwable t) {
				CmsLogger.getInstance().w(t);
			}
		}
		return null;
	}

}
