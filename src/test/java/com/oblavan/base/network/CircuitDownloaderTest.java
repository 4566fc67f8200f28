/*
 * Checks CircuitDownloader and the game screen's menu against a local CircuitServer that serves
 * copies of the sample circuit from a temporary folder. circuit1 is the sample itself, circuit2
 * has a higher version, and circuit3 names a file that climbs out of its folder. setUp resets the
 * app singletons, starts the server and points the downloader's static URLs at it. download runs
 * one asynchronous download, and choose picks an item in a new EngineActivity's menu. Both wait
 * through answer, which pumps the main looper, presses OK on any dialog and returns its message.
 * The server's requests list shows whether a step went to the network.
 */
package com.oblavan.base.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;

import circuitserver.CircuitServer;

import com.oblavan.base.EngineActivity;
import com.oblavan.base.SampleCircuit;
import com.oblavan.base.Settings;
import com.oblavan.base.data.Circuit;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CircuitDownloaderTest
{
	/**
	 * A new folder for each test, removed afterwards, so every test's server starts from the same
	 * three circuits.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private CircuitServer server;
	private Activity activity;
	/**
	 * Written by the download's callback and read once the wait ends.
	 */
	private Circuit result;
	/**
	 * Polled by answer's done condition; download clears it first so an earlier answer cannot end
	 * the wait.
	 */
	private boolean answered;
	/**
	 * choose sets engine and menu so the test can check the screen and its items after the choice.
	 */
	private EngineActivity engine;
	private Menu menu;

	@Before
	public void setUp() throws Exception
	{
		// AppManager and Settings outlive each test's Application, so earlier tests' played
		// circuit and plugin settings are cleared.
		SampleCircuit.resetApp();
		File upload = this.folder.newFolder("upload");
		for (File file : new File(SampleCircuit.FOLDER, "upload").listFiles())
		{
			Files.copy(file.toPath(), new File(upload, file.getName()).toPath());
		}
		String xml = new String(Files.readAllBytes(new File(SampleCircuit.FOLDER, "circuit1.xml").toPath()), "UTF-8");
		Files.write(new File(this.folder.getRoot(), "circuit1.xml").toPath(), xml.getBytes("UTF-8"));
		// circuit2 gets id 2 and version 20 in place of 19, which the tests expect to answer
		// jdp_UpdateApp; the replaces are literal, so a different text in circuit1.xml leaves the
		// copy unchanged.
		Files.write(new File(this.folder.getRoot(), "circuit2.xml").toPath(), xml.replace("id=\"1\" name", "id=\"2\" name").replace("version=\"19\"", "version=\"20\"").getBytes("UTF-8"));
		// circuit3 names ../../pin.png, a path outside the files folder;
		// failuresSayWhyAndGiveNoCircuit expects it never requested and the circuit not installed.
		Files.write(new File(this.folder.getRoot(), "circuit3.xml").toPath(), xml.replace("id=\"1\" name", "id=\"3\" name").replace("<file name=\"pin.png\" />", "<file name=\"../../pin.png\" />").getBytes("UTF-8"));
		this.server = new CircuitServer(this.folder.getRoot());
		String url = this.server.start();
		CircuitDownloader.serverCircuitBaseUrlString = url + "special/circuit.php?";
		CircuitDownloader.serverBaseUrlString = url + "upload/";
		// A plain Activity serves as the downloader's context and hosts its dialogs.
		this.activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown()
	{
		this.server.stop();
	}

	/**
	 * Runs the download of that type and returns the dialog's message (null when none shows);
	 * the delegate's circuit is in result.
	 */
	private String download(int id, int type, int f3PlayerId) throws Exception
	{
		this.answered = false;
		// Clearing the latest dialog makes waitForDialog count any dialog this download shows,
		// even one equal to an earlier test's.
		ShadowAlertDialog.reset();
		new CircuitDownloader(this.activity, id, 0, f3PlayerId).asyncCircuitDownload(this.activity, type, new CircuitDownloader.ResultCircuit()
		{
			public void resultCircuit(Circuit c)
			{
				CircuitDownloaderTest.this.result = c;
				CircuitDownloaderTest.this.answered = true;
			}
		});
		// Waits, up to 20 s, for the callback while answering OK to a dialog shown meanwhile;
		// assertTrue then fails if the callback never came.
		String message = this.answer(() -> this.answered);
		assertTrue(this.answered);
		return message;
	}

	/**
	 * Waits until done, answering OK to the dialog that shows meanwhile, if any; returns its message.
	 */
	private String answer(Callable<Boolean> done) throws Exception
	{
		String message = SampleCircuit.waitForDialog(done);
		if (message != null)
		{
			// Presses the positive button, then idles the looper so the click's listener runs
			// before the test goes on.
			ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
		}
		return message;
	}

	@Test
	public void installsTheCircuitFromTheServer() throws Exception
	{
		assertEquals(Settings.getString("jdp_CircuitInstalled"), this.download(1, 0, -1));
		assertEquals(1, this.result.ID);
		assertEquals(3, this.result.riddles.size());
		String request = this.server.requests.get(0);
		// The first request is the circuit query for id 1 with test=0 and the device fields,
		// deviceid holding only word characters.
		assertTrue(request, request.matches("/special/circuit.php\\?id=1&test=0&os=1&osversion=35&device=.+&deviceid=\\w+"));
		// One query plus one request per file download: no file is fetched twice.
		assertEquals(1 + this.result.fileDownloads.size(), this.server.requests.size());
		File files = Settings.getInstance().getFilesDirectory(this.result);
		assertTrue(new File(files, "targets.xml").exists());
		assertTrue(new File(files.getParentFile(), "circuit.xml").exists());
		// The tmp_circuit1 folder written during the download is gone once the circuit is
		// installed.
		assertFalse(Settings.getInstance().applicationContext.getFileStreamPath("tmp_circuit1").exists());
		assertTrue(Settings.getInstance().isCircuitOwnedAndDownloaded(1));
		assertEquals("Sample circuit", Settings.getInstance().loadCircuitShort(1).name);
	}

	@Test
	public void failuresSayWhyAndGiveNoCircuit() throws Exception
	{
		// No circuit9.xml exists, so the server answers 404 and the downloader says the circuit is
		// unavailable.
		assertEquals(Settings.getString("jdp_CircuitUnavailable"), this.download(9, 0, -1));
		assertNull(this.result);
		assertEquals(Settings.getString("jdp_UpdateApp"), this.download(2, 0, -1));
		assertNull(this.result);
		assertEquals(Settings.getString("jdp_CircuitUnavailable"), this.download(3, 0, -1));
		assertFalse(this.server.requests.toString().contains("pin.png"));
		assertFalse(Settings.getInstance().isCircuitOwnedAndDownloaded(3));
		this.server.stop();
		// With the server stopped the connection fails, and the message is the same as for a
		// missing circuit.
		assertEquals(Settings.getString("jdp_CircuitUnavailable"), this.download(1, 0, -1));
		assertNull(this.result);
		// start binds a new free port, and the downloader's URLs set in setUp are not changed, so
		// later requests do not reach this server.
		this.server.start();
	}

	@Test
	public void installedCircuitsRestoreUpdateOrReparse() throws Exception
	{
		this.download(1, 0, -1);
		this.result.controller.f3PlayerId = 7;
		this.result.riddles.get(0).controller.solved = 2;
		Settings.getInstance().saveCircuit(this.result);
		int requests = this.server.requests.size();

		// Type 0 on an installed circuit makes no request and keeps the saved progress.
		assertNull(this.download(1, 0, -1));
		assertEquals(requests, this.server.requests.size());
		assertEquals(2, this.result.riddles.get(0).controller.solved);

		// Type 1 downloads again but keeps the player id saved with the circuit.
		assertEquals(Settings.getString("jdp_CircuitInstalled"), this.download(1, 1, -1));
		assertTrue(this.server.requests.size() > requests);
		assertEquals(7, this.result.controller.f3PlayerId);
		requests = this.server.requests.size();

		// Type 2 makes no request and still gives the three riddles.
		assertNull(this.download(1, 2, -1));
		assertEquals(requests, this.server.requests.size());
		assertEquals(3, this.result.riddles.size());
	}

	/**
	 * Picks the item in a new game screen's options menu, opened on its current tab, until it
	 * closes or starts a screen.
	 */
	private String choose(String item) throws Exception
	{
		// A new game screen for each choice; its current tab's activity owns the options menu.
		this.engine = Robolectric.buildActivity(EngineActivity.class).setup().get();
		Activity tab = this.engine.getLocalActivityManager().getCurrentActivity();
		tab.openOptionsMenu();
		this.menu = shadowOf(tab).getOptionsMenu();
		ShadowAlertDialog.reset();
		// Clearing the started activities lets the wait below end only on an activity this choice
		// starts.
		shadowOf(tab).clearNextStartedActivities();
		tab.onOptionsItemSelected(this.menu.findItem(Settings.getResourceId(item)));
		return this.answer(() -> this.engine.isFinishing() || shadowOf((Activity) this.engine).peekNextStartedActivity() != null);
	}

	@Test
	public void gameMenuRestartsUpdatesDeletesAndInvites() throws Exception
	{
		this.download(1, 0, -1);
		// The game screen shows the circuit set as played.
		Settings.getInstance().playedCircuit = this.result;
		assertNull(this.choose("jdp_invite"));
		Intent invite = shadowOf((Activity) this.engine).getNextStartedActivity();
		for (String shown : new String[] { "jdp_contact", "jdp_restart", "jdp_delete", "jdp_update", "jdp_invite" })
		{
			assertTrue(shown, this.menu.findItem(Settings.getResourceId(shown)).isVisible());
		}
		assertFalse(this.menu.findItem(Settings.getResourceId("jdp_logout")).isVisible());
		assertEquals(Intent.ACTION_SEND, invite.getAction());
		assertEquals(Settings.getString("jdp_InviteTopic"), invite.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).contains("Sample circuit (number 1)"));
		// The invite's first CC entry is an empty string.
		assertEquals("", invite.getStringArrayExtra(Intent.EXTRA_CC)[0]);

		this.result.riddles.get(0).controller.solved = 2;
		assertNull(this.choose("jdp_restart"));
		// Restart sets the played circuit's riddle progress back to 0.
		assertEquals(0, Settings.getInstance().playedCircuit.riddles.get(0).controller.solved);
		int requests = this.server.requests.size();
		assertEquals(Settings.getString("jdp_CircuitInstalled"), this.choose("jdp_update"));
		assertTrue(this.server.requests.size() > requests);
		Circuit played = Settings.getInstance().playedCircuit;
		this.server.stop();
		assertEquals(Settings.getString("jdp_CircuitUnavailable"), this.choose("jdp_update"));
		assertFalse(this.engine.isFinishing());
		// A failed update leaves the screen open and the same played circuit object in place.
		assertSame(played, Settings.getInstance().playedCircuit);
		// As in failuresSayWhyAndGiveNoCircuit, this server now runs on a new port that the
		// downloader's URLs do not name.
		this.server.start();

		assertNull(this.choose("jdp_delete"));
		assertTrue(this.engine.isFinishing());
		// Reloading Settings from storage shows that the deletion was saved, not just made in
		// memory.
		Settings.getInstance().load();
		assertNull(Settings.getInstance().loadCircuitShort(1));
		assertFalse(Settings.getInstance().applicationContext.getFileStreamPath("circuit1").exists());
	}
}
