/*
 * Tests of the screens an object or answer opens: the image puzzle keeps placed pieces and feeds a
 * reassembled image, the camera object warns or saves a shot depending on the camera flag, and a
 * dynamic puzzle answer is accepted only once a needed piece is in the bag. tap(), the started
 * intent and the circuit all come from BagScreenTest, which this class extends.
 */
package com.oblavan.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.oblavan.base.components.ReassembledImageFactory;
import com.oblavan.base.components.objects.ImagePuzzleActivity;
import com.oblavan.base.components.objects.OverlayCameraObjectActivity;
import com.oblavan.base.components.riddles.DynPuzzleAnswerActivity;
import com.oblavan.base.data.BagObject;
import com.oblavan.base.data.RiddleAnswer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ObjectScreensTest extends BagScreenTest
{
	@Test
	public void placedPiecesAreKeptAndReassembled()
	{
		// Tapping object 122 starts the puzzle screen; its intent is kept to build the screen
		// twice, the second time as a reopening.
		tap(122);
		Intent intent = this.started;
		ImagePuzzleActivity puzzle = Robolectric.buildActivity(ImagePuzzleActivity.class, intent).setup().get();
		// Clicking the first loose piece and then cell 4 places that piece there.
		puzzle.loose.getChildAt(0).performClick();
		puzzle.cells[4].performClick();
		BagObject picture = this.circuit.controller.getXmlObjectWithId(122);
		// The placement is stored in the object's controller as one piece with its cell.
		assertEquals(1, picture.controller.puzzlePieces.size());
		assertEquals(4, picture.controller.puzzlePieces.get(0).cell);
		puzzle = Robolectric.buildActivity(ImagePuzzleActivity.class, intent).setup().get();
		// The reopened screen rebuilds from that record: cell 4 filled, cell 0 empty, eight pieces
		// still loose.
		assertEquals(8, puzzle.loose.getChildCount());
		assertTrue(puzzle.cells[4].getDrawable() != null);
		assertNull(puzzle.cells[0].getDrawable());

		BagObject reassembled = this.circuit.controller.getXmlObjectWithId(123);
		// referenceID points object 123 at puzzle 122, so its image is built from that puzzle's
		// pieces.
		reassembled.referenceID = 122;
		Bitmap image = BitmapFactory.decodeFile(Settings.getInstance().getFilesDirectory(ReassembledImageFactory.getReassembledImageUrl(reassembled)).getPath());
		// The top byte of an ARGB pixel is its alpha: the test expects (31, 31) opaque and (10,
		// 10) transparent.
		assertEquals(0xFF, image.getPixel(31, 31) >>> 24);
		assertEquals(0, image.getPixel(10, 10) >>> 24);
	}

	@Test
	public void cameraShotIsSavedWhereTheDeviceHasACamera()
	{
		tap(105);
		// Without the camera flag, the tap shows only a warning.
		assertEquals(Settings.getString("jdp_WarningCameraHardware"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		AppManager.getInstance().cameraAvailable = true;
		tap(105);
		OverlayCameraObjectActivity camera = Robolectric.buildActivity(OverlayCameraObjectActivity.class, this.started).setup().get();
		camera.shot.performClick();
		// The shot becomes a MediaStore insert whose display name is object.png.
		assertEquals("object.png", shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
	}

	@Test
	public void dynamicPuzzleIsSolvedOnlyWithEveryPiece()
	{
		RiddleAnswer answer = this.circuit.allAnswers.get(31);
		// The intent that launch starts is reused to build the screen twice, before and after the
		// piece is added.
		DynPuzzleAnswerActivity.launch(answer, true);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Robolectric.buildActivity(DynPuzzleAnswerActivity.class, intent).setup().get().ok.performClick();
		// Without object 116 in the bag, OK gives the wrong-answer dialog.
		assertEquals(Settings.getString("jdp_WrongAnswer"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		this.circuit.controller.addObjectToBag(this.circuit.controller.getXmlObjectWithId(116));
		DynPuzzleAnswerActivity screen = Robolectric.buildActivity(DynPuzzleAnswerActivity.class, intent).setup().get();
		screen.ok.performClick();
		// With the piece added, a fresh screen solves the riddle, setting solved to 2, and closes
		// itself.
		assertEquals(2, answer.circuitRiddle.controller.solved);
		assertTrue(screen.isFinishing());
	}
}
