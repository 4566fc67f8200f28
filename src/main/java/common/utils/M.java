package common.utils;

/**
 * Short form of MeasureUtils.dipToPixel.
 */
public class M
{
	public static int d(int dip)
	{
		return MeasureUtils.dipToPixel(dip);
	}
}
