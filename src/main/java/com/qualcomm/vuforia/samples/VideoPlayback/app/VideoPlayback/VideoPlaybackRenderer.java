package com.qualcomm.vuforia.samples.VideoPlayback.app.VideoPlayback;

import android.opengl.GLSurfaceView;

import com.oblavan.argame.engine.ActionInstanceDef;
import com.oblavan.argame.engine.ZoneDef;
import com.qualcomm.vuforia.Matrix34F;
import com.qualcomm.vuforia.Renderer;
import com.qualcomm.vuforia.State;
import com.qualcomm.vuforia.TrackableResult;
import com.qualcomm.vuforia.Vec2F;
import com.qualcomm.vuforia.Vec3F;
import com.qualcomm.vuforia.samples.SampleApplication.SampleApplicationSession;
import com.qualcomm.vuforia.samples.SampleApplication.utils.Texture;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The AR renderer: a plain stand-in that draws nothing. Each frame it tells the engine which
 * targets the device tracks, and puts where the shown actions are for the activity's views.
 */
public class VideoPlaybackRenderer implements GLSurfaceView.Renderer
{
	public HashMap<String, VideoPlayerHelper> videoPlayerHelpers = new HashMap<String, VideoPlayerHelper>();
	/**
	 * Held while the engine and checkPositions change or are read.
	 */
	public ReentrantLock coreDataAccessLock = new ReentrantLock();
	/**
	 * The shown action instances by id: the centre of their zone in their target's frame (origin
	 * at its centre, x right, y up).
	 */
	public HashMap<String, Vec3F> checkPositions = new HashMap<String, Vec3F>();
	public Matrix34F[] poseMatrix = new Matrix34F[VideoPlayback.NUM_TARGETS_MAX];
	public Vec2F[] targetPositiveDimensions = new Vec2F[VideoPlayback.NUM_TARGETS_MAX];
	public boolean mIsActive = false;

	private VideoPlayback mActivity;
	private Vector<Texture> mTextures;

	public VideoPlaybackRenderer(VideoPlayback activity, SampleApplicationSession session)
	{
		this.mActivity = activity;
		for (int i = 0; i < VideoPlayback.NUM_TARGETS_MAX; i++)
		{
			this.poseMatrix[i] = new Matrix34F();
			this.targetPositiveDimensions[i] = new Vec2F(0, 0);
		}
	}

	public void setTextures(Vector<Texture> textures)
	{
		this.mTextures = textures;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		if (!this.mIsActive)
		{
			return;
		}
		State state = Renderer.getInstance().begin();
		HashSet<Integer> tracked = new HashSet<Integer>();
		for (int i = 0; i < state.getNumTrackableResults(); i++)
		{
			TrackableResult result = state.getTrackableResult(i);
			Integer index = this.mActivity.targetIndexesByName.get(result.getTrackable().getName());
			if (index != null && index >= 0 && index < VideoPlayback.NUM_TARGETS_MAX)
			{
				this.poseMatrix[index] = result.getPose();
				this.targetPositiveDimensions[index].setData(result.getTrackable().getSize().getData());
				tracked.add(index);
			}
		}
		this.coreDataAccessLock.lock();
		try
		{
			this.mActivity.core.setTrackedTargets(tracked);
			this.checkPositions.clear();
			for (ActionInstanceDef instance : this.mActivity.core.getShownActionInstances())
			{
				ZoneDef zone = instance.getZoneDef();
				float[] size = this.targetPositiveDimensions[zone.target_index].getData();
				this.checkPositions.put(instance.getId(), new Vec3F(((zone.tlx + zone.brx) / 2 - 0.5f) * size[0], (0.5f - (zone.tly + zone.bry) / 2) * size[1], 0));
			}
		}
		finally
		{
			this.coreDataAccessLock.unlock();
		}
	}

	/**
	 * A tap anywhere on the camera view fires the script's TAP events.
	 */
	public void manageTap(float x, float y)
	{
		this.coreDataAccessLock.lock();
		try
		{
			this.mActivity.core.fireTrigger("TAP");
		}
		finally
		{
			this.coreDataAccessLock.unlock();
		}
	}
}
