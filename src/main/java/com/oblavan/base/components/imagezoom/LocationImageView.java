package com.oblavan.base.components.imagezoom;

import android.content.Context;
import android.widget.ImageView;

import common.utils.PointLocation;

/**
 * A marker image that knows the place it stands for.
 */
public class LocationImageView extends ImageView
{
	public PointLocation location;

	public LocationImageView(Context context, PointLocation location)
	{
		super(context);
		this.location = location;
	}
}
