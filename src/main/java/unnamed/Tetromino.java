/*
 * Models one four-block piece on a grid of Cell objects. The constructor lays out the blocks for
 * one of seven shapes, and every move or rotation goes through moveBlocks. moveBlocks calls each
 * block's tryMove and, if one fails, reverts the blocks already moved. rotation counts orientation
 * steps and chooses the offset table each rotateType method applies. draw paints over the spot
 * last drawn, then draws the blocks at their current place.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Tetromino
{
	/**
	 * Always four blocks; every loop and offset array here indexes 0 to 3.
	 */
	public Piece[] blocks = new Piece[4];
	public int colour;
	public int rotation;
	public int shape;
	/**
	 * Colour used by draw to paint over the spot where the blocks were last drawn.
	 */
	public int backColor = 0xffffff;
	/**
	 * Must be set before draw, which takes its Graphics from the engine.
	 */
	public TetrisCanvas engine;
public Tetromino(int whatType)
{
	// A whatType outside 1 to 7 leaves every block null and shape at 0.
	switch (whatType)
	{
		case 1:
			setShape1();
			break;
		case 2:
			setShape2();
			break;
		case 3:
			setShape3();
			break;
		case 4:
			setShape4();
			break;
		case 5:
			setShape5();
			break;
		case 6:
			setShape6();
			break;
		case 7:
			setShape7();
			break;
	}
}
private void setShape1()
{
	// Shape 1 has no case in rotate, so rotating it returns 0 and rotation never changes.
	blocks[0] = new Piece(0, 0);
	blocks[1] = new Piece(1, 0);
	blocks[2] = new Piece(0, 1);
	blocks[3] = new Piece(1, 1);
	colour = 0x0000dd;
	shape = 1;
}
private void setShape2()
{
	blocks[0] = new Piece(0, 0);
	blocks[1] = new Piece(1, 0);
	blocks[2] = new Piece(2, 0);
	blocks[3] = new Piece(1, 1);
	colour = 0x00DD00;
	shape = 2;
}
public final void setShape3()
{
	blocks[0] = new Piece(1, 0);
	blocks[1] = new Piece(2, 0);
	blocks[2] = new Piece(0, 1);
	blocks[3] = new Piece(1, 1);
	colour = 0x00dddd;
	shape = 3;
}
public final void setShape4()
{
	blocks[0] = new Piece(0, 0);
	blocks[1] = new Piece(1, 0);
	blocks[2] = new Piece(1, 1);
	blocks[3] = new Piece(2, 1);
	colour = 0xff8040;
	shape = 4;
}
public final void setShape5()
{
	blocks[0] = new Piece(0, 0);
	blocks[1] = new Piece(1, 0);
	blocks[2] = new Piece(2, 0);
	blocks[3] = new Piece(0, 1);
	colour = 0xff00ff;
	shape = 5;
}
public final void setShape6()
{
	blocks[0] = new Piece(0, 0);
	blocks[1] = new Piece(1, 0);
	blocks[2] = new Piece(2, 0);
	blocks[3] = new Piece(2, 1);
	colour = 0xdddd00;
	shape = 6;
}
public final void setShape7()
{
	blocks[0] = new Piece(0, 0);
	blocks[1] = new Piece(1, 0);
	blocks[2] = new Piece(2, 0);
	blocks[3] = new Piece(3, 0);
	colour = 0xee0000;
	shape = 7;
}
public final int rotate(Cell[][] board)
{
    int rotateStatus = 0;
    switch (shape)
    {
        case 2:
            rotateStatus = rotateType2(board);
            break;
        case 3:
            rotateStatus = rotateType3(board);
            break;
        case 4:
            rotateStatus = rotateType4(board);
            break;
        case 5:
            rotateStatus = rotateType5(board);
            break;
        case 6:
            rotateStatus = rotateType6(board);
            break;
        case 7:
            rotateStatus = rotateType7(board);
            break;
    }
    // rotation advances only on success. For every shape that rotates, each block's offsets over
    // one full cycle sum to zero, so the piece ends where it began; for example, block 3 of shape
    // 2 moves dx -1, +2, -1, 0 and dy +1, -1, +1, -1.
    if (rotateStatus == 1)
    {
        ++rotation;
    }
    return rotateStatus;
}
private int rotateType2(Cell[][] board)
{
    int[] dx = {0,0,0,0}, dy = {0,0,0,0};
    // The default case covers both rotation 0 and rotation 4. It resets rotation to 0 before
    // moving, so a failed try is repeated later with the same offsets.
    switch (rotation)
    {
        case 1:
            dx[0] = 1; dx[3] = 2; dy[3] = -1;
            break;
        case 2:
            dx[3] = -1; dy[3] = 1;
            break;
        case 3:
                dx[0] = -1; dx[1] = 1; dy[1] = -1; dx[2] = 1; dy[2] = -1; dy[3] = -1;
            break;
        default:
            dx[1] = -1; dy[1] = 1; dx[2] = -1; dy[2] = 1; dx[3] = -1; dy[3] = 1;
            rotation = 0;  // back to the first orientation
            break;
    }
    return moveBlocks(board, dx, dy, false);
}

private int rotateType3(Cell[][] board)
{
    int[] dx = {0,0,0,0}, dy = {0,0,0,0};
    // The two offset tables are exact negatives of each other, so two successful turns put every
    // block back where it was. The same holds for shapes 4 and 7.
    switch (rotation)
    {
        case 1:
            dx[0] = 1; dx[1] = 2; dy[1] = -1; dx[2] = -1; dy[3] = -1;
            break;
        default:
            dx[0] = -1; dx[1] = -2; dy[1] = 1; dx[2] = 1; dy[3] = 1;
            rotation = 0;  // back to the first orientation
            break;
    }
    return moveBlocks(board, dx, dy, false);
}

private int rotateType4(Cell[][] board)
{
    int[] dx = {0,0,0,0}, dy = {0,0,0,0};
    switch (rotation)
    {
        case 1:
            dx[0] = -1; dx[1] = 1; dy[1] = -1; dx[3] = 2; dy[3] = -1;
            break;
        default:
            dx[0] = 1; dx[1] = -1; dy[1] = 1; dx[3] = -2; dy[3] = 1;
            rotation = 0;  // back to the first orientation
            break;
    }
    return moveBlocks(board, dx, dy, false);
}

private int rotateType5(Cell[][] board)
{
    int[] dx = {0,0,0,0}, dy = {0,0,0,0};
    switch (rotation)
    {
        case 1:
            dx[0] = 2; dx[2] = 1; dy[2] = -1; dx[3] = 1; dy[3] = -1;
            break;
        case 2:
            dx[0] = -2; dx[1] = 1; dy[1] = -1; dx[3] = -1; dy[3] = 1;
            break;
        case 3:
            dx[2] = 1; dy[2] = -1; dx[3] = -1; dy[3] = -1;
            break;
        default:
            dx[1] = -1; dy[1] = 1; dx[2] = -2; dy[2] = 2; dx[3] = 1; dy[3] = 1;
            rotation = 0;  // back to the first orientation
            break;
    }
    return moveBlocks(board, dx, dy, false);
}

private int rotateType6(Cell[][] board)
{
    int[] dx = {0,0,0,0}, dy = {0,0,0,0};
    switch (rotation)
    {
        case 1:
            dx[1] = -1; dy[1] = 1; dx[2] = 1; dx[3] = 2; dy[3] = -1;
            break;
        case 2:
            dx[0] = 1; dx[1] = 1; dx[2] = -1; dy[2] = 1; dx[3] = -1; dy[3] = 1;
            break;
        case 3:
            dx[0] = -1; dy[1] = -1; dx[2] = 2; dy[2] = -2; dx[3] = 1; dy[3] = -1;
            break;
        default:
            dx[2] = -2; dy[2] = 1; dx[3] = -2; dy[3] = 1;
            rotation = 0;  // back to the first orientation
            break;
    }
    return moveBlocks(board, dx, dy, false);
}

private int rotateType7(Cell[][] board)
{
    int[] dx = {0,0,0,0}, dy = {0,0,0,0};
    switch (rotation)
    {
        case 1:
            dx[0] = -1; dy[0] = 1; dx[2] = 1; dy[2] = -1; dx[3] = 2; dy[3] = -2;
            break;
        default:
            dx[0] = 1; dy[0] = -1; dx[2] = -1; dy[2] = 1; dx[3] = -2; dy[3] = 2;
            rotation = 0;  // back to the first orientation
            break;
    }
    return moveBlocks(board, dx, dy, false);
}

public final int moveBlocks(Cell[][] board, int[] dx, int[] dy, boolean checkOnly)
{
	// Try to move each piece according to the values given in the arrays
	for (int i = 0; i < blocks.length; ++i)
	{
		int status;
		// tryMove's status is returned unchanged; only 1 counts as success.
		if ((status = blocks[i].tryMove(board, dx[i], dy[i], checkOnly)) != 1)
		{
			// Oops - at least one piece has run into something, so it is impossible
			// to move this tetromino in the given direction. Undo the moves we made.
			for (int k = i-1; k >= 0; --k)
			{
			   // Only the blocks before i are reverted; block i stays as its own tryMove left it.
			   blocks[k].revert();
			}
			return status;
		}
	}
	// No problems found...return success.
	return 1;
}
/**
 * Direction 1 is down, 2 left, 3 right. Any other value gives zero offsets for every block.
 * checkOnly is passed on to each block's tryMove.
 */
public final synchronized int moveDirection(Cell[][] board, int direction, boolean checkOnly)
{
	int dx = 0, dy = 0;
	int[] xAry, yAry;
	xAry = new int[4];
	yAry = new int[4];
	switch (direction)
	{
		// Set dx and dy according to the direction we are trying to move
		case 1:
			dx = 0; dy = 1;
			break;
		case 2:
			dx = -1; dy = 0;
			break;
		case 3:
			dx = 1; dy = 0;
			break;
	}
	// Every block gets the same offset, so the piece keeps its form while it moves.
	for(int i = 0; i < xAry.length; ++i)
	{
		xAry[i] = dx;
		yAry[i] = dy;
	}
	return moveBlocks(board, xAry, yAry, checkOnly);
}
/**
 * Shifts the current and prev positions but not the start, so the next draw still paints over the
 * place drawn last.
 */
public final synchronized void translate(int xDistance, int yDistance)
{
	for (int i = 0; i < blocks.length; ++i)
	{
		blocks[i].prevColumn += xDistance;
		blocks[i].prevRow += yDistance;
		blocks[i].column += xDistance;
		blocks[i].row += yDistance;
	}
}
/**
 * Also shifts the start position, so the next draw paints over the shifted place rather than the
 * old one.
 */
public final void translateAndSave(int xDistance, int yDistance)
{
	for (int i = 0; i < blocks.length; ++i)
	{
		blocks[i].startColumn += xDistance;
		blocks[i].startRow += yDistance;
		blocks[i].prevColumn += xDistance;
		blocks[i].prevRow += yDistance;
		blocks[i].column += xDistance;
		blocks[i].row += yDistance;
	}
}
public final void draw(int boardX, int boardY)
{
	Graphics g = engine.graphics;
	// All four old spots are painted over before any block is drawn, so one block's repaint cannot
	// wipe another block that now sits there.
	for (int k = 0; k < blocks.length; ++k)
	{
		blocks[k].drawAtStart(g, boardX, boardY, backColor);
	}
	for (int i = 0; i < blocks.length; ++i)
	{
		blocks[i].draw(g, boardX, boardY, colour);
		// The start is copied from the current place, so the next draw paints over exactly what
		// this one drew.
		blocks[i].startColumn = blocks[i].column;
		blocks[i].startRow = blocks[i].row;
	}
}
}
