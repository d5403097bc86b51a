package com.mob.cms;

import org.robolectric.shadows.ShadowLooper;

import server.ContentServer;

import java.util.concurrent.Callable;

/**
 * Hosts the jobs as an app would: the content-server stand-in on a free loopback port (once for
 * the JVM) with the JVM's proxy pointed at it, and callbacks awaited by idling the main looper.
 */
class TestHost {

	private static ContentServer server;

	/**
	 * The server and the proxy are set up once per JVM; later calls, even with another data file,
	 * do nothing.
	 */
	static synchronized void start(String dataFile) throws Exception {
		if (server == null) {
			// Port 0 lets the system pick a free port. The proxy properties send plain http
			// requests from HttpURLConnection to this server, whatever host the URL names.
			server = new ContentServer(dataFile, 0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		}
	}

	/** Runs the main looper for up to 20 seconds, until the condition holds. */
	static void idleUntil(Callable<Boolean> condition) throws Exception {
		// 4000 rounds of 5 ms sleep make about 20 seconds, plus the time spent idling.
		for (int i = 0; i < 4000 && !condition.call(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(5);
		}
		// Checks once more after the loop, so a condition met in the last round still passes.
		if (!condition.call()) {
			throw new AssertionError("the main looper never got there");
		}
	}

	/** Whether the anonymous (0), a custom (1) or the signed-in (2) user has liked the news. */
	static boolean liked(int as, News news, String userId) throws Exception {
		Result<Boolean> result = new Result<Boolean>();
		if (as == 0) {
			CMSSDK.hasAnonymousUserLikedTheNews(news, result);
		} else if (as == 1) {
			CMSSDK.hasCustomUserLikedTheNews(news, userId, result);
		} else {
			CMSSDK.hasUMSSDKUserLikedTheNews(news, result);
		}
		return result.await().value;
	}

	static class Result<T> extends Callback<T> {
		T value;
		Throwable error;
		/**
		 * Set by either outcome and never reset, so a Result serves only one job.
		 */
		boolean done;

		public void onSuccess(T result) {
			value = result;
			done = true;
		}

		public void onFailed(Throwable t) {
			error = t;
			done = true;
		}

		Result<T> await() throws Exception {
			idleUntil(new Callable<Boolean>() {
				public Boolean call() {
					return done;
				}
			});
			return this;
		}
	}

}
