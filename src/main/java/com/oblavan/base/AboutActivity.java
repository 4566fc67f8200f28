/*
 * Shows the about screen: one TextView holding the jdp_AboutText string, looked up by name through
 * Settings.
 */
package com.oblavan.base;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AboutActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(Settings.getString("jdp_AboutText"));
		setContentView(text);
	}
}
