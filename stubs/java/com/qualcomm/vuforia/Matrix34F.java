// Stand-in for the AR device SDK: a target's pose, 3 rows of 4 (rotation, then translation), row by row.
package com.qualcomm.vuforia;

public class Matrix34F
{
	private float[] data = new float[12];

	public float[] getData()
	{
		return this.data;
	}

	public void setData(float[] data)
	{
		this.data = data.clone();
	}
}
