package common.utils;

/**
 * A latitude and longitude in degrees.
 */
public class PointLocation
{
	public double latitude;
	public double longitude;

	public PointLocation(double latitude, double longitude)
	{
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * The point on the unit sphere: x towards longitude 0 on the equator, z towards the north pole.
	 */
	public Point3D toPoint3D()
	{
		double lat = Math.toRadians(this.latitude);
		double lon = Math.toRadians(this.longitude);
		Point3D p = new Point3D();
		p.x = Math.cos(lat) * Math.cos(lon);
		p.y = Math.cos(lat) * Math.sin(lon);
		p.z = Math.sin(lat);
		return p;
	}
}
