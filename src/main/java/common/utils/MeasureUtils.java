package common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Converts between dip and pixels with the screen's density; init must run first.
 */
public class MeasureUtils
{
	private static DisplayMetrics metrics;

	public static void init(Context context)
	{
		metrics = context.getResources().getDisplayMetrics();
	}

	public static int dipToPixel(int dip)
	{
		return (int) (dip * metrics.density + 0.5f);
	}

	public static int pixelToDip(int pixel)
	{
		return (int) (pixel / metrics.density + 0.5f);
	}

	/**
	 * The screen's shorter side in pixels.
	 */
	public static int getDeviceMinSize()
	{
		return Math.min(metrics.widthPixels, metrics.heightPixels);
	}
}
