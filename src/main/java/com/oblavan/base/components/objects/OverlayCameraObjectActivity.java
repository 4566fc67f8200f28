/*
 * launch checks for a camera, then passes asset and cameraShot as extras. onCreate stacks a dark
 * grey preview and the asset's image in one FrameLayout, and adds a save button only when
 * cameraShot is set. takeShot draws both layers onto a new bitmap and hands it to the library
 * saver with the asset string.
 */
package com.oblavan.base.components.objects;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.oblavan.base.AppManager;
import com.oblavan.base.Settings;

import common.utils.Misc;

/**
 * The camera with an object's image over it. The camera is a device: a plain stand-in preview
 * shows here. With cameraShot, a button saves the preview and the image to the picture library.
 */
public class OverlayCameraObjectActivity extends Activity
{
	private View preview;
	private ImageView overlay;
	public Button shot;

	public static void launch(Context context, String asset, boolean cameraShot, boolean validate)
	{
		// Without a camera the activity is never started; the caller only gets the warning.
		if (!AppManager.getInstance().isCameraAvailable())
		{
			AppManager.getInstance().warnCamera(context);
			return;
		}
		// validate: every caller passes false, an object has no answer to validate.
		Intent intent = new Intent(context, OverlayCameraObjectActivity.class);
		intent.putExtra("asset", asset);
		intent.putExtra("cameraShot", cameraShot);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		FrameLayout root = new FrameLayout(this);
		this.preview = new View(this);
		this.preview.setBackgroundColor(Color.DKGRAY);
		root.addView(this.preview, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.overlay = new ImageView(this);
		this.overlay.setImageDrawable(Settings.getInstance().getCurrentCircuitDrawable(getIntent().getStringExtra("asset")));
		// Added after the preview, the overlay is drawn on top of it, and both fill the frame.
		root.addView(this.overlay, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		if (getIntent().getBooleanExtra("cameraShot", false))
		{
			this.shot = new Button(this);
			this.shot.setText(Settings.getString("jdp_SavePicture"));
			this.shot.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					takeShot();
				}
			});
			// Added last, so the button sits above both full-frame layers and stays tappable.
			root.addView(this.shot, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		}
		setContentView(root);
	}

	private void takeShot()
	{
		// Math.max(1, ...) keeps the bitmap at least 1x1, because createBitmap rejects a zero
		// width or height, as a view has before its first layout.
		Bitmap picture = Bitmap.createBitmap(Math.max(1, this.preview.getWidth()), Math.max(1, this.preview.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		// Preview first, then overlay, so the image ends on top as on screen; both draw at the
		// canvas origin, which matches the screen because both fill the frame.
		this.preview.draw(canvas);
		this.overlay.draw(canvas);
		Misc.savePictureToLibrary(this, picture, getIntent().getStringExtra("asset"), true);
	}
}
