package com.qualcomm.vuforia.samples.VideoPlayback.app.VideoPlayback;

/**
 * Plays a video on a target: a plain stand-in, as no script run here has a video action.
 */
public class VideoPlayerHelper
{
	/**
	 * False: nothing was playing.
	 */
	public boolean pause()
	{
		return false;
	}

	public boolean deinit()
	{
		return true;
	}
}
