package com.oblavan.base;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TabHost;

import com.oblavan.base.data.Circuit;
import com.oblavan.base.data.CircuitRiddle;
import com.oblavan.base.network.CircuitDownloader;

import common.utils.Files;
import common.utils.Misc;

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

	/**
	 * Restart, delete, update and invite show here; login and logout as on the portal.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		PortalActivity.prepareLoginItems(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Circuit circuit = Settings.getInstance().playedCircuit;
		int id = item.getItemId();
		if (id == Settings.getResourceId("jdp_restart") || id == Settings.getResourceId("jdp_update"))
		{
			// Restart re-parses the local XML (type 2), so progress starts over; update downloads it again (type 1).
			int type = id == Settings.getResourceId("jdp_restart") ? 2 : 1;
			new CircuitDownloader(this, circuit.ID, 0, circuit.controller.f3PlayerId).asyncCircuitDownload(this, type, new CircuitDownloader.ResultCircuit()
			{
				public void resultCircuit(Circuit c)
				{
					if (c != null)
					{
						finish();
						LibraryActivity.play(EngineActivity.this, c);
					}
				}
			});
		}
		else if (id == Settings.getResourceId("jdp_delete"))
		{
			Settings.getInstance().playedCircuit = null;
			Settings.getInstance().downloadedCircuits.remove(Settings.getInstance().loadCircuitShort(circuit.ID));
			Settings.getInstance().save();
			Files.deleteDirectory(getFileStreamPath("circuit" + circuit.ID));
			finish();
		}
		else if (id == Settings.getResourceId("jdp_invite"))
		{
			startActivity(Misc.newEmailIntent(this, "", Settings.getString("jdp_InviteTopic"),
					String.format(Settings.getString("jdp_InviteBody"), circuit.name, circuit.ID), ""));
		}
		else
		{
			return PortalActivity.onLoginOrContactSelected(this, item);
		}
		return true;
	}
}
