// Stand-in for the AR device SDK: the trackers the device has (an object tracker only).
package com.qualcomm.vuforia;

import java.util.HashMap;

public class TrackerManager
{
	private static final TrackerManager INSTANCE = new TrackerManager();
	private HashMap<Integer, Tracker> trackers = new HashMap<Integer, Tracker>();

	public static TrackerManager getInstance()
	{
		return INSTANCE;
	}

	/**
	 * The tracker of that type, made on its first init; null for a type the device lacks.
	 */
	public Tracker initTracker(int type)
	{
		if (type != ObjectTracker.getClassType())
		{
			return null;
		}
		if (!this.trackers.containsKey(type))
		{
			this.trackers.put(type, new ObjectTracker());
		}
		return this.trackers.get(type);
	}

	public Tracker getTracker(int type)
	{
		return this.trackers.get(type);
	}

	public boolean deinitTracker(int type)
	{
		return this.trackers.remove(type) != null;
	}
}
