// Stand-in for the AR device SDK's session helpers: what the session calls back on the app.
package com.qualcomm.vuforia.samples.SampleApplication;

import com.qualcomm.vuforia.State;

public interface SampleApplicationControl
{
	boolean doInitTrackers();

	boolean doLoadTrackersData();

	boolean doStartTrackers();

	boolean doStopTrackers();

	boolean doUnloadTrackersData();

	boolean doDeinitTrackers();

	void onInitARDone(SampleApplicationException e);

	void onQCARUpdate(State state);
}
