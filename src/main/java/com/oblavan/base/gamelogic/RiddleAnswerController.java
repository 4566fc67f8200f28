package com.oblavan.base.gamelogic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.oblavan.base.ActivityReceiver;
import com.oblavan.base.Settings;
import com.oblavan.base.data.RiddleAnswer;

/**
 * What play changes on an answer: its saved game state, and the riddle it solves.
 */
public class RiddleAnswerController
{
	public enum WrongUserInterfaceType
	{
		POPUP_INFO
	}

	RiddleAnswer answer;
	public String state = "";

	public RiddleAnswerController(RiddleAnswer answer)
	{
		this.answer = answer;
	}

	/**
	 * The description at that index, or "" past the end.
	 */
	public String getDescriptionFromIndex(int index)
	{
		if (index < this.answer.descriptions.size())
		{
			return this.answer.descriptions.get(index);
		}
		return "";
	}

	/**
	 * Open while its riddle is not solved.
	 */
	public boolean isOpened()
	{
		return this.answer.circuitRiddle.controller.solved != 2;
	}

	/**
	 * Solves the riddle, lets the pins change and saves the circuit.
	 */
	public void rightAnswer(Context context, boolean save, boolean silent, int points, boolean notify)
	{
		this.answer.circuitRiddle.controller.solved = 2;
		ActivityReceiver.fireEvent("com.oblavan.base.ANNOTATIONS_CHANGED");
		Settings.getInstance().saveCircuit(this.answer.circuitRiddle.circuit);
	}

	public void wrongAnswer(Context context, WrongUserInterfaceType type, int tries, String message)
	{
		if (type == WrongUserInterfaceType.POPUP_INFO)
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			alert.setMessage(Settings.getString("jdp_WrongAnswer"));
			alert.setPositiveButton(Settings.getString("jdp_OK"), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					dialog.cancel();
				}
			});
			alert.show();
		}
	}
}
