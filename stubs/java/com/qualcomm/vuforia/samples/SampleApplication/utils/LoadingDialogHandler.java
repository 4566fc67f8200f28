// Stand-in for the AR device SDK's session helpers: shows or hides the loading indicator.
package com.qualcomm.vuforia.samples.SampleApplication.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

public class LoadingDialogHandler extends Handler
{
	public static final int HIDE_LOADING_DIALOG = 0;
	public static final int SHOW_LOADING_DIALOG = 1;

	public View mLoadingDialogContainer;

	/**
	 * The indicator is a view the activity sets: the activity itself is not kept.
	 */
	public LoadingDialogHandler(Activity activity)
	{
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg)
	{
		if (this.mLoadingDialogContainer != null)
		{
			this.mLoadingDialogContainer.setVisibility(msg.what == SHOW_LOADING_DIALOG ? View.VISIBLE : View.GONE);
		}
	}
}
