// Stand-in for the AR device SDK: what one frame tracked.
package com.qualcomm.vuforia;

import java.util.List;

public class State
{
	private List<TrackableResult> results;

	State(List<TrackableResult> results)
	{
		this.results = results;
	}

	public int getNumTrackableResults()
	{
		return this.results.size();
	}

	public TrackableResult getTrackableResult(int index)
	{
		return this.results.get(index);
	}
}
