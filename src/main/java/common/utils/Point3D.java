/*
 * A mutable triple of double coordinates, as PointLocation.toPoint3D fills it.
 */
package common.utils;

public class Point3D
{
	public double x;
	public double y;
	public double z;
}
