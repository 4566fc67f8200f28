package com.oblavan.base.gamelogic;

import android.content.Context;

import com.oblavan.base.AppManager;
import com.oblavan.base.data.BagObject;
import com.oblavan.base.data.Circuit;
import com.oblavan.base.data.RiddleAnswer;
import com.oblavan.base.mapoverlay.AnnotationsItemizedOverlay;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What play changes on a circuit: the bag, the gold, the pins and the offline map to show.
 */
public class CircuitController
{
	Circuit circuit;
	/**
	 * The bag's root: the objects the player owns are its children, or their children.
	 */
	public BagObject bag = new BagObject();
	/**
	 * The circuit's gold purse (an object of type 1), or null.
	 */
	public BagObject gold;
	public BagObject map;
	public ArrayList<MapAnnotation> mapAnnotations = new ArrayList<MapAnnotation>();
	public ArrayList<String> offlineMaps = new ArrayList<String>();
	/**
	 * An offline map's georeference by its name: three corners' latitudes and longitudes, then
	 * NOGEO where the player is not to be shown.
	 */
	public HashMap<String, String[]> offlineMapCorners = new HashMap<String, String[]>();
	public ArrayList<Integer> wantedOfflineMapIndexes;
	public ArrayList<F3Player> f3Players = new ArrayList<F3Player>();
	public int f3PlayerId = -1;

	public CircuitController(Circuit circuit)
	{
		this.circuit = circuit;
		this.bag.type = 12;
		this.bag.circuit = circuit;
	}

	public int getAnnotationsNumber()
	{
		return this.mapAnnotations.size();
	}

	public AnnotationsItemizedOverlay getAnnotationsItemizedOverlay(Context context)
	{
		return new AnnotationsItemizedOverlay(context, this.mapAnnotations);
	}

	/**
	 * An object in the bag.
	 */
	public BagObject getObjectWithId(int objectId)
	{
		for (BagObject object : this.bag.controller.childObjects)
		{
			BagObject found = object.controller.getObjectWithId(objectId);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	/**
	 * Any object of the circuit.
	 */
	public BagObject getXmlObjectWithId(int objectId)
	{
		for (BagObject object : this.circuit.allObjects)
		{
			if (object.ID == objectId)
			{
				return object;
			}
		}
		return null;
	}

	public RiddleAnswer getAnswerWithId(int answerId)
	{
		return this.circuit.allAnswers.get(answerId);
	}

	public BagObject findObjectDynPuzzleContaining(BagObject piece)
	{
		return this.bag.controller.findObjectDynPuzzleContaining(piece);
	}

	/**
	 * The object's place in the bag: its parent when the bag holds that parent, else the bag's root.
	 */
	private BagObject bagParentOf(BagObject object)
	{
		BagObject parent = this.getObjectWithId(object.parentID);
		if (object.parentID == 0 || parent == null)
		{
			return this.bag;
		}
		return parent;
	}

	public void addObjectToBag(BagObject object)
	{
		this.bagParentOf(object).controller.addObject(object);
		object.controller.addedToBag();
	}

	/**
	 * Takes the object out of the bag.
	 */
	public void consumeBagObject(BagObject object)
	{
		this.bagParentOf(object).controller.childObjects.remove(object);
	}

	public boolean isFuret3()
	{
		return AppManager.getInstance().isFuret3();
	}

	public F3Player f3Player()
	{
		for (F3Player player : this.f3Players)
		{
			if (player.ID == this.f3PlayerId)
			{
				return player;
			}
		}
		return null;
	}

	/**
	 * [gold] becomes the gold the player holds.
	 */
	public String replaceGoldTags(String html)
	{
		return html.replace("[gold]", "" + (this.gold != null ? this.gold.value : 0));
	}

	/**
	 * [sound:name] becomes a player of that circuit file.
	 */
	public String replaceSoundTags(String html)
	{
		return html.replaceAll("\\[sound:([^\\]]+)\\]", "<audio src=\"$1\" controls></audio>");
	}

	/**
	 * [consume] becomes the control that asks to consume the object.
	 */
	public String replaceConsumeTags(String html)
	{
		return html.replace("[consume]", "<button onclick=\"JeuDePiste.consumeDialog()\">OK</button>");
	}

	/**
	 * [player] becomes the player's id, [circuit] the circuit's name.
	 */
	public String replaceTags(String html)
	{
		return html.replace("[player]", "" + this.f3PlayerId).replace("[circuit]", this.circuit.name);
	}
}
