// Stand-in for the AR device SDK: a tracker, started or not.
package com.qualcomm.vuforia;

public class Tracker
{
	boolean started = false;

	public boolean start()
	{
		this.started = true;
		return true;
	}

	public void stop()
	{
		this.started = false;
	}
}
