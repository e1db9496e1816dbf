// Stand-in for the app framework's HSApplication: the app's Application, reachable from anywhere.
package com.tormerio.app.framework;

import android.app.Application;
import android.content.Context;

public class HSApplication extends Application {
	private static HSApplication sInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
	}

	public static Context getContext() {
		return sInstance;
	}
}
