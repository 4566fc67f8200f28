/*
 * Robolectric tests for the VideoPlayback AR screen as opened from a riddle answer. setUp parses a
 * one-answer circuit, writes the answer's target list and image into that circuit's files folder,
 * builds the engine activity, and reports a camera, an ARM CPU ABI and OpenGL ES 2 support. A test
 * changes one of these to make a launch or an init fail. open() calls VideoPlayback.launch, takes
 * the intent the engine started and builds the screen from it, while play() moves the main
 * looper's clock forward so the screen's timed updates run.
 */
package com.oblavan.argame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Build;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.oblavan.base.AppManager;
import com.oblavan.base.EngineActivity;
import com.oblavan.base.Settings;
import com.oblavan.base.data.Circuit;
import com.oblavan.base.data.RiddleAnswer;
import com.oblavan.base.network.CircuitXMLHandler;
import com.qualcomm.vuforia.CameraDevice;
import com.qualcomm.vuforia.Matrix34F;
import com.qualcomm.vuforia.Vec3F;
import com.qualcomm.vuforia.samples.SampleApplication.utils.SampleApplicationGLView;
import com.qualcomm.vuforia.samples.VideoPlayback.app.VideoPlayback.VideoPlayback;

import common.utils.MeasureUtils;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
public class VideoPlaybackTest
{
	/**
	 * Answer 7 names targets.xml as its correct value and found.png as its description; setUp
	 * writes both files, and the screen loads found.png as its only texture.
	 */
	private static final String CIRCUIT = "<circuit id=\"913\" name=\"AR\"><riddle id=\"1\" title=\"AR\"><answer id=\"7\" type=\"13\">"
			+ "<correct>targets.xml</correct><description>found.png</description></answer></riddle></circuit>";
	/**
	 * Two targets in file order, so getTargetIndex gives 0 for first and 1 for second.
	 */
	private static final String TARGETS = "<QCARConfig><Tracking><ImageTarget name=\"first\" size=\"200 100\"/>"
			+ "<ImageTarget name=\"second\" size=\"50 50\"/></Tracking></QCARConfig>";

	private Circuit circuit;
	private RiddleAnswer answer;
	private EngineActivity engine;

	@Before
	public void setUp() throws Exception
	{
		CircuitXMLHandler handler = new CircuitXMLHandler();
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(CIRCUIT)), handler);
		this.circuit = handler.circuit;
		this.answer = this.circuit.allAnswers.get(7);
		Settings settings = Settings.getInstance();
		MeasureUtils.init(settings.applicationContext);
		// The folder must exist first, or Files.copy and Files.write below throw
		// NoSuchFileException.
		settings.getFilesDirectory(this.circuit).mkdirs();
		Files.copy(Paths.get("src/main/assets/jdp_play.png"), settings.getFilesDirectory(this.circuit, "found.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
		Files.write(settings.getFilesDirectory(this.circuit, "targets.xml").toPath(), TARGETS.getBytes("UTF-8"));
		settings.playedCircuit = this.circuit;
		this.engine = Robolectric.buildActivity(EngineActivity.class).setup().get();
		// These three settings let the device pass the AR hardware check: a camera, an ARM ABI,
		// and reqGlEsVersion 0x20000, which that field reads as OpenGL ES 2.0.
		ReflectionHelpers.setField(AppManager.getInstance(), "cameraAvailable", true);
		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "armeabi-v7a");
		ConfigurationInfo info = new ConfigurationInfo();
		info.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) this.engine.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
	}

	@After
	public void tearDown()
	{
		// CameraDevice is used through static calls, so a target shown by one test would still be
		// in view in the next.
		CameraDevice.hideTarget(0);
	}

	/**
	 * The controller is returned still live so a test can pause, stop and destroy the screen
	 * itself; the win test checks the answer's state only after destroy.
	 */
	private ActivityController<VideoPlayback> open()
	{
		VideoPlayback.launch(this.answer, true);
		Intent intent = shadowOf((Activity) this.engine).getNextStartedActivity();
		assertEquals(VideoPlayback.class.getName(), intent.getComponent().getClassName());
		ActivityController<VideoPlayback> controller = Robolectric.buildActivity(VideoPlayback.class, intent).setup();
		// Lets the screen's posted setup work run before a test inspects it.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/**
	 * The main looper is paused under Robolectric, so delayed tasks due within duration run only
	 * here.
	 */
	private void play(Duration duration)
	{
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	@Test
	public void withoutArHardwareTheWarningShows()
	{
		// With both ABIs x86 the hardware check fails: launch shows the warning dialog and starts
		// no activity.
		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI2", "x86");
		VideoPlayback.launch(this.answer, true);
		assertEquals(Settings.getString("jdp_WarningRAHardware"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf((Activity) this.engine).getNextStartedActivity());
	}

	@Test
	public void targetZeroInViewWinsAndLeavingReportsTheWin()
	{
		ActivityController<VideoPlayback> controller = this.open();
		VideoPlayback screen = controller.get();
		// The core's texture list holds the answer's description image, and the screen keeps
		// textures in a 100-slot vector where slot 7 is filled.
		assertEquals(Arrays.asList("found.png"), screen.core.getTextures());
		Vector<?> textures = ReflectionHelpers.getField(screen, "mTextures");
		assertEquals(100, textures.size());
		assertNotNull(textures.get(7));
		assertEquals(0, screen.getTargetIndex("first"));
		assertEquals(1, screen.getTargetIndex("second"));
		ViewGroup content = screen.findViewById(android.R.id.content);
		boolean glView = false;
		// The GL view may be any child of the content frame, so every child is checked.
		for (int i = 0; i < content.getChildCount(); i++)
		{
			glView |= content.getChildAt(i) instanceof SampleApplicationGLView;
		}
		assertTrue(glView);

		Button close = ReflectionHelpers.getField(screen, "close");
		// With no target in view for one second, getOver stays 0 and the close button is drawn at
		// half opacity with the bad background.
		this.play(Duration.ofSeconds(1));
		assertEquals(0, screen.core.getOver());
		assertEquals(0.5f, close.getAlpha(), 0);
		assertEquals(Settings.getDrawableId("jdp_button_ra_bad"), shadowOf(close.getBackground()).getCreatedFromResId());

		Matrix34F pose = new Matrix34F();
		// Rows of a 3x4 pose: identity rotation and translation (0, 0, 500), putting target 0
		// straight ahead of the camera.
		pose.setData(new float[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 500});
		CameraDevice.showTarget(0, pose);
		this.play(Duration.ofSeconds(1));
		assertTrue(screen.core.getOver() > 0);
		// The origin of a target on the camera axis must project to the screen centre, within one
		// pixel on each axis; on a 1080x1920 display that is (540, 960).
		float[] centre = screen.getScreenPoint(new Vec3F(0, 0, 0), pose).getData();
		DisplayMetrics metrics = screen.getResources().getDisplayMetrics();
		assertEquals(metrics.widthPixels / 2f, centre[0], 1);
		assertEquals(metrics.heightPixels / 2f, centre[1], 1);
		assertEquals(1f, close.getAlpha(), 0);
		assertEquals(Settings.getDrawableId("jdp_button_ra_good"), shadowOf(close.getBackground()).getCreatedFromResId());
		HashMap<String, View> views = ReflectionHelpers.getField(screen, "checkViews");
		ImageView image = (ImageView) views.values().iterator().next();
		assertEquals(View.VISIBLE, image.getVisibility());
		assertNotNull(image.getDrawable());
		// A name that checkViews lacks is not added by updateCheckViews.
		HashMap<String, Vec3F> gone = new HashMap<String, Vec3F>();
		gone.put("gone", new Vec3F(0, 0, 0));
		screen.updateCheckViews(gone);
		assertFalse(views.containsKey("gone"));

		assertTrue(this.answer.controller.isOpened());
		// Closing after the win: once destroyed, the screen has closed the answer controller, set
		// the riddle controller's solved to 2 and written progress.dat next to the circuit's files
		// folder.
		close.performClick();
		controller.pause().stop().destroy();
		assertFalse(this.answer.controller.isOpened());
		assertEquals(2, this.answer.circuitRiddle.controller.solved);
		assertTrue(new java.io.File(Settings.getInstance().getFilesDirectory(this.circuit).getParentFile(), "progress.dat").exists());
	}

	@Test
	public void anInitErrorClosesAndReportsNothing() throws Exception
	{
		// Without targets.xml the screen's init fails, so it finishes, and the answer stays opened
		// because nothing is reported.
		Settings.getInstance().getFilesDirectory(this.circuit, "targets.xml").delete();
		ActivityController<VideoPlayback> controller = this.open();
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		assertTrue(this.answer.controller.isOpened());
	}
}
