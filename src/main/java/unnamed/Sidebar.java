package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The strip right of the board, up to the screen's edge: the next piece on top and the lines left
 * in the level under it. align places both inside the strip as Board does (1 left, 2 centre,
 * 3 right). It draws through owner.graphics, the Graphics of the latest paint.
 */
public final class Sidebar
{
	public TetrisCanvas owner;
	private int align;
	private int left;	// x location of the strip
	private int width;	// Width of the strip
	private int height;	// Height of the strip, the board's

	public Sidebar(int align, Board board, int screenWidth)
	{
		this.align = align;
		left = Board.getBoardX() + board.getBoardWidth();
		width = screenWidth - left;
		height = board.getBoardHeight();
	}

	private int alignX(int pixels)
	{
		switch (align)
		{
			case 2:
				return left + (width - pixels) / 2;
			case 3:
				return left + width - pixels;
		}
		return left;
	}

	public final void clear()
	{
		owner.graphics.setColor(0);
		owner.graphics.fillRect(left, 0, width, height);
	}

	public final void setPieceType(int pieceType)
	{
		// The preview is 4 cells by 2, room for any piece, one cell below the top.
		int x = alignX(Cell.size * 4);
		owner.graphics.setColor(0);
		owner.graphics.fillRect(x, Cell.size, Cell.size * 4, Cell.size * 2);
		Tetromino next = new Tetromino(pieceType);
		next.engine = owner;
		next.backColor = 0;
		next.draw(x, Cell.size);
	}

	public final void setLinesLeft(int linesLeft)
	{
		Graphics g = owner.graphics;
		String lines = String.valueOf(linesLeft);
		// The number sits one cell below the preview.
		int top = Cell.size * 4;
		g.setColor(0);
		g.fillRect(left, top, width, TetrisCanvas.fontHeight);
		g.setFont(TetrisCanvas.font);
		g.setColor(0xffffff);
		g.drawString(lines, alignX(TetrisCanvas.font.stringWidth(lines)), top, Graphics.TOP|Graphics.LEFT);
	}
}
