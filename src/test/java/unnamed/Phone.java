package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.util.MemoryRecordStoreManager;

import tetris.TetrisMid;

import static org.junit.Assert.assertTrue;

/**
 * The phone: runs the MIDlet in MicroEmulator with no window, as the platform does, and plays it as
 * a player does. The game's own thread runs the loop; the tests only cut its timed waits short.
 */
final class Phone
{
	static TetrisMid midlet;
	static TetrisCanvas2 canvas;
	static TetrisCanvas engine;

	interface Condition { boolean holds() throws Exception; }

	static
	{
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "tetris.TetrisMid"});
		take((TetrisMid) MIDletBridge.getCurrentMIDlet());
	}

	private static void take(TetrisMid m)
	{
		midlet = m;
		canvas = m.getCanvas();
		engine = m.getManager();
	}

	/** A new phone: empty record stores, then the MIDlet is started. */
	static void fresh() throws Exception
	{
		((MemoryRecordStoreManager) MIDletBridge.getRecordStoreManager()).deleteStores();
		restart();
	}

	/**
	 * The MIDlet is ended and started again in a new VM, as on a phone: the record stores stay,
	 * what the classes held in memory does not.
	 */
	static void restart() throws Exception
	{
		forget(SaveData.class, "scores", new int[10]);
		forget(SaveData.class, "names", new String[10]);
		forget(SaveData.class, "scoreLevels", new short[10]);
		forget(SaveData.class, "scoresLoaded", Boolean.FALSE);
		forget(SaveData.class, "optionValues", new short[3]);
		forget(SaveData.class, "optionsLoaded", Boolean.FALSE);
		Method start = Common.class.getDeclaredMethod("startMidlet", Class.class, MIDletAccess.class);
		start.setAccessible(true);
		// A MIDlet that ended itself has no context left to destroy.
		MIDletContext old = MIDletBridge.getMIDletContext(midlet);
		MIDletContext context = (MIDletContext) start.invoke(MIDletBridge.getMicroEmulator(), TetrisMid.class, old == null ? null : old.getMIDletAccess());
		take((TetrisMid) context.getMIDlet());
		until(() -> engine.board != null);
	}

	static void forget(Class<?> owner, String name, Object value) throws Exception
	{
		Field f = owner.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	static Object read(Object owner, String name) throws Exception
	{
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	static int key(int gameAction)
	{
		return canvas.getKeyCode(gameAction);
	}

	/** A key press, taken between two frames of the loop. */
	static void press(int keyCode)
	{
		synchronized (canvas)
		{
			canvas.keyPressed(keyCode);
		}
	}

	/**
	 * Lets the loop run until the condition holds, looked at between frames. A timed wait of the
	 * loop is cut short; an untimed one (frameDelay 0, the quit dialog) waits for a key as it does.
	 */
	static void until(Condition c) throws Exception
	{
		long end = System.currentTimeMillis() + 30000;
		synchronized (canvas)
		{
			while (!c.holds())
			{
				assertTrue("the game never got there", System.currentTimeMillis() < end);
				if (canvas.frameDelay > 0 && canvas.state != 11) canvas.notifyAll();
				canvas.wait(1);
			}
		}
	}

	/** The phone's screen as the game has drawn it. */
	static Image screen()
	{
		return DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
	}

	/**
	 * Whether the colour shows anywhere in the rectangle. Text is smoothed on the black background,
	 * so a pixel of it is the colour at some strength of at least a half.
	 */
	static boolean shows(int color, int x, int y, int width, int height)
	{
		int[] rgb = new int[width * height];
		screen().getRGB(rgb, 0, width, x, y, width, height);
		int top = Math.max(color >> 16 & 255, Math.max(color >> 8 & 255, color & 255));
		for (int i = 0; i < rgb.length; i++)
		{
			int p = rgb[i], max = Math.max(p >> 16 & 255, Math.max(p >> 8 & 255, p & 255));
			boolean like = max * 2 >= top;
			for (int s = 0; s < 24; s += 8)
				like &= Math.abs((p >> s & 255) * top - (color >> s & 255) * max) <= 24 * top;
			if (like) return true;
		}
		return false;
	}

	/** The same across the screen's full width. */
	static boolean shows(int color, int y, int height)
	{
		return shows(color, 0, y, engine.screenWidth, height);
	}

	static Display display()
	{
		return Display.getDisplay(midlet);
	}

	/** FIRE on the title, then the first frame of level 1. */
	static void startGame() throws Exception
	{
		until(() -> canvas.state == 0 && engine.board != null);
		press(key(Canvas.FIRE));
		until(() -> canvas.state == 3);
	}
}
