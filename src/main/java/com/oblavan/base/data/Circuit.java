package com.oblavan.base.data;

import com.oblavan.base.gamelogic.CircuitController;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A circuit as its XML describes it; what changes in play is kept by its controller.
 */
public class Circuit
{
	public int ID;
	public String name = "";
	public int formatVersion;
	public double latitude;
	public double longitude;
	public String background = "";
	public String buttonPressedImage = "";
	public String buttonDisabledImage = "";
	public ArrayList<String> fileDownloads = new ArrayList<String>();
	public ArrayList<CircuitRiddle> riddles = new ArrayList<CircuitRiddle>();
	/**
	 * Answers by their ID.
	 */
	public HashMap<Integer, RiddleAnswer> allAnswers = new HashMap<Integer, RiddleAnswer>();
	/**
	 * Objects in XML order: an object's internalID is its index here.
	 */
	public ArrayList<BagObject> allObjects = new ArrayList<BagObject>();
	public CircuitController controller = new CircuitController(this);
}
