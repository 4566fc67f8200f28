// Stand-in for the Maps v1 add-on: moves its MapView.
package com.google.android.maps;

public class MapController
{
	private final MapView mapView;

	MapController(MapView mapView)
	{
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point)
	{
		this.mapView.center = point;
		this.mapView.requestLayout();
	}

	public int setZoom(int zoomLevel)
	{
		this.mapView.zoom = Math.max(1, Math.min(21, zoomLevel));
		this.mapView.requestLayout();
		return this.mapView.zoom;
	}
}
