/*
 * Runs the game as a state machine on one background thread. The byte field state picks which
 * engine step run calls on each frame, and the key handlers change state. paint draws nothing
 * itself: it only gives the TetrisCanvas engine the current Graphics and screen size, and the
 * engine draws with them. The codes used are 0 title, 1 start, 3 playing, 4 paused, 5, 6, 7, 8
 * name entry, 9 and 11 pause menu. run waits on this object between frames, and resumeGame's
 * notifyAll cuts that wait short. previousState holds the state to return to when leaving 4 or 11.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import tetris.TetrisMid;

public final class TetrisCanvas2 extends GameCanvas 
implements Runnable
{
    // ===== Game state variables, etc. =====
    public int frameDelay = 50;
    public boolean running = false;
    public boolean newGame = true;
    /**
     * Toggled by the pound key while playing and read by drawClock on each playing frame.
     */
    private boolean clockVisible = false;
    // The state of the game
    public byte state;
    // The state before the game was paused
    public byte previousState;
    public int levelSpeed;
    // The thread that runs the game
    private volatile Thread gameThread = null;
    // The game engine object
    public TetrisCanvas engine;
    private TetrisMid midlet;
    public Display display;
    /**
     * Refreshed from the canvas on every paint and passed on to the engine.
     */
    private int canvasWidth, canvasHeight;
    public TetrisCanvas2(TetrisMid instance)
    {
        // Passing false keeps key events coming to keyPressed and keyRepeated rather than
        // suppressing them.
        super(false);
        midlet = instance;
        setFullScreenMode(true);
        display = Display.getDisplay(midlet);
        // Full-screen mode is set first, so the width and height given to the engine are those of
        // the full screen.
        engine = new TetrisCanvas(this, getWidth(), getHeight());
        state = 0;
        // The 50 set here does not last: resetGame on the next line sets frameDelay to 800, which
        // is the delay the title loop starts with.
        frameDelay = 50;
        resetGame();
    }
    public final void hideNotify()
    {
        super.hideNotify();
        // Skipped when already paused or in the pause menu, so previousState is not overwritten
        // with 4 or 11. Otherwise unpausing would land in the paused state or the menu again.
        if (state != 4 && state != 11)
        {
            pauseGame();
        }
    }
    public final synchronized void pauseGame()
    {
        engine.pauseMusic(); 
        // The current state is saved before it is overwritten with 4, so togglePause can restore
        // it.
        previousState = state;
        state = 4;
    }
    public final synchronized void startThread()
    { 
        running = true;
        // A new thread is made only when none is recorded, so repeated resumeGame calls never
        // start a second loop.
        if (gameThread == null)
        {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }
    public final synchronized void resumeGame()
    {
        synchronized (this)
        {
            // Wakes run from wait(frameDelay), or from the untimed wait in state 11, so the new
            // state takes effect at once.
            notifyAll();
            startThread();
        }
    }
    public final synchronized void stopThread()
    {
        running = false;
        // With gameThread cleared, run's loop test fails and the thread ends after its current
        // frame; a later startThread creates a fresh thread.
        gameThread = null;
    }
    public final int getSceneStep()
    {
        // This is the engine's own step counter, which holds off FIRE in states 6 and 9 until it
        // reaches the values tested below.
        return engine.state;
    }
    public final void startNewGame()
    {
        newGame = true;
        // On its next frame, run sees state 1 and calls tickStart, which calls engine.restartGame.
        state = 1; 
    }
    public final void keyPressed(int keyCode)
    {
        if (state == 3)
        {
            // Playing
            engine.handleKeyPress(getGameAction(keyCode));
            // The pound key has already been passed to handleKeyPress as a game action above; here
            // the score board is also redrawn and the clock flips on or off.
            if (keyCode == KEY_POUND)
            {
                engine.scoreBoard.clear();
                engine.scoreBoard.draw(engine.level);
                clockVisible = !clockVisible;
            }
        }
        else if ((state == 6) && (getSceneStep() == 12))
        {
            // In state 6, FIRE is taken only while getSceneStep() equals 12. In state 9, it is taken
            // only once getSceneStep() exceeds 21.
            if (getGameAction(keyCode) == Canvas.FIRE)
            {
                engine.resetState();
                state = 1;
            }
        }
        else if (state == 8)
        {
            // Name entry
            if (getGameAction(keyCode) == Canvas.LEFT)
            {
                NameEntry.moveLeft();
            }
            if (getGameAction(keyCode) == Canvas.RIGHT)
            {
                NameEntry.moveRight();
            }
            if (getGameAction(keyCode) == Canvas.UP)
            {
                NameEntry.incrementChar();
            }
            if (getGameAction(keyCode) == Canvas.DOWN)
            {
                NameEntry.decrementChar();
            }
            if (getGameAction(keyCode) == Canvas.FIRE)
            {
                // FIRE saves the edited name; any other key redraws the box to show the edit. A
                // key maps to only one game action, so at most one of the calls above runs.
                engine.saveScore(String.valueOf(NameEntry.getBuffer()));
            }
            else
            {
                engine.drawScoreBox();
            }
        }
        else if ((state == 9) && (getSceneStep() > 21))
        {
            if (getGameAction(keyCode) == Canvas.FIRE)
            {
                // The high-score check is made before moving to state 7, so that check sees the
                // game's final result.
                engine.checkHighScore();
                state = 7;
            }
        }
        else if (state == 0)
        {
            // Title screen
            if (getGameAction(keyCode) == Canvas.FIRE)
            {
                // The thread is woken or started before state becomes 1, so the next frame starts
                // the game.
                resumeGame();
                startNewGame();
            } else if (keyCode == KEY_NUM1) {
                // Change options
                pauseGame();
                // Stopping the loop keeps it from drawing over the form; pauseGame has recorded 0
                // as previousState.
                stopThread();
                display.setCurrent(new OptionsForm(OptionsForm.modeAudio,midlet));
            } else if (keyCode == KEY_NUM3) {
                // Show help/info
                pauseGame();
                stopThread();
                display.setCurrent(new OptionsForm(OptionsForm.modeAbout,midlet));
            }
        }
        else if (state == 11)
        {
            // Pause menu
            if (keyCode == KEY_NUM1) {
                // Quit
                handleBack();
            } else if (keyCode == KEY_NUM3) {
                // Back to game
                state = previousState;
                // State 11 waits without a timeout, so this notifyAll is what lets run leave the
                // pause menu.
                resumeGame();
                engine.onGameStateChanged();
            }
        }
        // Star is checked after the state-specific handling, in every state, and ends the handler.
        if (keyCode == KEY_STAR)
        { 
            togglePause(); 
            return;
        }
        // NUM0 is ignored while paused; state 11 returns at once, 0 exits, 7 goes to the title,
        // and any other state opens the pause menu.
        if ((keyCode == KEY_NUM0) && (state != 4))
        {
            // Back to previous page
            if (state == 11) {
                // not supported
                return;
            } else if (state == 0) {
                // Exit the MIDlet
                midlet.notifyDestroyed();
                return;
            } else if (state == 7) {
                // Back to title screen
                resetGame();
                // resetGame sets state 0 with an 800 ms delay, and resumeGame wakes the loop to
                // show the title.
                resumeGame();
                return;
            } else {
                // This repeats pauseGame's steps but enters state 11, where run draws the quit
                // dialog and then waits until a key resumes it.
                engine.pauseMusic();
                previousState = state;
                state = 11;
            }
        }
    }
    
    public final void togglePause()
    {
        if (state == 4)
        {
            // Unpause game
            resumeGame();
            // previousState is restored right after the wake-up, and then the engine is told of
            // the change.
            state = previousState;
            engine.onGameStateChanged();
            return;
        }
        // In the pause menu, star does nothing; in any other state, the game pauses and the paused
        // screen is drawn at once.
        if (state != 11)
        {
            pauseGame();
            drawPaused();
        }
    }
    public final void keyRepeated(int keyCode)
    {
        if (state == 3)
        {
            // Repeats are handled only when the platform reports repeat events; otherwise a held
            // key acts once.
            if (hasRepeatEvents())
            {
                engine.handleKeyPress(getGameAction(keyCode));
                return;
            }
        }
        else if (state == 8)
        {
            if (hasRepeatEvents())
            {
                if (getGameAction(keyCode) == Canvas.LEFT)
                {
                    NameEntry.moveLeft();
                }
                if (getGameAction(keyCode) == Canvas.RIGHT)
                {
                    NameEntry.moveRight();
                }
                if (getGameAction(keyCode) == Canvas.UP)
                {
                    NameEntry.incrementChar();
                }
                if (getGameAction(keyCode) == Canvas.DOWN)
                {
                    NameEntry.decrementChar();
                }
                // FIRE is not handled on repeat, so holding it cannot save the name more than
                // once.
                engine.drawScoreBox();
                repaint();
            }
        }
    }
    public final void prepareDraw(Graphics g)
    {
        canvasWidth = this.getWidth();
        canvasHeight = this.getHeight();
        //Set the screen's width and height to our private variables
        engine.setScreenSize(canvasWidth, canvasHeight);
        // The engine keeps this Graphics, and the tick methods draw with it between paints.
        engine.graphics = g;
    }
    public final void paint(Graphics g)
    {
        prepareDraw(g);
    }
    public final void tickTitle()
    {
        engine.drawMenu();
    }
    public final void resetGame()
    {
        engine.stopGame();
        state = 0;
        // stopGame is called both before and after the state and delay are reset.
        frameDelay = 800;
        engine.stopGame();
    }
    public final void tickStart()
    {
        engine.restartGame();
    }
    public final void tickPlaying()
    {
        engine.dropPiece();
    }
    public final void tickFlash()
    {
         engine.animateWipe();
    }
    public final void tickLevelCompleted()
    {
        engine.updateLevelCompleted();
    }
    public final void tickGameOver()
    {
        engine.updateGameOver();
    } 
    public final void drawPaused()
    {
        engine.drawPaused();
    }
    public final void tickEnding()
    {
        engine.updateEnding();
    }
    public final void tickNameEntry()
    {
        engine.drawNameEntry();
    }
    public final void handleBack()
    {
        // previousState 0 quits the MIDlet; any other value returns to the title screen.
        if(previousState == 0) {
            // Exit the MIDlet
            midlet.notifyDestroyed();
            return;
        } else {
            // Back to the title screen
            resetGame();
            resumeGame();
        }
    }
    public final void run()
    {
        Thread currentThread = Thread.currentThread();
        // The loop ends once stopThread clears gameThread or a newer thread replaces it.
        while (currentThread == gameThread)
        {
            // Only refresh if the Canvas is visible
            if (isShown())
            {
                try
                {
                    synchronized (this)
                    {
                        // Each case runs one step, asks for a repaint and waits; wait releases
                        // this monitor, so the synchronized pause and resume methods can run
                        // meanwhile.
                        switch (state)
                        {
                            case 3:
                                // Playing
                                tickPlaying();
                                drawClock();
                                repaint();
                                wait(frameDelay);
                                break;
                            case 5:
                                tickFlash();
                                repaint();
                                wait(frameDelay);
                                break;
                            case 4:
                                // Paused
                                repaint();
                                wait(frameDelay);
                                break;
                            case 0:
                                // Title screen
                                tickTitle();
                                repaint();
                                wait(frameDelay);
                                break;
                            case 1:
                                tickStart();
                                repaint();
                                wait(frameDelay);
                                break;
                            case 6: 
                                tickLevelCompleted();
                                repaint();
                                wait(frameDelay);
                                break;
                            case 7:
                                tickGameOver();
                                repaint();
                                wait(frameDelay);
                                break;
                            case 9: 
                                tickEnding();
                                repaint();
                                wait(frameDelay);
                                break;
                            case 8: 
                                // Name entry
                                tickNameEntry();
                                repaint();
                                wait(frameDelay);
                                break;
                            case 11:
                                // Pause menu: wait until woken by a key
                                engine.drawQuitDialog();
                                repaint();
                                wait();
                                break;
                            // Any other state runs no step and no wait, so the loop goes straight
                            // to its next pass.
                            default:
                                break;
                        }
                    }
                }
                catch (InterruptedException ie)
                {
                    // An interrupted wait is only logged, and the loop goes on to the next frame.
                    System.out.println(ie.toString());
                }
            }
        }
    }
    /**
     * The clock is drawn each playing frame only while the pound key has toggled it on.
     */
    private void drawClock() {
        if (clockVisible) {
            engine.drawClock();
        }
    }
}
