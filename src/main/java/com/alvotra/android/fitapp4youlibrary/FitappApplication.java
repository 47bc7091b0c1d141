/*
 * Application subclass whose onCreate only defers to the framework and adds no startup work.
 */
package com.alvotra.android.fitapp4youlibrary;

import android.app.Application;

public class FitappApplication extends Application {
	
	public void onCreate() {
		super.onCreate();
	}	
}
