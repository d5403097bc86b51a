// Stand-in for the optional sign-in SDK that UmsSession reaches by reflection. Sign-in itself is
// not rebuilt: the app names the signed-in user with signIn, and signIn(null, null) signs out.
package com.mob.ums;

public class UMSSDK {

	private static String userId;
	private static String token;

	public static synchronized void signIn(String userId, String token) {
		UMSSDK.userId = userId;
		UMSSDK.token = token;
	}

	public static synchronized String getLoginUserToken() {
		return token;
	}

	public static synchronized String getLoginUserId() {
		return userId;
	}

}
