/*
 * Robolectric tests of app start-up and of AppManager. Each test starts from
 * SampleCircuit.resetApp, so AppManager.getInstance() state such as firstLaunch reads as on a
 * fresh start. The tests cover every flavor Application found in the source tree, the location
 * seeding and the timed end of location updates in onCreate, the isBetterLocation rules, one
 * flavor's fonts, and launchPlugin choosing between the portal and a downloaded game's splash
 * screen, then ending a plugin. start() brings an Application up in three steps: construct it,
 * attach a base context, then call onCreate.
 */
package com.oblavan.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.oblavan.base.components.SplashViewActivity;
import com.oblavan.meaux.MeauxApplication;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.openudid.OpenUDID_manager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
	private Application app;

	@Before
	public void setUp()
	{
		SampleCircuit.resetApp();
		this.app = RuntimeEnvironment.getApplication();
	}

	/**
	 * attach is not public, so it is called by reflection, giving the flavor app the test app's
	 * base context before onCreate runs.
	 */
	private Application start(Class<?> flavor) throws Exception
	{
		Application flavorApp = (Application) flavor.getDeclaredConstructor().newInstance();
		java.lang.reflect.Method attach = Application.class.getDeclaredMethod("attach", Context.class);
		attach.setAccessible(true);
		attach.invoke(flavorApp, this.app.getBaseContext());
		flavorApp.onCreate();
		return flavorApp;
	}

	private static Location fix(String provider, long time, float accuracy)
	{
		Location location = new Location(provider);
		location.setTime(time);
		location.setAccuracy(accuracy);
		return location;
	}

	@Test
	public void everyFlavorStartsAsItself() throws Exception
	{
		// A relative path, resolved against the working directory, so the test must run from the
		// module folder; each subfolder here is treated as a flavor package.
		File[] folders = new File("src/main/java/com/oblavan").listFiles();
		int flavors = 0;
		for (File folder : folders)
		{
			for (String name : folder.list())
			{
				// BaseApplication is skipped; every other class named by an Application.java file
				// is loaded from its folder's package and must set a positive application index
				// whose baseSearchAppNames entry equals its search_application.
				if (name.endsWith("Application.java") && !name.equals("BaseApplication.java"))
				{
					this.start(Class.forName("com.oblavan." + folder.getName() + "." + name.replace(".java", "")));
					AppManager manager = AppManager.getInstance();
					assertTrue(name, manager.application > 0);
					assertEquals(name, AppManager.baseSearchAppNames[manager.application], manager.search_application);
					assertEquals("jeudepiste", manager.urlScheme);
					assertEquals("com.oblavan.base", AppManager.PACKAGE_BASE);
					flavors++;
				}
			}
		}
		// The flavor count is fixed, so adding or removing a flavor means changing 16.
		assertEquals(16, flavors);
		assertNotNull(OpenUDID_manager.getOpenUDID());
	}

	@Test
	public void startSeedsLocationAndStopsListeningAfter45Seconds()
	{
		AppManager manager = AppManager.getInstance();
		assertTrue(manager.firstLaunch);
		shadowOf(this.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
		shadowOf(this.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
		shadowOf(this.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK, true);
		// The back camera is absent but the front one present, and isCameraAvailable still holds,
		// so either camera counts.
		shadowOf(this.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		shadowOf(this.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
		shadowOf(this.app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager locationManager = (LocationManager) this.app.getSystemService(Context.LOCATION_SERVICE);
		long now = System.currentTimeMillis();
		// The network fix is one second newer and 30 m more accurate than the GPS fix, so it must
		// become the seed.
		Location gps = fix(LocationManager.GPS_PROVIDER, now, 50);
		Location network = fix(LocationManager.NETWORK_PROVIDER, now + 1000, 20);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
		manager.currentBestLocation = null;
		// Without meta-data onCreate leaves urlScheme null, while the flavors started above set
		// it.
		shadowOf(this.app.getPackageManager()).getInternalMutablePackageInfo(this.app.getPackageName()).applicationInfo.metaData = null;

		manager.onCreate(this.app);

		assertNull(manager.urlScheme);
		assertFalse(manager.firstLaunch);
		assertTrue(manager.isCameraAvailable());
		assertTrue(manager.isLocationAvailable());
		assertEquals(network.getTime(), manager.currentBestLocation.getTime());
		assertEquals(1, shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).size());
		assertEquals(1, shadowOf(locationManager).getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
		// Updates end between 44 and 46 seconds after start, and a single listener serves both
		// providers.
		ShadowLooper.idleMainLooper(44, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void betterLocationRules()
	{
		AppManager manager = AppManager.getInstance();
		long now = 10000000;
		Location best = fix("gps", now, 50);
		// The first argument is the candidate and the second the current best: a missing candidate
		// is not better, and any candidate beats a missing current fix.
		assertFalse(manager.isBetterLocation(null, best));
		assertTrue(manager.isBetterLocation(best, null));
		// Newer by 121 s wins even at 500 m accuracy; older by 121 s loses even at 1 m.
		assertTrue(manager.isBetterLocation(fix("network", now + 121000, 500), best));
		assertFalse(manager.isBetterLocation(fix("network", now - 121000, 1), best));
		// Within a second, a more accurate fix wins, and so does a newer one of equal accuracy.
		assertTrue(manager.isBetterLocation(fix("network", now - 1000, 10), best));
		assertTrue(manager.isBetterLocation(fix("network", now + 1000, 50), best));
		// Newer but 70 m less accurate wins only from the same provider; 201 m worse loses even
		// then, and an older fix of equal accuracy loses.
		assertTrue(manager.isBetterLocation(fix("gps", now + 1000, 120), best));
		assertFalse(manager.isBetterLocation(fix("network", now + 1000, 120), best));
		assertFalse(manager.isBetterLocation(fix("gps", now + 1000, 251), best));
		assertFalse(manager.isBetterLocation(fix("gps", now - 1000, 50), best));
	}

	@Test
	public void meauxUsesItsOwnFonts() throws Exception
	{
		// SERIF is captured before start, and MeauxApplication must replace that static with its
		// own typeface.
		Typeface serif = Typeface.SERIF;
		this.start(MeauxApplication.class);
		assertNotSame(serif, Typeface.SERIF);
		assertEquals("Times New Roman", AppManager.getInstance().getDefaultFontFamilyWebView());
	}

	private Intent launched()
	{
		return shadowOf(this.app).getNextStartedActivity();
	}

	@Test
	public void pluginLaunchOpensThePortalOrTheDownloadedGame() throws Exception
	{
		AppManager manager = AppManager.getInstance();
		// Game -1 opens the portal as a normal screen, and a game id not yet installed opens it
		// with NO_HISTORY. Once the game is installed, the same launch goes to the splash screen
		// with that circuit as the played one.
		manager.launchPlugin(this.app, AppManager.APPLICATION_JEUDEPISTE, AppManager.PLUGIN_TEST, -1);
		Intent intent = this.launched();
		assertEquals(PortalActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(0, intent.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY);
		assertFalse(AppManager.ERROR_REPORTING);

		manager.launchPlugin(this.app, AppManager.APPLICATION_JEUDEPISTE, AppManager.PLUGIN_TEST, 5);
		intent = this.launched();
		assertEquals(PortalActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);

		SampleCircuit.install(5);
		manager.launchPlugin(this.app, AppManager.APPLICATION_JEUDEPISTE, AppManager.PLUGIN_TEST, 5);
		intent = this.launched();
		assertEquals(SplashViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(5, Settings.getInstance().playedCircuit.ID);
		assertEquals("Sample circuit", Settings.getInstance().playedCircuitShort.name);
	}

	@Test
	public void petvIsBoundToItsGameOnlyWhileNotDownloaded() throws Exception
	{
		AppManager manager = AppManager.getInstance();
		// PETV ignores the id passed and binds to game 1760 while that game is not installed.
		// After install, getSingleGameID() gives -1 while getSingleGameID(false) still gives 1760.
		manager.launchPlugin(this.app, AppManager.APPLICATION_PETV, AppManager.PLUGIN_TEST, 3);
		assertEquals(1760, manager.getSingleGameID());
		assertTrue((this.launched().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
		SampleCircuit.install(1760);
		assertEquals(-1, manager.getSingleGameID());
		assertEquals(1760, manager.getSingleGameID(false));
	}

	@Test
	public void exitAndTerminatePlugin() throws Exception
	{
		AppManager manager = AppManager.getInstance();
		PortalActivity portal = Robolectric.buildActivity(PortalActivity.class).setup().get();
		SampleCircuit.install(9);
		File kept = this.app.getFileStreamPath("circuits.dat");
		// Deleted first so that its existence afterwards shows terminatePlugin wrote it, which it
		// does once plugin is set but not before.
		kept.delete();
		manager.terminatePlugin();
		assertFalse(kept.exists());
		manager.plugin = AppManager.PLUGIN_TEST;
		manager.terminatePlugin();
		assertTrue(kept.exists());
		manager.exitPlugin();
		assertTrue(portal.isFinishing());
	}
}
