/*
 * A mutable pair of double coordinates; the empty constructor leaves both at zero.
 */
package common.utils;

public class Point2D
{
	public double x;
	public double y;

	public Point2D()
	{
	}

	public Point2D(double x, double y)
	{
		this.x = x;
		this.y = y;
	}
}
