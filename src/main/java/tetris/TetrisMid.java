/*
 * MIDlet entry point that shows one canvas and starts its thread. destroyApp turns the engine's
 * sound off and stops that thread, and startTetris resets the game and shows the canvas again.
 */
package tetris;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.TetrisCanvas;
import unnamed.TetrisCanvas2;

public class TetrisMid  extends MIDlet
{
	public TetrisCanvas2	canvas = new TetrisCanvas2(this);
	
	public TetrisCanvas getManager(){return canvas.engine;}
	public TetrisCanvas2 getCanvas(){return canvas;}

	public void startApp()
	{
		Display.getDisplay(this).setCurrent(canvas);
		try
		{
			// The running check keeps a second startApp call from calling startThread while
			// running is still true.
			if(canvas.running==false)canvas.startThread();
		}
		catch(Exception e)
		{
			// Any exception while starting ends the MIDlet: destroyApp stops sound and thread
			// first, then notifyDestroyed tells the platform.
			destroyApp(false);
			notifyDestroyed();
		}
	}
	
	public void pauseApp(){}
	
	private void shutdownGame()
	{
		canvas.engine.setSoundOn(false);
		canvas.stopThread();
	}
	
	public void destroyApp(boolean unconditional)
	{
		shutdownGame();
	}

	public void startTetris()
	{
		canvas.resetGame();
		Display.getDisplay(this).setCurrent(canvas);
		canvas.startThread();
	}
}
