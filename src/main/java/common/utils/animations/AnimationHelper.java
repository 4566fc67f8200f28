/*
 * Builds a looping AnimationDrawable from a circuit's .anim file, adding the frames in file order.
 */
package common.utils.animations;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

import com.oblavan.base.Settings;
import com.oblavan.base.data.Circuit;

import common.utils.Files;

/**
 * A circuit's .anim file lists its frames, one a line: the image's file name, then its duration
 * in milliseconds.
 */
public class AnimationHelper
{
	public static AnimationDrawable getCircuitAnimation(Circuit circuit, String animName)
	{
		AnimationDrawable animation = new AnimationDrawable();
		// A failure reading the file, parsing a duration or loading an image is logged and stops
		// the loop, but the frames added so far are kept.
		try
		{
			String[] lines = Files.getStringFromFile(Settings.getInstance().getFilesDirectory(circuit, animName).getPath()).split("\n");
			for (String line : lines)
			{
				// "a.png 100" adds a.png for 100 ms; a line without exactly two fields, such as a
				// blank one, is skipped.
				String[] frame = line.trim().split("\\s+");
				if (frame.length == 2)
				{
					Drawable d = Settings.getInstance().getDPIDrawable(circuit, frame[0]);
					animation.addFrame(d, Integer.parseInt(frame[1]));
				}
			}
		}
		catch (Exception e)
		{
			common.utils.Debug.error("ANIMATION", "" + e);
		}
		// The bounds are set after the frames are added, since they take the animation's intrinsic
		// size.
		animation.setBounds(0, 0, animation.getIntrinsicWidth(), animation.getIntrinsicHeight());
		animation.setOneShot(false);
		return animation;
	}
}
