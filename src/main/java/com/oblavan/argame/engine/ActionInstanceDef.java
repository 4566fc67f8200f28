package com.oblavan.argame.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * An action an event has started, and the events its end fires.
 */
public class ActionInstanceDef
{
	String id;
	ActionDef actionDef;
	ZoneDef zoneDef;
	List<String> endEvents;
	boolean ended = false;

	ActionInstanceDef(String id, ActionDef actionDef, ZoneDef zoneDef, List<String> endEvents)
	{
		this.id = id;
		this.actionDef = actionDef;
		this.zoneDef = zoneDef;
		this.endEvents = endEvents;
	}

	public String getId()
	{
		return this.id;
	}

	public ActionDef getActionDef()
	{
		return this.actionDef;
	}

	/**
	 * Null for an action without a zone (WIN, LOSE).
	 */
	public ZoneDef getZoneDef()
	{
		return this.zoneDef;
	}

	/**
	 * The asset an IMAGE shows; nothing for the other actions.
	 */
	public List<String> getTexturesToDisplay()
	{
		List<String> textures = new ArrayList<String>();
		if (Core.IMAGE.equals(this.actionDef.type))
		{
			textures.add(this.actionDef.asset);
		}
		return textures;
	}
}
