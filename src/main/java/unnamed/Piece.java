/*
 * One block of a falling shape: a Cell with its grid position, the position before its last
 * applied move, and where it was created. tryMove tests a board of cells for the floor, occupied
 * cells and bounds, and only a free move saves the old spot and shifts; revert restores that saved
 * spot. draw and drawAtStart paint a size-pixel square at the current or start position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Piece extends Cell
{
	public int prevColumn=0;
	public int prevRow=0;

	public int startColumn=0;
	public int startRow=0;

	public int column=0;
	public int row=0;
	
	public Piece(int column_,int row_)
	{
		column       = column_;
		row          = row_;
		prevColumn   = column;
		prevRow      = row;
		startColumn  = column;
		startRow     = row;
	}
	 
	//--------------------------------------------------------------------//
	
	public final void revert()
	{
		column = prevColumn;
		row    = prevRow;
	}


	//--------------------------------------------------------------------//
	// -1 = Out of bounds, 0 = Collides (check only), 1 = Moved, 2 = Blocked
	//--------------------------------------------------------------------//

	public final int tryMove(Cell cellbuffer[][], int offsetColumn, int offsetRow, boolean checkOnly)
	{
		try
		{
			// Row 18 and below count as floor: blocked, or 0 in check-only mode.
			if((row + offsetRow)>17){if(checkOnly)return 0; return 2;}
			// occupied 1 marks a filled cell. A column outside cellbuffer throws here and returns
			// -1 before the column check below runs.
			if(cellbuffer[column + offsetColumn][(row + offsetRow)].occupied==1){if(checkOnly)return 0; return 2;} 
			// Keeps moves within columns 0..9, and returns 2 even in check-only mode, unlike the
			// two checks above.
			if(((column + offsetColumn)<0)||((column + offsetColumn)>9))return 2;
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			// A negative index lands here, e.g. column 0 with offset -1 reads cellbuffer[-1] and
			// gives -1.
			return -1;
		}
		
		// checkOnly only changes the floor and occupied results; a free move is applied and
		// returns 1 even when it is set. Only an applied move updates the saved spot, so revert
		// undoes just the last applied step.
		prevColumn = column;
		prevRow=row;
		column+=offsetColumn;
		row+=offsetRow;
		return 1;
	}
	
	//--------------------------------------------------------------------//
	
	public final void draw(Graphics g,int xpos,int ypos,int color)
	{
		g.setColor(color);
		// Pixel position is the origin plus the grid position times Cell.size, e.g. size 8 and
		// column 3 give xpos+24.
		g.fillRect(xpos + (column * size), ypos + (row * size), size, size);
	}


	public final void drawAtStart(Graphics g,int xpos,int ypos,int color)
	{
		g.setColor(color);
		g.fillRect(xpos + (startColumn * size), ypos + (startRow * size), size, size);
	}
}
