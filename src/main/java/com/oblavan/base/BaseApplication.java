package com.oblavan.base;

import android.app.Application;

/**
 * Every flavor's Application: it sets its application id, then hands the start over to AppManager.
 */
public class BaseApplication extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		AppManager.getInstance().onCreate(this);
	}

	@Override
	public void onTerminate()
	{
		AppManager.getInstance().onTerminate();
		super.onTerminate();
	}
}
