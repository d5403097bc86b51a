// Stand-in for the MobSDK entry point: keeps the Context and appkey that the app hands to init.
package com.mob;

import android.content.Context;

public class MobSDK {

	private static Context context;
	private static String appkey;

	public static void init(Context context, String appkey) {
		MobSDK.context = context.getApplicationContext();
		MobSDK.appkey = appkey;
	}

	public static Context getContext() {
		return context;
	}

	public static String getAppkey() {
		return appkey;
	}

}
