// Stand-in for the AR device SDK's session helpers: runs the app's callbacks in the SDK's order, and the camera.
package com.qualcomm.vuforia.samples.SampleApplication;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.qualcomm.vuforia.CameraDevice;
import com.qualcomm.vuforia.Renderer;
import com.qualcomm.vuforia.Vec2I;
import com.qualcomm.vuforia.VideoBackgroundConfig;
import com.qualcomm.vuforia.VideoMode;

public class SampleApplicationSession
{
	private SampleApplicationControl sessionControl;
	private Activity activity;
	private boolean started = false;
	private int camera = CameraDevice.CAMERA.CAMERA_DEFAULT;
	private int screenWidth;
	private int screenHeight;
	private boolean portrait;

	public SampleApplicationSession(SampleApplicationControl sessionControl)
	{
		this.sessionControl = sessionControl;
	}

	/**
	 * Sets the orientation; then on the main looper, as the SDK's init task ends: trackers init,
	 * data load and tracker start, then onInitARDone with null, or with the step that failed.
	 */
	public void initAR(Activity activity, int screenOrientation)
	{
		this.activity = activity;
		activity.setRequestedOrientation(screenOrientation);
		this.updateScreen();
		final SampleApplicationControl control = this.sessionControl;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				SampleApplicationException error = null;
				if (!control.doInitTrackers())
				{
					error = new SampleApplicationException("Failed to initialize the trackers.");
				}
				else if (!control.doLoadTrackersData())
				{
					error = new SampleApplicationException("Failed to load the tracking data.");
				}
				else if (!control.doStartTrackers())
				{
					error = new SampleApplicationException("Failed to start the trackers.");
				}
				control.onInitARDone(error);
			}
		});
	}

	/**
	 * Starts the camera and fits the camera image to the screen.
	 */
	public void startAR(int camera) throws SampleApplicationException
	{
		this.camera = camera;
		CameraDevice.getInstance().start();
		this.configureVideoBackground();
		this.started = true;
	}

	public void stopAR() throws SampleApplicationException
	{
		CameraDevice.getInstance().stop();
		this.started = false;
		this.sessionControl.doStopTrackers();
		this.sessionControl.doUnloadTrackersData();
		this.sessionControl.doDeinitTrackers();
	}

	public void resumeAR() throws SampleApplicationException
	{
		if (this.started)
		{
			this.startAR(this.camera);
		}
	}

	public void pauseAR() throws SampleApplicationException
	{
		if (this.started)
		{
			CameraDevice.getInstance().stop();
		}
	}

	public void onConfigurationChanged()
	{
		this.updateScreen();
		if (this.started)
		{
			this.configureVideoBackground();
		}
	}

	public int getScreenWidth()
	{
		return this.screenWidth;
	}

	public int getScreenHeight()
	{
		return this.screenHeight;
	}

	public boolean isPortrait()
	{
		return this.portrait;
	}

	private void updateScreen()
	{
		DisplayMetrics metrics = this.activity.getResources().getDisplayMetrics();
		this.screenWidth = metrics.widthPixels;
		this.screenHeight = metrics.heightPixels;
		this.portrait = this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * The camera image (a quarter turned in portrait) scaled to cover the screen, centred.
	 */
	private void configureVideoBackground()
	{
		VideoMode mode = CameraDevice.getInstance().getVideoMode(-1);
		int imageWidth = this.portrait ? mode.getHeight() : mode.getWidth();
		int imageHeight = this.portrait ? mode.getWidth() : mode.getHeight();
		int width = this.screenWidth;
		int height = imageHeight * this.screenWidth / imageWidth;
		if (height < this.screenHeight)
		{
			height = this.screenHeight;
			width = imageWidth * this.screenHeight / imageHeight;
		}
		VideoBackgroundConfig config = new VideoBackgroundConfig();
		config.setSize(new Vec2I(width, height));
		Renderer.getInstance().setVideoBackgroundConfig(config);
	}
}
