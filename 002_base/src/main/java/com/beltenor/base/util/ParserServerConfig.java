/*
 * Copies a properties resource that sits beside this class into the private preferences file
 * "setting_infos". Nothing is written when the resource is missing or cannot be read; otherwise
 * each property becomes one preference.
 */
package com.beltenor.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Copies the server settings shipped with the stack (server_config.properties beside this class)
 * into the preferences "setting_infos". Keys ending in "Port" are stored as int.
 */
public class ParserServerConfig {
	private static final String TAG = ParserServerConfig.class.getSimpleName();
	private static final String CONFIG = "server_config.properties";
	private Context context;

	public ParserServerConfig(Context context) {
		this.context = context;
	}

	public void initLoadServerCon() {
		Properties config = new Properties();
		// The relative name resolves against this class's package, so a null stream means the file
		// is not on the classpath there.
		InputStream in = ParserServerConfig.class.getResourceAsStream(CONFIG);
		if (in == null) {
			Log.e(TAG, "no " + CONFIG);
			return;
		}
		try {
			config.load(in);
		} catch (IOException e) {
			Log.e(TAG, "cannot read " + CONFIG, e);
			return;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		SharedPreferences.Editor editor = context.getSharedPreferences("setting_infos", Context.MODE_PRIVATE).edit();
		for (String key : config.stringPropertyNames()) {
			String value = config.getProperty(key).trim();
			// The suffix check is case-sensitive: "httpPort" is stored as an int, "httpport" as a
			// string. A value like "52a2" is logged and skipped, which leaves any earlier stored
			// value unchanged.
			if (key.endsWith("Port")) {
				try {
					editor.putInt(key, Integer.parseInt(value));
				} catch (NumberFormatException e) {
					Log.e(TAG, "bad port " + key + "=" + value);
				}
			} else {
				editor.putString(key, value);
			}
		}
		// commit writes synchronously, so the values can be read as soon as this returns.
		editor.commit();
	}
}
