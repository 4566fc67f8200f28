/*
 * Replaces LocalActivityManager for tests. Hosted activities are kept by id, and one of them is
 * current. startActivity pauses the previous current one, builds an activity on first use and
 * resumes it only while the host is resumed. The host's dispatchResume and dispatchPause flip that
 * state and pass it to the current activity, while destroyActivity, removeAllActivities and
 * dispatchDestroy tear activities down.
 */
package com.oblavan.base;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test host: Robolectric's ActivityThread can't launch embedded activities, so this shadow,
 * named in robolectric.properties, runs a tab's or a group's activities through Robolectric's
 * activity controllers, with the group as their parent, following the group's life cycle.
 */
@Implements(LocalActivityManager.class)
public class HostedActivities
{
	private Activity parent;
	/**
	 * True between the host's dispatchResume and dispatchPause, and an activity is resumed only
	 * while it holds.
	 */
	private boolean resumed;
	private String currentId;
	private final LinkedHashMap<String, ActivityController<? extends Activity>> activities = new LinkedHashMap<String, ActivityController<? extends Activity>>();
	/**
	 * Ids whose controller has been resumed and not yet paused, so no controller gets pause or
	 * resume twice in a row.
	 */
	private final Set<String> resumedIds = new HashSet<String>();

	/**
	 * singleMode is ignored; only the parent is kept.
	 */
	@Implementation
	protected void __constructor__(Activity parent, boolean singleMode)
	{
		this.parent = parent;
	}

	private void pause(String id)
	{
		if (this.resumedIds.remove(id))
		{
			this.activities.get(id).pause();
		}
	}

	private void resume(String id)
	{
		if (id != null && this.resumed && this.resumedIds.add(id))
		{
			this.activities.get(id).resume();
		}
	}

	@Implementation
	protected Window startActivity(String id, Intent intent)
	{
		// Starting the current id again leaves it resumed.
		if (this.currentId != null && !this.currentId.equals(id))
		{
			this.pause(this.currentId);
		}
		ActivityController<? extends Activity> controller = this.activities.get(id);
		// For a known id the existing activity is reused and the new intent is not delivered.
		if (controller == null)
		{
			try
			{
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				controller = Robolectric.buildActivity(type, intent);
			}
			catch (ClassNotFoundException e)
			{
				throw new IllegalArgumentException(e);
			}
			this.activities.put(id, controller);
			controller.create();
			// The parent is set both in the activity's mParent field and on its shadow, so the
			// hosted activity sees the group as its parent.
			ReflectionHelpers.setField(controller.get(), "mParent", this.parent);
			org.robolectric.Shadows.shadowOf(controller.get()).setParent(this.parent);
			controller.start().postCreate(null);
		}
		this.currentId = id;
		this.resume(id);
		return controller.get().getWindow();
	}

	@Implementation
	protected Window destroyActivity(String id, boolean finish)
	{
		// Unknown ids return null without touching anything.
		ActivityController<? extends Activity> controller = this.activities.remove(id);
		if (controller == null)
		{
			return null;
		}
		if (this.resumedIds.remove(id))
		{
			controller.pause();
		}
		controller.stop().destroy();
		if (id.equals(this.currentId))
		{
			this.currentId = null;
		}
		return controller.get().getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity()
	{
		return this.currentId != null ? this.activities.get(this.currentId).get() : null;
	}

	@Implementation
	protected String getCurrentId()
	{
		return this.currentId;
	}

	@Implementation
	protected Activity getActivity(String id)
	{
		ActivityController<? extends Activity> controller = this.activities.get(id);
		return controller != null ? controller.get() : null;
	}

	@Implementation
	protected void dispatchCreate(Bundle state)
	{
	}

	@Implementation
	protected Bundle saveInstanceState()
	{
		return null;
	}

	@Implementation
	protected void dispatchResume()
	{
		this.resumed = true;
		this.resume(this.currentId);
	}

	@Implementation
	protected void dispatchPause(boolean finishing)
	{
		this.resumed = false;
		this.pause(this.currentId);
	}

	@Implementation
	protected void dispatchStop()
	{
	}

	@Implementation
	protected void removeAllActivities()
	{
		// Keys are copied first because destroyActivity removes from the map being walked, which
		// would otherwise throw ConcurrentModificationException.
		for (String id : this.activities.keySet().toArray(new String[0]))
		{
			this.destroyActivity(id, true);
		}
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing)
	{
		this.removeAllActivities();
	}
}
