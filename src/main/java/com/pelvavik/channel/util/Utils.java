/*
 * Loads channel_config.properties from the classpath once, when the class is first used, and
 * serves its values as strings. If the file cannot be read, that is only logged, and every lookup
 * then gives the empty default.
 */
package com.pelvavik.channel.util;

import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

public class Utils {

	private static final String CONFIG_FILE = "channel_config.properties";

	/**
	 * 渠道配置
	 */
	private static final Properties configMap = new Properties();

	static {
		try (InputStream in = Utils.class.getClassLoader().getResourceAsStream(CONFIG_FILE)) {
			configMap.load(in);
		} catch (Exception e) {
			Log.e("Utils", CONFIG_FILE + " not read: " + e);
		}
	}

	public static String getConfigMapValStr(String key) {
		return configMap.getProperty(key, "");
	}

	/**
	 * banner 刷新间隔, 毫秒 (AD_BANNER_TIME 以秒配置)
	 */
	public static long getAdBannerTime() {
		// An AD_BANNER_TIME of 6 gives 6000. A value that is not a whole number throws
		// NumberFormatException.
		return Long.parseLong(getConfigMapValStr("AD_BANNER_TIME")) * 1000;
	}
}
