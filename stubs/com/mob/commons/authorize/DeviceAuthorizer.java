// Stand-in for the device authorizer: makes this device's id once and keeps it in the app's
// SharedPreferences; it contacts no server.
package com.mob.commons.authorize;

import android.content.Context;
import android.content.SharedPreferences;

import com.mob.MobSDK;
import com.mob.commons.MobProduct;

import java.util.UUID;

public class DeviceAuthorizer {

	public static synchronized String authorize(MobProduct product) {
		SharedPreferences prefs = MobSDK.getContext().getSharedPreferences("mob_device",
				Context.MODE_PRIVATE);
		String duid = prefs.getString("duid", null);
		if (duid == null) {
			duid = UUID.randomUUID().toString();
			prefs.edit().putString("duid", duid).commit();
		}
		return duid;
	}

}
