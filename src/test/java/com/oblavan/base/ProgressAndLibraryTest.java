/*
 * Robolectric tests of saved progress and the library screens: progress made in a played circuit
 * comes back after the application is created again, joining rejects input that is not a number,
 * and the library lists and opens a downloaded circuit. setUp resets the app before each test, and
 * the tests work through the Settings and AppManager singletons.
 */
package com.oblavan.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import com.oblavan.base.components.SplashViewActivity;
import com.oblavan.base.data.BagObject;
import com.oblavan.base.data.Circuit;
import com.oblavan.base.gamelogic.MapAnnotation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ProgressAndLibraryTest
{
	@Before
	public void setUp()
	{
		SampleCircuit.resetApp();
	}

	@Test
	public void progressComesBackAfterANewStart() throws Exception
	{
		Circuit circuit = SampleCircuit.install(1);
		Settings.getInstance().playedCircuit = circuit;
		ActivityController<EngineActivity> engine = Robolectric.buildActivity(EngineActivity.class).setup();
		// Object 116 goes into the bag and is also linked from the new annotation, so the restore
		// must resolve both to one object.
		BagObject piece = circuit.controller.getXmlObjectWithId(116);
		circuit.controller.addObjectToBag(piece);
		circuit.controller.consumeBagObject(circuit.controller.getXmlObjectWithId(102));
		MapAnnotation annotation = new MapAnnotation();
		annotation.latitude = 48.86;
		annotation.title = "Found";
		annotation.object = piece;
		annotation.answer = circuit.allAnswers.get(21);
		circuit.controller.mapAnnotations.add(annotation);
		circuit.riddles.get(0).controller.solved = 2;
		circuit.controller.gold.value = 15;
		circuit.allAnswers.get(21).controller.state = "{}";
		circuit.controller.getXmlObjectWithId(103).controller.readStart();
		// Pausing the engine is where the test expects the progress to be written.
		engine.pause();

		// Calling onCreate again stands for a new start of the application.
		RuntimeEnvironment.getApplication().onCreate();
		assertTrue(Settings.getInstance().canRestoreCircuit(1));
		Circuit restored = Settings.getInstance().loadCircuit(1);
		// Looking 116 up as an XML object or as an object gives the same instance.
		assertSame(restored.controller.getXmlObjectWithId(116), restored.controller.getObjectWithId(116));
		assertEquals(circuit.controller.bag.controller.childCount(), restored.controller.bag.controller.childCount());
		MapAnnotation last = restored.controller.mapAnnotations.get(restored.controller.mapAnnotations.size() - 1);
		assertEquals("Found", last.title);
		// The annotation's links resolve to the restored object and answer, not to copies.
		assertSame(restored.controller.getXmlObjectWithId(116), last.object);
		assertSame(restored.allAnswers.get(21), last.answer);
		assertEquals(2, restored.riddles.get(0).controller.solved);
		assertEquals(15, restored.controller.gold.value);
		assertEquals("{}", restored.allAnswers.get(21).controller.state);
		assertTrue(restored.controller.getXmlObjectWithId(103).controller.isViewed());
		// The consumed object 102 is gone after the restore.
		assertNull(restored.controller.getObjectWithId(102));
	}

	@Test
	public void joinTakesOnlyANumber()
	{
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// Both empty and non-numeric input give the same prompt and start nothing.
		for (String id : new String[] { "", "abc" })
		{
			search.join(id);
			assertEquals(Settings.getString("jdp_EnterCircuitId"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		}
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private static String shown(LibraryActivity library)
	{
		ViewGroup list = (ViewGroup) ((ViewGroup) library.findViewById(android.R.id.content)).getChildAt(0);
		// Shows the first row's text with the row count, such as "Sample circuit (1)".
		return ((TextView) list.getChildAt(0)).getText() + " (" + list.getChildCount() + ")";
	}

	@Test
	public void libraryOpensADownloadedCircuit() throws Exception
	{
		LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
		// With no circuit, the list holds one placeholder row.
		assertEquals(Settings.getString("jdp_NoCircuit") + " (1)", shown(library));
		SampleCircuit.install(1);
		// Saving the loaded circuit makes it appear on refresh.
		Settings.getInstance().saveCircuit(Settings.getInstance().loadCircuit(1));
		library.refresh();
		assertEquals("Sample circuit (1)", shown(library));
		library.open(1);
		// Opening runs in the background; waitForDialog waits until a played circuit is set.
		SampleCircuit.waitForDialog(new java.util.concurrent.Callable<Boolean>()
		{
			public Boolean call()
			{
				return Settings.getInstance().playedCircuit != null;
			}
		});
		assertEquals(1, Settings.getInstance().playedCircuit.ID);
		assertEquals(SplashViewActivity.class.getName(), shadowOf(library).getNextStartedActivity().getComponent().getClassName());

		AppManager.getInstance().gameID = 1760;
		library.refresh();
		// With a gameID set, the row shows that id.
		assertEquals("1760 (1)", shown(library));
	}
}
