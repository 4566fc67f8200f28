package com.oblavan.factory;

import android.app.Activity;
import android.app.AlertDialog;

import com.oblavan.base.Settings;

/**
 * Stand-in for Furet2's sign-in service, which no machine here can reach: signing in only says
 * so, and nobody gets logged in.
 */
public class Furet2Manager
{
	private static final Furet2Manager INSTANCE = new Furet2Manager();

	public static Furet2Manager getInstance()
	{
		return INSTANCE;
	}

	public void goSignIn(Activity activity)
	{
		new AlertDialog.Builder(activity).setMessage(Settings.getString("jdp_SignInUnavailable"))
				.setPositiveButton(Settings.getString("jdp_OK"), null).show();
	}
}
