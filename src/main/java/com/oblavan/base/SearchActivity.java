/*
 * Lets the player type a circuit number and join it. join parses the number and asks
 * CircuitDownloader for that circuit with type 0, as the library does, then hands any circuit that
 * comes back to LibraryActivity.play.
 */
package com.oblavan.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.oblavan.base.data.Circuit;
import com.oblavan.base.network.CircuitDownloader;

/**
 * The search (join) tab: a circuit's number, installed from the circuit server, then opened.
 */
public class SearchActivity extends Activity
{
	/**
	 * Read by the join button's listener at the moment it is tapped.
	 */
	EditText circuitId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LinearLayout page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);
		this.circuitId = new EditText(this);
		this.circuitId.setHint(Settings.getString("jdp_EnterCircuitId"));
		this.circuitId.setInputType(InputType.TYPE_CLASS_NUMBER);
		page.addView(this.circuitId);
		Button join = new Button(this);
		join.setText(Settings.getString("jdp_TabJoin"));
		join.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				join(circuitId.getText().toString());
			}
		});
		page.addView(join);
		setContentView(page);
	}

	public void join(String id)
	{
		int circuitID;
		try
		{
			// Empty text, or a number beyond int range such as 99999999999, lands in the catch and
			// shows the hint again as an alert.
			circuitID = Integer.parseInt(id.trim());
		}
		catch (NumberFormatException e)
		{
			new AlertDialog.Builder(this).setMessage(Settings.getString("jdp_EnterCircuitId"))
					.setPositiveButton(Settings.getString("jdp_OK"), null).show();
			return;
		}
		new CircuitDownloader(this, circuitID, 0, -1).asyncCircuitDownload(this, 0, new CircuitDownloader.ResultCircuit()
		{
			public void resultCircuit(Circuit c)
			{
				// A null result opens nothing and leaves this screen as it is.
				if (c != null)
				{
					LibraryActivity.play(SearchActivity.this, c);
				}
			}
		});
	}
}
