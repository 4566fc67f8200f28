package com.oblavan.base.gamelogic;

public class CircuitRiddleController
{
	/**
	 * 0 open, 2 solved; MapAnnotation shows 1 as a warning and any other value as the initial pin.
	 */
	public int solved = 0;
}
