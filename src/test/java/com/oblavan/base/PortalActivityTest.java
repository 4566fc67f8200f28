/*
 * Robolectric tests of the portal: which tabs each application value shows, how the menu tab opens
 * the current tab's menu, which items follow login state and application, what the contact item
 * sends, and how resume restarts after the game changes. setUp resets the app; open() sets the
 * application on AppManager before building the portal, so the tabs are made for that value.
 */
package com.oblavan.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PortalActivityTest
{
	@Before
	public void setUp()
	{
		SampleCircuit.resetApp();
	}

	private static PortalActivity open(int application)
	{
		AppManager.getInstance().application = application;
		return Robolectric.buildActivity(PortalActivity.class).setup().get();
	}

	@Test
	public void tabSetsFollowTheApp()
	{
		PortalActivity portal = open(AppManager.APPLICATION_GRASSE);
		// tabs() lists the tab names with the current one in brackets; the last entry is the menu
		// tab.
		assertEquals("Library, [Search], About, menu", SampleCircuit.tabs(portal));
		assertEquals("Library, [Search], Map, About, menu", SampleCircuit.tabs(open(AppManager.APPLICATION_JEUDEPISTE)));

		// Launching the test plugin first gives the FURET3 portal its own tab set.
		AppManager.getInstance().launchPlugin(RuntimeEnvironment.getApplication(), AppManager.APPLICATION_FURET3, AppManager.PLUGIN_TEST, -1);
		portal = open(AppManager.APPLICATION_FURET3);
		assertEquals("Library, My games, [Join], Games, About, menu", SampleCircuit.tabs(portal));

		AppManager.getInstance().gameID = 12;
		portal = open(AppManager.APPLICATION_GRASSE);
		// Setting a gameID leaves only the library tab.
		assertEquals("[Library], menu", SampleCircuit.tabs(portal));
		portal.selectSearchTab();
		// Asking for the search tab then falls back to the library.
		assertEquals(PortalActivity.LIBRARYTAB, portal.getTabHost().getCurrentTabTag());
	}

	/**
	 * Taps the menu tab and returns the menu it opens: the current tab's, which is the portal's.
	 */
	private static Menu menu(PortalActivity portal)
	{
		TabWidget widget = portal.getTabWidget();
		// Any menu left open is closed, so the click opens it anew.
		portal.getLocalActivityManager().getCurrentActivity().closeOptionsMenu();
		// The menu tab is the last child of the tab widget.
		widget.getChildAt(widget.getTabCount() - 1).performClick();
		return shadowOf(portal.getLocalActivityManager().getCurrentActivity()).getOptionsMenu();
	}

	@Test
	public void menuTabOpensTheCurrentTabsMenu()
	{
		PortalActivity portal = open(AppManager.APPLICATION_GRASSE);
		Menu menu = menu(portal);
		assertEquals(PortalActivity.SEARCHTAB, portal.getTabHost().getCurrentTabTag());
		assertNotNull(menu.findItem(Settings.getResourceId("jdp_contact")));
	}

	private static boolean visible(Menu menu, String name)
	{
		return menu.findItem(Settings.getResourceId(name)).isVisible();
	}

	@Test
	public void optionsMenuFollowsLoginAndFlavor()
	{
		PortalActivity portal = open(AppManager.APPLICATION_FURET2);
		Menu menu = menu(portal);
		assertTrue(visible(menu, "jdp_login"));
		assertFalse(visible(menu, "jdp_logout"));
		// Without login these items stay hidden in the FURET2 portal.
		for (String hidden : new String[] { "jdp_restart", "jdp_delete", "jdp_update", "jdp_invite" })
		{
			assertFalse(hidden, visible(menu, hidden));
		}
		assertTrue(visible(menu, "jdp_contact"));
		// Selecting login is handled and, here, reports that sign-in is unavailable.
		assertTrue(portal.getLocalActivityManager().getCurrentActivity().onOptionsItemSelected(menu.findItem(Settings.getResourceId("jdp_login"))));
		assertEquals(Settings.getString("jdp_SignInUnavailable"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// A stored token in the "login" preferences counts as logged in when the menu is rebuilt.
		RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putString("token", "abc").commit();
		menu = menu(portal);
		assertFalse(visible(menu, "jdp_login"));
		MenuItem logout = menu.findItem(Settings.getResourceId("jdp_logout"));
		assertTrue(logout.isVisible());
		portal.getLocalActivityManager().getCurrentActivity().onOptionsItemSelected(logout);
		// Selecting logout clears that login.
		assertFalse(LocalLoginManager.getInstance().isLoggedIn());

		menu = menu(open(AppManager.APPLICATION_GRASSE));
		// The GRASSE portal hides login whatever the login state.
		assertFalse(visible(menu, "jdp_login"));
	}

	@Test
	public void contactGivesAnEmailIntent()
	{
		PortalActivity portal = open(AppManager.APPLICATION_JEUDEPISTE);
		portal.onOptionsItemSelected(menu(portal).findItem(Settings.getResourceId("jdp_contact")));
		Intent intent = shadowOf((Activity) portal).getNextStartedActivity();
		// Contact sends an ACTION_SEND intent with one address and the contact topic as subject.
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals("contact@circuits.example", intent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(Settings.getString("jdp_ContactTopic"), intent.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void resumeRestartsWhenTheSingleGameChanged()
	{
		ActivityController<PortalActivity> controller = Robolectric.buildActivity(PortalActivity.class).setup();
		PortalActivity portal = controller.get();
		controller.pause();
		controller.resume();
		// A pause and resume with the same gameID keep the portal.
		assertFalse(portal.isFinishing());
		AppManager.getInstance().gameID = 44;
		controller.pause();
		controller.resume();
		// After gameID changes, resume finishes the portal and starts a new one.
		assertTrue(portal.isFinishing());
		assertEquals(PortalActivity.class.getName(), shadowOf((Activity) portal).getNextStartedActivity().getComponent().getClassName());
	}
}
