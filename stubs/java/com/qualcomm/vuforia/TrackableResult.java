// Stand-in for the AR device SDK: a target seen in a frame, and where.
package com.qualcomm.vuforia;

public class TrackableResult
{
	private Trackable trackable;
	private Matrix34F pose;

	TrackableResult(Trackable trackable, Matrix34F pose)
	{
		this.trackable = trackable;
		this.pose = pose;
	}

	public Trackable getTrackable()
	{
		return this.trackable;
	}

	public Matrix34F getPose()
	{
		return this.pose;
	}
}
