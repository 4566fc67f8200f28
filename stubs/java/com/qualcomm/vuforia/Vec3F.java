// Stand-in for the AR device SDK: three floats.
package com.qualcomm.vuforia;

public class Vec3F
{
	private float[] data;

	public Vec3F(float x, float y, float z)
	{
		this.data = new float[]{x, y, z};
	}

	public float[] getData()
	{
		return this.data;
	}
}
