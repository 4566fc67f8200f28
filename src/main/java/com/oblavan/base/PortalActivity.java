/*
 * Builds the portal's tabs once in onCreate from AppManager flags and records their tags in
 * tabsTags. A last "MENU" tab opens the current tab activity's options menu when tapped. With a
 * single-game ID above zero only the library tab is added. Otherwise the library, search and about
 * tabs are always added, "my games" and the game list are added for Furet3, and map search is
 * added when allowed. onResume restarts the activity if the single-game ID has changed since the
 * tabs were built.
 */
package com.oblavan.base;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.oblavan.factory.Furet2Manager;
import com.oblavan.townplayers.Furet3ListWebActivity;
import com.oblavan.townplayers.Furet3MyGamesWebActivity;

import common.utils.GUIUtils;
import common.utils.MeasureUtils;
import common.utils.Misc;

import java.util.ArrayList;

public class PortalActivity extends TabActivity  implements TabHost.OnTabChangeListener
{
	 /**
	  * These tags serve both as tab ids in the TabHost and as the entries checked in tabsTags.
	  */
	 public static String LIBRARYTAB="LIBRARYTAB";
	 public static String SEARCHTAB="SEARCHTAB";
	 public static String SEARCHMAPTAB="SEARCHMAPTAB";
	 public static String ABOUTTAB="ABOUTTAB";
	 public static String F3LISTTAB="F3LISTTAB";
	 public static String F3MYGAMESTAB="F3MYGAMESTAB";

	private TabHost tabHost;
	private ArrayList<String> tabsTags = new ArrayList<String>();
	/**
	 * The value -1 stays until onCreate reads the real ID; onResume compares against it.
	 */
	private int builtWithSingleGameID = -1;
	
    @Override
	public void onTabChanged(String tabId)
    {
		if (LIBRARYTAB.equals(tabId) || SEARCHTAB.equals(tabId) || SEARCHMAPTAB.equals(tabId) || ABOUTTAB.equals(tabId) || F3LISTTAB.equals(tabId))
		{
			// rien à faire
		}
		else if (F3MYGAMESTAB.equals(tabId))
		{
			LocalActivityManager manager = getLocalActivityManager();
			Activity act = manager.getActivity(F3MYGAMESTAB);
		}
		
		// Whatever tab is chosen, the action bar menu is refreshed for the activity running under
		// the new tab id.
		LocalActivityManager manager = this.getLocalActivityManager();
		Activity activity = manager.getActivity(tabId);
		GUIUtils.refreshActionBarMenu(activity);
	}
    
	public boolean onCreateOptionsMenu(Menu menu) 
	{
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(Settings.getMenuId("jdp_portal_menu"), menu);
	    return true;
	}

	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		prepareLoginItems(menu);

		// findItem results are used without a null check, so the portal menu resource must define
		// each of these ids.
		menu.findItem(Settings.getResourceId("jdp_restart")).setVisible(false);
		menu.findItem(Settings.getResourceId("jdp_delete")).setVisible(false);
		menu.findItem(Settings.getResourceId("jdp_update")).setVisible(false);
		menu.findItem(Settings.getResourceId("jdp_invite")).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The login and logout items, which the game screen shows by the same rules.
	 */
	public static void prepareLoginItems(Menu menu)
	{
		// Login shows only in Furet2 mode while logged out; logout shows whenever logged in, in
		// any mode.
		MenuItem item = menu.findItem(Settings.getResourceId("jdp_login"));
		if(AppManager.getInstance().isFuret2())
		{
			item.setVisible(!LocalLoginManager.getInstance().isLoggedIn());
		}
		else
		{
			item.setVisible(false);
		}
		
		item = menu.findItem(Settings.getResourceId("jdp_logout"));
		item.setVisible(LocalLoginManager.getInstance().isLoggedIn());
	}
	   
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		return onLoginOrContactSelected(this, item);
	}

	/**
	 * Login, logout and contact, handled alike on the portal and the game screen.
	 */
	public static boolean onLoginOrContactSelected(Activity activity, MenuItem item)
	{
		// Returns true for the three handled ids, including login outside Furet2 mode, where
		// nothing is started; any other item returns false.
		boolean b = true;
    	if(item.getItemId() == Settings.getResourceId("jdp_logout"))
    	{
			LocalLoginManager.getInstance().loggedOut();
    	}
		else if(item.getItemId() == Settings.getResourceId("jdp_login"))
		{
			if(AppManager.getInstance().isFuret2())
			{
				Furet2Manager.getInstance().goSignIn(activity);
			}
		}
		else if(item.getItemId() == Settings.getResourceId("jdp_contact"))
		{
			// The contact mail's address, subject and body all come from string resources.
			Intent i = Misc.newEmailIntent(activity, Settings.getString("jdp_ContactEmail"),Settings.getString("jdp_ContactTopic"),Settings.getString("jdp_ContactBody"),"");
		    activity.startActivity(i);
		}
    	else
		{
			b = false; 
		}
        return b;
	}

	 @Override
	 public void onStop()
	 {
		super.onStop();
	 }

	@Override
	public void onDestroy()
	{
		// Settings are saved and the plugin terminated before super.onDestroy.
		Settings.getInstance().save();
		AppManager.getInstance().terminatePlugin();
		
		super.onDestroy();
	}
	
	@Override
	public void onResume()
	{
		super.onResume(); 

		// If the ID changed since onCreate, for example from -1 to 7, the activity finishes and
		// starts again with its own intent, so the tabs are rebuilt for the new mode.
		if(builtWithSingleGameID != AppManager.getInstance().getSingleGameID())
		{
			finish();
			
			Intent intent = getIntent();
			
			startActivity(intent);
		}
	}
	
	 @Override
	public void onCreate(Bundle savedInstanceState)
    {
		// MeasureUtils must be initialised before dipToPixel sizes the menu tab below, and the
		// portal is published in Settings before super.onCreate runs.
		MeasureUtils.init(this);
		Settings.getInstance().portalActivity = this;
	    super.onCreate(savedInstanceState);
	    setContentView(Settings.getLayoutId("jdp_engine"));
	    
	    tabHost = getTabHost();
	    
		Intent intent;
	     
	    builtWithSingleGameID = AppManager.getInstance().getSingleGameID();
	    
	     // A positive single-game ID restricts the portal to the library tab.
	     if (builtWithSingleGameID > 0)
	     {
		     intent = new Intent(this, LibraryActivity.class);
		     tabHost.addTab(tabHost.newTabSpec(LIBRARYTAB).setIndicator(Settings.getString("jdp_MyLibrary"),Settings.getDrawable("jdp_biblio"))//Library
		     		.setContent(intent));
		     tabsTags.add(LIBRARYTAB);
	     }
		 else
		 {
	     	// 1) Library
	     	intent = new Intent(this, LibraryActivity.class);
		    tabHost.addTab(tabHost.newTabSpec(LIBRARYTAB).setIndicator(Settings.getString("jdp_MyLibrary"),Settings.getDrawable("jdp_biblio"))//Library
		    		.setContent(intent));
	        tabsTags.add(LIBRARYTAB);
	     	// 2 : my games
		     if (AppManager.getInstance().isFuret3())
		     {
				       intent = new Intent().setClass(this, Furet3MyGamesWebActivity.class);
				       // The launching intent's data is forwarded to this tab, as it is to the
				       // search tab below.
				       intent.setData(getIntent().getData());
				       tabHost.addTab(tabHost.newTabSpec(F3MYGAMESTAB).setIndicator(Settings.getString("jdp_TabMyGames"), Settings.getDrawable("jdp_mygames"))
				            .setContent(intent));
				       tabsTags.add(F3MYGAMESTAB);
		     }

	    	// 3 Rechercher ou rejoindre
			intent = new Intent().setClass(this, SearchActivity.class);
			intent.setData(getIntent().getData());
			
		     // Furet3 labels the search tab as join; other modes label it as search.
		     if(AppManager.getInstance().isFuret3())
				tabHost.addTab(tabHost.newTabSpec(SEARCHTAB).setIndicator(Settings.getString("jdp_TabJoin"), Settings.getDrawable("jdp_join"))
						.setContent(intent));
	        else
	        	tabHost.addTab(tabHost.newTabSpec(SEARCHTAB).setIndicator(Settings.getString("jdp_Search"), Settings.getDrawable("jdp_zoom"))
	            		.setContent(intent));
		 
	        tabsTags.add(SEARCHTAB);

		  	// 4 : map search
		     if (AppManager.getInstance().canShowSearchMap())
		     {
		    	 intent = new Intent().setClass(this, MapSearchActivity.class);
		    	 tabHost.addTab(tabHost.newTabSpec(SEARCHMAPTAB).setIndicator(Settings.getString("jdp_Map"), Settings.getDrawable("jdp_map"))
		        	 .setContent(intent));
		        tabsTags.add(SEARCHMAPTAB);
		     }
		   	 
		     
		  	// 5 : furet3 game list
		     if (AppManager.getInstance().isFuret3())
		     {
			       intent = new Intent().setClass(this, Furet3ListWebActivity.class);
			       tabHost.addTab(tabHost.newTabSpec(F3LISTTAB).setIndicator(Settings.getString("jdp_TabList"),Settings.getDrawable("jdp_list"))
			            .setContent(intent));
			       tabsTags.add(F3LISTTAB);
		     }

	     	// 6 informations
		    intent = new Intent().setClass(this, AboutActivity.class);
		    tabHost.addTab(tabHost.newTabSpec(ABOUTTAB).setIndicator(Settings.getString("jdp_About"),Settings.getDrawable("jdp_about"))
		        .setContent(intent));
	        tabsTags.add(ABOUTTAB);
		 }
	    
	     
	 	// The MENU tab has no content intent; its indicator gets its own click listener, opening
	 	// the current activity's options menu, and a fixed 48 dp width.
	 	View e = GUIUtils.getTabIndicatorView(this, getTabWidget(), null, "jdp_menu");
	 	intent = null;
	    tabHost.addTab(tabHost.newTabSpec("MENU").setIndicator(e).setContent(intent));

	    getTabWidget().getChildAt(tabHost.getTabWidget().getChildCount()-1).setOnClickListener(new View.OnClickListener()
		{
				public void onClick(View v)
				{
					getLocalActivityManager().getCurrentActivity().openOptionsMenu();
				}
			});
	    getTabWidget().getChildAt(tabHost.getTabWidget().getChildCount()-1).setLayoutParams(new LinearLayout.LayoutParams(MeasureUtils.dipToPixel(48),LinearLayout.LayoutParams.MATCH_PARENT));
	    
	    tabHost.setOnTabChangedListener(this);
	    
		// In Furet3 mode the tabs are library (0), my games (1) and search (2), so index 2 opens
		// on search; in other multi-game modes index 1 is the search tab after library.
		if (AppManager.getInstance().isFuret3())
	    {
	    	tabHost.setCurrentTab(2);
	    }
	    else if (builtWithSingleGameID > 0)
	    {
	    	// do not touch the current tab...
	    }
	    else
	    { 
		    tabHost.setCurrentTab(1);
	    }
    }

	 private void selectTab(String tag)
	 {
		    // Switches only when the tag differs from the current one and was actually added; in
		    // single-game mode SEARCHTAB is never added, so selectSearchTab does nothing.
		    if(!tabHost.getCurrentTabTag().equals(tag)&&tabsTags.contains(tag))
		    {
			    tabHost.setCurrentTabByTag(tag);
		    }
	 }
	 
	public void selectSearchTab()
	 {	
		 selectTab(SEARCHTAB);
	 }
	 
    @Override
    public void openOptionsMenu()
    {
        Configuration config = getResources().getConfiguration();
        // Uses the same temporary large-screen configuration as the map screens while the options
        // menu opens.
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
