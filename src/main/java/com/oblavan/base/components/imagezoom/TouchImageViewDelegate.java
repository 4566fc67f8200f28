/*
 * A one-method callback with no arguments and no result, signalling only that an update happened.
 */
package com.oblavan.base.components.imagezoom;

public interface TouchImageViewDelegate
{
	void touchImageViewUpdated();
}
