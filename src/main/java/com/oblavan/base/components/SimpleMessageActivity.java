/*
 * Builds one TextView in onCreate and makes it the whole screen; nothing else is laid out and no
 * state is kept.
 */
package com.oblavan.base.components;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the text of its "message" extra.
 */
public class SimpleMessageActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(getIntent().getStringExtra("message"));
		setContentView(text);
	}
}
