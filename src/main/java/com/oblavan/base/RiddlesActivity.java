/*
 * Swaps between two pages built in code inside one activity: the riddle list and a single riddle.
 * shownRiddle records which page is up, and Back uses it to return from a riddle to the list
 * before leaving the tab. EngineActivity calls showRiddle directly to open a riddle from
 * elsewhere.
 */
package com.oblavan.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.oblavan.base.components.riddles.DynPuzzleAnswerActivity;
import com.oblavan.base.data.CircuitRiddle;
import com.oblavan.base.data.RiddleAnswer;
import com.qualcomm.vuforia.samples.VideoPlayback.app.VideoPlayback.VideoPlayback;

/**
 * The riddles tab: the circuit's riddles, then the one picked with its answers to play.
 */
public class RiddlesActivity extends Activity
{
	public CircuitRiddle shownRiddle;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.showList();
	}

	private LinearLayout newPage()
	{
		// Each page replaces the whole content with a fresh scroll view; the returned layout is
		// the one to fill.
		LinearLayout page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(page);
		setContentView(scroll);
		return page;
	}

	public void showList()
	{
		// Cleared so that Back on the list leaves the activity.
		this.shownRiddle = null;
		LinearLayout page = this.newPage();
		for (final CircuitRiddle riddle : Settings.getInstance().playedCircuit.riddles)
		{
			Button button = new Button(this);
			button.setText(riddle.title);
			button.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					showRiddle(riddle);
				}
			});
			page.addView(button);
		}
	}

	/**
	 * The riddle's text, and a button for each answer that opens its own screen.
	 */
	public void showRiddle(CircuitRiddle riddle)
	{
		this.shownRiddle = riddle;
		LinearLayout page = this.newPage();
		TextView title = new TextView(this);
		title.setText(riddle.title);
		page.addView(title);
		TextView text = new TextView(this);
		text.setText(android.text.Html.fromHtml(riddle.html));
		page.addView(text);
		for (final RiddleAnswer answer : riddle.answers)
		{
			// Only answers of types 13, 17 and 14 get a button, each labelled OK; the others show
			// nothing.
			if (answer.type == 13 || answer.type == 17 || answer.type == 14)
			{
				Button button = new Button(this);
				button.setText(Settings.getString("jdp_OK"));
				button.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						// Type 14 opens DynPuzzleAnswerActivity, while 13 and 17 open
						// VideoPlayback.
						if (answer.type == 14)
						{
							DynPuzzleAnswerActivity.launch(answer, true);
						}
						else
						{
							VideoPlayback.launch(answer, true);
						}
					}
				});
				page.addView(button);
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// From a riddle, Back goes to the list; from the list, Back does what it normally does.
		if (this.shownRiddle != null)
		{
			this.showList();
		}
		else
		{
			super.onBackPressed();
		}
	}
}
