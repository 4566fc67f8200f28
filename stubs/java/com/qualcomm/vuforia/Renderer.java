// Stand-in for the AR device SDK: the frame source and its video background.
package com.qualcomm.vuforia;

import java.util.ArrayList;

public class Renderer
{
	private static final Renderer INSTANCE = new Renderer();
	private VideoBackgroundConfig config = new VideoBackgroundConfig();

	public static Renderer getInstance()
	{
		return INSTANCE;
	}

	/**
	 * A frame: while the camera runs and the object tracker is started, the targets of its active
	 * data set that the camera has been told it sees.
	 */
	public State begin()
	{
		ArrayList<TrackableResult> results = new ArrayList<TrackableResult>();
		ObjectTracker tracker = (ObjectTracker) TrackerManager.getInstance().getTracker(ObjectTracker.getClassType());
		if (CameraDevice.getInstance().started && tracker != null && tracker.started && tracker.getActiveDataSet() != null)
		{
			ArrayList<Trackable> trackables = tracker.getActiveDataSet().trackables;
			for (int i = 0; i < trackables.size(); i++)
			{
				Matrix34F pose = CameraDevice.getTargetPose(i);
				if (pose != null)
				{
					results.add(new TrackableResult(trackables.get(i), pose));
				}
			}
		}
		return new State(results);
	}

	public VideoBackgroundConfig getVideoBackgroundConfig()
	{
		return this.config;
	}

	public void setVideoBackgroundConfig(VideoBackgroundConfig config)
	{
		this.config = config;
	}
}
