/*
 * Shows the circuit's offline maps in a gallery that update() builds fresh and sets as the content
 * view. Broadcasts are passed on to the gallery: annotation changes, requested map indexes, and
 * map-tab hidden or shown, which pause and resume it. Requested indexes are read from the circuit
 * controller and then cleared, so each request is used once.
 */
package com.oblavan.base;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;

import com.oblavan.base.components.imagezoom.OfflineMapGallery;

public class OfflineMapActivity extends Activity implements ApplicationNotifiable
{
	protected OfflineMapGallery gallery;
	private ActivityReceiver receiver = null;

    private void registerReceiver()
    {
		receiver = new ActivityReceiver(this);
		registerReceiver(receiver, new IntentFilter("com.oblavan.base.ANNOTATIONS_CHANGED"));
		registerReceiver(receiver, new IntentFilter("com.oblavan.base.OFFLINEMAP_INDEXES_INTENT"));
		registerReceiver(receiver, new IntentFilter("com.oblavan.base.MAP_TAB_SHOWN_INTENT"));
		registerReceiver(receiver, new IntentFilter("com.oblavan.base.MAP_TAB_HIDDEN_INTENT"));
    }

    @Override
	public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		registerReceiver();
	    update();
    }

	@Override
	protected void onDestroy()
	{
		// The receiver is unregistered and the gallery is told to destroy itself before the
		// activity goes.
		unregisterReceiver(receiver);
		if(gallery != null)
		{
			gallery.onDestroy();
		}
		super.onDestroy();
	}
	
    /**
     * The new gallery opens on the old gallery's current page unless indexes were requested. For
     * example, a gallery on page 3 with requested indexes [5, 2] is rebuilt at page 5; only the
     * first index is used, and the request is cleared so later rebuilds keep the page.
     */
    public void update()
    {
	    int startIndex = 0;
		if(gallery != null)
		{
			startIndex = gallery.getCurrentIndex();
		}
    	
		if(Settings.getInstance().playedCircuit.controller.wantedOfflineMapIndexes != null)
		{
			startIndex = Settings.getInstance().playedCircuit.controller.wantedOfflineMapIndexes.get(0).intValue();
			Settings.getInstance().playedCircuit.controller.wantedOfflineMapIndexes = null;
		}
	    
		gallery = new OfflineMapGallery(this,Settings.getInstance().playedCircuit.controller.offlineMaps,startIndex);
	    setContentView(gallery);
	}

  	public void event(String action, Intent intent)
  	{
  		if (action.equals("com.oblavan.base.ANNOTATIONS_CHANGED"))
  		{
  			if(gallery != null)
  			{
  				gallery.annotationsChanged();
  			}
  		}
  		else if (action.equals("com.oblavan.base.OFFLINEMAP_INDEXES_INTENT"))
  		{
  			// While the activity is live, requested indexes go to the existing gallery instead of
  			// a rebuild, and are then cleared.
  			if(Settings.getInstance().playedCircuit.controller.wantedOfflineMapIndexes != null)
  			{
	  			gallery.wantedIndexes(Settings.getInstance().playedCircuit.controller.wantedOfflineMapIndexes);
				Settings.getInstance().playedCircuit.controller.wantedOfflineMapIndexes = null;
			}
  		}
  		else if (action.equals("com.oblavan.base.MAP_TAB_HIDDEN_INTENT"))
  		{
  			// Hiding the map tab pauses the gallery and showing it resumes.
  			gallery.pause(true);
  		}
  		else if (action.equals("com.oblavan.base.MAP_TAB_SHOWN_INTENT"))
  		{
  			gallery.pause(false);
  		}
  	}
	   
    @Override
    public void openOptionsMenu()
    {
        Configuration config = getResources().getConfiguration();
        // Same large-screen substitution as the map group uses when opening the options menu.
        if((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE)
        {
            int originalScreenLayout = config.screenLayout;
            config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
            super.openOptionsMenu();
            config.screenLayout = originalScreenLayout;
        }
        else
        {
            super.openOptionsMenu();
        }
    }


}
