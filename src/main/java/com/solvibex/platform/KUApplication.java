package com.solvibex.platform;

import android.app.Application;
import android.widget.Toast;

/**
 * The app's Application. showToastShort is called on the UI thread.
 */
public class KUApplication extends Application {
	private static KUApplication _instance;

	@Override
	public void onCreate() {
		super.onCreate();
		_instance = this;
	}

	public static void showToastShort(String text_) {
		Toast.makeText(_instance, text_, Toast.LENGTH_SHORT).show();
	}
}
