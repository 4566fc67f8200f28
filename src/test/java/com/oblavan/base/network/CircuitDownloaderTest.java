package com.oblavan.base.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import circuitserver.CircuitServer;

import com.oblavan.base.SampleCircuit;
import com.oblavan.base.Settings;
import com.oblavan.base.data.Circuit;

import java.io.File;
import java.nio.file.Files;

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
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private CircuitServer server;
	private Activity activity;
	private Circuit result;
	private boolean answered;

	@Before
	public void setUp() throws Exception
	{
		SampleCircuit.resetApp();
		File upload = this.folder.newFolder("upload");
		for (File file : new File(SampleCircuit.FOLDER, "upload").listFiles())
		{
			Files.copy(file.toPath(), new File(upload, file.getName()).toPath());
		}
		String xml = new String(Files.readAllBytes(new File(SampleCircuit.FOLDER, "circuit1.xml").toPath()), "UTF-8");
		Files.write(new File(this.folder.getRoot(), "circuit1.xml").toPath(), xml.getBytes("UTF-8"));
		Files.write(new File(this.folder.getRoot(), "circuit2.xml").toPath(), xml.replace("id=\"1\" name", "id=\"2\" name").replace("version=\"19\"", "version=\"20\"").getBytes("UTF-8"));
		Files.write(new File(this.folder.getRoot(), "circuit3.xml").toPath(), xml.replace("id=\"1\" name", "id=\"3\" name").replace("<file name=\"pin.png\" />", "<file name=\"../../pin.png\" />").getBytes("UTF-8"));
		this.server = new CircuitServer(this.folder.getRoot());
		String url = this.server.start();
		CircuitDownloader.serverCircuitBaseUrlString = url + "special/circuit.php?";
		CircuitDownloader.serverBaseUrlString = url + "upload/";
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
		ShadowAlertDialog.reset();
		new CircuitDownloader(this.activity, id, 0, f3PlayerId).asyncCircuitDownload(this.activity, type, new CircuitDownloader.ResultCircuit()
		{
			public void resultCircuit(Circuit c)
			{
				CircuitDownloaderTest.this.result = c;
				CircuitDownloaderTest.this.answered = true;
			}
		});
		String message = SampleCircuit.waitForDialog(new java.util.concurrent.Callable<Boolean>()
		{
			public Boolean call()
			{
				return CircuitDownloaderTest.this.answered;
			}
		});
		if (message != null)
		{
			ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
		}
		assertTrue(this.answered);
		return message;
	}

	@Test
	public void installsTheCircuitFromTheServer() throws Exception
	{
		assertEquals(Settings.getString("jdp_CircuitInstalled"), this.download(1, 0, -1));
		assertEquals(1, this.result.ID);
		assertEquals(3, this.result.riddles.size());
		String request = this.server.requests.get(0);
		assertTrue(request, request.matches("/special/circuit.php\\?id=1&test=0&os=1&osversion=35&device=.+&deviceid=\\w+"));
		assertEquals(1 + this.result.fileDownloads.size(), this.server.requests.size());
		File files = Settings.getInstance().getFilesDirectory(this.result);
		assertTrue(new File(files, "targets.xml").exists());
		assertTrue(new File(files.getParentFile(), "circuit.xml").exists());
		assertFalse(Settings.getInstance().applicationContext.getFileStreamPath("tmp_circuit1").exists());
		assertTrue(Settings.getInstance().isCircuitOwnedAndDownloaded(1));
		assertEquals("Sample circuit", Settings.getInstance().loadCircuitShort(1).name);
	}

	@Test
	public void failuresSayWhyAndGiveNoCircuit() throws Exception
	{
		assertEquals(Settings.getString("jdp_CircuitUnavailable"), this.download(9, 0, -1));
		assertNull(this.result);
		assertEquals(Settings.getString("jdp_UpdateApp"), this.download(2, 0, -1));
		assertNull(this.result);
		assertEquals(Settings.getString("jdp_CircuitUnavailable"), this.download(3, 0, -1));
		assertFalse(this.server.requests.toString().contains("pin.png"));
		assertFalse(Settings.getInstance().isCircuitOwnedAndDownloaded(3));
		this.server.stop();
		assertEquals(Settings.getString("jdp_CircuitUnavailable"), this.download(1, 0, -1));
		assertNull(this.result);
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

		assertNull(this.download(1, 0, -1));
		assertEquals(requests, this.server.requests.size());
		assertEquals(2, this.result.riddles.get(0).controller.solved);

		assertEquals(Settings.getString("jdp_CircuitInstalled"), this.download(1, 1, -1));
		assertTrue(this.server.requests.size() > requests);
		assertEquals(7, this.result.controller.f3PlayerId);
		requests = this.server.requests.size();

		assertNull(this.download(1, 2, -1));
		assertEquals(requests, this.server.requests.size());
		assertEquals(3, this.result.riddles.size());
	}
}
