/*
 * Checks the AR engine Core against small JSON scripts. Each script has a zone on target 1, an
 * image shown in that zone, WIN and LOSE actions, an AUTO event and a "won" event that starts win.
 * The tests drive Core through setTrackedTargets, then read the shown action instances and
 * getOver.
 */
package com.oblavan.argame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.oblavan.argame.engine.ActionInstanceDef;
import com.oblavan.argame.engine.Core;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreTest
{
	/**
	 * start fills the AUTO event's start_actions; more is appended inside the top-level object, as
	 * with saved state.
	 */
	private static String script(String start, String more)
	{
		return "{\"zones\":[{\"id\":\"z\",\"target_index\":1}],\"actions\":[{\"id\":\"img\",\"zone_id\":\"z\",\"type\":\"IMAGE\",\"asset\":\"a.png\"},"
				+ "{\"id\":\"win\",\"type\":\"WIN\"},{\"id\":\"lose\",\"type\":\"LOSE\"}],\"events\":[{\"id\":\"go\",\"trigger\":\"AUTO\",\"start_actions\":["
				+ start + "]},{\"id\":\"won\",\"start_actions\":[\"win\"]}]" + more + "}";
	}

	private static final String SHOW = "{\"action_id\":\"img\",\"end_events\":[\"won\"]}";

	@Test
	public void theImageEndsWhenItsTargetShowsAndWins()
	{
		Core core = new Core(script(SHOW, ""), true);
		assertEquals(Arrays.asList("a.png"), core.getTextures());
		// Tracking only target 0 shows nothing, because the image's zone is on target 1, and
		// getOver stays at 0.
		core.setTrackedTargets(new HashSet<Integer>(Arrays.asList(0)));
		assertTrue(core.getShownActionInstances().isEmpty());
		assertEquals(0, core.getOver());
		// Once target 1 is tracked, the image shows and its end event "won" starts win, so getOver
		// becomes 1.
		core.setTrackedTargets(new HashSet<Integer>(Arrays.asList(1)));
		List<ActionInstanceDef> shown = core.getShownActionInstances();
		assertEquals(1, shown.size());
		assertEquals(Arrays.asList("a.png"), shown.get(0).getTexturesToDisplay());
		assertEquals(1, shown.get(0).getZoneDef().target_index);
		assertEquals(1, core.getOver());
		// With no target tracked, nothing is shown, but the win remains.
		core.setTrackedTargets(Collections.<Integer>emptySet());
		assertTrue(core.getShownActionInstances().isEmpty());
	}

	@Test
	public void aLossStaysAndStatesResume()
	{
		// LOSE started before WIN leaves getOver at -1, so the later win does not replace the
		// loss.
		Core lost = new Core(script("\"lose\",\"win\"", ""), true);
		assertEquals(-1, lost.getOver());

		String saved = ",\"over\":0,\"instances\":[{\"id\":\"i1\",\"action_id\":\"img\",\"end_events\":[\"won\"],\"ended\":false}]";
		// false is passed only with saved state: the game resumes at over 0 with instance i1, and
		// the AUTO event's lose is not started again.
		Core resumed = new Core(script("\"lose\"", saved), false);
		assertEquals(0, resumed.getOver());
		assertNull(resumed.getActionInstanceDef("lose#1"));
		resumed.setTrackedTargets(new HashSet<Integer>(Arrays.asList(1)));
		assertEquals("i1", resumed.getShownActionInstances().get(0).getId());
		assertEquals(1, resumed.getOver());
	}
}
