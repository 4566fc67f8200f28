/*
 * Holds one riddle's title, HTML text, owning circuit and answers, with a controller that keeps
 * whether it is solved.
 */
package com.oblavan.base.data;

import com.oblavan.base.gamelogic.CircuitRiddleController;

import java.util.ArrayList;

public class CircuitRiddle
{
	public int ID;
	public String title = "";
	public String html = "";
	public Circuit circuit;
	public ArrayList<RiddleAnswer> answers = new ArrayList<RiddleAnswer>();
	public CircuitRiddleController controller = new CircuitRiddleController();
}
