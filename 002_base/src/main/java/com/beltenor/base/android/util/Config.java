package com.beltenor.base.android.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings of the WAN library (android/factory), read from the config.properties that ships beside
 * this class: the XMPP server, the registration server, the device session and debug switches.
 */
public class Config {
	private static final Properties settings = new Properties();

	static {
		// The name is relative, so the file is looked up in this class's package; without it every
		// key reads as "".
		InputStream in = Config.class.getResourceAsStream("config.properties");
		try {
			if (in != null) {
				settings.load(in);
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The setting of the key, "" when it has none; never null. */
	public static String getKey(String key) {
		return settings.getProperty(key, "");
	}
}
