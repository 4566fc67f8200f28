/*
 * Robolectric tests of the offline map: which map the gallery starts on, where pins and the player
 * stand on a georeferenced image, how the player follows fixes only while the tab is shown, how a
 * NOGEO entry drops the player, and how TouchImageView pans, pinches and refits. setUp reuses
 * MapsTest.prepare() and keeps the played circuit's controller, which tests change before building
 * the engine. Positions are checked against onScreen(), which projects a place through the image's
 * corners and its matrix.
 */
package com.oblavan.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.oblavan.base.components.imagezoom.LocationImageView;
import com.oblavan.base.components.imagezoom.OfflineMapGallery;
import com.oblavan.base.components.imagezoom.TouchImageView;
import com.oblavan.base.gamelogic.CircuitController;

import common.utils.Misc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OfflineMapTest
{
	private CircuitController controller;
	private LocationManager locationManager;

	@Before
	public void setUp() throws Exception
	{
		this.locationManager = MapsTest.prepare();
		this.controller = Settings.getInstance().playedCircuit.controller;
	}

	private static OfflineMapActivity offline(EngineActivity engine)
	{
		// The cast fails unless the map tab is showing the offline screen.
		MapsActivity maps = (MapsActivity) engine.getLocalActivityManager().getActivity(EngineActivity.MAPTAB);
		return (OfflineMapActivity) MapsTest.current(maps);
	}

	@Test
	public void galleryStartsAtTheKeptOrWantedMap()
	{
		EngineActivity engine = Robolectric.buildActivity(EngineActivity.class).setup().get();
		// The "Old map" object asks for offline_plain.png, the second offline map.
		Misc.pushObject(114, true, engine);
		// Pushing object 114 switches to the map tab through posted work, so the looper must idle
		// first.
		ShadowLooper.idleMainLooper();
		assertEquals(EngineActivity.MAPTAB, engine.getTabHost().getCurrentTabTag());
		assertEquals(1, offline(engine).gallery.getCurrentIndex());
		// The object's choice leaves no wanted list behind, yet the gallery stays on map 1.
		assertNull(this.controller.wantedOfflineMapIndexes);
		offline(engine).update();
		// update() keeps the index it already has.
		assertEquals(1, offline(engine).gallery.getCurrentIndex());
		this.controller.wantedOfflineMapIndexes = new ArrayList<Integer>(Arrays.asList(0, 1));
		// The event moves the gallery to index 0 and clears the list it read.
		ActivityReceiver.fireEvent("com.oblavan.base.OFFLINEMAP_INDEXES_INTENT");
		ShadowLooper.idleMainLooper();
		assertEquals(0, offline(engine).gallery.getCurrentIndex());
		assertNull(this.controller.wantedOfflineMapIndexes);
	}

	/**
	 * Where a place stands on offline_geo.png (corners 48.850;2.340 to 48.863;2.365), in the view.
	 */
	private static float[] onScreen(TouchImageView image, double latitude, double longitude)
	{
		// Linear from the corners: longitude 2.3525 gives (2.3525 - 2.340) / 0.025 = 0.5 of the
		// width, latitude 48.8565 gives (48.863 - 48.8565) / 0.013 = 0.5 of the height, the centre
		// of the bitmap.
		float[] p = { (float) ((longitude - 2.340) / 0.025 * image.getDrawable().getIntrinsicWidth()),
				(float) ((48.863 - latitude) / 0.013 * image.getDrawable().getIntrinsicHeight()) };
		// The image's matrix takes bitmap pixels to view coordinates.
		image.getMatrix().mapPoints(p);
		return p;
	}

	private static void assertAt(float[] expected, View view, float anchorY)
	{
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		assertEquals(View.VISIBLE, view.getVisibility());
		// Views are placed by margins: centred across the point, and raised by anchorY of their
		// height, 1 for a pin standing on it and 0.5 for the centred player; 1.5 px allows for
		// rounding.
		assertEquals(expected[0] - view.getWidth() / 2f, params.leftMargin, 1.5);
		assertEquals(expected[1] - view.getHeight() * anchorY, params.topMargin, 1.5);
	}

	/**
	 * Checks that the seven pins of the map the gallery shows stand where its corners put them.
	 */
	private static ViewGroup assertPinsInPlace(OfflineMapGallery gallery)
	{
		ViewGroup map = (ViewGroup) gallery.getChildAt(0);
		TouchImageView image = (TouchImageView) map.getChildAt(0);
		// Children are the image at 0, the player at 1 and the seven pins at 2 to 8.
		assertEquals(9, map.getChildCount());
		for (int i = 2; i < 9; i++)
		{
			LocationImageView pin = (LocationImageView) map.getChildAt(i);
			assertAt(onScreen(image, pin.location.latitude, pin.location.longitude), pin, 1);
		}
		return map;
	}

	@Test
	public void georeferencedMapPlacesPinsAndPlayer()
	{
		// With no online map, the map tab opens the offline gallery, as offline() expects.
		this.controller.map = null;
		// A third map, georeferenced as the first, with the plain one between them.
		this.controller.offlineMaps.add("offline_geo.png");
		// The fix is given before the engine exists, so the player is placed from it when the tab
		// opens.
		shadowOf(this.locationManager).simulateLocation(MapsTest.fix(48.8565, 2.3525));
		EngineActivity engine = Robolectric.buildActivity(EngineActivity.class).setup().get();
		engine.selectMap(true);
		// 300 ms lets delayed layout and placement work run.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		ViewGroup map = assertPinsInPlace(offline(engine).gallery);
		TouchImageView image = (TouchImageView) map.getChildAt(0);
		View player = map.getChildAt(1);
		// Map 0 is the georeferenced one; by the example in onScreen, the player stands at the
		// image centre.
		assertAt(onScreen(image, 48.8565, 2.3525), player, 0.5f);

		shadowOf(this.locationManager).simulateLocation(MapsTest.fix(48.8580, 2.3550));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertAt(onScreen(image, 48.8580, 2.3550), player, 0.5f);
		engine.selectRiddles(true);
		ShadowLooper.idleMainLooper();
		shadowOf(this.locationManager).simulateLocation(MapsTest.fix(48.8560, 2.3450));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// While the riddles tab is shown, a new fix does not move the player.
		assertAt(onScreen(image, 48.8580, 2.3550), player, 0.5f);
		engine.selectMap(true);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// Returning to the map tab applies the latest fix.
		assertAt(onScreen(image, 48.8560, 2.3450), player, 0.5f);
		for (int i = 0; i < 2; i++)
		{
			// Clicking the gallery's last child twice moves from map 0 to map 2.
			offline(engine).gallery.getChildAt(offline(engine).gallery.getChildCount() - 1).performClick();
			ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		}
		assertEquals(2, offline(engine).gallery.getCurrentIndex());
		assertPinsInPlace(offline(engine).gallery);

		String[] corners = this.controller.offlineMapCorners.get("offline_geo.png");
		// One extra entry, NOGEO, is appended to the kept corners.
		String[] noGeo = Arrays.copyOf(corners, corners.length + 1);
		noGeo[corners.length] = "NOGEO";
		this.controller.offlineMapCorners.put("offline_geo.png", noGeo);
		OfflineMapGallery gallery = new OfflineMapGallery(engine, new ArrayList<String>(Arrays.asList("offline_geo.png")), 0);
		// The image and the seven pins, no player.
		assertEquals(8, ((ViewGroup) gallery.getChildAt(0)).getChildCount());
	}

	private static void touch(View view, int action, float... xy)
	{
		// xy holds x, y pairs, one per pointer, with ids 0 upward.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++)
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Times and other event fields are zero; only action, pointers and coordinates matter
		// here.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private static void pinch(View view, float from, float to)
	{
		// Two fingers symmetric about (50, 50), from apart 2 × from to apart 2 × to, so the scale
		// changes by to / from.
		touch(view, MotionEvent.ACTION_DOWN, 50 - from, 50);
		// The pointer index in the shifted bits marks the second finger, index 1.
		touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50 - from, 50, 50 + from, 50);
		touch(view, MotionEvent.ACTION_MOVE, 50 - to, 50, 50 + to, 50);
		touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50 - to, 50, 50 + to, 50);
		touch(view, MotionEvent.ACTION_UP, 50 - to, 50);
	}

	private static void assertMatrix(TouchImageView image, float scale, float x, float y)
	{
		float[] values = new float[9];
		image.getMatrix().getValues(values);
		// Only the x scale is read; the tests expect uniform scaling.
		assertEquals(scale, values[Matrix.MSCALE_X], 0.001);
		assertEquals(x, values[Matrix.MTRANS_X], 0.01);
		assertEquals(y, values[Matrix.MTRANS_Y], 0.01);
	}

	@Test
	public void touchImagePansPinchesAndRefits()
	{
		TouchImageView image = new TouchImageView(RuntimeEnvironment.getApplication(), null);
		// The bitmap is applied at layout, so the fit happens in layout(0, 0, 100, 100).
		image.setBitmapWaitingLayout(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
		image.layout(0, 0, 100, 100);
		// A 200 by 100 bitmap in a 100 by 100 view fits at 0.5 as 100 by 50, centred vertically at
		// (100 - 50) / 2 = 25.
		assertMatrix(image, 0.5f, 0, 25);
		pinch(image, 10, 20);
		// Doubling about x 50: 50 - (50 - 0) × 2 = -50; about y 50: 50 - (50 - 25) × 2 = 0.
		assertMatrix(image, 1, -50, 0);
		touch(image, MotionEvent.ACTION_DOWN, 50, 50);
		touch(image, MotionEvent.ACTION_MOVE, 80, 50);
		// A 30 px drag right moves x from -50 to -20.
		assertMatrix(image, 1, -20, 0);
		// Dragged 20 px past the left edge while it still overflows on the right: no gap opens.
		touch(image, MotionEvent.ACTION_MOVE, 120, 70);
		assertMatrix(image, 1, 0, 0);
		touch(image, MotionEvent.ACTION_UP, 120, 70);
		// Pinched to 0.2 but held at minScale (0.75 of the fit); the 75 px image spans 31.25..106.25, so it shifts back by 6.25.
		pinch(image, 50, 10);
		assertMatrix(image, 0.375f, 25, 31.25f);
		// Two quick taps, each moving only 2 px, restore the fit of 0.5 at (0, 25).
		for (int i = 0; i < 2; i++)
		{
			touch(image, MotionEvent.ACTION_DOWN, 50, 50);
			touch(image, MotionEvent.ACTION_UP, 52, 50);
		}
		assertMatrix(image, 0.5f, 0, 25);
	}
}
