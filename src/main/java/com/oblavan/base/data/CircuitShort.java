package com.oblavan.base.data;

/**
 * A downloaded circuit as the library lists it.
 */
public class CircuitShort
{
	public int ID;
	public String name = "";
}
