package com.oblavan.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the player's login token in the app's preferences: logged in while one is kept.
 */
public class LocalLoginManager
{
	private static final LocalLoginManager INSTANCE = new LocalLoginManager();
	private SharedPreferences preferences;

	private LocalLoginManager()
	{
	}

	public static LocalLoginManager getInstance()
	{
		return INSTANCE;
	}

	public void init(Context context)
	{
		this.preferences = context.getSharedPreferences("login", 0);
	}

	public boolean isLoggedIn()
	{
		return this.preferences.getString("token", "").length() > 0;
	}

	public void loggedOut()
	{
		this.preferences.edit().remove("token").commit();
	}
}
