/*
 * launch carries the answer's ID and the validate flag. onCreate parses the answer's first correct
 * answer as JSON and adds one square frame per listed piece, a third of the device's smaller side,
 * in a scrolling column. complete turns false on any piece the lookup misses or on malformed JSON.
 * validate reads that flag and does not look the pieces up again.
 */
package com.oblavan.base.components.riddles;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.oblavan.base.Settings;
import com.oblavan.base.data.BagObject;
import com.oblavan.base.data.Circuit;
import com.oblavan.base.data.RiddleAnswer;
import com.oblavan.base.gamelogic.RiddleAnswerController.WrongUserInterfaceType;

import common.utils.MeasureUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dynamic puzzle of an answer of type 14: its first correct answer names its pieces,
 * {"pieces":[{"object_id":"116"},...]}; each piece shows once the bag holds it, else an empty
 * frame. With validate, OK solves the riddle when the bag holds every piece.
 */
public class DynPuzzleAnswerActivity extends Activity
{
	public Button ok;
	private RiddleAnswer answer;
	/**
	 * Starts true, so an empty pieces array leaves it true and OK then solves the riddle at once.
	 */
	private boolean complete = true;

	public static void launch(RiddleAnswer answer, boolean validate)
	{
		Intent intent = new Intent(Settings.getInstance().engineActivity, DynPuzzleAnswerActivity.class);
		intent.putExtra("answerID", answer.ID);
		intent.putExtra("validate", validate);
		Settings.getInstance().engineActivity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Circuit circuit = Settings.getInstance().playedCircuit;
		this.answer = circuit.allAnswers.get(getIntent().getIntExtra("answerID", 0));
		LinearLayout page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);
		int size = MeasureUtils.getDeviceMinSize() / 3;
		try
		{
			JSONArray pieces = new JSONObject(this.answer.correctAnswers.get(0)).getJSONArray("pieces");
			for (int i = 0; i < pieces.length(); i++)
			{
				// getInt also converts a numeric string, so "116" gives 116; a null result leaves
				// the frame empty and the puzzle incomplete.
				BagObject piece = circuit.controller.getObjectWithId(pieces.getJSONObject(i).getInt("object_id"));
				ImageView view = new ImageView(this);
				view.setBackgroundColor(0xFF444444);
				if (piece != null)
				{
					view.setImageDrawable(piece.controller.getObjectBackground());
				}
				else
				{
					this.complete = false;
				}
				page.addView(view, new LinearLayout.LayoutParams(size, size));
			}
		}
		catch (JSONException e)
		{
			// A parse error stops the loop there: frames already added stay, the rest never show,
			// and the puzzle counts as incomplete.
			this.complete = false;
		}
		// The button needs both the validate extra and an opened answer; otherwise the screen only
		// shows the pieces.
		if (getIntent().getBooleanExtra("validate", false) && this.answer.controller.isOpened())
		{
			this.ok = new Button(this);
			this.ok.setText(Settings.getString("jdp_OK"));
			this.ok.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					validate();
				}
			});
			page.addView(this.ok);
		}
		ScrollView scroll = new ScrollView(this);
		scroll.addView(page);
		setContentView(scroll);
	}

	private void validate()
	{
		if (this.complete)
		{
			this.answer.controller.rightAnswer(this, true, false, 0, true);
			this.finish();
		}
		else
		{
			// complete is fixed in onCreate, so pressing OK again gives the same result until the
			// screen is reopened.
			this.answer.controller.wrongAnswer(this, WrongUserInterfaceType.POPUP_INFO, 0, "");
		}
	}
}
