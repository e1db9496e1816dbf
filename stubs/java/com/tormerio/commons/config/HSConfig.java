// Stand-in for the commons library's HSConfig: reads each setting from the Java system property
// named by its path joined with dots, e.g. "libCommons", "Domain" reads -DlibCommons.Domain.
package com.tormerio.commons.config;

public class HSConfig {
	public static String getString(String... path) {
		return System.getProperty(String.join(".", path));
	}

	public static String optString(String defaultValue, String... path) {
		String value = getString(path);
		return value == null ? defaultValue : value;
	}

	public static float optFloat(float defaultValue, String... path) {
		try {
			return Float.parseFloat(optString("", path));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static boolean optBoolean(boolean defaultValue, String... path) {
		String value = optString("", path);
		if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
			return Boolean.parseBoolean(value);
		}
		return defaultValue;
	}
}
