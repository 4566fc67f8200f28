// Stand-in for the AR device SDK: projection of target points onto the camera image.
package com.qualcomm.vuforia;

public class Tool
{
	/**
	 * The point, in the target's frame, moved by the pose into the camera's frame, then seen
	 * through the pinhole: u = fx * x / z + cx, v = fy * y / z + cy.
	 */
	public static Vec2F projectPoint(CameraCalibration calibration, Matrix34F pose, Vec3F point)
	{
		float[] m = pose.getData();
		float[] p = point.getData();
		float[] c = new float[3];
		for (int row = 0; row < 3; row++)
		{
			c[row] = m[row * 4] * p[0] + m[row * 4 + 1] * p[1] + m[row * 4 + 2] * p[2] + m[row * 4 + 3];
		}
		return new Vec2F(calibration.focalLength[0] * c[0] / c[2] + calibration.principalPoint[0],
				calibration.focalLength[1] * c[1] / c[2] + calibration.principalPoint[1]);
	}
}
