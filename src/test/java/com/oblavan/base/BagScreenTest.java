package com.oblavan.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;

import com.oblavan.base.data.Circuit;

import common.utils.MeasureUtils;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The sample circuit played on the game screen, its bag tab shown; counts OBJECT_CHANGED.
 */
public abstract class BagScreenTest
{
	Circuit circuit;
	EngineActivity engine;
	FlipperActivity flipper;
	int changes;
	Intent started;

	@Before
	public void setUp() throws Exception
	{
		SampleCircuit.resetApp();
		MeasureUtils.init(RuntimeEnvironment.getApplication());
		this.circuit = SampleCircuit.install(1);
		Settings.getInstance().playedCircuit = this.circuit;
		this.engine = Robolectric.buildActivity(EngineActivity.class).setup().get();
		this.flipper = this.engine.selectBag();
		RuntimeEnvironment.getApplication().registerReceiver(new ActivityReceiver((action, intent) -> this.changes++), new IntentFilter("com.oblavan.base.OBJECT_CHANGED"));
	}

	static View top(Activity activity)
	{
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Taps the object's row in the list the bag tab shows, then what the tap opened: the view on
	 * top of the bag tab, or the name of the screen it started.
	 */
	Object tap(int id)
	{
		this.engine.selectBag();
		top(this.flipper).findViewWithTag(this.circuit.controller.getXmlObjectWithId(id)).performClick();
		ShadowLooper.idleMainLooper();
		this.started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return this.started != null ? this.started.getComponent().getClassName() : top(this.flipper);
	}
}
