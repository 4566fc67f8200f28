package com.oblavan.base.components.imagezoom;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.oblavan.base.Settings;

import java.util.ArrayList;

/**
 * Offline maps (or plain images of the played circuit), shown one at a time with previous/next
 * buttons, each in an OfflineMapView built when it is shown. The shown view listens while
 * attached and not paused.
 */
public class OfflineMapGallery extends FrameLayout
{
	private ArrayList<String> names;
	private OfflineMapView view;
	private Button previous;
	private Button next;
	private int currentIndex = 0;
	private boolean listening = false;
	private boolean attached = false;
	private boolean paused = false;
	private boolean destroyed = false;

	public OfflineMapGallery(Context context, ArrayList<String> names, int startIndex)
	{
		super(context);
		this.names = names;
		this.previous = this.newButton("<", Gravity.LEFT | Gravity.CENTER_VERTICAL, -1);
		this.next = this.newButton(">", Gravity.RIGHT | Gravity.CENTER_VERTICAL, 1);
		this.show(startIndex);
	}

	/**
	 * The map's view, built when it is shown: one built while hidden would spend OfflineMapView's
	 * one layout retry unseen and leave its pins unplaced.
	 */
	private OfflineMapView newView(String name)
	{
		String[] corners = Settings.getInstance().playedCircuit.controller.offlineMapCorners.get(name);
		String[] mapInfos = new String[] { name };
		if (corners != null)
		{
			mapInfos = new String[corners.length + 1];
			mapInfos[0] = name;
			System.arraycopy(corners, 0, mapInfos, 1, corners.length);
		}
		return new OfflineMapView(getContext(), mapInfos, null);
	}

	private Button newButton(String text, int gravity, final int step)
	{
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				show(currentIndex + step);
			}
		});
		addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
		return button;
	}

	/**
	 * Shows the map at index (kept within the list) in place of the current one.
	 */
	private void show(int index)
	{
		this.listen(false);
		this.currentIndex = Math.max(0, Math.min(index, this.names.size() - 1));
		if (this.view != null)
		{
			removeView(this.view);
		}
		if (!this.names.isEmpty())
		{
			this.view = this.newView(this.names.get(this.currentIndex));
			addView(this.view, 0);
		}
		this.previous.setVisibility(this.currentIndex > 0 ? View.VISIBLE : View.GONE);
		this.next.setVisibility(this.currentIndex < this.names.size() - 1 ? View.VISIBLE : View.GONE);
		this.listen(this.attached && !this.paused && !this.destroyed);
	}

	/**
	 * Starts or stops the shown view; OfflineMapView.onStop must follow its onStart.
	 */
	private void listen(boolean on)
	{
		if (on != this.listening && this.view != null)
		{
			this.listening = on;
			if (on)
			{
				this.view.onStart();
			}
			else
			{
				this.view.onStop();
			}
		}
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		this.attached = true;
		this.listen(!this.paused && !this.destroyed);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		this.attached = false;
		this.listen(false);
		super.onDetachedFromWindow();
	}

	public int getCurrentIndex()
	{
		return this.currentIndex;
	}

	public void onDestroy()
	{
		this.destroyed = true;
		this.listen(false);
	}

	public void annotationsChanged()
	{
		if (this.view != null)
		{
			this.view.annotationsChanged();
		}
	}

	/**
	 * Shows the first wanted map.
	 */
	public void wantedIndexes(ArrayList<Integer> indexes)
	{
		if (!indexes.isEmpty())
		{
			this.show(indexes.get(0).intValue());
		}
	}

	public void pause(boolean paused)
	{
		this.paused = paused;
		this.listen(this.attached && !paused && !this.destroyed);
	}
}
