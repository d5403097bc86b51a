/*
 * Stores the CMS configuration map in shared preferences under one key, opening the store on first
 * use. getCachedConfig returns null when nothing is stored or the stored value cannot be cast to a
 * map.
 */
package com.mob.cms.biz;

import com.mob.MobSDK;
import com.mob.tools.utils.SharePrefrenceHelper;

import java.util.HashMap;

public class ConfigCache {
	
	private static SharePrefrenceHelper prefHelper;
	
	/**
	 * Synchronized so that callers arriving at the same time open the store only once.
	 */
	private static final synchronized void initPrefs() {
		if (prefHelper == null) {
			prefHelper = new SharePrefrenceHelper(MobSDK.getContext());
			prefHelper.open("cmssdk", 1);
		}
	}

	public static HashMap<String, Object> getCachedConfig() {
		HashMap<String, Object> ret = null;
		initPrefs();
		Object obj = prefHelper.get("config");
		if (obj != null) {
			try {
				ret = (HashMap<String, Object>) obj;
			} catch (Throwable t) {
				CmsLogger.getInstance().w(t);
			}
		}
		return ret;
	}
	
	public static void saveConfig(HashMap<String, Object> config){
		initPrefs();
		prefHelper.put("config", config);
	}
}
