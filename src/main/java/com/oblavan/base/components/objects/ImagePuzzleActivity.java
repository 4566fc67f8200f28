package com.oblavan.base.components.objects;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.oblavan.base.Settings;
import com.oblavan.base.data.BagObject;
import com.oblavan.base.gamelogic.BagObjectController;
import com.oblavan.base.gamelogic.PuzzlePieceLocation;

import common.utils.MeasureUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * The image puzzle of a type-13 object: its asset cut in GRID x GRID pieces, piece i belonging in
 * cell i. The player taps a loose piece, then a cell to put it there; tapping a filled cell takes
 * its piece back. The placed pieces are kept in the object's puzzlePieces, and saved.
 */
public class ImagePuzzleActivity extends Activity
{
	public static final int GRID = 3;

	public ImageView[] cells = new ImageView[GRID * GRID];
	public LinearLayout loose;
	private BagObject object;
	private Bitmap[] pieces = new Bitmap[GRID * GRID];
	private ArrayList<Integer> looseOrder = new ArrayList<Integer>();
	private int selected = -1;

	public static void launch(BagObjectController controller)
	{
		// The controller does not show its object: the circuit's object that owns it.
		for (BagObject object : Settings.getInstance().playedCircuit.allObjects)
		{
			if (object.controller == controller)
			{
				Intent intent = new Intent(Settings.getInstance().engineActivity, ImagePuzzleActivity.class);
				intent.putExtra("objectID", object.ID);
				Settings.getInstance().engineActivity.startActivity(intent);
			}
		}
	}

	/**
	 * The piece of that index: its column is index % GRID, its row index / GRID.
	 */
	public static Bitmap piece(Bitmap image, int index)
	{
		int width = image.getWidth() / GRID;
		int height = image.getHeight() / GRID;
		return Bitmap.createBitmap(image, (index % GRID) * width, (index / GRID) * height, width, height);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.object = Settings.getInstance().playedCircuit.controller.getXmlObjectWithId(getIntent().getIntExtra("objectID", 0));
		Bitmap image = this.object == null ? null : BitmapFactory.decodeFile(Settings.getInstance().getFilesDirectory(this.object.circuit, this.object.asset).getPath());
		if (image == null)
		{
			this.finish();
			return;
		}
		LinearLayout page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);
		int size = MeasureUtils.getDeviceMinSize() / GRID;
		for (int i = 0; i < GRID * GRID; i++)
		{
			this.pieces[i] = piece(image, i);
			this.looseOrder.add(i);
			if (i % GRID == 0)
			{
				LinearLayout row = new LinearLayout(this);
				page.addView(row);
			}
			final int cell = i;
			this.cells[i] = new ImageView(this);
			this.cells[i].setBackgroundColor(0xFF444444);
			this.cells[i].setPadding(1, 1, 1, 1);
			this.cells[i].setScaleType(ImageView.ScaleType.FIT_XY);
			this.cells[i].setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					ImagePuzzleActivity.this.cellTapped(cell);
				}
			});
			((LinearLayout) page.getChildAt(page.getChildCount() - 1)).addView(this.cells[i], new LinearLayout.LayoutParams(size, size));
		}
		// The loose pieces come in an order of their own, the same at each opening.
		Collections.shuffle(this.looseOrder, new Random(this.object.ID));
		this.loose = new LinearLayout(this);
		HorizontalScrollView scroll = new HorizontalScrollView(this);
		scroll.addView(this.loose);
		page.addView(scroll);
		setContentView(page);
		this.show();
	}

	private PuzzlePieceLocation locationOfCell(int cell)
	{
		for (PuzzlePieceLocation location : this.object.controller.puzzlePieces)
		{
			if (location.cell == cell)
			{
				return location;
			}
		}
		return null;
	}

	/**
	 * Puts the selected piece there (the piece in it goes back loose), or takes the cell's piece
	 * back when none is selected.
	 */
	private void cellTapped(int cell)
	{
		PuzzlePieceLocation old = this.locationOfCell(cell);
		if (old != null)
		{
			this.object.controller.puzzlePieces.remove(old);
		}
		if (this.selected >= 0)
		{
			PuzzlePieceLocation location = new PuzzlePieceLocation();
			location.piece = this.selected;
			location.cell = cell;
			this.object.controller.puzzlePieces.add(location);
			this.selected = -1;
		}
		Settings.getInstance().saveCircuit(this.object.circuit);
		this.show();
	}

	private void show()
	{
		ArrayList<Integer> placed = new ArrayList<Integer>();
		for (int cell = 0; cell < GRID * GRID; cell++)
		{
			PuzzlePieceLocation location = this.locationOfCell(cell);
			this.cells[cell].setImageDrawable(location == null ? null : new BitmapDrawable(getResources(), this.pieces[location.piece]));
			if (location != null)
			{
				placed.add(location.piece);
			}
		}
		this.loose.removeAllViews();
		int size = MeasureUtils.getDeviceMinSize() / GRID;
		for (final Integer piece : this.looseOrder)
		{
			if (!placed.contains(piece))
			{
				ImageView view = new ImageView(this);
				view.setImageBitmap(this.pieces[piece]);
				view.setPadding(4, 4, 4, 4);
				view.setBackgroundColor(piece == this.selected ? 0xFFFFFF00 : 0);
				view.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						ImagePuzzleActivity.this.selected = piece;
						ImagePuzzleActivity.this.show();
					}
				});
				this.loose.addView(view, new LinearLayout.LayoutParams(size, size));
			}
		}
	}
}
