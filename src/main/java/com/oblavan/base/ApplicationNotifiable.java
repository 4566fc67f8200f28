/*
 * Receives the action and intent of each broadcast an ActivityReceiver gets.
 */
package com.oblavan.base;

import android.content.Intent;

public interface ApplicationNotifiable
{
	void event(String action, Intent intent);
}
