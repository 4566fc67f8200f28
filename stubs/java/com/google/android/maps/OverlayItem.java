// Stand-in for the Maps v1 add-on: a pin with its title and text.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem
{
	private final GeoPoint point;
	private final String title;
	private final String snippet;

	public OverlayItem(GeoPoint point, String title, String snippet)
	{
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint()
	{
		return this.point;
	}

	public String getTitle()
	{
		return this.title;
	}

	public String getSnippet()
	{
		return this.snippet;
	}

	/**
	 * Gives the marker the drawable state of the bitset (0: plain).
	 */
	public static void setState(Drawable drawable, int stateBitset)
	{
		drawable.setState(stateBitset == 0 ? new int[0] : new int[] { android.R.attr.state_pressed });
	}
}
