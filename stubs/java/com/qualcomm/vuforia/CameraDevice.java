// Stand-in for the AR device SDK: the device's one camera with its one mode; a run tells it which targets it sees.
package com.qualcomm.vuforia;

import java.util.HashMap;

public class CameraDevice
{
	public static final class CAMERA
	{
		public static final int CAMERA_DEFAULT = 0;
	}

	public static final class FOCUS_MODE
	{
		public static final int FOCUS_MODE_CONTINUOUSAUTO = 2;
	}

	private static final CameraDevice INSTANCE = new CameraDevice();
	private static final HashMap<Integer, Matrix34F> targetsInView = new HashMap<Integer, Matrix34F>();

	boolean started = false;
	private VideoMode mode = new VideoMode(640, 480);
	private CameraCalibration calibration = new CameraCalibration();

	public static CameraDevice getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Puts the target of that index in the active data set (the file's order) in view, at that
	 * pose in the camera's frame (x right, y down, z away from the camera).
	 */
	public static void showTarget(int index, Matrix34F pose)
	{
		synchronized (targetsInView)
		{
			targetsInView.put(index, pose);
		}
	}

	public static void hideTarget(int index)
	{
		synchronized (targetsInView)
		{
			targetsInView.remove(index);
		}
	}

	static Matrix34F getTargetPose(int index)
	{
		synchronized (targetsInView)
		{
			return targetsInView.get(index);
		}
	}

	public boolean start()
	{
		this.started = true;
		return true;
	}

	public boolean stop()
	{
		this.started = false;
		return true;
	}

	/**
	 * The camera focuses continuously once it runs.
	 */
	public boolean setFocusMode(int focusMode)
	{
		return this.started;
	}

	public CameraCalibration getCameraCalibration()
	{
		return this.calibration;
	}

	/**
	 * Every index (-1 is the mode in use) gives the one mode.
	 */
	public VideoMode getVideoMode(int index)
	{
		return this.mode;
	}
}
