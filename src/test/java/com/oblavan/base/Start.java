/*
 * Launches one flavor's app under Robolectric and prints what its screens show. FlavorRunner hands
 * Robolectric flavorConfig as its global config, so the Application class that Robolectric creates
 * is the flavor's, found by file name in that flavor's source folder. start prints that
 * application and opens the portal from the package's launch intent, and it stops there unless the
 * join property is set. With join, it points CircuitDownloader's static URLs at a local
 * CircuitServer on SampleCircuit.FOLDER and joins through the search tab. It then prints the
 * dialog and the library, joins another circuit with the server stopped, and finally reruns the
 * Application's onCreate and prints a fresh portal's library.
 */
package com.oblavan.base;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import circuitserver.CircuitServer;

import com.oblavan.base.network.CircuitDownloader;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.pluginapi.config.GlobalConfigProvider;

/**
 * Starts a flavor under Robolectric, its host here, and prints what the screen shows:
 * mvn -q test -Dtest=Start -Dflavor=meaux [-Djoin=1]
 * The flavor is the folder under src/main/java/com/oblavan; join installs that circuit from the
 * circuit server stand-in, then starts the app again to show it is kept.
 */
@RunWith(Start.FlavorRunner.class)
public class Start
{
	public static class FlavorRunner extends RobolectricTestRunner
	{
		public FlavorRunner(Class<?> testClass) throws InitializationError
		{
			super(testClass, defaultInjector().bind(GlobalConfigProvider.class, new GlobalConfigProvider()
			{
				public Config get()
				{
					return flavorConfig();
				}
			}).build());
		}
	}

	static Config flavorConfig()
	{
		// Without -Dflavor the jeudepiste folder is used.
		String flavor = System.getProperty("flavor", "jeudepiste");
		for (String name : new File("src/main/java/com/oblavan/" + flavor).list())
		{
			// The first file name ending in Application.java gives the class, and the other files
			// are ignored.
			if (name.endsWith("Application.java"))
			{
				try
				{
					// For a file XApplication.java in flavor meaux this gives
					// com.oblavan.meaux.XApplication.
					String className = "com.oblavan." + flavor + "." + name.replace(".java", "");
					// asSubclass throws ClassCastException when the class found is not an
					// Application.
					return new Config.Builder().setApplication(Class.forName(className).asSubclass(Application.class)).build();
				}
				catch (ClassNotFoundException e)
				{
					throw new IllegalStateException(e);
				}
			}
		}
		throw new IllegalStateException("No flavor " + flavor);
	}

	private static PortalActivity openPortal()
	{
		Application app = RuntimeEnvironment.getApplication();
		// The portal gets the same intent the launcher would send, so it starts as from the home
		// screen.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		PortalActivity portal = (PortalActivity) Robolectric.buildActivity(PortalActivity.class, launcher).setup().get();
		System.out.println("Portal tabs: " + SampleCircuit.tabs(portal));
		return portal;
	}

	private static void printLibrary(PortalActivity portal)
	{
		// Selecting the tab first has the TabHost start the library activity, so getActivity on
		// the next line finds it.
		portal.getTabHost().setCurrentTabByTag(PortalActivity.LIBRARYTAB);
		LibraryActivity library = (LibraryActivity) portal.getLocalActivityManager().getActivity(PortalActivity.LIBRARYTAB);
		library.refresh();
		String shown = "";
		// Relies on the content view's first child being a LinearLayout whose children are all
		// TextViews, and any other view makes these casts throw.
		LinearLayout list = (LinearLayout) ((ViewGroup) library.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < list.getChildCount(); i++)
		{
			shown += (i > 0 ? ", " : "") + ((TextView) list.getChildAt(i)).getText();
		}
		System.out.println("Library: " + shown);
	}

	@Test
	public void start() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("Flavor: " + app.getClass().getName() + " (application " + AppManager.getInstance().application + ", search name " + AppManager.getInstance().search_application + ")");
		// Called once the Application exists; when ACRA was never initialised it does nothing.
		SampleCircuit.keepCrashReportsHere();
		PortalActivity portal = openPortal();
		String join = System.getProperty("join");
		if (join == null)
		{
			return;
		}
		CircuitServer server = new CircuitServer(SampleCircuit.FOLDER);
		String url = server.start();
		CircuitDownloader.serverCircuitBaseUrlString = url + "special/circuit.php?";
		CircuitDownloader.serverBaseUrlString = url + "upload/";
		// LocalActivityManager.getActivity gives null unless the search tab's activity has already
		// been started by the portal.
		SearchActivity search = (SearchActivity) portal.getLocalActivityManager().getActivity(PortalActivity.SEARCHTAB);
		search.join(join);
		// waitForDialog returns the first new non-progress dialog's message, or null after 20 s.
		System.out.println("Join " + join + ": " + SampleCircuit.waitForDialog());
		printLibrary(portal);
		server.stop();
		System.out.println("Server stopped.");
		// Joins the other of ids 1 and 2: join=1 asks for 2, and any other value asks for 1, so
		// the printed message is what a join gives with the server down.
		search.join(join.equals("1") ? "2" : "1");
		System.out.println("Join another: " + SampleCircuit.waitForDialog());

		System.out.println("New start:");
		// Reruns onCreate on the same Application instance, then opens a new portal, so the
		// library printed next is what that second start shows.
		app.onCreate();
		printLibrary(openPortal());
	}
}
