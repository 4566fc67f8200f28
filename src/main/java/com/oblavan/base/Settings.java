/*
 * Holds the app's one shared state, reached through getInstance, and does its storage. Resources
 * are found by name in the AppManager package, so applicationContext must be set before any
 * lookup. The downloaded circuits are listed in circuits.dat. Each circuit keeps circuit.xml and
 * progress.dat in its own circuit<ID> folder, and loadCircuit parses the XML, then replays
 * progress.dat in the exact order saveCircuit wrote it. save writes the played circuit's progress
 * as well as the list, and EngineActivity calls it on pause.
 */
package com.oblavan.base;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.oblavan.base.data.BagObject;
import com.oblavan.base.data.Circuit;
import com.oblavan.base.data.CircuitRiddle;
import com.oblavan.base.data.CircuitShort;
import com.oblavan.base.data.RiddleAnswer;
import com.oblavan.base.gamelogic.MapAnnotation;
import com.oblavan.base.network.CircuitDownloader;

import common.utils.Debug;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;


/**
 * The app's shared state: the screens that are open, the circuit being played, the downloaded
 * circuits, and the resources looked up by name.
 */
public class Settings
{
	private static final Settings INSTANCE = new Settings();

	/**
	 * Every static lookup below goes through this context, so it must be set before the first one;
	 * while it is null they throw.
	 */
	public Context applicationContext;
	public PortalActivity portalActivity;
	/**
	 * Set by EngineActivity when the game screen is created; showRiddle depends on it.
	 */
	public EngineActivity engineActivity;
	public GameMapActivity mapActivity;
	/**
	 * Set by LibraryActivity.play and cleared when the game screen deletes the circuit. save
	 * writes progress only while it is set, and getFilesDirectory(String) and
	 * getCurrentCircuitDrawable read it.
	 */
	public Circuit playedCircuit;
	public CircuitShort playedCircuitShort;
	public RiddleAnswer currentAnswer;

	/**
	 * The circuits downloaded on this device, kept by load and save; save also keeps the played
	 * circuit's progress.
	 */
	public ArrayList<CircuitShort> downloadedCircuits = new ArrayList<CircuitShort>();

	private Settings()
	{
	}

	public static Settings getInstance()
	{
		return INSTANCE;
	}

	// Resources, looked up by name in the host package

	public static int getResourceId(String name, String type)
	{
		// getIdentifier gives 0 for a name the package lacks, which isStringResourceExists relies
		// on. Passing that 0 to getString makes Resources throw NotFoundException.
		return INSTANCE.applicationContext.getResources().getIdentifier(name, type, AppManager.PACKAGE_BASE);
	}

	public static String getString(String name)
	{
		return INSTANCE.applicationContext.getResources().getString(getResourceId(name, "string"));
	}

	public static boolean isStringResourceExists(String name)
	{
		return getResourceId(name, "string") != 0;
	}

	public static Drawable getDrawable(String name)
	{
		return INSTANCE.applicationContext.getResources().getDrawable(getDrawableId(name));
	}

	public static int getDrawableId(String name)
	{
		return getResourceId(name, "drawable");
	}

	public static int getLayoutId(String name)
	{
		return getResourceId(name, "layout");
	}

	public static int getResourceId(String name)
	{
		return getResourceId(name, "id");
	}

	public static int getMenuId(String name)
	{
		return getResourceId(name, "menu");
	}

	// Downloaded circuits

	private File downloadedCircuitsFile()
	{
		return this.applicationContext.getFileStreamPath("circuits.dat");
	}

	public void load()
	{
		// The list is replaced first, so a missing file gives an empty list and a read error keeps
		// only the entries read before it.
		this.downloadedCircuits = new ArrayList<CircuitShort>();
		File file = this.downloadedCircuitsFile();
		if (!file.exists())
		{
			return;
		}
		try
		{
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			// The layout matches save: an int count, then each circuit's int ID and its name as
			// modified UTF-8.
			int count = in.readInt();
			for (int i = 0; i < count; i++)
			{
				CircuitShort circuitShort = new CircuitShort();
				circuitShort.ID = in.readInt();
				circuitShort.name = in.readUTF();
				this.downloadedCircuits.add(circuitShort);
			}
			in.close();
		}
		catch (Exception e)
		{
			Debug.error("SETTINGS", "" + e);
		}
	}

	public void save()
	{
		// The played circuit's progress is written first, so one call keeps both the list and the
		// game.
		if (this.playedCircuit != null)
		{
			this.saveCircuit(this.playedCircuit);
		}
		try
		{
			// Opening the stream empties circuits.dat, which is then rewritten whole from the
			// list.
			DataOutputStream out = new DataOutputStream(new FileOutputStream(this.downloadedCircuitsFile()));
			out.writeInt(this.downloadedCircuits.size());
			for (CircuitShort circuitShort : this.downloadedCircuits)
			{
				out.writeInt(circuitShort.ID);
				out.writeUTF(circuitShort.name);
			}
			out.close();
		}
		catch (Exception e)
		{
			Debug.error("SETTINGS", "" + e);
		}
	}

	public void circuitDownloaded(Circuit circuit)
	{
		// Updates the entry with that ID or appends one, so a circuit downloaded again keeps a
		// single entry and only its name changes.
		CircuitShort circuitShort = this.loadCircuitShort(circuit.ID);
		if (circuitShort == null)
		{
			circuitShort = new CircuitShort();
			circuitShort.ID = circuit.ID;
			this.downloadedCircuits.add(circuitShort);
		}
		circuitShort.name = circuit.name;
		this.save();
	}

	public CircuitShort loadCircuitShort(int circuitID)
	{
		// A linear search: the first entry with that ID is returned, or null when none has it.
		for (CircuitShort circuitShort : this.downloadedCircuits)
		{
			if (circuitShort.ID == circuitID)
			{
				return circuitShort;
			}
		}
		return null;
	}

	public boolean isCircuitOwnedAndDownloaded(int circuitID)
	{
		// Both the list entry and the circuit's XML on disk must exist.
		return this.loadCircuitShort(circuitID) != null && this.circuitFile(circuitID, "circuit.xml").exists();
	}

	public boolean canRestoreCircuit(int circuitID)
	{
		return this.isCircuitOwnedAndDownloaded(circuitID) && this.circuitFile(circuitID, "progress.dat").exists();
	}

	// Circuit files

	private File circuitFile(int circuitID, String name)
	{
		// For example, ID 42 and progress.dat give circuit42/progress.dat under the app's files
		// directory.
		return new File(this.applicationContext.getFileStreamPath("circuit" + circuitID), name);
	}

	public File getFilesDirectory(Circuit circuit)
	{
		return this.circuitFile(circuit.ID, "files");
	}

	public File getFilesDirectory(Circuit circuit, String name)
	{
		return new File(this.getFilesDirectory(circuit), name);
	}

	/**
	 * A file of the circuit being played.
	 */
	public File getFilesDirectory(String name)
	{
		return this.getFilesDirectory(this.playedCircuit, name);
	}

	// Progress

	/**
	 * Writes the progress beside the circuit's XML: the riddles' and answers' states, every
	 * object's controller, the bag, and the map annotations.
	 */
	public void saveCircuit(Circuit circuit)
	{
		try
		{
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(this.circuitFile(circuit.ID, "progress.dat")));
			// The field order is the file format. loadCircuit reads it back in this same sequence,
			// so anything written here must be read there at the same place.
			out.writeInt(1); //Version
			out.writeInt(circuit.controller.f3PlayerId);
			out.writeInt(circuit.riddles.size());
			for (CircuitRiddle riddle : circuit.riddles)
			{
				// Riddles are written by position, not by ID, so the parsed XML must list them in
				// the same order when loaded.
				out.writeInt(riddle.controller.solved);
			}
			out.writeInt(circuit.allAnswers.size());
			for (RiddleAnswer answer : circuit.allAnswers.values())
			{
				// Answers go as ID and state pairs; loadCircuit finds each one by its ID in
				// allAnswers.
				out.writeInt(answer.ID);
				out.writeUTF(answer.controller.state);
			}
			out.writeInt(circuit.allObjects.size());
			for (BagObject object : circuit.allObjects)
			{
				// Objects are also written by position in allObjects, each by its own controller.
				object.controller.writeExternal(out);
			}
			circuit.controller.bag.controller.writeExternal(out);
			out.writeInt(circuit.controller.mapAnnotations.size());
			for (MapAnnotation annotation : circuit.controller.mapAnnotations)
			{
				annotation.writeExternal(out);
			}
			out.close();
		}
		catch (Exception e)
		{
			Debug.error("SETTINGS", "" + e);
		}
	}

	/**
	 * Parses the circuit's XML, then reads its saved progress back, if any. Null when the
	 * circuit is not downloaded or its files can't be read.
	 */
	public Circuit loadCircuit(int circuitID)
	{
		// Without the list entry and circuit.xml there is nothing to parse.
		if (!this.isCircuitOwnedAndDownloaded(circuitID))
		{
			return null;
		}
		CircuitDownloader downloader = new CircuitDownloader(this.applicationContext, circuitID, 0, -1);
		// Rebuilds the circuit from its local XML; the saved progress is laid over it below.
		downloader.reParseXML(false, null);
		Circuit circuit = downloader.getCircuit();
		if (circuit == null)
		{
			return null;
		}
		try
		{
			File progress = this.circuitFile(circuitID, "progress.dat");
			if (progress.exists())
			{
				// Points MapAnnotation.restoredCircuit at this circuit before anything is read
				// from the stream.
				MapAnnotation.restoredCircuit = circuit;
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(progress));
				// Skips the version number that saveCircuit writes first.
				in.readInt();
				circuit.controller.f3PlayerId = in.readInt();
				int count = in.readInt();
				for (int i = 0; i < count; i++)
				{
					// For example, a saved count of 3 sets solved on riddles 0, 1 and 2 in list
					// order.
					circuit.riddles.get(i).controller.solved = in.readInt();
				}
				count = in.readInt();
				for (int i = 0; i < count; i++)
				{
					// Each answer is looked up by its saved ID, then given its saved state.
					RiddleAnswer answer = circuit.allAnswers.get(in.readInt());
					answer.controller.state = in.readUTF();
				}
				count = in.readInt();
				for (int i = 0; i < count; i++)
				{
					circuit.allObjects.get(i).controller.readExternal(in);
				}
				circuit.controller.bag.controller.readExternal(in);
				circuit.controller.mapAnnotations = new ArrayList<MapAnnotation>();
				count = in.readInt();
				for (int i = 0; i < count; i++)
				{
					MapAnnotation annotation = new MapAnnotation();
					annotation.readExternal(in);
					circuit.controller.mapAnnotations.add(annotation);
				}
				in.close();
			}
			// Reached both with and without a progress file; with none, the circuit is returned
			// just as parsed.
			return circuit;
		}
		catch (Exception e)
		{
			// Any error while reading the progress turns the whole load into null, even though the
			// XML itself parsed.
			Debug.error("SETTINGS", "" + e);
			return null;
		}
	}
	// Screens and the circuit's own images

	/**
	 * Opens the riddle on the game screen's riddles tab; false for an id the circuit lacks.
	 */
	public Boolean showRiddle(int riddleID, Context context)
	{
		// Matches the played circuit's riddles by ID, then relies on engineActivity already being
		// set.
		for (CircuitRiddle riddle : this.playedCircuit.riddles)
		{
			if (riddle.ID == riddleID)
			{
				this.engineActivity.showRiddle(riddle);
				return true;
			}
		}
		return false;
	}

	public Drawable getDPIDrawable(Circuit circuit, String name)
	{
		// Drawable.createFromPath gives null for a file it can't read or decode.
		return Drawable.createFromPath(this.getFilesDirectory(circuit, name).getPath());
	}

	public Drawable getCurrentCircuitDrawable(String name)
	{
		return this.getDPIDrawable(this.playedCircuit, name);
	}

	/**
	 * The circuit's background image, or null when it has none.
	 */
	public Drawable getBackgroundScreen0(Circuit circuit)
	{
		// An empty background name means the circuit has none.
		if (circuit.background.length() == 0)
		{
			return null;
		}
		return this.getDPIDrawable(circuit, circuit.background);
	}

	private String getProviderUrl(Circuit circuit, String name)
	{
		return "content://" + AppManager.PACKAGE_BASE + this.getFilesDirectory(circuit, name).getPath();
	}

	public String getButtonPressedImageProviderUrl(Circuit circuit)
	{
		return this.getProviderUrl(circuit, circuit.buttonPressedImage);
	}

	public String getButtonDisabledImageProviderUrl(Circuit circuit)
	{
		return this.getProviderUrl(circuit, circuit.buttonDisabledImage);
	}

	/**
	 * The page head of an object's HTML: the app's web fonts from its assets, and its default
	 * font family.
	 */
	public String getHtmlHead(Circuit circuit)
	{
		String style = "";
		HashMap<String, String> fonts = AppManager.getInstance().getCustomWebViewFonts();
		if (fonts != null)
		{
			for (String family : fonts.keySet())
			{
				style += "@font-face{font-family:'" + family + "';src:url('file:///android_asset/fonts/" + fonts.get(family) + "');}";
			}
		}
		String family = AppManager.getInstance().getDefaultFontFamilyWebView();
		if (family != null)
		{
			style += "body{font-family:'" + family + "';}";
		}
		// The result ends after the closing head tag, with html still open, so the object's body
		// must follow it.
		return "<html><head><meta name=\"viewport\" content=\"width=device-width\"/><style>" + style + "</style></head>";
	}
}
