package com.oblavan.base.push;

import android.app.Application;

/**
 * Stand-in for the push service, which no machine here can reach: init registers nothing.
 */
public class PushManager
{
	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance()
	{
		return INSTANCE;
	}

	public void init(Application app)
	{
	}
}
