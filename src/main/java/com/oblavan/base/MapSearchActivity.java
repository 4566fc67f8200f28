package com.oblavan.base;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The search-map tab: the circuits to find on a map, which the circuit server does not list here.
 */
public class MapSearchActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(Settings.getString("jdp_Map"));
		setContentView(text);
	}
}
