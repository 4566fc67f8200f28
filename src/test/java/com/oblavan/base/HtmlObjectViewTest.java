/*
 * Robolectric tests of HtmlObjectView on the sample circuit's bag. They cover the page a letter
 * loads, its consume flow through the JavaScript interface and a confirm dialog, and image-only
 * objects with saving a picture to MediaStore. They also check that CircuitFilesProvider serves
 * page files only from inside the circuit folder.
 */
package com.oblavan.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;

import com.oblavan.base.components.objects.BagObjectsView;
import com.oblavan.base.components.objects.HtmlObjectJavascriptInterface;
import com.oblavan.base.components.objects.HtmlObjectView;
import com.oblavan.base.data.BagObject;

import common.utils.MeasureUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class HtmlObjectViewTest extends BagScreenTest
{
	/**
	 * Views are found by resource name through Settings.getResourceId.
	 */
	View part(View view, String id)
	{
		return view.findViewById(Settings.getResourceId(id));
	}

	@Test
	public void pageGetsItsTagsAndOverlayAndConsumes()
	{
		BagObject letter = this.circuit.controller.getXmlObjectWithId(102);
		// An overlay_top marker at the head of the html adds a top margin of getDeviceMinSize()/3
		// converted to dip.
		letter.html = "<!--overlay_top:button_pressed.png-->" + letter.html;
		HtmlObjectView view = (HtmlObjectView) tap(102);
		WebView web = (WebView) part(view, "jdp_objectwebview");
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
		// The base URL points at the circuit folder through the content provider, so relative
		// sources such as bell.mp3 load from there.
		assertEquals("content://com.oblavan.base" + Settings.getInstance().getFilesDirectory(this.circuit).getPath() + "/", page.baseUrl);
		// The page body has the player's gold filled in and a consume button that calls the
		// JeuDePiste interface.
		assertTrue(page.data.contains("You hold 10 gold. <audio src=\"bell.mp3\" controls></audio> <button onclick=\"JeuDePiste.consumeDialog()\">"));
		int overlay = MeasureUtils.pixelToDip(MeasureUtils.getDeviceMinSize() / 3);
		assertTrue(page.data.contains("margin:" + overlay + "px 5px 5px 5px"));
		assertEquals(View.GONE, part(view, "jdp_savepicturebutton").getVisibility());

		((HtmlObjectJavascriptInterface) shadowOf(web).getJavascriptInterface("JeuDePiste")).consumeDialog();
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Settings.getString("jdp_ConfirmConsume"), shadowOf(dialog).getMessage());
		// Confirming removes the object from the bag and pops back to the list, giving two
		// broadcasts in all, one for the opening and one for the consume.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(top(this.flipper) instanceof BagObjectsView);
		assertNull(this.circuit.controller.getObjectWithId(102));
		assertNull(top(this.flipper).findViewWithTag(letter));
		assertEquals(2, this.changes);
	}

	@Test
	public void withoutHtmlThePictureShowsAndCanBeSaved()
	{
		View photo = (View) tap(103);
		assertEquals(View.VISIBLE, part(photo, "jdp_backimage").getVisibility());
		assertEquals(View.GONE, part(photo, "jdp_savepicturebutton").getVisibility());
		this.flipper.pop(true);
		View poster = (View) tap(104);
		// 104 hides the web view and shows a save button whose click inserts object.png into
		// MediaStore.
		assertEquals(View.GONE, part(poster, "jdp_objectwebview").getVisibility());
		part(poster, "jdp_savepicturebutton").performClick();
		assertEquals("object.png", shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
	}

	@Test
	public void pageFilesAreServedFromTheAppsFolderOnly() throws Exception
	{
		android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// Registers the provider under PACKAGE_BASE, the authority that the page base URL uses.
		org.robolectric.Robolectric.setupContentProvider(CircuitFilesProvider.class, AppManager.PACKAGE_BASE);
		String base = "content://" + AppManager.PACKAGE_BASE + Settings.getInstance().getFilesDirectory(this.circuit).getPath() + "/";
		java.io.InputStream in = resolver.openInputStream(android.net.Uri.parse(base + "object.png"));
		// 0x89 is the first byte of the PNG signature, so the real file was read.
		assertEquals(0x89, in.read());
		in.close();
		try
		{
			// A path that climbs out of the folder with ../ must fail with FileNotFoundException,
			// and the test fails if it opens.
			resolver.openInputStream(android.net.Uri.parse(base + "../../../../../../etc/hostname"));
			org.junit.Assert.fail();
		}
		catch (java.io.FileNotFoundException e)
		{
		}
	}
}
