/*
 * Map marker item that carries a type code, a riddle id, an object id and an optional custom image
 * name, and knows how to present itself. showDialog builds an alert from the title and snippet,
 * and its buttons depend on which id is non-negative: an object id leads to Misc.pushObject, a
 * riddle id leads to Settings.showRiddle, and otherwise there is only a closing button. getMarker
 * builds the drawable once and caches it in marker. The drawable is a coloured built-in pin, an
 * animation for ".anim" names, or a circuit image, and it is anchored at its bottom centre.
 */
package com.oblavan.base.mapoverlay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.oblavan.base.Settings;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import common.utils.Misc;
import common.utils.animations.AnimationHelper;

public class AnnotationOverlayItem extends OverlayItem
{
	/**
	 * OBJECT and BLUE both map to the blue pin in getMarker. UNKNOWN matches no case there.
	 */
	public static final int OVERLAY_ITEM_UNKNOWN = 0;
	public static final int OVERLAY_ITEM_GREEN = 1;
	public static final int OVERLAY_ITEM_RED = 2;
	public static final int OVERLAY_ITEM_ORANGE = 3;
	public static final int OVERLAY_ITEM_BLUE = 4;
	public static final int OVERLAY_ITEM_OBJECT = 5;
	
	protected String customImage;
	protected int type;
	protected int riddleID;
	protected int objectID;
	/**
	 * Filled by the first getMarker call and returned as is afterwards, so later stateBitset
	 * values and setType changes do not alter it.
	 */
	Drawable marker = null;  

	public AnnotationOverlayItem(GeoPoint point, String title, String snippet, int type, int riddleID, int objectID, String customImage)
	{
		super(point, title, snippet);
		this.type = type;
		this.riddleID = riddleID;
		this.objectID = objectID;
		this.customImage = customImage;
	}
	
	public boolean showDialog(final Context context)
	{
		// Becomes true only when a dialog is actually shown. A null or empty title shows nothing
		// and returns false.
		boolean result = false;
		// Dialog part
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		if (getTitle() != null && ! getTitle().equals(""))
		{
			result = true;
			dialog.setTitle(getTitle());
			// A negative id means "none", and the object id wins over the riddle id: with objectID
			// 3 and riddleID 7, the object path is taken.
			if (this.objectID >= 0)
			{
				dialog.setMessage(getSnippet() + "\n\n" + Settings.getString("jdp_OKToViewObject"));
	        	dialog.setNegativeButton(Settings.getString("jdp_Cancel"),
	        			new DialogInterface.OnClickListener()
	        	{
	    			public void onClick(DialogInterface dialog, final int id)
	    			{
	    				dialog.cancel();
	    			}
	    		});
	        	dialog.setPositiveButton(Settings.getString("jdp_OK"),
	        			new DialogInterface.OnClickListener()
    	    	{
    	    		public void onClick(final DialogInterface dialog, final int id)
    	    		{
    	                dialog.cancel();
	        			// The outer instance is named explicitly because this runs inside an
	        			// anonymous listener, and context is final so the listener can capture it.
	        			Misc.pushObject(AnnotationOverlayItem.this.objectID, true, context);
    	    		}
    	    	});
			}
			else if (this.riddleID >= 0)
			{
				dialog.setMessage(getSnippet() + "\n\n" + Settings.getString("jdp_OKToJump"));
	        	dialog.setNegativeButton(Settings.getString("jdp_Cancel"),
	        			new DialogInterface.OnClickListener()
	        	{
	    			public void onClick(DialogInterface dialog, final int id)
	    			{
	    				dialog.cancel();
	    			}
	    		});
	        	dialog.setPositiveButton(Settings.getString("jdp_OK"),
	        			new DialogInterface.OnClickListener()
    	    	{
    	    		public void onClick(final DialogInterface dialog, final int id)
    	    		{
    	                dialog.cancel();
    	    			// The Boolean returned by showRiddle is unboxed and discarded.
    	    			Settings.getInstance().showRiddle(AnnotationOverlayItem.this.riddleID, context).booleanValue();
    	    		}
    	    	});
			}
			else
			{
				dialog.setMessage(getSnippet());
	        	// The only button here is the negative slot labelled OK, and it just closes the
	        	// dialog.
	        	dialog.setNegativeButton(Settings.getString("jdp_OK"),
	        			new DialogInterface.OnClickListener()
	        	{
	    			public void onClick(DialogInterface dialog, final int id)
	    			{
	    				dialog.cancel();
	    			}
	    		});
	        }
        	
        	AlertDialog alert = dialog.create();
        	alert.show();
		}
		
		return result;
	}
	
	public Drawable getMarker(int stateBitset)
	{
		if (marker == null)
		{
			Drawable result = null; 
			// An empty customImage selects one of the built-in coloured pins by type.
			if (customImage.length() == 0)
			{
				switch (type)
				{
				case AnnotationOverlayItem.OVERLAY_ITEM_GREEN :
					result = Settings.getInstance().applicationContext.getResources().getDrawable(Settings.getDrawableId("jdp_greenmarker"));
					break;
				case AnnotationOverlayItem.OVERLAY_ITEM_RED :
					result = Settings.getInstance().applicationContext.getResources().getDrawable(Settings.getDrawableId("jdp_redmarker"));
					break;
				case AnnotationOverlayItem.OVERLAY_ITEM_ORANGE :
					result = Settings.getInstance().applicationContext.getResources().getDrawable(Settings.getDrawableId("jdp_orangemarker"));
					break;
				case AnnotationOverlayItem.OVERLAY_ITEM_BLUE :
					result = Settings.getInstance().applicationContext.getResources().getDrawable(Settings.getDrawableId("jdp_bluemarker"));
					break;
				case AnnotationOverlayItem.OVERLAY_ITEM_OBJECT :
					result = Settings.getInstance().applicationContext.getResources().getDrawable(Settings.getDrawableId("jdp_bluemarker"));
					break;
				default :
					break;
				}
	
				// The bounds put the map point at the bottom centre of the pin: a 40x60 drawable
				// gets (-20, -60, 20, 0).
				result.setBounds(-result.getIntrinsicWidth()/2, -result.getIntrinsicHeight(), result.getIntrinsicWidth()/2, 0);
			}
			else if (customImage.endsWith(".anim"))
			{
				final AnimationDrawable animation = AnimationHelper.getCircuitAnimation(Settings.getInstance().playedCircuit, this.customImage);
				result = animation;
				// The Handler is created inside the UI-thread runnable, so the delayed start runs
				// on the main looper about 500 ms later.
				Settings.getInstance().engineActivity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						(new Handler()).postDelayed(new Runnable()
						{
							public void run()
							{
								animation.start();
							}
						}, 500);
					}
				});
				int pixels = 96;
				int width = pixels;
				// The height keeps the animation's current bounds ratio at a fixed width of 96.
				// Bounds of 200x100 give height 48 and final bounds (-48, -48, 48, 0).
				int height = (int)((float)pixels * result.getBounds().height() / result.getBounds().width());
				result.setBounds((int)(-width * .5f), -height, (int)(width * .5f), 0);
			}
			else
			{
				result = Settings.getInstance().getCurrentCircuitDrawable(this.customImage);
				int pixels = 96;
				int width = pixels;
				// Same scaling, but from the intrinsic size: a 64x128 image gives height 192 and
				// bounds (-48, -192, 48, 0).
				int height = (int)((float)pixels * result.getIntrinsicHeight() / result.getIntrinsicWidth());
				result.setBounds((int)(-width * .5f), -height, (int)(width * .5f), 0);
			}
			
			setState(result, stateBitset);
			marker = result;
		}
		
		return marker;
	}
	
	public void setType(int t)
	{
		this.type = t;
	}
}
