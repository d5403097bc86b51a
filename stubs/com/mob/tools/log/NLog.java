// Stand-in for the SDK logger: one logger for each SDK tag, writing warnings to android.util.Log.
package com.mob.tools.log;

import android.util.Log;

import com.mob.commons.logcollector.LogsCollector;

import java.util.HashMap;

public abstract class NLog {

	private static final HashMap<String, NLog> loggers = new HashMap<String, NLog>();

	protected abstract String getSDKTag();

	/** Registers this logger for the tag; this stand-in's collector uploads nothing. */
	protected void setCollector(String sdkTag, LogsCollector collector) {
		synchronized (loggers) {
			loggers.put(sdkTag, this);
		}
	}

	/** The logger created for the tag; the flag is kept for the callers' form and not used here. */
	public static NLog getInstanceForSDK(String sdkTag, boolean flag) {
		synchronized (loggers) {
			return loggers.get(sdkTag);
		}
	}

	public void w(Throwable t) {
		Log.w(getSDKTag(), t);
	}

}
