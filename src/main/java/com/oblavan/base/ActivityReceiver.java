/*
 * A BroadcastReceiver that forwards each broadcast's action and intent to one
 * ApplicationNotifiable; fireEvent sends such an action-only broadcast through the application
 * context.
 */
package com.oblavan.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes each broadcast it receives to its ApplicationNotifiable.
 */
public class ActivityReceiver extends BroadcastReceiver
{
	private ApplicationNotifiable notifiable;

	public ActivityReceiver(ApplicationNotifiable notifiable)
	{
		this.notifiable = notifiable;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		this.notifiable.event(intent.getAction(), intent);
	}

	public static void fireEvent(String action)
	{
		// EngineActivity sends the map tab's shown and hidden events through this.
		Settings.getInstance().applicationContext.sendBroadcast(new Intent(action));
	}
}
