// Stand-in for the AR device SDK: two floats.
package com.qualcomm.vuforia;

public class Vec2F
{
	private float[] data;

	public Vec2F(float x, float y)
	{
		this.data = new float[]{x, y};
	}

	public float[] getData()
	{
		return this.data;
	}

	public void setData(float[] data)
	{
		this.data = data.clone();
	}
}
