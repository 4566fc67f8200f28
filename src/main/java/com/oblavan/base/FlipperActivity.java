package com.oblavan.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.oblavan.base.components.objects.BagObjectsView;

import java.util.ArrayList;

/**
 * The bag tab: a stack of views over the bag's own list; Back pops.
 */
public class FlipperActivity extends Activity
{
	private ArrayList<View> views = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.push(new BagObjectsView(this, Settings.getInstance().playedCircuit.controller.bag.controller.childObjects));
	}

	public void push(View view)
	{
		this.views.add(view);
		setContentView(view);
	}

	/**
	 * Shows the view under the top one; false when only the bag's list is left.
	 */
	public boolean pop(boolean animated)
	{
		if (this.views.size() <= 1)
		{
			return false;
		}
		this.views.remove(this.views.size() - 1);
		setContentView(this.views.get(this.views.size() - 1));
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && this.pop(true))
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
