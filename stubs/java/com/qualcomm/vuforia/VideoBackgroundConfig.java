// Stand-in for the AR device SDK: where the camera image is drawn, in screen pixels.
package com.qualcomm.vuforia;

public class VideoBackgroundConfig
{
	private Vec2I size = new Vec2I(0, 0);
	private Vec2I position = new Vec2I(0, 0);

	public Vec2I getSize()
	{
		return this.size;
	}

	public void setSize(Vec2I size)
	{
		this.size = size;
	}

	public Vec2I getPosition()
	{
		return this.position;
	}

	public void setPosition(Vec2I position)
	{
		this.position = position;
	}
}
