// Stand-in for the preferences helper: keeps serializable values in the app's SharedPreferences,
// so that get gives back values of the same types that put was given.
package com.mob.tools.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SharePrefrenceHelper {

	private Context context;
	private SharedPreferences prefs;

	public SharePrefrenceHelper(Context context) {
		this.context = context;
	}

	public void open(String name, int version) {
		prefs = context.getSharedPreferences(name + "_" + version, Context.MODE_PRIVATE);
	}

	public void put(String key, Object value) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			out.close();
			prefs.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).commit();
		} catch (Throwable t) {
			throw new RuntimeException(t);
		}
	}

	public Object get(String key) {
		String text = prefs.getString(key, null);
		if (text == null) {
			return null;
		}
		try {
			return new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))
					.readObject();
		} catch (Throwable t) {
			throw new RuntimeException(t);
		}
	}

}
