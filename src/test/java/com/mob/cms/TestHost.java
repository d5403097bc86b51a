package com.mob.cms;

import com.mob.MobSDK;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.ContentServer;

/**
 * Hosts the jobs as an app would: the content-server stand-in on a free loopback port (once for
 * the JVM) with the JVM's proxy pointed at it, MobSDK.init, and callbacks awaited by idling the
 * main looper.
 */
class TestHost {

	private static ContentServer server;

	static synchronized void start(String dataFile) throws Exception {
		if (server == null) {
			server = new ContentServer(dataFile, 0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		}
		MobSDK.init(RuntimeEnvironment.getApplication(), "testappkey");
	}

	/** Runs the main looper for up to 20 seconds, until the condition holds. */
	static void idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 4000 && !condition.call(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(5);
		}
		if (!condition.call()) {
			throw new AssertionError("the main looper never got there");
		}
	}

	static class Result<T> extends Callback<T> {
		T value;
		Throwable error;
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
			idleUntil(new java.util.concurrent.Callable<Boolean>() {
				public Boolean call() {
					return done;
				}
			});
			return this;
		}
	}

}
