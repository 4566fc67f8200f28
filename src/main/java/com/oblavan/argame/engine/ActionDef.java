package com.oblavan.argame.engine;

import org.json.JSONObject;

/**
 * An action of a script: IMAGE shows its asset in its zone; WIN and LOSE end the game.
 */
public class ActionDef
{
	/**
	 * The box an image is shown in, in dp, where the action gives no width or height; the view
	 * fits the image inside (scale_type FIT).
	 */
	static final int DEFAULT_SIZE = 200;

	String id;
	String type;
	String zoneId;
	String asset;
	private int width;
	private int height;

	ActionDef(JSONObject json)
	{
		this.id = json.optString("id");
		this.type = json.optString("type");
		this.zoneId = json.optString("zone_id");
		this.asset = json.optString("asset");
		this.width = json.optInt("width", DEFAULT_SIZE);
		this.height = json.optInt("height", DEFAULT_SIZE);
	}

	public int getWidth()
	{
		return this.width;
	}

	public int getHeight()
	{
		return this.height;
	}
}
