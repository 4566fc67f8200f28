/*
 * Builds the library page in code each time it resumes, so circuits added or deleted elsewhere
 * show on return. Tapping a circuit asks CircuitDownloader for it with type 0. Once a circuit
 * comes back, play saves its progress, makes it the played circuit in Settings and opens the
 * splash screen. SearchActivity and EngineActivity use play too.
 */
package com.oblavan.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblavan.base.components.SplashViewActivity;
import com.oblavan.base.data.Circuit;
import com.oblavan.base.data.CircuitShort;
import com.oblavan.base.network.CircuitDownloader;

/**
 * The library tab: the downloaded circuits, each opening its game; with a single game, that one.
 */
public class LibraryActivity extends Activity
{
	@Override
	protected void onResume()
	{
		super.onResume();
		this.refresh();
	}

	public void refresh()
	{
		LinearLayout page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);
		// A positive id limits the page to that one game. Its button shows the saved name, or the
		// number where the game isn't in the downloaded list yet.
		int singleGameID = AppManager.getInstance().getSingleGameID(false);
		if (singleGameID > 0)
		{
			CircuitShort circuitShort = Settings.getInstance().loadCircuitShort(singleGameID);
			page.addView(this.circuitButton(singleGameID, circuitShort != null ? circuitShort.name : "" + singleGameID));
		}
		else
		{
			for (CircuitShort circuitShort : Settings.getInstance().downloadedCircuits)
			{
				page.addView(this.circuitButton(circuitShort.ID, circuitShort.name));
			}
			// An empty list gets a message instead of no buttons at all.
			if (Settings.getInstance().downloadedCircuits.isEmpty())
			{
				TextView text = new TextView(this);
				text.setText(Settings.getString("jdp_NoCircuit"));
				page.addView(text);
			}
		}
		setContentView(page);
	}

	private Button circuitButton(final int circuitID, String name)
	{
		Button button = new Button(this);
		button.setText(name);
		button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				open(circuitID);
			}
		});
		return button;
	}

	/**
	 * Installs the circuit where it is not yet restorable, then opens it.
	 */
	public void open(final int circuitID)
	{
		// Type 0 is the same as the search tab uses; a null result opens nothing.
		new CircuitDownloader(this, circuitID, 0, -1).asyncCircuitDownload(this, 0, new CircuitDownloader.ResultCircuit()
		{
			public void resultCircuit(Circuit c)
			{
				if (c != null)
				{
					play(LibraryActivity.this, c);
				}
			}
		});
	}

	/**
	 * Keeps the circuit's progress, makes it the played one and opens its splash screen.
	 */
	public static void play(Activity activity, Circuit c)
	{
		// Progress is written before the circuit becomes the played one. playedCircuitShort is
		// null for a circuit that isn't in the downloaded list.
		Settings.getInstance().saveCircuit(c);
		Settings.getInstance().playedCircuit = c;
		Settings.getInstance().playedCircuitShort = Settings.getInstance().loadCircuitShort(c.ID);
		activity.startActivity(new Intent(activity, SplashViewActivity.class));
	}
}
