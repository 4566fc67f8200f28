// Stand-in for the AR device SDK: a set of image targets read from its XML file.
package com.qualcomm.vuforia;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class DataSet
{
	public enum STORAGE_TYPE
	{
		STORAGE_ABSOLUTE
	}

	ArrayList<Trackable> trackables = new ArrayList<Trackable>();
	boolean loaded = false;

	/**
	 * Reads the file at that path: each element with a name is a target, in the file's order,
	 * sized by its "size" attribute ("width height"). False when the file is missing or unreadable.
	 */
	public boolean load(String path, STORAGE_TYPE type)
	{
		final ArrayList<Trackable> read = new ArrayList<Trackable>();
		try
		{
			SAXParserFactory.newInstance().newSAXParser().parse(new File(path), new DefaultHandler()
			{
				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes)
				{
					String name = attributes.getValue("name");
					if (name != null)
					{
						String[] size = (attributes.getValue("size") != null ? attributes.getValue("size") : "0 0").trim().split("\\s+");
						read.add(new Trackable(name, new Vec2F(Float.parseFloat(size[0]), Float.parseFloat(size[size.length - 1]))));
					}
				}
			});
		}
		catch (Exception e)
		{
			return false;
		}
		this.trackables = read;
		this.loaded = true;
		return true;
	}
}
