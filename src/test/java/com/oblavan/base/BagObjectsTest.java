/*
 * Robolectric tests of the bag on the sample circuit, built on BagScreenTest. Its setUp installs
 * circuit 1 and shows the bag tab, tap(id) clicks an object's row and returns either the view
 * pushed on the bag or the class name of the screen started, and changes counts OBJECT_CHANGED
 * broadcasts. One test maps each object kind to what tapping it opens. The other checks the
 * controller's rules for nesting, lookup, reward conditions, puzzle pieces and image-only objects.
 */
package com.oblavan.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.oblavan.base.components.imagezoom.OfflineMapGallery;
import com.oblavan.base.components.objects.BagObjectsView;
import com.oblavan.base.components.objects.GenericBagObjectAcitivity;
import com.oblavan.base.components.objects.HtmlObjectView;
import com.oblavan.base.components.objects.ImagePuzzleActivity;
import com.oblavan.base.components.objects.OverlayCameraObjectActivity;
import com.oblavan.base.components.riddles.DynPuzzleAnswerActivity;
import com.oblavan.base.data.BagObject;
import com.oblavan.base.gamelogic.CircuitController;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BagObjectsTest extends BagScreenTest
{
	@Test
	public void eachKindOpensFromTheBag()
	{
		AppManager.getInstance().cameraAvailable = true;
		// Objects 116 and 123 are put in the bag, the change is broadcast and the looper idled so
		// the list refreshes, then the count is reset so only broadcasts after this point are
		// counted.
		this.circuit.controller.addObjectToBag(this.circuit.controller.getXmlObjectWithId(116));
		this.circuit.controller.addObjectToBag(this.circuit.controller.getXmlObjectWithId(123));
		ActivityReceiver.fireEvent("com.oblavan.base.OBJECT_CHANGED");
		ShadowLooper.idleMainLooper();
		this.changes = 0;
		View photoRow = top(this.flipper).findViewWithTag(this.circuit.controller.getXmlObjectWithId(103));
		// The third child of 103's row is visible until the object is first opened.
		assertEquals(View.VISIBLE, ((ViewGroup) photoRow).getChildAt(2).getVisibility());
		assertTrue(tap(103) instanceof HtmlObjectView);
		// Opening 103 again adds no broadcast; only the first opening counts.
		assertEquals(1, this.changes);
		this.flipper.pop(true);
		assertTrue(tap(103) instanceof HtmlObjectView);
		assertEquals(1, this.changes);
		this.flipper.pop(true);
		ShadowLooper.idleMainLooper();
		photoRow = top(this.flipper).findViewWithTag(this.circuit.controller.getXmlObjectWithId(103));
		assertEquals(View.INVISIBLE, ((ViewGroup) photoRow).getChildAt(2).getVisibility());

		assertTrue(tap(112) instanceof OfflineMapGallery);
		this.flipper.pop(true);
		// Folder 120 pushes a nested bag list, so 121 opens inside it and two pops return to the
		// top list.
		assertTrue(tap(120) instanceof BagObjectsView);
		assertTrue(tap(121) instanceof HtmlObjectView);
		this.flipper.pop(true);
		this.flipper.pop(true);

		// These kinds start screens instead of pushing views, so tap returns the started class
		// name.
		assertEquals(OverlayCameraObjectActivity.class.getName(), tap(105));
		assertEquals(ImagePuzzleActivity.class.getName(), tap(122));
		assertEquals(DynPuzzleAnswerActivity.class.getName(), tap(115));
		assertEquals(DynPuzzleAnswerActivity.class.getName(), tap(116));
		// With referenceID 21, tapping 115 shows the AR hardware warning dialog.
		this.circuit.controller.getXmlObjectWithId(115).referenceID = 21;
		tap(115);
		assertEquals(Settings.getString("jdp_WarningRAHardware"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		tap(114);
		// Object 114 switches to the map tab and sets its offline map gallery to index 1.
		assertEquals(EngineActivity.MAPTAB, this.engine.getTabHost().getCurrentTabTag());
		MapsActivity maps = (MapsActivity) this.engine.getLocalActivityManager().getActivity(EngineActivity.MAPTAB);
		assertEquals(1, ((OfflineMapActivity) maps.getLocalActivityManager().getActivity("CURRENT")).gallery.getCurrentIndex());
		assertTrue(tap(123) instanceof OfflineMapGallery);
		assertEquals(9, this.changes);

		GenericBagObjectAcitivity.launchBagObject(105);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(GenericBagObjectAcitivity.class, intent).setup().get();
		// For 105 the generic screen finishes itself and forwards to the camera overlay screen;
		// for 104 it shows the HTML view, whose consumeConfirm takes the object out of the bag.
		assertTrue(screen.isFinishing());
		assertEquals(OverlayCameraObjectActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		GenericBagObjectAcitivity.launchBagObject(104);
		intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		((HtmlObjectView) top(Robolectric.buildActivity(GenericBagObjectAcitivity.class, intent).setup().get())).consumeConfirm();
		assertNull(this.circuit.controller.getObjectWithId(104));
	}

	@Test
	public void bagRules()
	{
		CircuitController controller = this.circuit.controller;
		BagObject folder = controller.getXmlObjectWithId(120);
		BagObject note = controller.getXmlObjectWithId(121);
		// Both containers are read first, yet each reports not viewed once a new child is added
		// under it.
		folder.controller.readStart();
		note.controller.readStart();
		BagObject[] added = new BagObject[3];
		int[] orders = { 3, 5, 3 };
		for (int i = 0; i < 3; i++)
		{
			added[i] = new BagObject();
			added[i].ID = 200 + i;
			added[i].order = orders[i];
			added[i].parentID = i == 0 ? 121 : 120;
			added[i].circuit = this.circuit;
			controller.addObjectToBag(added[i]);
		}
		assertFalse(note.controller.isViewed());
		assertFalse(folder.controller.isViewed());
		// Folder 120's children come back as 201 (order 5), 202 (order 3), then the note 121,
		// while 200 sits under the note and is still found by id.
		assertEquals(Arrays.asList(added[1], added[2], note), folder.controller.childObjects);
		assertSame(added[0], controller.getObjectWithId(200));
		// getObjectWithId searches the bag, so 116, which is among the circuit's objects but not
		// added in this test, gives null.
		assertNull(controller.getObjectWithId(116));

		BagObject reward = controller.getXmlObjectWithId(124);
		// The reward's gold condition holds at the starting gold and at 20 but not at 4 or 21. In
		// the FURET3 application it also needs the first f3Players entry to have role 2, and
		// object 103 to be in the bag.
		assertTrue(reward.controller.allRewardConditionsMet());
		controller.gold.value = 21;
		assertFalse(reward.controller.allRewardConditionsMet());
		controller.gold.value = 4;
		assertFalse(reward.controller.allRewardConditionsMet());
		controller.gold.value = 20;
		AppManager.getInstance().application = AppManager.APPLICATION_FURET3;
		controller.f3PlayerId = 7;
		assertTrue(reward.controller.allRewardConditionsMet());
		controller.f3Players.get(0).roleID = 3;
		assertFalse(reward.controller.allRewardConditionsMet());
		controller.f3Players.get(0).roleID = 2;
		controller.consumeBagObject(controller.getXmlObjectWithId(103));
		assertFalse(reward.controller.allRewardConditionsMet());

		BagObject piece = controller.getXmlObjectWithId(116);
		// 116 is a piece of dynamic puzzle 115, and 113 belongs to none.
		assertSame(controller.getXmlObjectWithId(115), controller.findObjectDynPuzzleContaining(piece));
		assertNull(controller.findObjectDynPuzzleContaining(controller.getXmlObjectWithId(113)));

		assertTrue(controller.getXmlObjectWithId(103).controller.isImageOnly());
		assertTrue(controller.getXmlObjectWithId(104).controller.isImageOnly());
		assertFalse(controller.getXmlObjectWithId(102).controller.isImageOnly());
		assertFalse(controller.getXmlObjectWithId(105).controller.isImageOnly());
	}
}
