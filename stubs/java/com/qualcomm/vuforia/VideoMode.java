// Stand-in for the AR device SDK: a camera mode, in pixels.
package com.qualcomm.vuforia;

public class VideoMode
{
	private int width;
	private int height;

	VideoMode(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	public int getWidth()
	{
		return this.width;
	}

	public int getHeight()
	{
		return this.height;
	}
}
