/*
 * Checks the game's rules on the objects themselves: piece moves and turns on a 10 by 18 grid,
 * finding and clearing full rows, high-score order, the name entry ring and cursor, stored volume
 * and level five's start. Tests that need record stores or a running game first call Phone.fresh
 * and hold the canvas lock, so the loop stays between two frames while they act.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Gauge;

import org.junit.Test;

import static org.junit.Assert.*;

/** The rules the jobs rest on. */
public class RulesTest
{
	static Cell[][] emptyCells()
	{
		// Indexed [column][row], each slot a new Cell so none is null.
		Cell[][] cells = new Cell[10][18];
		for (int c = 0; c < 10; c++)
			for (int r = 0; r < 18; r++) cells[c][r] = new Cell();
		return cells;
	}

	/** Column and row of each block, in block order. */
	static void assertBlocks(Tetromino t, int... where)
	{
		// where holds one column,row pair per block: block i's column at where[2i], its row at
		// where[2i+1].
		for (int i = 0; i < 4; i++)
		{
			assertEquals("column of block " + i, where[i * 2], t.blocks[i].column);
			assertEquals("row of block " + i, where[i * 2 + 1], t.blocks[i].row);
		}
	}

	@Test
	public void tryMoveGivesItsFourResults()
	{
		Cell[][] cells = emptyCells();
		Piece p = new Piece(0, 16);
		assertEquals("off the board", -1, p.tryMove(cells, -1, 0, false));
		cells[0][17].occupied = 1;
		// With the cell below taken, a check-only move gives 0 and a real one gives 2.
		assertEquals("collides, only checked", 0, p.tryMove(cells, 0, 1, true));
		assertEquals("blocked", 2, p.tryMove(cells, 0, 1, false));
		assertEquals("moved", 1, p.tryMove(cells, 1, 1, false));
		assertEquals(1, p.column);
		assertEquals(17, p.row);
		// Row 18 lies past the last row and counts as blocked, 2, while checking alone gives 0.
		assertEquals("below the last row", 2, p.tryMove(cells, 0, 1, false));
		assertEquals(0, p.tryMove(cells, 0, 1, true));
		// Back to (0,16), where the piece stood before the one move that succeeded.
		p.revert();
		assertEquals(0, p.column);
		assertEquals(16, p.row);
	}

	@Test
	public void tetrominoesTurnAndStopAtWallsAndCells()
	{
		Cell[][] cells = emptyCells();
		Tetromino bar = new Tetromino(7);
		bar.translateAndSave(3, 5);
		// Flat on row 5 over columns 3 to 6, one turn stands the bar in column 4, rows 4 to 7.
		assertEquals(1, bar.rotate(cells));
		assertBlocks(bar, 4, 4, 4, 5, 4, 6, 4, 7);
		assertEquals(1, bar.rotate(cells));
		assertBlocks(bar, 3, 5, 4, 5, 5, 5, 6, 5);
		// A turn into an occupied cell leaves every block where it was.
		cells[4][7].occupied = 1;
		// cells[4][7] is the bar's bottom block when upright, so the turn is refused with 2.
		assertEquals(2, bar.rotate(cells));
		assertBlocks(bar, 3, 5, 4, 5, 5, 5, 6, 5);
		// Four turns bring a T back; the square never turns.
		Tetromino t = new Tetromino(2);
		t.translateAndSave(3, 10);
		for (int i = 0; i < 4; i++) assertEquals(1, t.rotate(cells));
		assertBlocks(t, 3, 10, 4, 10, 5, 10, 4, 11);
		assertEquals(0, new Tetromino(1).rotate(cells));
		// The wall stops a move left, and the blocks that moved go back.
		Tetromino s = new Tetromino(3);
		assertEquals(-1, s.moveDirection(cells, 2, false));
		assertBlocks(s, 1, 0, 2, 0, 0, 1, 1, 1);
	}

	@Test
	public void fullRowsAreFoundFromTheBottomAndTheRowsAboveFall()
	{
		Board b = new Board(1, 176, 220);
		for (int c = 0; c < 10; c++)
		{
			b.setCell(c, 0, 1);
			b.setCell(c, 5, 1);
			b.setCell(c, 9, 1);
		}
		b.setCell(0, 4, 0x42);
		// Rows 0, 5 and 9 are full; the search runs up from the bottom and finds 9 first.
		assertEquals(9, b.findFullRow());
		b.clearRow(9);
		// Clearing row 9 drops the rows above by one: full row 5 becomes 6 and the 0x42 cell from
		// row 4 moves to row 5.
		assertEquals(6, b.findFullRow());
		assertEquals(0x42, b.cells[0][5].color);
		assertEquals(0, b.cells[3][0].occupied);
		b.clearRow(6);
		// The old row 0, now row 2 after two falls; row 0 is left empty each time.
		assertEquals(2, b.findFullRow());
		b.clearRow(2);
		assertEquals(0, b.findFullRow());
		// Row 0 is never looked at.
		for (int c = 0; c < 10; c++) b.setCell(c, 0, 1);
		assertEquals(0, b.findFullRow());
	}

	@Test
	public void highScoreTableStaysInOrderAndDropsTheLowest() throws Exception
	{
		Phone.fresh();
		synchronized (Phone.canvas) // The title reads the table too.
		{
			for (int i = 1; i <= 10; i++) SaveData.addScore(i * 100, (short) 1, "P" + i);
			assertFalse(SaveData.isHighScore(100));
			assertTrue(SaveData.isHighScore(101));
			// Ten scores, 100 to 1000, are kept in ascending order, so 550 lands at index 4 and
			// 100 drops out.
			SaveData.addScore(550, (short) 2, "NEW");
			assertArrayEquals(new int[] {200, 300, 400, 500, 550, 600, 700, 800, 900, 1000}, SaveData.getScores());
			assertEquals("NEW", SaveData.getNames()[4]);
			assertEquals("P10", SaveData.getNames()[9]);
			assertEquals(2, SaveData.getScoreLevels()[4]);
			assertFalse(SaveData.isHighScore(200));
		}
	}

	@Test
	public void nameLettersGoRoundTheRingAndTheCursorStaysInTheName()
	{
		NameEntry.clear();
		char[] name = NameEntry.getBuffer();
		// The ring runs space, A to Z, a to z, then back to space: one step down from space is
		// 'z', 27 up from space is 'a'.
		NameEntry.decrementChar();
		assertEquals('z', name[0]);
		NameEntry.incrementChar();
		assertEquals(' ', name[0]);
		for (int i = 0; i < 27; i++) NameEntry.incrementChar();
		assertEquals('a', name[0]);
		NameEntry.decrementChar();
		assertEquals('Z', name[0]);
		NameEntry.clear();
		NameEntry.moveLeft();
		NameEntry.incrementChar();
		assertEquals('A', name[0]);
		// Twelve moves right stop on the tenth place, the name's last.
		for (int i = 0; i < 12; i++) NameEntry.moveRight();
		NameEntry.incrementChar();
		assertEquals("A        A", String.valueOf(name));
	}

	@Test
	public void volumeIsStoredInFiveStepsOfTwenty() throws Exception
	{
		Phone.fresh();
		SaveData.setOption(1, 60);
		OptionsForm form = new OptionsForm(OptionsForm.modeAudio, Phone.midlet);
		Gauge volume = (Gauge) form.get(3);
		// 60 stored shows as 3 on a gauge of 5, twenty per step, so 5 saves as 100.
		assertEquals(3, volume.getValue());
		assertEquals(5, volume.getMaxValue());
		volume.setValue(5);
		form.saveSettings();
		assertEquals(100, SaveData.getOption(1));
	}

	@Test
	public void levelFiveStartsOnACheckerboardAndSoftDropsScore() throws Exception
	{
		Phone.fresh();
		Phone.startGame();
		TetrisCanvas engine = Phone.engine;
		synchronized (Phone.canvas)
		{
			engine.board.initCells();
			engine.startLevel(5);
			assertEquals(200, Phone.canvas.levelSpeed);
			for (int c = 0; c < 10; c++)
			{
				// Rows 15 and 17 are filled in even columns, row 16 in odd ones.
				assertEquals(1 - c % 2, engine.board.cells[c][15].occupied);
				assertEquals(c % 2, engine.board.cells[c][16].occupied);
				assertEquals(1 - c % 2, engine.board.cells[c][17].occupied);
			}
			int score = JobsTest.score();
			Phone.canvas.keyPressed(Phone.key(Canvas.DOWN));
			assertEquals(score + 1, JobsTest.score());
		}
	}
}
