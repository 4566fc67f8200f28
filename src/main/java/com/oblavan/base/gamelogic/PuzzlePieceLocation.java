package com.oblavan.base.gamelogic;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Where the player put a piece of an image puzzle: the piece's index and its cell.
 */
public class PuzzlePieceLocation
{
	public int piece;
	public int cell;

	public void writeExternal(ObjectOutput out) throws IOException
	{
		out.writeInt(this.piece);
		out.writeInt(this.cell);
	}

	public void readExternal(ObjectInput in) throws IOException
	{
		this.piece = in.readInt();
		this.cell = in.readInt();
	}
}
