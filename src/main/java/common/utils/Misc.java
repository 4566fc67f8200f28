package common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;

import com.oblavan.base.FlipperActivity;
import com.oblavan.base.Settings;
import com.oblavan.base.data.BagObject;

public class Misc
{
	public static Intent newEmailIntent(Context context, String address, String subject, String body, String cc)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_CC, new String[] { cc });
		intent.setType("message/rfc822");
		return intent;
	}

	/**
	 * Opens the object on the game screen's bag tab: its view is pushed there, or its screen
	 * starts.
	 */
	public static void pushObject(int objectID, boolean animated, Context context)
	{
		BagObject object = Settings.getInstance().playedCircuit.controller.getXmlObjectWithId(objectID);
		if (object == null)
		{
			return;
		}
		FlipperActivity flipper = Settings.getInstance().engineActivity.selectBag();
		View view = object.controller.launchActivityOrGetViewToPush(flipper);
		if (view != null)
		{
			flipper.push(view);
		}
	}

	/**
	 * Web links open in the browser; the page's own files load in place.
	 */
	public static boolean shouldOverrideUrlLoading(Activity activity, WebView view, String url)
	{
		if (url.startsWith("http://") || url.startsWith("https://"))
		{
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		}
		return false;
	}

	/**
	 * Adds the picture to the device's image library; true when it was saved.
	 */
	public static boolean savePictureToLibrary(Context context, Bitmap bitmap, String name, boolean notify)
	{
		return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, name, name) != null;
	}
}
