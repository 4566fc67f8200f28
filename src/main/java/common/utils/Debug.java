/*
 * Writes an error message under a tag to Android's log.
 */
package common.utils;

import android.util.Log;

public class Debug
{
	public static void error(String tag, String message)
	{
		Log.e(tag, message);
	}
}
