/*
 * Builds a Circuit while SAX reads the circuit file. startElement creates the riddles, answers,
 * objects, pins, maps and players from their attributes and links them to this.circuit. characters
 * collects the text, and endElement hands the trimmed text to the open object, riddle or answer.
 * The riddle, answer and object fields remember which element is open, so their children attach to
 * it. The circuit element must come first, and an answer must sit inside a riddle.
 */
package com.oblavan.base.network;

import com.oblavan.base.data.BagObject;
import com.oblavan.base.data.Circuit;
import com.oblavan.base.data.CircuitRiddle;
import com.oblavan.base.data.RiddleAnswer;
import com.oblavan.base.gamelogic.F3Player;
import com.oblavan.base.gamelogic.MapAnnotation;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a circuit file:
 * circuit (id, name, version, latitude, longitude, background, buttonpressed, buttondisabled) holds
 * file (name), riddle (id, title; html and answer children), answer (id, type; correct and
 * description children), object (id, type, ... as BagObject names them; html child; inbag="1"
 * puts it in the bag at the start), annotation (latitude, longitude, title, subtitle, answer,
 * object, image), map (html), offlinemap (name, corners "lat;lon;lat;lon;lat;lon[;NOGEO]") and
 * player (id, role). Objects must come before the annotations that name them.
 */
public class CircuitXMLHandler extends DefaultHandler
{
	/**
	 * Null until the circuit element starts; every other branch writes into it.
	 */
	public Circuit circuit;

	/**
	 * Set at the riddle's start tag and cleared at its end tag; answers and html go to it.
	 */
	private CircuitRiddle riddle;
	/**
	 * Set at each answer's start tag and never cleared, so correct and description go to the last
	 * answer read.
	 */
	private RiddleAnswer answer;
	private BagObject object;
	/**
	 * Cleared at every start tag, so it holds only the text after the latest one; SAX may call
	 * characters several times for one element.
	 */
	private StringBuilder text = new StringBuilder();

	/**
	 * A missing attribute gives an empty string, so the string fields are never null.
	 */
	private static String string(Attributes attributes, String name)
	{
		String value = attributes.getValue(name);
		return value != null ? value : "";
	}

	/**
	 * A missing attribute gives the default; a value that is not an integer makes Integer.parseInt
	 * throw NumberFormatException out of the parse.
	 */
	private static int integer(Attributes attributes, String name, int defaultValue)
	{
		String value = attributes.getValue(name);
		return value != null ? Integer.parseInt(value) : defaultValue;
	}

	private static double decimal(Attributes attributes, String name)
	{
		String value = attributes.getValue(name);
		return value != null ? Double.parseDouble(value) : 0;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		this.text.setLength(0);
		if (qName.equals("circuit"))
		{
			this.circuit = new Circuit();
			this.circuit.ID = integer(attributes, "id", 0);
			this.circuit.name = string(attributes, "name");
			this.circuit.formatVersion = integer(attributes, "version", 0);
			this.circuit.latitude = decimal(attributes, "latitude");
			this.circuit.longitude = decimal(attributes, "longitude");
			this.circuit.background = string(attributes, "background");
			this.circuit.buttonPressedImage = string(attributes, "buttonpressed");
			this.circuit.buttonDisabledImage = string(attributes, "buttondisabled");
		}
		else if (qName.equals("file"))
		{
			this.circuit.fileDownloads.add(string(attributes, "name"));
		}
		else if (qName.equals("riddle"))
		{
			this.riddle = new CircuitRiddle();
			this.riddle.ID = integer(attributes, "id", 0);
			this.riddle.title = string(attributes, "title");
			this.riddle.circuit = this.circuit;
			this.circuit.riddles.add(this.riddle);
		}
		else if (qName.equals("answer"))
		{
			this.answer = new RiddleAnswer();
			this.answer.ID = integer(attributes, "id", 0);
			this.answer.type = integer(attributes, "type", 0);
			this.answer.circuitRiddle = this.riddle;
			this.riddle.answers.add(this.answer);
			// allAnswers is keyed by the answer's id, which annotations use later; the riddle's
			// own list keeps document order.
			this.circuit.allAnswers.put(this.answer.ID, this.answer);
		}
		else if (qName.equals("object"))
		{
			BagObject o = new BagObject();
			o.ID = integer(attributes, "id", 0);
			// internalID is the object's position in allObjects, read before it is added: the
			// first object gets 0, the third gets 2.
			o.internalID = this.circuit.allObjects.size();
			o.type = integer(attributes, "type", 0);
			o.type2 = integer(attributes, "type2", 0);
			o.title = string(attributes, "title");
			o.asset = string(attributes, "asset");
			o.icon = string(attributes, "icon");
			o.order = integer(attributes, "order", 0);
			o.parentID = integer(attributes, "parent", 0);
			o.value = integer(attributes, "value", 0);
			o.referenceID = integer(attributes, "reference", 0);
			// Unlike the other integers, fromplayer defaults to -2.
			o.fromF3PlayerId = integer(attributes, "fromplayer", -2);
			o.remoteDestF3RoleId = integer(attributes, "remoterole", 0);
			o.remoteType = integer(attributes, "remotetype", 0);
			o.mustOwnObjectIds = string(attributes, "mustown");
			o.goldMin = integer(attributes, "goldmin", 0);
			o.goldMax = integer(attributes, "goldmax", 0);
			o.mustBeF3RoleId = integer(attributes, "mustberole", 0);
			o.circuit = this.circuit;
			// init runs once every attribute is set, before the object is listed or put in the
			// bag.
			o.controller.init();
			this.circuit.allObjects.add(o);
			// Only the first object of type 1 becomes the gold purse; later ones do not replace
			// it.
			if (o.type == 1 && this.circuit.controller.gold == null)
			{
				this.circuit.controller.gold = o;
			}
			// Only the exact value "1" bags the object; if the bag does not yet hold the object's
			// parent, it goes to the bag's root.
			if ("1".equals(attributes.getValue("inbag")))
			{
				this.circuit.controller.addObjectToBag(o);
			}
			// The object stays open until its end tag, so an html child goes to the object rather
			// than to the enclosing riddle.
			this.object = o;
		}
		else if (qName.equals("annotation"))
		{
			MapAnnotation annotation = new MapAnnotation();
			annotation.latitude = decimal(attributes, "latitude");
			annotation.longitude = decimal(attributes, "longitude");
			annotation.title = string(attributes, "title");
			annotation.subTitle = string(attributes, "subtitle");
			annotation.customImage = string(attributes, "image");
			// The answer is looked up among the answers read so far, by its id.
			if (attributes.getValue("answer") != null)
			{
				annotation.answer = this.circuit.allAnswers.get(integer(attributes, "answer", 0));
			}
			if (attributes.getValue("object") != null)
			{
				// getXmlObjectWithId scans only allObjects, so an object listed after the
				// annotation gives null.
				annotation.object = this.circuit.controller.getXmlObjectWithId(integer(attributes, "object", 0));
			}
			this.circuit.controller.mapAnnotations.add(annotation);
		}
		else if (qName.equals("map"))
		{
			// A second map element replaces the first.
			this.circuit.controller.map = new BagObject();
			this.circuit.controller.map.type = 7;
			this.circuit.controller.map.html = string(attributes, "html");
			this.circuit.controller.map.circuit = this.circuit;
		}
		else if (qName.equals("offlinemap"))
		{
			String name = string(attributes, "name");
			this.circuit.controller.offlineMaps.add(name);
			if (attributes.getValue("corners") != null)
			{
				// The corners are kept as unparsed strings: "1;2;3;4;5;6;NOGEO" gives seven
				// entries. Without the attribute, the map has no entry in offlineMapCorners.
				this.circuit.controller.offlineMapCorners.put(name, attributes.getValue("corners").split(";"));
			}
		}
		else if (qName.equals("player"))
		{
			F3Player player = new F3Player();
			player.ID = integer(attributes, "id", 0);
			player.roleID = integer(attributes, "role", 0);
			this.circuit.controller.f3Players.add(player);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
	{
		this.text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		// Trimmed, so the indentation around html, correct and description text is dropped.
		String value = this.text.toString().trim();
		if (qName.equals("html"))
		{
			// Html goes to the open object if there is one, else to the open riddle; outside both
			// it is dropped.
			if (this.object != null)
			{
				this.object.html = value;
			}
			else if (this.riddle != null)
			{
				this.riddle.html = value;
			}
		}
		else if (qName.equals("correct"))
		{
			// Each correct element adds one accepted answer to the last answer read.
			this.answer.correctAnswers.add(value);
		}
		else if (qName.equals("description"))
		{
			// Descriptions keep document order, which is the index getDescriptionFromIndex reads.
			this.answer.descriptions.add(value);
		}
		else if (qName.equals("object"))
		{
			// Clearing it lets a later html child go back to the enclosing riddle.
			this.object = null;
		}
		else if (qName.equals("riddle"))
		{
			this.riddle = null;
		}
	}
}
