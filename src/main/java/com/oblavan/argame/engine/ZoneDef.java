package com.oblavan.argame.engine;

import org.json.JSONObject;

/**
 * A zone of a script: a rectangle on a target, its corners as fractions of the target's width and
 * height from its top left.
 */
public class ZoneDef
{
	public String id;
	public int target_index;
	public float tlx;
	public float tly;
	public float brx;
	public float bry;

	ZoneDef(JSONObject json)
	{
		this.id = json.optString("id");
		this.target_index = json.optInt("target_index");
		JSONObject rect = json.optJSONObject("rect");
		if (rect == null)
		{
			rect = new JSONObject();
		}
		this.tlx = (float) rect.optDouble("tlx", 0);
		this.tly = (float) rect.optDouble("tly", 0);
		this.brx = (float) rect.optDouble("brx", 1);
		this.bry = (float) rect.optDouble("bry", 1);
	}
}
