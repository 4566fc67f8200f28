// Stand-in for the AR device SDK: an image target of a data set.
package com.qualcomm.vuforia;

public class Trackable
{
	private String name;
	private Vec2F size;

	Trackable(String name, Vec2F size)
	{
		this.name = name;
		this.size = size;
	}

	public String getName()
	{
		return this.name;
	}

	/**
	 * Width and height, in the units of the data set's XML.
	 */
	public Vec2F getSize()
	{
		return this.size;
	}
}
