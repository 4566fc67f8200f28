package common.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's static default faces (DEFAULT, SERIF, ...) by a font of the assets.
 */
public class FontsOverride
{
	public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName)
	{
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontAssetName);
		try
		{
			Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
			field.setAccessible(true);
			field.set(null, typeface);
		}
		catch (Exception e)
		{
			Debug.error("FONTS", "" + e);
		}
	}
}
