package common.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import com.oblavan.base.Settings;

public class GUIUtils
{
	/**
	 * Lets the action bar ask the activity for its menu again.
	 */
	public static void refreshActionBarMenu(Activity activity)
	{
		if (activity != null)
		{
			activity.invalidateOptionsMenu();
		}
	}

	/**
	 * A tab indicator: the named drawable above the label, when there is one.
	 */
	public static LinearLayout getTabIndicatorView(Context context, TabWidget tabWidget, String label, String drawableName)
	{
		LinearLayout view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setGravity(Gravity.CENTER);
		ImageView icon = new ImageView(context);
		icon.setImageDrawable(Settings.getDrawable(drawableName));
		view.addView(icon);
		if (label != null)
		{
			TextView text = new TextView(context);
			text.setText(label);
			view.addView(text);
		}
		return view;
	}
}
