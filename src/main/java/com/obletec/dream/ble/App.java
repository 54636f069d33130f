package com.obletec.dream.ble;

import android.app.Application;

/**
 * The application object, named in the manifest; holds state shared by the whole app.
 */
public class App extends Application {

	private static App app;
	/**
	 * Set once the user renames a light; the device list then shows stored names as they are.
	 */
	private boolean isUserReName = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before any activity or service is created, so getApp() is not null from then on.
		app = this;
	}

	public static App getApp() {
		return app;
	}

	public boolean getIsUserReName() {
		return isUserReName;
	}

	public void setUserReName(boolean isUserReName) {
		this.isUserReName = isUserReName;
	}
}
