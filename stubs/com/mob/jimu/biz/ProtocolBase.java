// Stand-in for the protocol base: posts JSON bodies to the content server over
// java.net.HttpURLConnection (see ../shared/protocol.md) and describes this device.
package com.mob.jimu.biz;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.mob.MobSDK;
import com.mob.tools.utils.Hashon;
import com.mob.tools.utils.UIHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class ProtocolBase {

	protected final Device deivce = new Device();

	/** This stand-in serves one business, so the key is not used. */
	public ProtocolBase(String bizKey) {
	}

	/** Runs on the calling thread; the callback is called on the main looper. */
	protected void executeJobThread(String function, String url, HashMap<String, Object> params,
			final BizCallback callback) {
		try {
			final HashMap<String, Object> result = new Hashon().fromJson(post(url, params));
			UIHandler.sendEmptyMessage(0, new Handler.Callback() {
				public boolean handleMessage(Message msg) {
					callback.onResultOk(result);
					return false;
				}
			});
		} catch (final Throwable t) {
			UIHandler.sendEmptyMessage(0, new Handler.Callback() {
				public boolean handleMessage(Message msg) {
					callback.onResultError(t);
					return false;
				}
			});
		}
	}

	/** Posts the body as JSON and returns the answer's text; a status other than 200 throws. */
	public String post(String url, HashMap<String, Object> body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		OutputStream out = conn.getOutputStream();
		out.write(new Hashon().toJson(body).getBytes(StandardCharsets.UTF_8));
		out.close();
		int status = conn.getResponseCode();
		InputStream in = status == 200 ? conn.getInputStream() : conn.getErrorStream();
		String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		if (status != 200) {
			throw new IOException("HTTP " + status + ": " + text);
		}
		return text;
	}

	public static class Device {

		public String getPackageName() {
			return MobSDK.getContext().getPackageName();
		}

		public String getAppVersionName() {
			try {
				Context context = MobSDK.getContext();
				return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (Throwable t) {
				return null;
			}
		}

		public String getManufacturer() {
			return Build.MANUFACTURER;
		}

		public String getModel() {
			return Build.MODEL;
		}

		public String getOSVersionName() {
			return Build.VERSION.RELEASE;
		}

		public String getNetworkTypeForStatic() {
			try {
				NetworkInfo info = ((ConnectivityManager) MobSDK.getContext().getSystemService(
						Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				return info == null ? "none" : info.getTypeName().toLowerCase();
			} catch (Throwable t) {
				return "none";
			}
		}

	}

}
