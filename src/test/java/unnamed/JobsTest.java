package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.sound.midi.Sequencer;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

/** One test for each job in JOBS.md, played on the phone as a player plays it. */
public class JobsTest
{
	static final int WHITE = 0xffffff, RED = 0xff0000, GREEN = 0x00ff00, GREY = 0x808080;

	int w, h, fh;

	@Before
	public void newPhone() throws Exception
	{
		fresh();
		w = engine.screenWidth;
		h = engine.screenHeight;
		fh = TetrisCanvas.fontHeight;
	}

	static int score() throws Exception
	{
		return ((Integer) read(engine, "score")).intValue();
	}

	/** Fills the cells of the board from column fromCol and row fromRow to toCol and toRow, between two frames. */
	static void fill(int fromCol, int toCol, int fromRow, int toRow)
	{
		synchronized (canvas)
		{
			for (int row = fromRow; row <= toRow; row++)
				for (int col = fromCol; col <= toCol; col++) engine.board.setCell(col, row, GREY);
		}
	}

	/** One stored record of a store, to read as the game wrote it. */
	static DataInputStream record(String store, int id) throws Exception
	{
		RecordStore rs = RecordStore.openRecordStore(store, false);
		try
		{
			return new DataInputStream(new ByteArrayInputStream(rs.getRecord(id)));
		}
		finally
		{
			rs.closeRecordStore();
		}
	}

	/** Chooses the command with that label on the form shown, as the soft key does. */
	static void choose(Form form, String label) throws Exception
	{
		java.lang.reflect.Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		for (Object c : (java.util.Vector<?>) commands.invoke(form))
			if (((Command) c).getLabel().equals(label))
				MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction((Command) c, form);
	}

	static Form formShown(String title) throws Exception
	{
		until(() -> display().getCurrent() instanceof OptionsForm && display().getCurrent().getTitle().equals(title));
		return (Form) display().getCurrent();
	}

	/** Back on the title: the canvas is shown and its animation moves on. */
	static void titleRunsAgain() throws Exception
	{
		until(() -> display().getCurrent() == canvas && canvas.state == 0 && engine.state == 5);
	}

	@Test
	public void job1TitleShowsPromptsAndTopTenInTwoPages() throws Exception
	{
		// Each prompt is drawn white on an even step, which the loop then counts on.
		until(() -> engine.state == 3 && shows(WHITE, (h - fh) / 2, fh)); // Press Fire to Start
		until(() -> engine.state == 12 && shows(0x0000ff, 0, fh) && shows(0xdd0000, h - fh * 5, fh * 5)); // TOP TEN 1-5
		until(() -> engine.state == 13 && shows(WHITE, fh, fh)); // Press 1 for options
		until(() -> engine.state == 22 && shows(0x0000ff, 0, fh) && shows(0xdd0000, h - fh * 5, fh * 5)); // 6-10
		until(() -> engine.state == 23 && shows(WHITE, fh, fh)); // Press 3 for info
	}

	@Test
	public void job2PieceFallsAndTheKeysMoveIt() throws Exception
	{
		startGame();
		assertEquals(1, engine.level);
		assertEquals(300, canvas.levelSpeed);
		Tetromino piece = engine.currentPiece;
		until(() -> piece.blocks[0].row == 2);
		int col = piece.blocks[0].column;
		press(key(Canvas.LEFT));
		assertEquals(col - 1, piece.blocks[0].column);
		press(key(Canvas.RIGHT));
		assertEquals(col, piece.blocks[0].column);
		synchronized (canvas)
		{
			int row = piece.blocks[0].row;
			canvas.keyPressed(key(Canvas.DOWN));
			assertEquals(row + 1, piece.blocks[0].row);
			assertEquals("no soft-drop points before level 4", 0, score());
			canvas.keyPressed(key(Canvas.FIRE));
			assertEquals(piece.shape == 1 ? 0 : 1, piece.rotation);
		}
		// The sidebar shows one piece, the one that comes next; the score board level and score.
		int strip = engine.board.getBoardWidth(), next = 0;
		for (int type = 1; type <= 7; type++)
			if (shows(new Tetromino(type).colour, strip, 0, w - strip, engine.board.getBoardHeight())) next = next * 10 + type;
		assertTrue(next > 0 && next < 10);
		assertTrue(shows(WHITE, h - fh, fh));
		int nextColour = new Tetromino(next).colour;
		until(() -> engine.currentPiece != piece);
		assertEquals(nextColour, engine.currentPiece.colour);
	}

	@Test
	public void job3FullRowFlashesIsRemovedAndScores() throws Exception
	{
		startGame();
		int size = Cell.size, strip = engine.board.getBoardWidth(), numberTop = size * 4;
		int[] before = new int[(w - strip) * fh], after = new int[before.length];
		synchronized (canvas)
		{
			screen().getRGB(before, 0, w - strip, strip, numberTop, w - strip, fh);
			engine.board.setCell(0, 16, 0x123456);
		}
		fill(0, 9, 17, 17);
		until(() -> canvas.state == 5 && shows(WHITE, 0, 17 * size, strip, size));
		until(() -> canvas.state == 3);
		assertEquals("the rows above fell", 0x123456, engine.board.cells[0][17].color);
		assertEquals(0, engine.board.cells[0][16].occupied);
		assertEquals(200, score());
		assertEquals(200, read(engine.scoreBoard, "score"));
		assertEquals(4, read(engine, "linesLeft"));
		screen().getRGB(after, 0, w - strip, strip, numberTop, w - strip, fh);
		assertFalse("the lines left are drawn again", java.util.Arrays.equals(before, after));
	}

	@Test
	public void job4CompletedLevelLeadsToTheNextLevel() throws Exception
	{
		startGame();
		engine.level = 2;
		fill(0, 9, 13, 17); // Five rows: the lines that level 1's count asks for, in one chain.
		until(() -> canvas.state == 6 && engine.state == 12);
		assertEquals(3, engine.level);
		assertTrue(shows(0x9b9b9b, (h - fh * 5) / 2, fh * 4)); // The dialog.
		int filled = score() - 3200; // 2^5 x 100 for the chain; the fill counts its rows.
		assertTrue(filled > 0 && filled % 100 == 0);
		press(key(Canvas.FIRE));
		until(() -> canvas.state == 3);
		assertEquals(250, canvas.levelSpeed);
		for (int row = 14; row < 18; row++)
			assertTrue(engine.board.cells[0][row].occupied == 1 && engine.board.cells[9][row].occupied == 1);
		assertTrue(engine.board.cells[1][14].occupied == 1 && engine.board.cells[8][14].occupied == 1);
		assertEquals(0, engine.board.cells[1][15].occupied);
	}

	@Test
	public void job5EndingSceneThenTheHighScoreCheck() throws Exception
	{
		startGame();
		engine.level = 6;
		fill(0, 9, 13, 17);
		until(() -> canvas.state == 9 && engine.state == 21 && shows(WHITE, (h - fh) / 2, fh)); // Preparing scenario
		until(() -> canvas.getSceneStep() > 30 && engine.particles.size() > 0);
		press(key(Canvas.FIRE));
		until(() -> canvas.state == 8); // A first score: the name entry.
	}

	@Test
	public void job6BlockedPieceEndsTheGame() throws Exception
	{
		startGame();
		fill(3, 6, 2, 17);
		until(() -> canvas.state == 7 && canvas.frameDelay == 0);
		assertTrue(shows(RED, (h - fh) / 2, fh)); // GAME OVER
		press(Canvas.KEY_NUM0);
		titleRunsAgain();
	}

	@Test
	public void job7HighScoreIsEnteredSavedAndShown() throws Exception
	{
		startGame(); // At once, on an empty store.
		fill(0, 9, 17, 17);
		fill(3, 6, 2, 16);
		// The name box is up once the particles are spawned (the step moves on to 31).
		until(() -> canvas.state == 8 && engine.state == 31);
		press(key(Canvas.UP));
		press(key(Canvas.RIGHT));
		press(key(Canvas.UP));
		press(key(Canvas.UP));
		press(key(Canvas.FIRE));
		DataInputStream top = record("HighScores", 10);
		assertEquals(200, top.readInt());
		assertEquals("AB        ", top.readUTF());
		assertEquals(1, top.readShort());
		restart();
		int nameX = TetrisCanvas.font.stringWidth("10000");
		until(() -> engine.state == 12 && shows(0xdd0000, nameX, h - fh * 5, TetrisCanvas.font.stringWidth("AB"), fh));
		assertEquals("AB        ", SaveData.getNames()[9]);
	}

	@Test
	public void job8StarPausesAndHidingPauses() throws Exception
	{
		startGame();
		press(Canvas.KEY_STAR);
		assertEquals(4, canvas.state);
		assertTrue(shows(RED, (h - fh) / 2, fh) && shows(GREEN, h - fh, fh)); // PAUSED, memory
		int row = engine.currentPiece.blocks[0].row;
		Thread.sleep(700);
		assertEquals(row, engine.currentPiece.blocks[0].row);
		press(Canvas.KEY_STAR);
		until(() -> engine.currentPiece.blocks[0].row > row);
		display().setCurrent(new Form("Call"));
		until(() -> canvas.state == 4);
		display().setCurrent(canvas);
		press(Canvas.KEY_STAR);
		assertEquals(3, canvas.state);
		// Hidden while the quit dialog is up, the game still goes back to play from the dialog.
		press(Canvas.KEY_NUM0);
		display().setCurrent(new Form("Call"));
		until(() -> display().getCurrent() != canvas);
		display().setCurrent(canvas);
		until(() -> display().getCurrent() == canvas);
		press(Canvas.KEY_NUM3);
		assertEquals(3, canvas.state);
	}

	@Test
	public void job9QuitDialogGoesBackOrToTheTitle() throws Exception
	{
		startGame();
		Thread loop = (Thread) read(canvas, "gameThread");
		// 3 comes on a thread of its own, outside the loop's lock, and the loop must wake to play
		// again by itself. The two threads race, so the dialog is left several times.
		for (int i = 0; i < 5; i++)
		{
			press(Canvas.KEY_NUM0);
			until(() -> canvas.state == 11 && shows(0x0000dd, (h - fh) / 2, fh) && loop.getState() == Thread.State.WAITING);
			Thread key = new Thread(() -> canvas.keyPressed(Canvas.KEY_NUM3));
			key.start();
			key.join();
			Thread.sleep(100);
			assertEquals(3, canvas.state);
			assertNotEquals("the loop sleeps in the dialog's wait", Thread.State.WAITING, loop.getState());
		}
		int row = engine.currentPiece.blocks[0].row;
		until(() -> engine.currentPiece.blocks[0].row > row);
		press(Canvas.KEY_NUM0);
		press(Canvas.KEY_NUM1);
		titleRunsAgain();
	}

	@Test
	public void job10ZeroOnTheTitleEndsTheMIDlet() throws Exception
	{
		until(() -> engine.state == 2);
		press(Canvas.KEY_NUM0);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
		assertNull(MIDletBridge.getMIDletContext(midlet));
	}

	@Test
	public void job11OptionsOkSavesCancelDoesNot() throws Exception
	{
		until(() -> engine.state == 2);
		press(Canvas.KEY_NUM1);
		Form form = formShown("AUDIO");
		((Gauge) form.get(3)).setValue(3);
		((ChoiceGroup) form.get(4)).setSelectedIndex(1, true);
		choose(form, "Ok");
		titleRunsAgain();
		press(Canvas.KEY_NUM1);
		form = formShown("AUDIO");
		assertEquals(3, ((Gauge) form.get(3)).getValue());
		((ChoiceGroup) form.get(4)).setSelectedIndex(0, true);
		((Gauge) form.get(3)).setValue(1);
		choose(form, "Cancel");
		titleRunsAgain();
		assertEquals(60, record("OptionStore", 2).readShort());
		assertEquals(1, record("OptionStore", 3).readShort());
		startGame();
		restart();
		assertTrue(engine.vibrateOn);
		assertFalse(engine.soundOn);
	}

	@Test
	public void job12AboutDoneReturnsToTheTitle() throws Exception
	{
		until(() -> engine.state == 2);
		press(Canvas.KEY_NUM3);
		choose(formShown("ABOUT"), "Done");
		titleRunsAgain();
		startGame();
	}

	@Test
	public void job13PoundTogglesTheClock() throws Exception
	{
		startGame();
		press(Canvas.KEY_POUND);
		until(() -> shows(GREEN, h - fh, fh));
		press(Canvas.KEY_POUND);
		Thread.sleep(200);
		synchronized (canvas)
		{
			assertTrue(shows(WHITE, h - fh, fh) && !shows(GREEN, h - fh, fh));
		}
	}

	@Test
	public void job14MusicPlaysTheLevelTrackAtTheSavedVolume() throws Exception
	{
		SaveData.setOption(0, 1);
		SaveData.setOption(1, 60);
		restart();
		MusicPlayer music = MusicPlayer.getInstance();
		// The title's intro plays once, in real time, to its end; the emulator then closes its player.
		until(() -> engine.state == 31);
		Player intro = (Player) read(music, "currentPlayer");
		for (int i = 0; i < 200 && intro.getState() != Player.CLOSED; i++) Thread.sleep(50);
		startGame();
		assertEquals("tetris.mid", read(music, "currentTrack"));
		assertEquals(60, read(music, "volume"));
		Player player = (Player) read(music, "currentPlayer");
		assertEquals(Player.STARTED, player.getState());
		assertTrue(((Sequencer) read(player, "sequencer")).isRunning());
		// A track missing from the phone stays silent, and the track before it can be asked for again.
		music.playTrack("missing.mid", true);
		assertNull(read(music, "currentPlayer"));
		music.playTrack("tetris.mid", true);
		assertNotNull(read(music, "currentPlayer"));
	}
}
