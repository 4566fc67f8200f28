// Stand-in for the AR device SDK: the camera's pinhole model, in pixels of its one mode.
package com.qualcomm.vuforia;

public class CameraCalibration
{
	float[] focalLength = {500, 500};
	float[] principalPoint = {320, 240};
}
