/*
 * Holds one answer of a riddle: its type, the accepted answers and the descriptions, linked back
 * to its riddle.
 */
package com.oblavan.base.data;

import com.oblavan.base.gamelogic.RiddleAnswerController;

import java.util.ArrayList;

public class RiddleAnswer
{
	public int ID;
	public int type;
	public CircuitRiddle circuitRiddle;
	public ArrayList<String> correctAnswers = new ArrayList<String>();
	public ArrayList<String> descriptions = new ArrayList<String>();
	/**
	 * Built with this answer, so the controller reaches the riddle's solved state through
	 * circuitRiddle.
	 */
	public RiddleAnswerController controller = new RiddleAnswerController(this);
}
