/*
 * Turns the annotation list into overlay items once, at construction, keeping the list's order.
 */
package com.oblavan.base.mapoverlay;

import android.content.Context;

import com.oblavan.base.gamelogic.MapAnnotation;

import java.util.ArrayList;

/**
 * The circuit's pins: one overlay item per map annotation.
 */
public class AnnotationsItemizedOverlay
{
	private ArrayList<AnnotationOverlayItem> overlayItems = new ArrayList<AnnotationOverlayItem>();

	public AnnotationsItemizedOverlay(Context context, ArrayList<MapAnnotation> annotations)
	{
		for (MapAnnotation annotation : annotations)
		{
			// The items are copied here, so annotations added to the list later need a new overlay
			// to show.
			this.overlayItems.add(annotation.getOverlayItem());
		}
	}

	public ArrayList<AnnotationOverlayItem> getOverlayItems()
	{
		return this.overlayItems;
	}
}
