// Stand-in for the OpenUDID library (served by no registry): a random id made once and kept in the app's preferences.
package org.openudid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OpenUDID_manager
{
	private static String openUDID;

	public static void sync(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
		openUDID = preferences.getString("openudid", null);
		if (openUDID == null)
		{
			openUDID = UUID.randomUUID().toString().replace("-", "");
			preferences.edit().putString("openudid", openUDID).commit();
		}
	}

	public static String getOpenUDID()
	{
		return openUDID;
	}
}
