/*
 * Talks to the CMS backend. It holds a configuration of hosts, ports, query views and write
 * functions, builds list queries, sends rate-limited like and comment requests, and estimates the
 * current time. loadConfig must run before buildQuery, checkFrequency or getServerTimeMillis,
 * because it fills config, baseUrl and nextAllowedTimes from the cached configuration or the
 * built-in defaults. It then fetches a fresh configuration on a background thread; that result is
 * saved to ConfigCache, while the in-memory config only gets a new timestamp. Each write method
 * builds a parameter map and looks up its URL from the putConfs entry for its resource. It must
 * pass checkFrequency, and then runs on a new thread that first adds the device id.
 */
package com.mob.cms.biz;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.ClipboardManager;
import android.text.TextUtils;

import com.mob.MobSDK;
import com.mob.cms.Comment;
import com.mob.cms.News;
import com.mob.cms.QueryView;
import com.mob.commons.CMSSDK;
import com.mob.commons.authorize.DeviceAuthorizer;
import com.mob.jimu.biz.BizCallback;
import com.mob.jimu.biz.ProtocolBase;
import com.mob.jimu.query.Query;
import com.mob.tools.utils.Data;
import com.mob.tools.utils.UIHandler;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class CmsProtocol extends ProtocolBase {
	/**
	 * Active configuration with defHost, defPort, timestamp, viewConfs (one entry per query view)
	 * and putConfs (one entry per write function); it stays null until loadConfig runs.
	 */
	private HashMap<String, Object> config;
	/**
	 * Starting address for the defaults: buildDefaultConfig parses host and port from it, then
	 * loadConfig rebuilds it from defHost and defPort.
	 */
	private String baseUrl = "http://api.cms.mob.com:80";
	/**
	 * elapsedRealtime reading taken when the config timestamp was last set, so getServerTimeMillis
	 * can add the time passed since then.
	 */
	private long confSystemTime;
	/**
	 * Device id obtained on the first getDuid call and reused afterwards.
	 */
	private String deviceId;
	/**
	 * For each write function, the time (on the getServerTimeMillis scale) that the next request
	 * must pass; every putConfs function is seeded with 0 by loadConfig.
	 */
	private HashMap<String, Long> nextAllowedTimes;
	
	
	public CmsProtocol(String bizKey) {
		super(bizKey);
	}
	
	private String getConfUrl() {
		return baseUrl + "/cms/conf";
	}

	/**
	 * Synchronized so that threads calling at the same time authorize only once and all see the
	 * same cached id.
	 */
	private synchronized String getDuid() {
		if (deviceId == null) {
			deviceId = DeviceAuthorizer.authorize(new CMSSDK());
		}
		return deviceId;
	}

	public void loadConfig() {
		config = new HashMap<String, Object>();
		// A configuration cached from an earlier successful fetch wins; otherwise
		// buildDefaultConfig builds the defaults from baseUrl.
		config.putAll(buildDefaultConfig());
		// The timestamp and confSystemTime are set together, so getServerTimeMillis starts from
		// the wall clock at load time.
		config.put("timestamp", System.currentTimeMillis());
		confSystemTime = SystemClock.elapsedRealtime();
		// A port of -1 (what URL.getPort gives when the URL names none) is left off; a defPort of
		// 80 appends :80.
		baseUrl = "http://" + config.get("defHost");
		if (!"-1".equals(String.valueOf(config.get("defPort")))) {
			baseUrl += ":" + config.get("defPort");
		}
		
		// Seeding with 0 lets the first request to each function pass checkFrequency; entries
		// without a function name are skipped.
		nextAllowedTimes = new HashMap<String, Long>();
		ArrayList<HashMap<String, Object>> fc = (ArrayList<HashMap<String, Object>>) config.get("putConfs");
		if (fc != null) {
			for (HashMap<String, Object> rs : fc) {
				String function = (String) rs.get("function");
				if (function != null) {
					nextAllowedTimes.put(function, 0L);
				}
			}
		}
		
		// The duid is not set here; executeJob adds it on the worker thread.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("appkey", MobSDK.getAppkey());
		params.put("apppkg", deivce.getPackageName());
		params.put("appver", deivce.getAppVersionName());
		params.put("sdkver", CMSSDK.SDK_VERSION_CODE);
		params.put("plat", 1);
		BizCallback cb = new BizCallback() {
			public void onResultOk(Object hash) {
				// The fetched map goes to the cache for the next loadConfig, and here only the
				// timestamp and its elapsedRealtime base are refreshed.
				ConfigCache.saveConfig((HashMap<String, Object>) hash);
				config.put("timestamp", System.currentTimeMillis());
				confSystemTime = SystemClock.elapsedRealtime();
			}
			
			public void onResultError(Throwable t) {
				// A failed fetch is only logged, and the cached or default configuration stays in
				// use.
				CmsLogger.getInstance().w(t);
			}
		};
			
		executeJob("getConfig", getConfUrl(), params, cb);
	}
	
	/**
	 * Puts duid into the caller's params map on the new thread, then hands off to
	 * executeJobThread; the map is changed in place.
	 */
	private void executeJob(final String function, final String url, final HashMap<String, Object> params, final BizCallback callback) {
		new Thread() {
			public void run() {
				params.put("duid", getDuid());
				executeJobThread(function, url, params, callback);
			}
		}.start();
	}
	
	/**
	 * Returns the cached configuration when there is one. Otherwise it builds defaults with one
	 * view entry per query view and two write functions, all pointing at the same host and port.
	 */
	private HashMap<String, Object> buildDefaultConfig() {
		HashMap<String, Object> ret = ConfigCache.getCachedConfig();
		if (ret != null) {
			return ret;
		}
		
		ret = new HashMap<String, Object>();
		ret.put("timestamp", System.currentTimeMillis());
		try {
			// Host and port come from the current baseUrl; if parsing throws, a fixed fallback
			// host with port 80 is used.
			URL url = new URL(baseUrl);
			ret.put("defHost", url.getHost());
			ret.put("defPort", url.getPort());
		} catch (Throwable t) {
			ret.put("defHost","cms.sdk.mob.com");
			ret.put("defPort", 80);
		}

		// The view names must match QueryView.getName values, because buildQuery finds entries by
		// comparing them.
		ArrayList<HashMap<String,Object>> vcs=new ArrayList<HashMap<String,Object>>();
		HashMap<String,Object> vconf=new HashMap<String,Object>();
		vconf.put("view","cms_category");
		vconf.put("host", ret.get("defHost"));
		vconf.put("port", ret.get("defPort"));
		vcs.add(vconf);
		
		vconf=new HashMap<String,Object>();
		vconf.put("view","cms_article");
		vconf.put("host", ret.get("defHost"));
		vconf.put("port", ret.get("defPort"));
		vcs.add(vconf);
		
		vconf=new HashMap<String,Object>();
		vconf.put("view","cms_article_comments");
		vconf.put("host", ret.get("defHost"));
		vconf.put("port", ret.get("defPort"));
		vcs.add(vconf);
		
		vconf=new HashMap<String,Object>();
		vconf.put("view","cms_article_praise");
		vconf.put("host", ret.get("defHost"));
		vconf.put("port", ret.get("defPort"));
		vcs.add(vconf);
		
		vconf=new HashMap<String,Object>();
		vconf.put("view","cms_article_recommend");
		vconf.put("host", ret.get("defHost"));
		vconf.put("port", ret.get("defPort"));
		vcs.add(vconf);
		
		ret.put("viewConfs", vcs);
		
		// Write functions: frequency is a minimum gap in milliseconds that checkFrequency
		// enforces, and isZipEnabled reads zip as true only for 1.
		ArrayList<HashMap<String, Object>> fcs = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> config = new HashMap<String, Object>();
		config.put("function","article_praise");
		config.put("action","/article/praise");
		config.put("host", ret.get("defHost"));
		config.put("port", ret.get("defPort"));
		config.put("frequency", 0);// 0 means unlimited, less than 0 means never
		config.put("zip", 0);
		fcs.add(config);
		
		config = new HashMap<String, Object>();
		config.put("function","article_comment");
		config.put("action","/article/comment/add");
		config.put("host", ret.get("defHost"));
		config.put("port", ret.get("defPort"));
		config.put("frequency", 0);// 0 means unlimited, less than 0 means never
		config.put("zip", 0);
		fcs.add(config);
		
		ret.put("putConfs", fcs);

		return ret;
	}
	
	/**
	 * Adds the elapsedRealtime passed since confSystemTime to the stored timestamp; for example, a
	 * timestamp of 1000 plus 250 ms gives 1250. Needs loadConfig to have run so config exists.
	 */
	public long getServerTimeMillis() {
		long cost = SystemClock.elapsedRealtime() - confSystemTime;
		
		Long stamp = (Long) config.get("timestamp");
		return stamp + cost;
	}
	
	/**
	 * Returns null when no viewConfs entry carries the view's name; otherwise it builds the query
	 * URL as host, optional port and /q/ plus the view name.
	 */
	public Query buildQuery(QueryView view) {
		Query query = null;
		ArrayList<HashMap<String, Object>> vc = (ArrayList<HashMap<String, Object>>) config.get("viewConfs");
		
		// The loop stops at the first matching entry, so later duplicates are ignored.
		for (HashMap<String, Object> vconf : vc) {
			if (!view.getName().equals(vconf.get("view"))){
				continue;
			}
			
			String url = "http://" + vconf.get("host");
			if (!"-1".equals(String.valueOf(vconf.get("port")))) {
				url += ":" + vconf.get("port");
			}
			
			url += "/q/" + view.getName();
			
			query = new Query(url,this);
			query.putExtra("appkey",MobSDK.getAppkey());
			query.putExtra("duid", getDuid());
			
			// The token is attached only while someone is logged in; appkey, duid and plat are
			// always sent.
			String token = UmsSession.getLoginToken();
			if(token != null){
				query.putExtra("token", token);
			}
			query.putExtra("plat", 1);
			break;
		}
		
		// 识别剪切板是否有数据
		if (query != null) {
			// Only news queries look for a preview. The clipboard text counts when its first 32
			// characters equal Data.MD5 of the rest; a 40-character text, for example, splits into
			// a 32-character prefix and an 8-character body.
			if (view.equals(QueryView.NEWS)) {
				try {
					final Object lock = new Object();
					final Object[] textArr = new Object[1];
					// The clipboard is read on the main thread. From a worker, the read is posted
					// through UIHandler while lock is held, so the handler cannot notify before
					// this thread is waiting, and wait releases the lock.
					if (Looper.myLooper() != Looper.getMainLooper()) {
						synchronized (lock) {
							UIHandler.sendEmptyMessage(0, new Handler.Callback() {
								public boolean handleMessage(Message msg) {
									synchronized (lock) {
										try {
											ClipboardManager cm = (ClipboardManager) MobSDK.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
											// A failed read is swallowed, and textArr stays null,
											// so no preview is added.
											textArr[0] = cm.getText();
										} catch (Throwable t) {
										}
										lock.notifyAll();
									}
									return true;
								}
							});
							try {
								lock.wait();
							} catch (Throwable t) {
							}
						}
					} else {
						ClipboardManager cm = (ClipboardManager) MobSDK.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
						textArr[0] = cm.getText();
					}

					CharSequence cs = null;
					if (textArr[0] != null) {
						cs = (CharSequence) textArr[0];
					}
					// Text shorter than 32 characters cannot hold the hash prefix; on a mismatch
					// the query goes out without a preview.
					if (cs != null && cs.length() >= 32) {
						String text = cs.toString();
						String md5 = text.substring(0, 32);
						String actualMd5 = Data.MD5(text.substring(32));
						if (md5.equals(actualMd5)) {
							query.putExtra("preview", text);
						}
					}
				} catch (Throwable t) {
				}
			}
		}

		return query;
	}
	
	/**
	 * Frequency 0, or a value that cannot be parsed, always allows. A positive value allows only
	 * once the stored time is passed and then moves it forward. A negative value, a null function
	 * or an unknown function is refused. For example, with frequency 5000, a call at 10000 passes
	 * and stores 15000, and a call at 12000 is refused.
	 */
	private boolean checkFrequency(String function) {
		long frequency = -1;

		if (function != null) {
			ArrayList<HashMap<String, Object>> fc = (ArrayList<HashMap<String, Object>>) config.get("putConfs");
			if (fc != null) {
				for (HashMap<String, Object> rs : fc) {
					if (function.equals(rs.get("function"))) {
						try {
							frequency = Long.parseLong(String.valueOf(rs.get("frequency")));
						} catch (Throwable t) {
							frequency = 0;
						}
						break;
					}
				}
			}
		}

		if (frequency == 0) {
			return true;
		} else if (frequency > 0) {
			long stamp = getServerTimeMillis();
			// The comparison is strict, so a call at exactly the stored time is refused.
			if (nextAllowedTimes.get(function) < stamp) {
				nextAllowedTimes.put(function, stamp + frequency);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Builds the URL as host, colon, port and action from the matching putConfs entry; unlike
	 * buildQuery, the port is always included. Returns null for a null or unknown function.
	 */
	private String getFunctionUrl(String function){
		if(function==null){
			return null;
		}
		
		ArrayList<HashMap<String, Object>> fc = (ArrayList<HashMap<String, Object>>) config.get("putConfs");
		if (fc != null) {
			for (HashMap<String, Object> rs : fc) {
				if (function.equals(rs.get("function"))) {
					return "http://" + rs.get("host") + ":" + rs.get("port")
							+ rs.get("action");
				}
			}
		}
		
		return null;
		
	}
	
	/**
	 * True only when the entry's zip value converts to the string 1; a null or unknown function
	 * gives false.
	 */
	private boolean isZipEnabled(String function){
		if(function==null){
			return false;
		}
		ArrayList<HashMap<String, Object>> fc = (ArrayList<HashMap<String, Object>>) config.get("putConfs");
		if (fc != null) {
			for (HashMap<String, Object> rs : fc) {
				if (function.equals(rs.get("function"))) {
					return "1".equals(String.valueOf(rs.get("zip")));
				}
			}
		}
		return false;
		
	}
	/**
	 * Starts the request on a new thread and puts duid into params there before calling
	 * executeJobThread.
	 */
	private void startJob(final String function, final String url, final HashMap<String, Object> params, final BizCallback callback,final boolean zip,final int method) {
		new Thread() {
			public void run() {
				params.put("duid", getDuid());
				executeJobThread(function, url, params, callback);
			}
		}.start();
	}
	
	/**
	 * Rate limiting is keyed on resource, not on function, so likeNews and likeNewsAsUser share
	 * the article_praise limit and both comment calls share article_comment. A refused call makes
	 * no request and delivers TooFrequentRequestsException through the UI handler.
	 */
	private void executeThrottled(final String function, final String url, final HashMap<String, Object> params,final String resource, final BizCallback callback){
		if (checkFrequency(resource)) {
			startJob(function, url, params, callback,isZipEnabled(resource),2);
		} else {
			UIHandler.sendEmptyMessage(0, new Handler.Callback() {
				
				public boolean handleMessage(Message msg) {
					callback.deliverError(new TooFrequentRequestsException());
					return false;
				}
			});
		}
	}
	
	/**
	 * Anonymous like: the user is identified by the login token, which may be null, plus app and
	 * device details.
	 */
	public void likeNews(News news, final BizCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("appkey", MobSDK.getAppkey());
		params.put("articleId", news.id.get());
		params.put("token",UmsSession.getLoginToken());
		params.put("apppkg", deivce.getPackageName());
		params.put("appver", deivce.getAppVersionName());
		params.put("sdkver", CMSSDK.SDK_VERSION_CODE);
		params.put("plat", 1);
		params.put("factory", deivce.getManufacturer());
		params.put("model", deivce.getModel());
		params.put("sysver", deivce.getOSVersionName());
		params.put("networkType", deivce.getNetworkTypeForStatic());
		
		final String resource="article_praise";
		executeThrottled("likeNews",getFunctionUrl(resource), params,resource, callback);
	}
	
	
	/**
	 * Stable for each app and device: the MD5 of the appkey followed by the duid.
	 */
	public String getDefaultUserId(){
		return Data.MD5(MobSDK.getAppkey() + getDuid());
	}
	
	/**
	 * Sends userId instead of a token, falling back to getDefaultUserId. nickName is sent only
	 * when non-empty, while avatar is always put, even when null.
	 */
	public void likeNewsAsUser(News news,String customUserId,String nickName,String avatar, final BizCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("appkey", MobSDK.getAppkey());
		params.put("articleId", news.id.get());
		params.put("userId",customUserId!=null?customUserId:getDefaultUserId());

		if(!TextUtils.isEmpty(nickName)){
			params.put("nickName",nickName);
		}
		params.put("avatar", avatar);
		
		params.put("apppkg", deivce.getPackageName());
		params.put("appver", deivce.getAppVersionName());
		params.put("sdkver", CMSSDK.SDK_VERSION_CODE);
		params.put("plat", 1);
		params.put("factory", deivce.getManufacturer());
		params.put("model", deivce.getModel());
		params.put("sysver", deivce.getOSVersionName());
		params.put("networkType", deivce.getNetworkTypeForStatic());
		
		final String resource="article_praise";
		executeThrottled("likeNewsFormCustomUser",getFunctionUrl(resource), params,resource, callback);
	}
	
	/**
	 * The comment text goes with the login token, using the same throttled article_comment path as
	 * commentNewsAsUser.
	 */
	public void commentNews(News news, Comment comment, final BizCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("appkey", MobSDK.getAppkey());
		params.put("articleId", news.id.get());
		params.put("content", comment.content.get());
		params.put("token", UmsSession.getLoginToken());
		params.put("apppkg", deivce.getPackageName());
		params.put("appver", deivce.getAppVersionName());
		params.put("sdkver", CMSSDK.SDK_VERSION_CODE);
		params.put("plat", 1);
		params.put("factory", deivce.getManufacturer());
		params.put("model", deivce.getModel());
		params.put("sysver", deivce.getOSVersionName());
		params.put("networkType", deivce.getNetworkTypeForStatic());
		
		final String resource="article_comment";
		executeThrottled("commentNews",getFunctionUrl(resource), params,resource, callback);
			
	}
	
	public void commentNewsAsUser(News news, Comment comment, final BizCallback callback) {
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("appkey", MobSDK.getAppkey());
		params.put("articleId", news.id.get());
		params.put("content", comment.content.get());
		
		// The default id is written back into the comment, so the caller's Comment object changes.
		if(comment.uid.get()==null){
			comment.uid.set(getDefaultUserId());
		}
		params.put("userId", comment.uid.get());
		
		if(!TextUtils.isEmpty(comment.nickname.get())){
			params.put("nickName", comment.nickname.get());
		}
		
		params.put("avatar", comment.avatar.get());
		
		params.put("apppkg", deivce.getPackageName());
		params.put("appver", deivce.getAppVersionName());
		params.put("sdkver", CMSSDK.SDK_VERSION_CODE);
		params.put("plat", 1);
		params.put("factory", deivce.getManufacturer());
		params.put("model", deivce.getModel());
		params.put("sysver", deivce.getOSVersionName());
		params.put("networkType", deivce.getNetworkTypeForStatic());
		
		final String resource="article_comment";
		executeThrottled("commentNewsFormCustomUser",getFunctionUrl(resource), params,resource, callback);
			
	}
}
