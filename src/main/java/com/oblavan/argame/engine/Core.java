package com.oblavan.argame.engine;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs an AR game script (JSON): "zones" (id, target_index, rect), "actions" (id, type IMAGE, WIN
 * or LOSE; zone_id and asset for an IMAGE) and "events" (id, trigger AUTO, TAP or none,
 * start_actions: action ids, or {action_id, end_events}). AUTO events fire when a game starts,
 * TAP events on a tap, the others from the end of an action they follow. An IMAGE shows while its
 * zone's target is tracked and its display ends the first time it shows; WIN and LOSE end at once.
 * A saved state (init false) is the same script plus "over" and "instances" (id, action_id,
 * end_events, ended): the game goes on from there and fires nothing again.
 */
public class Core
{
	static final String IMAGE = "IMAGE";

	private LinkedHashMap<String, ZoneDef> zones = new LinkedHashMap<String, ZoneDef>();
	private LinkedHashMap<String, ActionDef> actions = new LinkedHashMap<String, ActionDef>();
	private LinkedHashMap<String, JSONObject> events = new LinkedHashMap<String, JSONObject>();
	private LinkedHashMap<String, ActionInstanceDef> instances = new LinkedHashMap<String, ActionInstanceDef>();
	private Set<Integer> trackedTargets = new HashSet<Integer>();
	private int over = 0;

	public Core(String json, boolean init)
	{
		JSONObject script;
		try
		{
			script = new JSONObject(json);
		}
		catch (JSONException e)
		{
			// An unreadable script is a game with nothing in it.
			Log.e("Core", "" + e);
			script = new JSONObject();
		}
		for (JSONObject zone : objects(script, "zones"))
		{
			this.zones.put(zone.optString("id"), new ZoneDef(zone));
		}
		for (JSONObject action : objects(script, "actions"))
		{
			this.actions.put(action.optString("id"), new ActionDef(action));
		}
		for (JSONObject event : objects(script, "events"))
		{
			this.events.put(event.optString("id"), event);
		}
		if (init)
		{
			this.fireTrigger("AUTO");
		}
		else
		{
			this.over = script.optInt("over");
			for (JSONObject saved : objects(script, "instances"))
			{
				ActionInstanceDef instance = this.newInstance(saved.optString("id"), saved.optString("action_id"), strings(saved.optJSONArray("end_events")));
				if (instance != null)
				{
					instance.ended = saved.optBoolean("ended");
				}
			}
		}
	}

	private static List<JSONObject> objects(JSONObject json, String name)
	{
		List<JSONObject> objects = new ArrayList<JSONObject>();
		JSONArray array = json.optJSONArray(name);
		for (int i = 0; array != null && i < array.length(); i++)
		{
			if (array.optJSONObject(i) != null)
			{
				objects.add(array.optJSONObject(i));
			}
		}
		return objects;
	}

	private static List<String> strings(JSONArray array)
	{
		List<String> strings = new ArrayList<String>();
		for (int i = 0; array != null && i < array.length(); i++)
		{
			strings.add(array.optString(i));
		}
		return strings;
	}

	/**
	 * The assets the script's IMAGE actions show, each once, in the script's order.
	 */
	public List<String> getTextures()
	{
		List<String> textures = new ArrayList<String>();
		for (ActionDef action : this.actions.values())
		{
			if (IMAGE.equals(action.type) && action.asset.length() > 0 && !textures.contains(action.asset))
			{
				textures.add(action.asset);
			}
		}
		return textures;
	}

	/**
	 * 0 while playing, 1 once won, -1 once lost: the first result stays.
	 */
	public int getOver()
	{
		return this.over;
	}

	/**
	 * Null for an id no started action has.
	 */
	public ActionInstanceDef getActionInstanceDef(String id)
	{
		return this.instances.get(id);
	}

	/**
	 * Fires the events of that trigger.
	 */
	public void fireTrigger(String trigger)
	{
		for (String eventId : new ArrayList<String>(this.events.keySet()))
		{
			if (trigger.equals(this.events.get(eventId).optString("trigger")))
			{
				this.fireEvent(eventId);
			}
		}
	}

	/**
	 * The targets the device tracks now, by index: the displays that show on them end.
	 */
	public void setTrackedTargets(Set<Integer> targets)
	{
		this.trackedTargets = new HashSet<Integer>(targets);
		for (ActionInstanceDef instance : new ArrayList<ActionInstanceDef>(this.instances.values()))
		{
			if (this.isShown(instance))
			{
				this.end(instance);
			}
		}
	}

	/**
	 * The started IMAGE actions whose target is tracked.
	 */
	public List<ActionInstanceDef> getShownActionInstances()
	{
		List<ActionInstanceDef> shown = new ArrayList<ActionInstanceDef>();
		for (ActionInstanceDef instance : this.instances.values())
		{
			if (this.isShown(instance))
			{
				shown.add(instance);
			}
		}
		return shown;
	}

	private boolean isShown(ActionInstanceDef instance)
	{
		return IMAGE.equals(instance.actionDef.type) && instance.zoneDef != null && this.trackedTargets.contains(instance.zoneDef.target_index);
	}

	private void fireEvent(String eventId)
	{
		JSONObject event = this.events.get(eventId);
		JSONArray starts = event != null ? event.optJSONArray("start_actions") : null;
		for (int i = 0; starts != null && i < starts.length(); i++)
		{
			JSONObject start = starts.optJSONObject(i);
			ActionInstanceDef instance = start != null
					? this.newInstance(null, start.optString("action_id"), strings(start.optJSONArray("end_events")))
					: this.newInstance(null, starts.optString(i), new ArrayList<String>());
			if (instance != null)
			{
				this.run(instance);
			}
		}
	}

	/**
	 * Null for an action the script lacks; a new instance is named after its action and its rank.
	 */
	private ActionInstanceDef newInstance(String id, String actionId, List<String> endEvents)
	{
		ActionDef action = this.actions.get(actionId);
		if (action == null)
		{
			return null;
		}
		if (id == null)
		{
			id = actionId + "#" + this.instances.size();
		}
		ActionInstanceDef instance = new ActionInstanceDef(id, action, this.zones.get(action.zoneId), endEvents);
		this.instances.put(id, instance);
		return instance;
	}

	private void run(ActionInstanceDef instance)
	{
		if (this.over == 0 && "WIN".equals(instance.actionDef.type))
		{
			this.over = 1;
		}
		else if (this.over == 0 && "LOSE".equals(instance.actionDef.type))
		{
			this.over = -1;
		}
		if (!IMAGE.equals(instance.actionDef.type) || this.isShown(instance))
		{
			this.end(instance);
		}
	}

	private void end(ActionInstanceDef instance)
	{
		if (!instance.ended)
		{
			instance.ended = true;
			for (String eventId : instance.endEvents)
			{
				this.fireEvent(eventId);
			}
		}
	}
}
