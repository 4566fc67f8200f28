package com.oblavan.base.gamelogic;

/**
 * A Furet3 player of the circuit and the role it plays.
 */
public class F3Player
{
	public int ID;
	public int roleID;
}
