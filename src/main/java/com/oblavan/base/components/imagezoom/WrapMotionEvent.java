/*
 * Holds one MotionEvent and forwards each getter straight to it, with no state or conversion of
 * its own; the constructor is protected, so other code outside the package builds one through
 * wrap.
 */
package com.oblavan.base.components.imagezoom;

import android.view.MotionEvent;

/**
 * A motion event read through one interface, pointer by pointer.
 */
public class WrapMotionEvent
{
	protected MotionEvent event;

	protected WrapMotionEvent(MotionEvent event)
	{
		this.event = event;
	}

	public static WrapMotionEvent wrap(MotionEvent event)
	{
		return new WrapMotionEvent(event);
	}

	public int getAction()
	{
		return this.event.getAction();
	}

	public float getX()
	{
		return this.event.getX();
	}

	public float getY()
	{
		return this.event.getY();
	}

	/**
	 * pointerIndex runs from 0 to getPointerCount() - 1 and is a position in this event, not a
	 * pointer ID; getPointerId maps one to the other.
	 */
	public float getX(int pointerIndex)
	{
		return this.event.getX(pointerIndex);
	}

	public float getY(int pointerIndex)
	{
		return this.event.getY(pointerIndex);
	}

	public int getPointerCount()
	{
		return this.event.getPointerCount();
	}

	public int getPointerId(int pointerIndex)
	{
		return this.event.getPointerId(pointerIndex);
	}
}
