// Stand-in for the log collector: names an SDK's tag and version; it uploads nothing.
package com.mob.commons.logcollector;

public abstract class LogsCollector {

	protected abstract int getSDKVersion();

	protected abstract String getSDKTag();

}
