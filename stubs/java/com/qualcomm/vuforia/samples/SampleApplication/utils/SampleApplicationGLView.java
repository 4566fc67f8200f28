// Stand-in for the AR device SDK's session helpers: the GL view, a plain View (no EGL) whose Handler loop drives the renderer as a GL thread would.
package com.qualcomm.vuforia.samples.SampleApplication.utils;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class SampleApplicationGLView extends View
{
	private static final long FRAME_MILLIS = 16;

	private GLSurfaceView.Renderer renderer;
	private boolean surfaceCreated = false;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable frame = new Runnable()
	{
		public void run()
		{
			drawFrame();
		}
	};

	public SampleApplicationGLView(Context context)
	{
		super(context);
	}

	/**
	 * There is no EGL config to choose here.
	 */
	public void init(boolean translucent, int depth, int stencil)
	{
	}

	/**
	 * Frames start now, as GLSurfaceView's thread does, until onPause.
	 */
	public void setRenderer(GLSurfaceView.Renderer renderer)
	{
		this.renderer = renderer;
		this.handler.post(this.frame);
	}

	public void onResume()
	{
		this.handler.removeCallbacks(this.frame);
		if (this.renderer != null)
		{
			this.handler.post(this.frame);
		}
	}

	public void onPause()
	{
		this.handler.removeCallbacks(this.frame);
	}

	private void drawFrame()
	{
		if (!this.surfaceCreated)
		{
			this.renderer.onSurfaceCreated(null, null);
			this.renderer.onSurfaceChanged(null, getWidth(), getHeight());
			this.surfaceCreated = true;
		}
		this.renderer.onDrawFrame(null);
		this.handler.postDelayed(this.frame, FRAME_MILLIS);
	}
}
