/*
 * Logger for the CMS SDK: create builds an instance whose log collector reports the CMSSDK tag and
 * SDK version code, and getInstance asks NLog for the instance kept under that same tag.
 */
package com.mob.cms.biz;

import com.mob.commons.CMSSDK;
import com.mob.commons.logcollector.LogsCollector;
import com.mob.tools.log.NLog;

public class CmsLogger extends NLog {

	private CmsLogger() {
		setCollector("CMSSDK", new LogsCollector() {
			
			@Override
			protected int getSDKVersion() {
				return CMSSDK.SDK_VERSION_CODE;
			}
			
			@Override
			protected String getSDKTag() {
				return "CMSSDK";
			}
		});
	}
	
	@Override
	protected String getSDKTag() {
		return "CMSSDK";
	}
	
	public static NLog create() {
		return new CmsLogger();
	}

	public static NLog getInstance() {
		return getInstanceForSDK("CMSSDK", true);
	}
	
}
