package com.oblavan.base.components;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.oblavan.base.Settings;
import com.oblavan.base.components.objects.ImagePuzzleActivity;
import com.oblavan.base.data.BagObject;
import com.oblavan.base.gamelogic.PuzzlePieceLocation;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The image of a type-22 object: the image puzzle it refers to (referenceID, a type-13 object) as
 * the player reassembled it, each placed piece in its cell and the other cells empty.
 */
public class ReassembledImageFactory
{
	/**
	 * The name of that image in the circuit's files, written anew; the object's own asset when it
	 * refers to no image puzzle.
	 */
	public static String getReassembledImageUrl(BagObject object)
	{
		BagObject puzzle = object.circuit.controller.getXmlObjectWithId(object.referenceID);
		if (puzzle == null || puzzle.type != 13)
		{
			return object.asset;
		}
		Bitmap image = BitmapFactory.decodeFile(Settings.getInstance().getFilesDirectory(object.circuit, puzzle.asset).getPath());
		if (image == null)
		{
			return object.asset;
		}
		int width = image.getWidth() / ImagePuzzleActivity.GRID;
		int height = image.getHeight() / ImagePuzzleActivity.GRID;
		Bitmap reassembled = Bitmap.createBitmap(width * ImagePuzzleActivity.GRID, height * ImagePuzzleActivity.GRID, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(reassembled);
		for (PuzzlePieceLocation location : puzzle.controller.puzzlePieces)
		{
			canvas.drawBitmap(ImagePuzzleActivity.piece(image, location.piece), (location.cell % ImagePuzzleActivity.GRID) * width, (location.cell / ImagePuzzleActivity.GRID) * height, null);
		}
		String name = "reassembled" + object.ID + ".png";
		try
		{
			FileOutputStream out = new FileOutputStream(Settings.getInstance().getFilesDirectory(object.circuit, name));
			reassembled.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		catch (IOException e)
		{
			return object.asset;
		}
		return name;
	}
}
