package com.oblavan.base.components.objects;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.oblavan.base.ActivityReceiver;
import com.oblavan.base.ApplicationNotifiable;
import com.oblavan.base.data.BagObject;

import common.utils.MeasureUtils;
import common.utils.Misc;

import java.util.ArrayList;

/**
 * A list of bag objects: each one's icon and title, with a mark while it was never opened; a tap
 * opens the object on the bag tab. The rows follow the list, anew on each OBJECT_CHANGED.
 */
public class BagObjectsView extends LinearLayout implements ApplicationNotifiable
{
	private ArrayList<BagObject> objects;
	private LinearLayout list;
	private ActivityReceiver receiver;

	public BagObjectsView(Context context, ArrayList<BagObject> objects)
	{
		super(context);
		this.objects = objects;
		this.list = new LinearLayout(context);
		this.list.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(context);
		scroll.addView(this.list);
		this.addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.refresh();
	}

	/**
	 * A row per object, tagged with it: icon, title, then the mark, shown while not viewed.
	 */
	public void refresh()
	{
		this.list.removeAllViews();
		int iconSize = MeasureUtils.dipToPixel(48);
		for (final BagObject object : this.objects)
		{
			LinearLayout row = new LinearLayout(getContext());
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setTag(object);
			ImageView icon = new ImageView(getContext());
			icon.setImageDrawable(object.controller.getIconDrawable());
			row.addView(icon, new LayoutParams(iconSize, iconSize));
			TextView title = new TextView(getContext());
			title.setText(object.title);
			row.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			TextView mark = new TextView(getContext());
			mark.setText("\u25CF");
			mark.setVisibility(object.controller.isViewed() ? View.INVISIBLE : View.VISIBLE);
			row.addView(mark);
			row.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					Misc.pushObject(object.ID, true, getContext());
				}
			});
			this.list.addView(row);
		}
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		this.refresh();
		this.receiver = new ActivityReceiver(this);
		getContext().registerReceiver(this.receiver, new IntentFilter("com.oblavan.base.OBJECT_CHANGED"));
	}

	@Override
	protected void onDetachedFromWindow()
	{
		getContext().unregisterReceiver(this.receiver);
		super.onDetachedFromWindow();
	}

	public void event(String action, Intent intent)
	{
		this.refresh();
	}
}
