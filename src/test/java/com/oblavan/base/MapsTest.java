/*
 * Robolectric tests of the maps tab inside the engine activity: which child screen it shows, how
 * the online map places pins and follows the player, how zoom fits the annotations, which marker
 * each annotation gets, and what a pin tap leads to. Each test starts from prepare(), which resets
 * the app, installs the sample circuit as the played one and grants location permissions; setUp
 * then builds a fresh EngineActivity. The tests change the played circuit's controller directly
 * and read the results back through the views. OfflineMapTest reuses prepare(), current() and
 * fix().
 */
package com.oblavan.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.oblavan.base.components.imagezoom.LocationImageView;
import com.oblavan.base.gamelogic.MapAnnotation;

import common.utils.MeasureUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MapsTest
{
	/**
	 * Built anew for each test in setUp, after prepare() has set the played circuit.
	 */
	private EngineActivity engine;
	/**
	 * The application's location manager: its shadow feeds fixes to the map and lists the
	 * registered update listeners.
	 */
	private LocationManager locationManager;

	/**
	 * The sample circuit played, location allowed; returns the location manager.
	 */
	static LocationManager prepare() throws Exception
	{
		// Resetting first keeps singleton state from an earlier test out of this one.
		SampleCircuit.resetApp();
		// Initialised against the test application before any view is built or dipToPixel is used
		// in an assertion.
		MeasureUtils.init(RuntimeEnvironment.getApplication());
		// Both permissions are granted so the location checks in the map screens pass under
		// Robolectric.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// The circuit must be in Settings before EngineActivity is built, since the tabs read it
		// when they are created.
		Settings.getInstance().playedCircuit = SampleCircuit.install(1);
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	@Before
	public void setUp() throws Exception
	{
		this.locationManager = prepare();
		// setup() drives the activity through create, start and resume, so its tabs exist when a
		// test begins.
		this.engine = Robolectric.buildActivity(EngineActivity.class).setup().get();
	}

	private MapsActivity maps()
	{
		// Idling the main looper runs the work posted by the tab switch, so the maps activity
		// exists before it is looked up under MAPTAB.
		this.engine.selectMap(true);
		ShadowLooper.idleMainLooper();
		return (MapsActivity) this.engine.getLocalActivityManager().getActivity(EngineActivity.MAPTAB);
	}

	static Activity current(MapsActivity maps)
	{
		// MapsActivity registers whichever map screen it is showing under the "CURRENT" id.
		return maps.getLocalActivityManager().getActivity("CURRENT");
	}

	static Location fix(double latitude, double longitude)
	{
		// Only latitude and longitude are set; every other field keeps its default.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	@Test
	public void mapsTabShowsTheMapAsked()
	{
		MapsActivity maps = this.maps();
		// With the sample circuit, the online map is the first screen shown.
		assertTrue(current(maps) instanceof GameMapActivity);
		maps.changeActivity("offline");
		// With no wanted indexes, the offline gallery opens on map 0.
		OfflineMapActivity offline = (OfflineMapActivity) current(maps);
		assertEquals(0, offline.gallery.getCurrentIndex());
		// A one-item wanted list steers the next switch to map 1.
		Settings.getInstance().playedCircuit.controller.wantedOfflineMapIndexes = new ArrayList<Integer>(Arrays.asList(1));
		maps.changeActivity("offline");
		// Switching to the same kind of screen again reuses the existing activity and only moves
		// its gallery.
		assertSame(offline, current(maps));
		assertEquals(1, offline.gallery.getCurrentIndex());
		maps.changeActivity("none");
		assertEquals(Settings.getString("jdp_MapUnavailable"), ((TextView) shadowOf(current(maps)).getContentView()).getText().toString());
		// Back on the maps tab returns to the riddles tab.
		maps.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(EngineActivity.RIDDLESTAB, this.engine.getTabHost().getCurrentTabTag());
	}

	@Test
	public void onlineMapPinsFitAndFollowThePlayer()
	{
		GameMapActivity map = (GameMapActivity) current(this.maps());
		ArrayList<MapAnnotation> annotations = Settings.getInstance().playedCircuit.controller.mapAnnotations;
		// The loop relies on there being one overlay per annotation, in the same order.
		assertEquals(7, map.overlays.size());
		for (int i = 0; i < 7; i++)
		{
			MapView.LayoutParams params = (MapView.LayoutParams) map.overlays.get(i).getLayoutParams();
			// getLatitudeE6 is in millionths of a degree, so dividing by 1E6 gives degrees back,
			// compared within one unit.
			assertEquals(annotations.get(i).latitude, params.point.getLatitudeE6() / 1E6, 1E-6);
			// BOTTOM_CENTER puts the tip of each pin on its point.
			assertEquals(MapView.LayoutParams.BOTTOM_CENTER, params.alignment);
		}
		assertTrue(map.mapView.isSatellite());
		assertEquals(48.8566, map.mapView.getMapCenter().getLatitudeE6() / 1E6, 1E-6);
		// The farthest pin (the church) is about 390 m away: 3.9 m a pixel.
		assertEquals(16, map.mapView.getZoomLevel());

		shadowOf(this.locationManager).simulateLocation(fix(48.8575, 2.3540));
		// The shadow delivers the fix through the looper, so it must idle before the player view
		// is read.
		ShadowLooper.idleMainLooper();
		// An exact 320 by 400 layout gives toPixels and the view bounds real values to compare.
		map.mapView.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		map.mapView.layout(0, 0, 320, 400);
		View player = map.locationView;
		int[] at = map.mapView.toPixels(((MapView.LayoutParams) player.getLayoutParams()).point);
		assertEquals(MeasureUtils.dipToPixel(38), player.getWidth());
		// The player view is centred on its point within a pixel, not stood on it as pins are.
		assertEquals(at[0], (player.getLeft() + player.getRight()) / 2, 1);
		assertEquals(at[1], (player.getTop() + player.getBottom()) / 2, 1);

		ActivityReceiver.fireEvent("com.oblavan.base.ANNOTATIONS_CHANGED");
		ShadowLooper.idleMainLooper();
		// Rebuilding on the event leaves seven overlays, not fourteen; the eighth child of the map
		// view is the player.
		assertEquals(7, map.overlays.size());
		assertEquals(8, map.mapView.getChildCount());

		this.engine.selectRiddles(true);
		ShadowLooper.idleMainLooper();
		// Leaving the tab unregisters the map from location updates, and coming back registers it
		// again.
		assertFalse(shadowOf(this.locationManager).getLocationUpdateListeners().contains(map));
		this.maps();
		assertTrue(shadowOf(this.locationManager).getLocationUpdateListeners().contains(map));

		Menu menu = new RoboMenu(map);
		map.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(Settings.getResourceId("jdp_contact")));
	}

	@Test
	public void zoomFitsTheFarthestAnnotation()
	{
		GameMapActivity map = (GameMapActivity) current(this.maps());
		ArrayList<MapAnnotation> annotations = Settings.getInstance().playedCircuit.controller.mapAnnotations;
		// The list is changed in place, so setAnnotationsRegion sees only the pin added here.
		annotations.clear();
		MapAnnotation annotation = new MapAnnotation();
		// 0.00108 degrees of latitude is about 120 m north of the centre.
		annotation.latitude = 48.8566 + 0.00108;
		annotation.longitude = 2.3522;
		annotations.add(annotation);
		map.setAnnotationsRegion();
		assertEquals(17, map.mapView.getZoomLevel());
		annotation.latitude = 48.8566 + 0.108;
		map.setAnnotationsRegion();
		// A hundredfold distance, about 12 km, drops six levels: 2^6 = 64 < 100 < 128.
		assertEquals(11, map.mapView.getZoomLevel());
	}

	private static int resource(Drawable marker)
	{
		// The shadow remembers which resource a drawable was loaded from, so markers can be
		// compared by resource id.
		return shadowOf(marker).getCreatedFromResId();
	}

	@Test
	public void markersFollowTheAnnotationKind()
	{
		this.maps();
		ArrayList<MapAnnotation> annotations = Settings.getInstance().playedCircuit.controller.mapAnnotations;
		MapAnnotation riddle = annotations.get(0);
		// Indexed by the riddle's solved value, 0 to 3.
		String[] bySolved = { "jdp_bluemarker", "jdp_orangemarker", "jdp_greenmarker", "jdp_redmarker" };
		for (int solved = 0; solved < bySolved.length; solved++)
		{
			riddle.answer.circuitRiddle.controller.solved = solved;
			// The first argument names the expected marker in a failure message.
			assertEquals(bySolved[solved], Settings.getDrawableId(bySolved[solved]), resource(riddle.getOverlayItem().getMarker(0)));
		}
		assertEquals(Settings.getDrawableId("jdp_bluemarker"), resource(annotations.get(2).getOverlayItem().getMarker(0)));
		assertEquals(Settings.getDrawableId("jdp_bluemarker"), resource(annotations.get(5).getOverlayItem().getMarker(0)));
		// pin.png is 24 x 36: drawn 96 wide, standing on the point.
		assertEquals(new Rect(-48, -144, 48, 0), annotations.get(3).getOverlayItem().getMarker(0).getBounds());
		// Annotation 4's marker is an animation of two frames.
		assertEquals(2, ((AnimationDrawable) annotations.get(4).getOverlayItem().getMarker(0)).getNumberOfFrames());
	}

	private static AlertDialog tap(LocationImageView pin)
	{
		pin.performClick();
		ShadowLooper.idleMainLooper();
		// Returns the latest dialog Robolectric saw, which is an older one if the tap opened none.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void pinTapsAskThenAct()
	{
		GameMapActivity map = (GameMapActivity) current(this.maps());
		AlertDialog dialog = tap(map.overlays.get(0));
		// The message is the pin's title, a blank line, then the prompt.
		assertEquals("Riddle 1\n\n" + Settings.getString("jdp_OKToJump"), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(EngineActivity.RIDDLESTAB, this.engine.getTabHost().getCurrentTabTag());
		// Confirming jumps to the riddles tab with riddle 1 shown.
		assertEquals(1, ((RiddlesActivity) this.engine.getLocalActivityManager().getActivity(EngineActivity.RIDDLESTAB)).shownRiddle.ID);

		// The test keeps the map instance from the first switch, so the tab must reuse it.
		this.maps();
		dialog = tap(map.overlays.get(2));
		assertEquals("An object\n\n" + Settings.getString("jdp_OKToViewObject"), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(EngineActivity.BAGTAB, this.engine.getTabHost().getCurrentTabTag());
		// The bag tab has a screen to pop after confirming the object pin.
		assertTrue(this.engine.selectBag().pop(false));

		this.maps();
		dialog = tap(map.overlays.get(5));
		// A plain place shows only its title and hides the confirm button.
		assertEquals("Just a place", shadowOf(dialog).getMessage().toString());
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		// Tapping annotation 6 opens no new dialog: the latest is still the one from annotation 5.
		assertSame(dialog, tap(map.overlays.get(6)));
	}
}
