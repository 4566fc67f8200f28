// Stand-in for the AR device SDK: the library's global switches.
package com.qualcomm.vuforia;

public class Vuforia
{
	/**
	 * The camera image is drawn opaque: no alpha is needed.
	 */
	public static boolean requiresAlpha()
	{
		return false;
	}

	/**
	 * Hints (such as how many targets to track at once) change nothing on this device.
	 */
	public static boolean setHint(int hint, int value)
	{
		return true;
	}
}
