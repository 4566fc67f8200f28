// Stand-in for the Maps v1 add-on (a map renderer: no tiles are drawn): it keeps the centre, zoom
// and satellite mode, and places its children at their points by the Web Mercator projection.
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class MapView extends ViewGroup
{
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;
	private boolean satellite;
	private boolean builtInZoomControls;
	private final MapController controller = new MapController(this);

	public MapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MapController getController()
	{
		return this.controller;
	}

	public GeoPoint getMapCenter()
	{
		return this.center;
	}

	public int getZoomLevel()
	{
		return this.zoom;
	}

	public void setSatellite(boolean satellite)
	{
		this.satellite = satellite;
	}

	public boolean isSatellite()
	{
		return this.satellite;
	}

	public void setBuiltInZoomControls(boolean on)
	{
		// The flag is only kept: this stub shows no zoom controls, while the Maps add-on adds its
		// own zoom buttons to the view.
		this.builtInZoomControls = on;
	}

	/**
	 * The point's world pixel at this zoom, 256 pixels a tile.
	 */
	private double[] worldPixel(GeoPoint p)
	{
		double size = 256 * Math.pow(2, this.zoom);
		double lat = Math.toRadians(p.getLatitudeE6() / 1E6);
		double x = (p.getLongitudeE6() / 1E6 + 180) / 360 * size;
		double y = (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * size;
		return new double[] { x, y };
	}

	/**
	 * Where the point stands in this view, in pixels.
	 */
	public int[] toPixels(GeoPoint p)
	{
		double[] c = this.worldPixel(this.center);
		double[] w = this.worldPixel(p);
		return new int[] { (int) Math.round(w[0] - c[0] + getWidth() / 2.0), (int) Math.round(w[1] - c[1] + getHeight() / 2.0) };
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			LayoutParams params = (LayoutParams) child.getLayoutParams();
			int[] p = this.toPixels(params.point);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Any alignment other than BOTTOM_CENTER is centred on the point here, whereas the
			// add-on's layout params also honour their other alignments.
			int top = params.alignment == LayoutParams.BOTTOM_CENTER ? p[1] - h : p[1] - h / 2;
			child.layout(p[0] - w / 2, top, p[0] - w / 2 + w, top + h);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p)
	{
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams()
	{
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new GeoPoint(0, 0), LayoutParams.CENTER);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p)
	{
		return new LayoutParams(p.width, p.height, new GeoPoint(0, 0), LayoutParams.CENTER);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams
	{
		public static final int CENTER = 17;
		public static final int BOTTOM_CENTER = 81;

		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment)
		{
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
