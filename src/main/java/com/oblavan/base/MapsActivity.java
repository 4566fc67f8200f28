/*
 * Hosts exactly one embedded activity under the local id "CURRENT", chosen by name: "map" starts
 * the online map, "offline" starts the offline maps, and any other name shows a map-unavailable
 * message. changeActivity swaps the embedded activity only when the name differs. Asking again for
 * "offline" refreshes the existing offline map instead. The back key is consumed and sends the
 * engine back to the riddles.
 */
package com.oblavan.base;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.oblavan.base.components.SimpleMessageActivity;

public class MapsActivity extends ActivityGroup
{
	  String currentActivity = "";
	  
	  @Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    
	    // Without extras the name stays empty, which falls through to the message screen.
	    String startactivity = "";
	    
	    if(getIntent().getExtras() != null)
	    	startactivity = getIntent().getExtras().getString("startactivity");
	    
	    setContentView(startLocalActivity(startactivity));
		
	}
	  
	protected View startLocalActivity(String startactivity)
	{
	    // The name is recorded before the start so changeActivity can compare against it; the
	    // returned decor view becomes this group's content.
	    currentActivity = startactivity;

		  if(startactivity.equals("map"))
			  return getLocalActivityManager()
		    .startActivity("CURRENT", new Intent()
		    .setClass(this, GameMapActivity.class))
		    .getDecorView();
		  else if(startactivity.equals("offline"))
			  return getLocalActivityManager()
			    .startActivity("CURRENT", new Intent()
			    .setClass(this, OfflineMapActivity.class))
			    .getDecorView();
		  else return getLocalActivityManager()
				    .startActivity("CURRENT", new Intent()
				    .setClass(this, SimpleMessageActivity.class).putExtra("message", Settings.getString("jdp_MapUnavailable")))
				    .getDecorView();
	}
	  

	public void changeActivity(String activity)
	{
		if (!currentActivity.equals(activity))
		{
			// Removing all local activities first lets the new activity start fresh under the same
			// "CURRENT" id.
			getLocalActivityManager().removeAllActivities();
			setContentView(startLocalActivity(activity));	
		}
		else
		{
			if(currentActivity  .equals("offline"))
			{
		        LocalActivityManager manager = getLocalActivityManager();
				// The instanceof check guards the cast when "CURRENT" holds a different activity.
				if(manager.getActivity("CURRENT") != null && manager.getActivity("CURRENT") instanceof OfflineMapActivity)
				{
					OfflineMapActivity offlineMapActivity = (OfflineMapActivity)manager.getActivity("CURRENT");
					offlineMapActivity.update();
				}
			}
		}
	}
	  
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Settings.getInstance().engineActivity.selectRiddles(true);
	        return true;
	    }
	    
		return super.onKeyDown(keyCode, event);
	}

	
    @Override
    public void openOptionsMenu()
    {
        Configuration config = getResources().getConfiguration();
        // On screens above the large size class, the menu is opened while the shared configuration
        // reports large, and the original value is restored afterwards.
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
