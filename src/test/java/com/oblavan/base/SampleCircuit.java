package com.oblavan.base;

import android.app.TabActivity;
import android.view.View;
import android.widget.TextView;

import com.oblavan.base.data.Circuit;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Test support: the app state a new start has, and the sample circuit of stubs/circuits installed
 * as the circuit server would leave it.
 */
public class SampleCircuit
{
	public static final File FOLDER = new File("stubs/circuits");

	/**
	 * AppManager is a singleton that outlives each test's Application: back to a plain app.
	 */
	public static void resetApp()
	{
		AppManager manager = AppManager.getInstance();
		manager.plugin = AppManager.PLUGIN_NO;
		manager.gameID = -1;
		manager.singleGameIDOnlyIfNotDownloaded = false;
		AppManager.ERROR_REPORTING = true;
		Settings.getInstance().playedCircuit = null;
		keepCrashReportsHere();
	}

	/**
	 * ACRA sends its reports to a form outside this machine: tests and runs send none.
	 */
	public static void keepCrashReportsHere()
	{
		try
		{
			org.acra.ACRA.getErrorReporter().setEnabled(false);
		}
		catch (IllegalStateException e)
		{
			// ACRA was not initialised: nothing to send.
		}
	}

	/**
	 * Installs the sample circuit under the id given and returns it loaded.
	 */
	public static Circuit install(int id) throws Exception
	{
		File circuitFolder = Settings.getInstance().applicationContext.getFileStreamPath("circuit" + id);
		File files = new File(circuitFolder, "files");
		files.mkdirs();
		String xml = new String(Files.readAllBytes(new File(FOLDER, "circuit1.xml").toPath()), "UTF-8");
		Files.write(new File(circuitFolder, "circuit.xml").toPath(), xml.replace("<circuit id=\"1\"", "<circuit id=\"" + id + "\"").getBytes("UTF-8"));
		for (File file : new File(FOLDER, "upload").listFiles())
		{
			Files.copy(file.toPath(), new File(files, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		Circuit circuit = new Circuit();
		circuit.ID = id;
		circuit.name = "Sample circuit";
		Settings.getInstance().circuitDownloaded(circuit);
		return Settings.getInstance().loadCircuit(id);
	}

	/**
	 * What a tab screen shows: its tabs' labels ("menu" for the menu tab), the current one between
	 * brackets.
	 */
	public static String tabs(TabActivity activity)
	{
		String shown = "";
		for (int i = 0; i < activity.getTabWidget().getTabCount(); i++)
		{
			View indicator = activity.getTabWidget().getChildTabViewAt(i);
			TextView title = (TextView) indicator.findViewById(android.R.id.title);
			String label = title != null ? title.getText().toString() : "menu";
			shown += (i > 0 ? ", " : "") + (i == activity.getTabHost().getCurrentTab() ? "[" + label + "]" : label);
		}
		return shown;
	}

	public static String waitForDialog() throws Exception
	{
		return waitForDialog(null);
	}

	/**
	 * Runs the main looper until a new dialog shows or done says so (20 s at most) and returns the
	 * dialog's message, null when none showed.
	 */
	public static String waitForDialog(java.util.concurrent.Callable<Boolean> done) throws Exception
	{
		android.app.AlertDialog before = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end && (done == null || !done.call()))
		{
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
			android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog != before && dialog.isShowing() && !(dialog instanceof android.app.ProgressDialog))
			{
				CharSequence message = org.robolectric.Shadows.shadowOf(dialog).getMessage();
				if (message != null)
				{
					return message.toString();
				}
			}
			Thread.sleep(20);
		}
		return null;
	}
}
