package com.oblavan.base.components;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.oblavan.base.EngineActivity;

/**
 * Opened with Settings.playedCircuit set: leads straight into the game screen.
 */
public class SplashViewActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, EngineActivity.class));
		finish();
	}
}
