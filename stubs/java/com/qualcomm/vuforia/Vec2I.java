// Stand-in for the AR device SDK: two ints.
package com.qualcomm.vuforia;

public class Vec2I
{
	private int[] data;

	public Vec2I(int x, int y)
	{
		this.data = new int[]{x, y};
	}

	public int[] getData()
	{
		return this.data;
	}
}
