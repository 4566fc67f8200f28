package com.oblavan.base.data;

import com.oblavan.base.gamelogic.BagObjectController;

/**
 * An object of the circuit: the bag holds some of them, as BagObjectController keeps.
 */
public class BagObject
{
	public int ID;
	/**
	 * Its index in Circuit.allObjects.
	 */
	public int internalID;
	public int type;
	public int type2;
	public String title = "";
	public String asset = "";
	public String icon = "";
	public String html = "";
	public int order;
	public int parentID;
	public int value;
	public int referenceID;
	public int fromF3PlayerId = -2;
	public int remoteDestF3RoleId;
	public int remoteType;
	public String mustOwnObjectIds = "";
	public int goldMin;
	public int goldMax;
	public int mustBeF3RoleId;
	public Circuit circuit;
	public BagObjectController controller = new BagObjectController(this);
}
