package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The band under the board, the screen's full width: level on the left and score on the right, on
 * the bottom line where drawClock writes too. It draws through owner.graphics, the Graphics of the
 * latest paint.
 */
public final class ScoreBoard
{
	public TetrisCanvas owner;
	private int top;	// y location of the band
	private int width, height;	// Size of the band
	private int level;
	private int score;

	public ScoreBoard(Board board, int screenWidth, int screenHeight)
	{
		top = Board.getBoardY() + board.getBoardHeight();
		width = screenWidth;
		height = screenHeight - top;
	}

	public final void reset()
	{
		level = 0;
		score = 0;
		clear();
	}

	public final void clear()
	{
		owner.graphics.setColor(0);
		owner.graphics.fillRect(0, top, width, height);
	}

	public final void setLevel(int level)
	{
		this.level = level;
		clear();
		draw(level);
	}

	public final void setScore(int score)
	{
		this.score = score;
		clear();
		draw(level);
	}

	public final void draw(int level)
	{
		Graphics g = owner.graphics;
		int y = top + height - TetrisCanvas.fontHeight;
		g.setFont(TetrisCanvas.font);
		g.setColor(0xffffff);
		g.drawString("LEVEL " + level, 0, y, Graphics.TOP|Graphics.LEFT);
		g.drawString("SCORE " + score, width, y, Graphics.TOP|Graphics.RIGHT);
	}
}
