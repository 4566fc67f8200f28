/*
 * Process-wide singleton that holds the app variant, the plugin mode, device capability flags and
 * a best-known location, all set up by onCreate from the hosting Application. onCreate installs
 * cookie handling and reads the url_scheme_info manifest meta-data. It then probes hardware
 * features, derives search_application and PACKAGE_BASE from application and plugin, and loads
 * Settings and the firstLaunch flag. Finally it listens to location providers for 45 seconds,
 * keeping the best fix in currentBestLocation. launchPlugin sets application, plugin and gameID
 * before calling onCreate, because onCreate reads them; onTerminate stops listening and saves
 * Settings.
 */
package com.oblavan.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.oblavan.base.components.SplashViewActivity;
import com.oblavan.base.push.PushManager;

import common.utils.WebkitCookieManagerProxy;

import java.net.CookieHandler;
import java.util.HashMap;

import org.acra.ACRA;
import org.openudid.OpenUDID_manager;

public class AppManager
{
	/**
	 * Created eagerly at class load; the private constructor keeps this the only instance, reached
	 * through getInstance.
	 */
	private static final AppManager INSTANCE = new AppManager();
    private static final int TWO_MINUTES = 1000 * 60 * 2;		// Two minutes in milliseconds for location

	// Application :
	public static int APPLICATION_UNKNOWN = 0;
	/**
	 * Application ids double as indexes into baseSearchAppNames; they are not final, so any code
	 * can reassign them.
	 */
	public static int APPLICATION_JEUDEPISTE = 1;
	public static int APPLICATION_VERSAILLES = 2;
	public static int APPLICATION_SETE = 3;
	public static int APPLICATION_POITIERS = 4;
	public static int APPLICATION_DINANT = 5;
	public static int APPLICATION_GRASSE = 6;
	public static int APPLICATION_BALADAZUR = 7;
	public static int APPLICATION_VERAZANE = 8;
	public static int APPLICATION_CG87 = 9;
	public static int APPLICATION_AVESNOIS = 10;
	public static int APPLICATION_ALSACE = 11;
	public static int APPLICATION_FURET2 = 12;
	public static int APPLICATION_FURET3 = 13;
	public static int APPLICATION_7PIERRES_FR = 14;
	public static int APPLICATION_7PIERRES_NL = 15;
	public static int APPLICATION_AVENTURES_LEGENDAIRES = 16;
	public static int APPLICATION_YVOIR = 17;
	public static int APPLICATION_FALAEN = 18;
	public static int APPLICATION_HASTIERE = 19;
	public static int APPLICATION_ANHEE = 20;
	public static int APPLICATION_FANTOME_DINANT = 21;
	public static int APPLICATION_TOURAINE_SUD = 22;
	public static int APPLICATION_CHAPEAU_A_PLUMES = 23;
	public static int APPLICATION_CANAL_MIDI = 24;
	public static int APPLICATION_CHARANCE = 25;
	public static int APPLICATION_FLORE = 26;
	public static int APPLICATION_AVANT_SCENE = 27;
	public static int APPLICATION_ELF = 28;
	public static int APPLICATION_MEAUX = 29;
	public static int APPLICATION_CG62 = 30;
	public static int APPLICATION_GENETHON = 31;
	public static int APPLICATION_WELCOMEAPP = 32;
	public static int APPLICATION_PETV = 33;


    /**
     * One entry per application id, 34 in all, from index 0 "UNKNOWN" to index 33 "petv"; an
     * application value outside 0..33 makes onCreate throw ArrayIndexOutOfBoundsException.
     */
    public static String[] baseSearchAppNames = new String[]{"UNKNOWN","furet","versailles","sete","poitiers","dinant","grasse","Baladazur","verazane","cg87",
        "pnravesnois", "alsace", "furet2", "furet3", "sermentfr", "sermentnl", "aventureslegendaires", "dinantyvoir", "dinantfalaen", "dinanthastiere", "dinantanhee", "dinantfantome", "tourainesud", "chapeauaplumes", "canalmidi", "charance", "flore", "avantscene", "elf", "meaux", "cg62", "genethon", "welcomeapp", "petv"};

	// Plugin :
	public static int PLUGIN_NO = 0;
	public static int PLUGIN_TEST = 1;
	public static int PLUGIN_ABUDABI = 2;
	


	/**
	 * Decides whether onCreate calls ACRA.init; onCreate forces it to false whenever a plugin is
	 * active.
	 */
	public static boolean ERROR_REPORTING = true;
	/**
	 * Whatever value is set here, onCreate resets it and ends by storing the running package name.
	 */
	public static String PACKAGE_BASE = "UNKNOWN";
	
	public boolean forceAudioModeNormal = false;
	
	/////// *********** NOT CHANGE FIELD BELOW ARE AUTOMATICALY MANAGED *************** //////
	public int application = APPLICATION_UNKNOWN;
	public int plugin = PLUGIN_NO;
	public String search_application = "";
	/**
	 * -1 means no dedicated game; callers of getSingleGameID test for a value above 0.
	 */
	protected int gameID = -1;
	/**
	 * When true, getSingleGameID(true) hides gameID once that circuit is owned and downloaded.
	 */
	protected boolean singleGameIDOnlyIfNotDownloaded = false;
	/**
	 * Becomes null, not empty, when the manifest has no meta-data bundle or no url_scheme_info
	 * key.
	 */
	public String urlScheme = "";
	/////////////////////////////////////////////////////////////////////////////////////
	
	protected boolean firstLaunch = true;
	/**
	 * All false until onCreate has probed the PackageManager.
	 */
	protected boolean cameraAvailable, locationAvailable, locationGPSAvailable, locationNetworkAvailable, compassAvailable;

	/**
	 * Null until a first fix arrives; replaced only when isBetterLocation prefers the new fix.
	 */
	public Location currentBestLocation;
	private LocationManager locationManager;
	private LocationListener locationListener;
	private CountDownTimer timer;

	private AppManager()
	{
	}

    public static AppManager getInstance() {
        return INSTANCE;
    }
    
    /**
     * The annotation covers FEATURE_CAMERA_FRONT, which is read only after the runtime SDK check
     * below.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void onCreate(Application app)
	{
		// The webkit CookieSyncManager is created before the CookieManager is used; java.net
		// connections then go through the proxy installed as the default CookieHandler with an
		// accept-all policy.
		android.webkit.CookieSyncManager.createInstance(app);
		android.webkit.CookieManager.getInstance().setAcceptCookie(true);

		WebkitCookieManagerProxy coreCookieManager = new WebkitCookieManagerProxy(null, java.net.CookiePolicy.ACCEPT_ALL);
		CookieHandler.setDefault(coreCookieManager);

        LocalLoginManager.getInstance().init(app);

        PackageManager pm = app.getBaseContext().getPackageManager();
        try
        {
            ApplicationInfo ai = pm.getApplicationInfo( app.getBaseContext().getPackageName(), PackageManager.GET_META_DATA );
            // Reads the manifest meta-data entry "url_scheme_info"; no meta-data or a missing key
            // gives null.
            urlScheme = ai.metaData != null ? ai.metaData.getString("url_scheme_info") : null;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            urlScheme = "";
            e.printStackTrace();
        }

		cameraAvailable = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
		// FEATURE_CAMERA reports only a rear camera, so a device with just a front camera still
		// counts as having one.
		if (!cameraAvailable && Build.VERSION.SDK_INT >= 9)
		{
	        cameraAvailable = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
		}
		locationAvailable = pm.hasSystemFeature(PackageManager.FEATURE_LOCATION);
		locationGPSAvailable = pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
		locationNetworkAvailable = pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);
		compassAvailable = pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
		
		// With PACKAGE_BASE cleared here and in the plugin branch, the length test below always
		// passes and PACKAGE_BASE takes the package name.
		PACKAGE_BASE = "";
		// Reads application, so application must be set before onCreate runs, as launchPlugin
		// does.
		search_application = baseSearchAppNames[application];
		if (plugin != PLUGIN_NO)
		{
			ERROR_REPORTING = false;
			PACKAGE_BASE = "";
		}
		if (PACKAGE_BASE.length() == 0)
		{
			PACKAGE_BASE = app.getBaseContext().getPackageName();
		}
		Log.d("INFO", "AppManager.PACKAGE_BASE=" + PACKAGE_BASE);
		
		if (ERROR_REPORTING)
    	{
    		ACRA.init(app);
    	}

		OpenUDID_manager.sync(app);

		// The context must be assigned before load, which runs right after.
		Settings.getInstance().applicationContext = app;
    	Settings.getInstance().load();
		SharedPreferences settings = app.getSharedPreferences("settings", 0);
		// Read before the write below clears it, so firstLaunch stays true for the whole first run
		// even though the stored value is already false.
		firstLaunch = settings.getBoolean("firstLaunch", true);

		// May override gameID for single-game applications before launchPlugin reads it.
		setGameID();

		if (firstLaunch)
		{
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("firstLaunch", false);
			editor.commit();
		}

        if (locationAvailable)
        {
        	locationManager = ((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));

        	locationListener = new LocationListener()
        	{
				@Override
				public void onLocationChanged(Location location)
				{
					makeUseOfNewLocation(location);
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {}

				@Override
				public void onProviderEnabled(String provider) {}

				@Override
				public void onProviderDisabled(String provider) {}
        	};

			// Listening is capped at 45 seconds; onTick does nothing and onFinish removes the
			// listener from every provider.
			timer = new CountDownTimer(45000, 1000)
			{
				public void onTick(long millisUntilFinished)
				{
				}

				public void onFinish()
				{
					stopListening();
				}
			};
			timer.start();

        	try
        	{
                if (locationNetworkAvailable)
				{
					// A minimum time and distance of 0 ask for every update. If the request
					// throws, for example for a missing permission or provider, the flag is
					// cleared so the last-known lookup below is skipped.
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
				}
        	} catch (Exception ex)
            {
                locationNetworkAvailable = false;
            }

            try
            {
                if (locationGPSAvailable)
				{
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
				}
        	} catch (Exception ex)
            {
                locationGPSAvailable = false;
            }
			
			// Seeds currentBestLocation from cached fixes, GPS first, so the network fix replaces
			// it only if isBetterLocation prefers it; a null cached fix is rejected there.
			if (locationGPSAvailable)
			{
	            makeUseOfNewLocation(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
			}
			if (locationNetworkAvailable)
			{
	            makeUseOfNewLocation(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
			}
        }
		
        PushManager.getInstance().init(app);
	}

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static void setRotationAnimation(Activity activity)
    {
            // Crossfade rotation is applied on API 18 and above; older versions return without
            // change.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
                int rotationAnimation = WindowManager.LayoutParams.ROTATION_ANIMATION_CROSSFADE;
                Window win = activity.getWindow();
                WindowManager.LayoutParams winParams = win.getAttributes();
                winParams.rotationAnimation = rotationAnimation;
                win.setAttributes(winParams);
            }
    }

    private void stopListening()
    {
        // Nothing was started when the device has no location hardware
        if (timer != null)
        {
            timer.cancel();
        }
        if (locationManager != null)
        {
            // Called both when the timer finishes and from onTerminate; the one listener is
            // detached from both providers at once.
            locationManager.removeUpdates(locationListener);
        }
    }

	public void onTerminate()
	{
        stopListening();
		// Persists Settings after location updates stop.
		Settings.getInstance().save();
	}
	
	public void launchPlugin(Application app, int application, int plugin, int gameID)
	{
        // These must be set before onCreate, which derives search_application and error reporting
        // from them; setGameID inside onCreate may still replace gameID.
        this.application = application;
        this.plugin = plugin;
        this.gameID = gameID;
        onCreate(app);

		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A dedicated game that is owned and downloaded is loaded into Settings and opened at the
        // splash screen; otherwise the portal opens.
        if (getSingleGameID() > 0 && Settings.getInstance().isCircuitOwnedAndDownloaded(getSingleGameID()))
        {
            Settings.getInstance().playedCircuit = Settings.getInstance().loadCircuit(getSingleGameID());
            Settings.getInstance().playedCircuitShort = Settings.getInstance().loadCircuitShort(getSingleGameID());
            intent.setClass(app, SplashViewActivity.class);
        }
        else
        {
            intent.setClass(app, PortalActivity.class);
            if (getSingleGameID() > 0)
            {
                // With NO_HISTORY the portal is not kept in the back stack once the user leaves
                // it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            }
        }

		app.startActivity(intent);
	}

    public int getSingleGameID()
    {
        return getSingleGameID(true);
    }

    /**
     * Returns -1 only when singleGameIDOnlyIfNotDownloaded and ifNotDownloaded are both true and
     * the circuit is owned and downloaded. Example for APPLICATION_PETV: gameID 1760 not yet
     * downloaded gives 1760, downloaded gives -1, and getSingleGameID(false) always gives 1760.
     */
    public int getSingleGameID(boolean ifNotDownloaded)
    {
        if (singleGameIDOnlyIfNotDownloaded && ifNotDownloaded && Settings.getInstance().isCircuitOwnedAndDownloaded(gameID))
        {
            return -1;
        }
        return gameID;
    }

	public void exitPlugin()
	{
        // Relies on Settings.portalActivity having been set by the portal screen; a null value
        // throws here.
        Settings.getInstance().portalActivity.finish();
	}
	
	public void terminatePlugin()
	{
		// Standalone apps skip this teardown, so location listening and saving stay as they are.
		if (isPlugin())
		{
			onTerminate();
		}
	}

	public boolean isPlugin()
	{
		return (plugin != PLUGIN_NO);
	}


	// Test if it is another location than the best
	
	private void makeUseOfNewLocation(Location l)
	{
        // Replaces the stored fix only when isBetterLocation prefers the new one.
        if (isBetterLocation(l, currentBestLocation))
        {
            currentBestLocation = l;
        }
	}

    /** Determines whether one Location reading is better than the current Location fix
      * @param location  The new Location that you want to evaluate
      * @param currentBestLocation  The current Location fix, to which you want to compare the new one
      */
    protected boolean isBetterLocation(Location location, Location currentBestLocation)
    {
        // A null candidate is never better, and any non-null fix beats having none.
        if (location == null) return false;
        if (currentBestLocation == null) return true;

        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        // Example: a fix taken 3 minutes after the current best gives timeDelta 180000 > 120000
        // and is chosen whatever its accuracy; one 3 minutes older is rejected.
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        // If it's been more than two minutes since the current location, use the updated location.
        if (isSignificantlyNewer) {
            return true;
          // If the updated location is more than two minutes older, it must be worse.
        } else if (isSignificantlyOlder) {
            return false;
        }

		// Check whether the new location fix is more or less accurate
		int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		// Accuracy is a radius in metres, so a larger value is worse; the int cast truncates, so a
		// 0.5 m difference counts as neither more nor less accurate.
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		// A fix more than 200 metres less accurate counts as significantly less accurate.
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;

		// Check if the new location fix is from the same provider
		String locationProvider = location.getProvider();
		String currentBestLocationProvider = currentBestLocation.getProvider();
		boolean isFromSameProvider = isSameProvider(locationProvider, currentBestLocationProvider);

		// Determine the location quality using a combination of timeliness and accuracy
		if (isMoreAccurate)
		{
			// Within two minutes, checks run in order: more accurate wins; then newer and not less
			// accurate; then newer, at most 200 m worse and from the same provider.
			return true;
		}
		else if (isNewer && !isLessAccurate)
		{
			return true;
		}
		else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider)
		{
			return true;
		}
		return false;
    }

	/** Checks whether two providers are the same */
	private boolean isSameProvider(String provider1, String provider2)
	{
		// Two null providers count as equal; a null against a non-null does not.
		if (provider1 == null)
		{
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}


	/**
	 * Shows a dialog with an empty title and the localized camera warning; OK only dismisses it.
	 */
	public void warnCamera(Context context)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle("");
		alert.setMessage(Settings.getString("jdp_WarningCameraHardware"));
		alert.setPositiveButton(Settings.getString("jdp_OK"), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.cancel();
			}
		});

		alert.show();
	}

	/**
	 * Same dialog as warnCamera, with the localized location warning text.
	 */
	public void warnLocation(Context context)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle("");
		alert.setMessage(Settings.getString("jdp_WarningLocationHardware"));
		alert.setPositiveButton(Settings.getString("jdp_OK"), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.cancel();
			}
		});

		alert.show();
	}

	public boolean isCameraAvailable()
	{
		return cameraAvailable;
	}

	public boolean isLocationAvailable()
	{
		return locationAvailable;
	}

	public boolean isCompassAvailable()
	{
		return compassAvailable;
	}
	
	/**
	 * Grasse gets mode 3 and every other application gets 0.
	 */
	public int defaultAudioMode()
	{
		return (isAppGrasse() ? 3 : 0);
	}

    /**
     * Maps a CSS font family to a font file name; returns null, not an empty map, for every
     * application except Meaux, so callers must check for null.
     */
    public HashMap<String, String> getCustomWebViewFonts()
    {
        HashMap<String, String> ret = null;
        if (application == APPLICATION_MEAUX)
        {
            ret = new HashMap<String, String>();

            ret.put("Dakota", "gnyrwn971.ttf");
            ret.put("Times New Roman", "Nimbus-Roman-No9-L-OT.ttf");
        }
        return ret;
    }

    public String getDefaultFontFamilyWebView()
    {
        // "Times New Roman" matches a key of getCustomWebViewFonts, so its mapped file can be
        // found; null for other applications.
        if (application == APPLICATION_MEAUX)
        {
            return "Times New Roman";
        }
        return null;
    }
	
	public boolean isFuret3()
	{
		return (application == APPLICATION_FURET3);
	}
	
	public boolean isFuret2()
	{
		return (application == APPLICATION_FURET2);
	}

	public boolean isAppGrasse()
	{
		return (application == APPLICATION_GRASSE);
	}

	public boolean isPluginAbuDabi()
	{
		return (plugin == PLUGIN_ABUDABI);
	}

	public boolean isAppVerazane()
	{
		return (application == APPLICATION_VERAZANE);
	}

    public boolean canShowSearchMap()
    {
        // Six application ids enable the search map; all others return false.
        return (application == APPLICATION_JEUDEPISTE ||
                application == APPLICATION_ALSACE ||
                application == APPLICATION_FURET2 ||
                application == APPLICATION_AVENTURES_LEGENDAIRES ||
                application == APPLICATION_CANAL_MIDI ||
                application == APPLICATION_PETV
                );
    }

    // Applications dedicated to a single game
    public void setGameID()
    {
        // Only APPLICATION_PETV is bound to game 1760 here; other applications keep the gameID
        // they had, -1 or the value passed to launchPlugin.
        if (application == APPLICATION_PETV)
        {
            gameID = 1760;
            singleGameIDOnlyIfNotDownloaded = true;
        }
    }
}
