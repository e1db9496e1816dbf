// Stand-in for the commons library's HSLog: only the members this library calls, written to android.util.Log.
package com.tormerio.commons.utils;

import android.util.Log;

public class HSLog {
	public static void d(String tag, String message) {
		Log.d(tag, message);
	}

	public static void i(String tag, String message) {
		Log.i(tag, message);
	}

	public static void w(String tag, String message) {
		Log.w(tag, message);
	}
}
