package com.oblavan.base;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.TabHost;

import com.oblavan.base.data.Circuit;
import com.oblavan.base.data.CircuitRiddle;

/**
 * The game screen: the riddles, the map and the bag of the played circuit, a tab each.
 */
public class EngineActivity extends TabActivity implements TabHost.OnTabChangeListener
{
	public static String RIDDLESTAB = "RIDDLESTAB";
	public static String MAPTAB = "MAPTAB";
	public static String BAGTAB = "BAGTAB";

	private TabHost tabHost;
	private String previousTab = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Settings.getInstance().engineActivity = this;
		super.onCreate(savedInstanceState);
		setContentView(Settings.getLayoutId("jdp_engine"));
		this.tabHost = getTabHost();

		this.tabHost.addTab(this.tabHost.newTabSpec(RIDDLESTAB).setIndicator(Settings.getString("jdp_Riddles"))
				.setContent(new Intent(this, RiddlesActivity.class)));

		// The online map where the circuit has one, else its offline maps, else the message.
		Circuit c = Settings.getInstance().playedCircuit;
		String startactivity = "";
		if (c.controller.map != null)
		{
			startactivity = "map";
		}
		else if (c.controller.offlineMaps.size() > 0)
		{
			startactivity = "offline";
		}
		this.tabHost.addTab(this.tabHost.newTabSpec(MAPTAB).setIndicator(Settings.getString("jdp_Map"))
				.setContent(new Intent(this, MapsActivity.class).putExtra("startactivity", startactivity)));

		this.tabHost.addTab(this.tabHost.newTabSpec(BAGTAB).setIndicator(Settings.getString("jdp_Bag"))
				.setContent(new Intent(this, FlipperActivity.class)));

		this.tabHost.setOnTabChangedListener(this);
		this.previousTab = this.tabHost.getCurrentTabTag();
	}

	/**
	 * Keeps what was done in play when the game screen is left or paused.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		Settings.getInstance().save();
	}

	/**
	 * Tells the map screens when the map tab shows or hides.
	 */
	@Override
	public void onTabChanged(String tabId)
	{
		if (MAPTAB.equals(this.previousTab) && !MAPTAB.equals(tabId))
		{
			ActivityReceiver.fireEvent("com.oblavan.base.MAP_TAB_HIDDEN_INTENT");
		}
		else if (MAPTAB.equals(tabId) && !MAPTAB.equals(this.previousTab))
		{
			ActivityReceiver.fireEvent("com.oblavan.base.MAP_TAB_SHOWN_INTENT");
		}
		this.previousTab = tabId;
	}

	public void selectRiddles(boolean animated)
	{
		this.tabHost.setCurrentTabByTag(RIDDLESTAB);
	}

	public void selectMap(boolean animated)
	{
		this.tabHost.setCurrentTabByTag(MAPTAB);
		// Offline maps a bag object asked for (OFFLINEMAP_INDEXES) show even where the online map was.
		if (Settings.getInstance().playedCircuit.controller.wantedOfflineMapIndexes != null)
		{
			((MapsActivity) getLocalActivityManager().getActivity(MAPTAB)).changeActivity("offline");
		}
	}

	/**
	 * Shows the bag tab and returns its screen.
	 */
	public FlipperActivity selectBag()
	{
		this.tabHost.setCurrentTabByTag(BAGTAB);
		return (FlipperActivity) getLocalActivityManager().getActivity(BAGTAB);
	}

	public void showRiddle(CircuitRiddle riddle)
	{
		this.selectRiddles(true);
		((RiddlesActivity) getLocalActivityManager().getActivity(RIDDLESTAB)).showRiddle(riddle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(Settings.getMenuId("jdp_portal_menu"), menu);
		return true;
	}
}
