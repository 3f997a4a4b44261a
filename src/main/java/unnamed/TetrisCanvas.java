package unnamed;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TetrisCanvas { // Cell engine. 

	// Sound options. 
	public boolean soundOn=false; 
	public boolean vibrateOn=false; 
	// Pointers to other cells. 
	public TetrisCanvas2 owner; 
	public Board board; 
	public Sidebar sidebar; 
	public ScoreBoard scoreBoard; 
	public Tetromino currentPiece; 
	// Player's data. 
	public int state=0; // Current game state. 
	private int movesDown=0; // Successful moves down of the current piece. 
	private int pieceType; // Current piece's type. 
	private int rowsCleared=0; // Consecutive line clears. 
	private int linesLeft; // Lines left to complete the level. 
	private byte fullRow=0; // Index of the full row found, 0 if none. 
	private int rowLimit; // Last row to fill. 
	private int column; // Column being filled. 
	private int row; // Row being filled. 
	private int fillColor; // Color used to fill the board.  	
	public short level=1; // Progress level. 
	private int score=0; // Current score. 
	private int levelScore=0; // The score relative to the current level. 
	private int levelBonus=0; // Points given when a level is completed. 
	private int dropPoints=0; // Points per soft drop step. 
	private int scoreStep=100; // Add these at a time. 
	/**
	 * Starts with a capacity of 2, and updatePieces adds pieces only while size is below capacity,
	 * so at most 2 fall at once.
	 */
	public Vector pieces=new Vector(2,2); // Pieces falling in the ending scene. 
	public Vector particles=new Vector(30,30); // Particles used for the ending and name entry scenes. 
	public Graphics graphics; 
	private boolean firstRun=true; 
	// Player's resources. 
	public static Font font=Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_SMALL); 
	public static int fontHeight=font.getHeight(); 
	private Display display; 
	public int screenWidth; 
	public int screenHeight; 
	public Runtime runtime=Runtime.getRuntime(); 

	public TetrisCanvas(TetrisCanvas2 canvas, int width, int height){ // Constructor. 
		owner=canvas; 
		setScreenSize(width,height); 
		display=owner.display; 
		// Sound must be switched on before the volume is set, because setVolume does nothing
		// while soundOn is false. Options 0, 1 and 2 hold sound, volume and vibration.
		setSoundOn(SaveData.getOption(0)==1); 
		setVolume(SaveData.getOption(1)); 
		vibrateOn=(SaveData.getOption(2)==1); 
	}
	public final void vibrate(int time){ // Method to use to vibrate the device. 
		if(vibrateOn) display.vibrate(time); 
	}
	public final void resumeMusic(){ // Resumes the music after a pause. 
		if(soundOn) 
			MusicPlayer.getInstance().resume(); 
	}
	public final void pauseMusic(){ // Pauses the music and the intro. 
		if(soundOn){ 
			MusicPlayer.getInstance().pause(); 
			MusicPlayer.getInstance().stopIntro(); 
		}
	}
	public final void setSoundOn(boolean on){ // Setter. 
		soundOn=on; 
		if(!on) // Requested to play no sound, releases music memory. 
			MusicPlayer.getInstance().dispose(); 
		else 
			MusicPlayer.getInstance().loadTracks(); 
	}
	public final void playMusic(String trackName, boolean cycle){ // Loads the track; startMusic starts it. 
		if(soundOn) MusicPlayer.getInstance().playTrack(trackName,cycle); 
	} 
	public final void startMusic(){ // Starts the loaded track. 
		if(soundOn) MusicPlayer.getInstance().resume(); 
	} 
	public final void stopMusic(){ // Stops the music. It can be restarted at a new song. 
		if(soundOn) MusicPlayer.getInstance().pause(); 
	} 
	public final void setVolume(int volume){ // Sets the volume of the player. 
		if(soundOn) MusicPlayer.getInstance().setVolume(volume); 
	}
	public final void drawQuitDialog(){ // Shows a dialog to the user to ask if they really want to quit. 
		graphics.setFont(font); 
		String question="Do you really want to quit?"; 
		String hint="1 = Yes 3 = No"; 
		int pixels=font.stringWidth(question); 
		int textX=(screenWidth-pixels)/2; 
		int textY=(screenHeight-fontHeight)/2; 
		int space=2; 
		int fgColor=0xEE00; // Text color. 
		graphics.setColor(0xdd); 
		graphics.fillRect(textX-space,textY-space,pixels+space,fontHeight*2+space); 
		graphics.setColor(fgColor); 
		graphics.drawString(question,textX,textY,Graphics.TOP|Graphics.LEFT); 
		pixels=font.stringWidth(hint); 
		textX=(screenWidth-pixels)/2; 
		graphics.setColor(fgColor); 
		graphics.drawString(hint,textX,textY+fontHeight,Graphics.TOP|Graphics.LEFT); 
	}
	public final void handleKeyPress(int gameAction){ // Processes the input game action. 
		switch(gameAction){ 
			// LEFT, RIGHT and DOWN map to directions 2, 3 and 1 for moveDirection.
			case Canvas.LEFT: 
				currentPiece.moveDirection(board.cells,2,false); 
				break; 
			case Canvas.RIGHT: 
				currentPiece.moveDirection(board.cells,3,false); 
				break; 
			case Canvas.DOWN: 
				// Soft drop scores only when the piece actually moved; dropPoints is 0 on levels 1
				// to 3, so it earns nothing there.
				if(currentPiece.moveDirection(board.cells,1,false)==1){ // Soft drop bonus. 
					addScore(dropPoints); 
					break; 
				}
				break; 
			case Canvas.FIRE: 
				currentPiece.rotate(board.cells); 
				break; 
		}
	}
	public final void setScreenSize(int width, int height){ // Custom method to handle resolution. 
		screenWidth=width; 
		screenHeight=height; 
	}
	public final void resetState(){ // Resets the state. 
		state=0; 
	}
	public final void setGameState(byte gameState){ // Convenience setter. 
		owner.state=gameState; 
	}
	public final int getLevelSpeed(){ // Convenience getter. 
		return owner.levelSpeed; 
	}
	public final void setDelay(int delay){ // This method resets the timing between iterations. 
		owner.frameDelay=delay; 
	}	
	public final long getFreeMemory(){ // Returns free memory left. 
		return runtime.freeMemory(); 
	}
	public final long getTotalMemory(){ // Returns total memory being used. 
		return runtime.totalMemory(); 
	}
	public final boolean isNewGame(){ // Returns true when the next start must set up a new game. 
		return owner.newGame; 
	}
	public final void setNewGame(boolean decision){ // Setter. 
		owner.newGame=decision; 
	}
	public final Tetromino newPiece(){ // Creates a new current piece at the top of the board. 
		currentPiece=null; 
		movesDown=0; 
		currentPiece=new Tetromino(pieceType); 
		currentPiece.engine=this; 
		currentPiece.backColor=board.emptyColour; 
		// New pieces spawn at column 3 on row 0.
		currentPiece.translateAndSave(3,0); 
		return currentPiece; 
	}
	public final int power(int base, int exp){ // Ancillary function. 
		// Example: power(2,3) is 8; an exponent of 0 or below gives 1.
		if(exp>0) 
			return base*power(base,--exp); 
		else 
			return 1; 
	}
	private void randomizePieceType(){ // Picks a pseudo-random piece type from 1 to 7. 
		// Gives 1 to 7; two calls within the same millisecond give the same type.
		pieceType=(int)(System.currentTimeMillis()%7)+1; 
	}
	private void addScore(int howMuch){ // Convenience method. 
		score+=howMuch; 
	}
	public final void startLevel(int level){ // Sets custom configurations for the i-th level. 
		rowsCleared=0; // Reset line clear counter. 
		linesLeft=0; 
		levelScore=score; // Remember the score at level start. 
		switch(level){ 
			case 1: 
				playMusic("tetris.mid",true); 
				linesLeft=5; 
				levelBonus=0; 
				dropPoints=0; 
				owner.levelSpeed=300; 
				break; 
			case 2: 
				playMusic("tetris.mid",true); 
				linesLeft=8; 
				levelBonus=0; 
				dropPoints=0; 
				owner.levelSpeed=250; 
				break; 
			case 3: 
				playMusic("la_stangata.mid",true); 
				linesLeft=10; 
				levelBonus=1000; 
				dropPoints=0; 
				owner.levelSpeed=250; 
				// Level 3 starts with a four-row wall at both edges plus one inward cell on row
				// 14.
				for(int i=14; i<18; i++){ 
					setCell(0,i,0xddeeff); 
					setCell(9,i,0xddeeff); 
				}
				setCell(1,14,0xddeeff); 
				setCell(8,14,0xddeeff); 
				break; 
			case 4: 
				playMusic("la_stangata.mid",true); 
				linesLeft=15; 
				levelBonus=2000; 
				dropPoints=1; 
				owner.levelSpeed=150; 
				break; 
			case 5: 
				playMusic("tetris.mid",true); 
				linesLeft=10; 
				levelBonus=3200; 
				dropPoints=1; 
				owner.levelSpeed=200; 
				// Level 5 starts with a checkerboard across rows 15 to 17.
				for(int i=0; i<10; i++) 
					if(i%2==0){ 
						setCell(i,15,0xddeeff); 
						setCell(i,17,0xddeeff); 
					}else setCell(i,16,0xddeeff); 
				break; 
			case 6: 
				playMusic("per_elisa.mid",true); 
				linesLeft=15; 
				levelBonus=5000; 
				dropPoints=3; 
				owner.levelSpeed=150; 
				break; 
			case 7: 
				playMusic("per_elisa.mid",true); 
				linesLeft=1; 
				levelBonus=12000; 
				dropPoints=3; 
				owner.levelSpeed=100; 
				break;
		}
	}
	/**
	 * The cell is plotted at once, so board and graphics must already be set.
	 */
	private void setCell(int column, int row, int color){ // Auxiliary method to consolidate code. 
		board.setCell(column,row,color); // Stores the cell. 
		board.drawCell(column,row,color); // Plots the cell immediately! 
	}
	private void completeLevel(){ // Convenience method, used when the level is completed. 
		resetState(); 
		// This runs before the bonus is added, so levelScore holds only the points earned during
		// the level. Example: 1500 at the start and 4200 now gives 2700.
		levelScore=score-levelScore; 
		addScore(levelBonus); // Add level bonus. 
		// Finishing level 6 leads to the ending scene (state 9); any other level leads to the
		// level-completed scene (state 6).
		if(level==6) setGameState((byte)9); 
		else setGameState((byte)6); 
		// This is incremented after the dialog state is set, which is why drawLevelCompleted shows
		// level-1.
		level++; 
	}	
	private void drawLevelCompleted(){ // Layer containing level completion scene. 
		if(soundOn) MusicPlayer.getInstance().playLevelComplete(); 
		String title="LEVEL "+(level-1)+" COMPLETED"; 
		String info="SCORE: "+String.valueOf(levelScore); 
		String bonus="LEVEL BONUS: +"+String.valueOf(levelBonus); 
		String action="PRESS TO CONTINUE"; 
		graphics.setFont(font); 
		// Obtain the measurements. 
		int additionalWidth=font.stringWidth("OO"); 
		int left=font.stringWidth(action); 
		int height=fontHeight; 
		int width=left+additionalWidth; 
		height*=4; 
		height+=2; 
		left=(screenWidth-font.stringWidth(action)-additionalWidth)/2; 
		int top=(screenHeight-height-fontHeight)/2; 
		// Prepare an elegant pop-up window dialog. 
		int bgColor=0x9b9b9b; // Background color. 
		int fgColor=0xffffff; // Text color. 
		graphics.setColor(bgColor); 
		graphics.fillRoundRect(left,top,width,height,25,25); 
		graphics.setColor(fgColor); 
		graphics.drawRoundRect(left,top,width,height,25,25); 
		// Draw the item interleaved by the normal line height. 
		top++; 
		int pixels=font.stringWidth(title); 
		graphics.drawString(title,(screenWidth-pixels)/2,top,Graphics.TOP|Graphics.LEFT); 
		top+=fontHeight; 
		pixels=font.stringWidth(info); 
		graphics.drawString(info,(screenWidth-pixels)/2,top,Graphics.TOP|Graphics.LEFT); 
		top+=fontHeight; 
		pixels=font.stringWidth(bonus); 
		graphics.drawString(bonus,(screenWidth-pixels)/2,top,Graphics.TOP|Graphics.LEFT); 
		top+=fontHeight; 
		pixels=font.stringWidth(action); 
		graphics.drawString(action,(screenWidth-pixels)/2,top,Graphics.TOP|Graphics.LEFT); 
		// updateLevelCompleted then sees 12 and slows the loop to 1000; onGameStateChanged sets 11
		// again so the dialog is redrawn.
		state=12; // Just the position of the pause in state. 
	}
	public final void updateEnding(){ // Advances the ending scene. 
		// State 0 fills the board, 1 to 10 close curtains with a pulse, 11 to 19 grow flash bars,
		// 20 shows the message, 21 starts the music, and 22 onward loops the ending.
		if(state==0){ // Starts the kickOff intro by filling tetris cells one at a time. 
			fillNextCell(); 
			return; 
		}else if(state<11){ // Flashing to emulate a game loading. 
			graphics.setColor(0); 
			drawCurtain(0); 
			graphics.setColor(0xFFFFFF); 
			drawPulse(); 
			state++; 
			return; 
		}else if(state<20){ // Flashing to emulate a scenario being prepared. 
			graphics.setColor(0xffffff); 
			drawFlashBars(10); 
			graphics.setColor(0); 
			drawPulse(); 
			state++; 
			return; 
		}else if(state==20){ // Displays the 'scenario being prepared' message. 
			fillBackground(0); 
			graphics.setColor(0xffffff); 
			drawPreparingScenario("Preparing scenario"); 
			state++; 
			return; 
		}else if(state==21){ 
			fillBackground(0); 
			playMusic("final.mid",true); 
			startMusic(); 
			spawnParticles(1); 
			state++; 
			return; 
		}

		spawnParticles(4); // Forces particle spawn. 
		updateParticles(); // Moves the particles right by one pixel. 
		try{ 
			updatePieces(); // Draws all the pieces tumbling down at the same time. 
		}catch(NullPointerException e){ 
			e.printStackTrace(); 
		}
		drawCongratulations(); 
		state++; 
		// After state 254 the loop goes back to 22, so the intro steps never run again while the
		// scene keeps animating.
		if(state>254) state=22; 
	}
	public final void drawPreparingScenario(String action){ // Draws the text displaying to the user that the scenario is being prepared. 
		graphics.setFont(font); 
		int pixels=font.stringWidth(action); 
		graphics.drawString("Preparing scenario...",(screenWidth-pixels)/2,(screenHeight-fontHeight)/2,Graphics.TOP|Graphics.LEFT); 
	}
	public final void updateParticles(){ // Cancels a bouncing particle and redraws the sprite at a new 1-pixel right location. 
		// Particles move only on even states, which halves their speed.
		if(state%2==0){ // Just an ancillary method used to smooth the animation. 
			Enumeration elements=particles.elements(); 
			while(elements.hasMoreElements()){ 
				short[] particle=(short[])elements.nextElement(); 
				graphics.setColor(0); 
				graphics.fillRoundRect(particle[0],particle[1],particle[2],particle[2],50,50); 
				particle[0]++; // Move it right. 
				graphics.setColor(0xffffff); 
				graphics.fillRoundRect(particle[0],particle[1],particle[2],particle[2],50,50); 
				if(particle[0]>screenWidth) particles.removeElement(particle); 
			}
		}	
	}
	public final void updatePieces(){ // Loads the fake game, with pieces tumbling down like in the real game. 
		int numPieces=pieces.size(); // Initialize a counter variable. 
		int maxPieces=pieces.capacity(); 
		// This fires only while the clock's last two decimal digits are below 5, which makes
		// launches sparse.
		if(((int)(System.currentTimeMillis()%100))<5 && numPieces<maxPieces){ // Now and then launch a new piece while there is room. 
			randomizePieceType(); // Set a new value for the type. 
			pieces.addElement(new Tetromino(pieceType)); 
			currentPiece=(Tetromino)pieces.lastElement(); 
			currentPiece.engine=this; 
			currentPiece.backColor=0; 
			int columns=screenWidth/Cell.size; 
			// The column is taken modulo width-in-cells minus 3, leaving room for a piece up to
			// four cells wide.
			currentPiece.translate((int)((System.currentTimeMillis()*numPieces-graphics.getColor())%(columns-3)),0); 
		}
		// Pieces fall one row every fourth state and are dropped once their first block passes the
		// bottom of the screen.
		if(state%4==0){ 
			Enumeration elements=pieces.elements(); 
			while(elements.hasMoreElements()){ 
				currentPiece=(Tetromino)elements.nextElement(); 
				currentPiece.translate(0,1); // Move down by one row. 
				currentPiece.draw(0,0); 
				if(currentPiece.blocks[0].row*Cell.size>screenHeight) 
					pieces.removeElement(currentPiece); 
			}
		}
	}
	private void drawCongratulations(){ // Draws the text written after the cells. 
		graphics.setFont(font); 
		graphics.setColor((int)System.currentTimeMillis()%0xffffff); 
		int color=10; 
		// Centre the message. 
		String title="Congratulations"; int pixels=font.stringWidth(title); 
		int left=(screenWidth-pixels)/2; 
		int top=(screenHeight-fontHeight)/2; 
		graphics.drawString(title,left,top,Graphics.TOP|Graphics.LEFT); 
		title="You are the"; 
		graphics.setColor(((int)System.currentTimeMillis()%0xffffff)+color); // Animate colours too. 
		pixels=font.stringWidth(title); 
		// Centre the message. 
		left=(screenWidth-pixels)/2; 
		top+=fontHeight; 
		graphics.drawString(title,left,top,Graphics.TOP|Graphics.LEFT); 
		title="T3tris Great Master"; color+=20; 
		graphics.setColor(((int)System.currentTimeMillis()%0xffffff)+color); // Animate colours too. 
		pixels=font.stringWidth(title); 
		// Centre the message. 
		left=(screenWidth-pixels)/2; 
		top+=fontHeight; 
		graphics.drawString(title,left,top,Graphics.TOP|Graphics.LEFT); 
	}
	public final void drawPulse(){ // Draws a game loading effect smoothly. 
		// This divides by |state-20|, so state must never be 20 here; updateEnding calls it only
		// for states 1 to 19. Example: state 10 draws a box a tenth of the screen size, and state
		// 19 draws it at full size.
		graphics.fillRoundRect((screenWidth-(screenWidth/Math.abs(state-20)))/2,(screenHeight-(screenHeight/Math.abs(state-20)))/2,screenWidth/Math.abs(state-20),screenHeight/Math.abs(state-20),10,10); 
	}
	public final void gameOver(){ // Shows the game over message. 
		playMusic("bach_jesus.mid",false); 
		startMusic(); 
		redrawScene(); 
		String gameOver="GAME OVER"; 
		int pixels=font.stringWidth(gameOver); 
		int left=(screenWidth-pixels)/2; 
		int top=(screenHeight-fontHeight)/2; 
		graphics.setColor(0); 
		graphics.fillRect(left,top,pixels,fontHeight); 
		graphics.setColor(0xff0000); 
		graphics.drawString(gameOver,left,top,Graphics.TOP|Graphics.LEFT); 
		state=1; 
		setDelay(0); 
		owner.newGame=true; 
	}
	public final void drawClock(){ // Draws the current date and time. 
		Date date=new Date(); 
		graphics.setFont(font); 
		// Clean the line. 
		graphics.setColor(0); 
		graphics.fillRect(0,screenHeight-fontHeight,screenWidth,fontHeight); 
		// Draw the time in the corner. 
		graphics.setColor(0x00ff00); 
		graphics.drawString(date.toString(),0,screenHeight-fontHeight,Graphics.TOP|Graphics.LEFT); 
	}
	public final void fillBackground(int color){ // Fills the whole screen with a colour. 
		graphics.setColor(color); 
		graphics.fillRect(0,0,screenWidth,screenHeight); 
	}
	public final void startFill(int startingRow, int finalRow){ // Sets the rows that fillNextCell fills and animateWipe flashes. 
		// The complement of the empty colour; for example, empty 0x000000 fills with 0xffffff.
		fillColor=0xffffff-board.emptyColour; // Provide a complementary colour. 
		column=0; // Places begin from the left. 
		this.row=startingRow; 
		rowLimit=finalRow; 
	}
	public final void restartGame(){ // Purges any old game. 
		if(isNewGame()){ // A finished game is cleared first. 
			setNewGame(false); 
			level=1; 
			score=0; 
			levelScore=0; 
			graphics.setFont(font); 
			pieces.removeAllElements(); 
			particles.removeAllElements(); 
		}
		state=0; 
		resetState(); 
		randomizePieceType(); 
		setGameState((byte)3); 
		setDelay(50); 
		fillBackground(0); 
		// The board must be cleared before startLevel, because levels 3 and 5 plot obstacle cells
		// into it; clearing afterwards would wipe them.
		board.initCells(); 
		startLevel(level); 
		stopMusic(); 
		startMusic(); 
		board.redraw(); 
		sidebar.clear(); 
		scoreBoard.reset(); 
		scoreBoard.setLevel(level); 
		scoreBoard.setScore(score); 
		sidebar.setLinesLeft(linesLeft); 
		// The type drawn a few lines earlier becomes the first piece; the second draw becomes the
		// preview.
		currentPiece=newPiece(); 
		randomizePieceType(); 
		sidebar.setPieceType(pieceType); 
	}
	public final void stopGame(){ // Stops the music and resets the state. 
		stopMusic(); 
		resetState(); 
	}
	public final void drawMenu(){ // Paints the animated title menu. 
		if(graphics!=null){ 
			graphics.setFont(font); 
			switch(state){ 
				case 0: 
					// The board, sidebar and scoreBoard are created on the first menu frame, so
					// nothing may use them before drawMenu has run once with graphics set.
					if(firstRun){ // Paint remaining initialization into the already existing thread. 
						// Initialisation. 
						board=new Board(1,screenWidth,screenHeight); 
						sidebar=new Sidebar(2,board,screenWidth); 
						scoreBoard=new ScoreBoard(board,screenWidth,screenHeight); 
						// These pointers are assigned by TetrisCanvas. 
						board.engine=this; 
						sidebar.owner=this; 
						scoreBoard.owner=this; 
						firstRun=false; 
					}
				// Case 0 falls through on purpose, so the first frame after initialisation also
				// draws the title screen.
				case 30: 
					fillBackground(0); 
					String row1="Rome wasn't build in a day"; 
					String row2="By Nimbus42 (2005)"; 
					int color=0xdd0000; 
					// A blank 100x70 image keeps the layout in place if the logo can't be loaded.
					Image logo=Image.createImage(100,70); 
					try{ 
						logo=Image.createImage("/images/colosseum.png"); 
					}catch(IOException cantLoadArt){} // Place the logo at top-centre. 
					int left=(screenWidth-logo.getWidth())/2; 
					int offset=0; 
					graphics.drawImage(logo,left,offset,Graphics.TOP|Graphics.LEFT); 
					graphics.setColor(color); 
					// The title is split after "Rome wasn't build" (17 characters), skipping the
					// space at index 17; changing the text means changing both indices.
					int pixels=font.stringWidth(row1.substring(0,17)); 
					graphics.drawString(row1.substring(0,17),(screenWidth-pixels)/2,logo.getHeight()+fontHeight+offset,Graphics.TOP|Graphics.LEFT); 
					pixels=font.stringWidth(row1.substring(18)); 
					graphics.drawString(row1.substring(18),(screenWidth-pixels)/2,logo.getHeight()+fontHeight+fontHeight+offset,Graphics.TOP|Graphics.LEFT); 
					pixels=font.stringWidth(row2); 
					graphics.drawString(row2,(screenWidth-pixels)/2,screenHeight-fontHeight,Graphics.TOP|Graphics.LEFT); 
					// Play the intro tune on the repeated title screen. 
					if(state==30){ 
						playMusic("tetris_intro.mid",false); 
						startMusic(); 
					}
					break; 
				case 1: 
				case 2: 
				case 3: 
				case 4: 
				case 5: 
				case 6: 
				case 7: 
				case 8: 
				case 9: 
					String encouraging="Press Fire to Start"; // Gently urge the player to press the fire button. 
					color=state%2==0?0xffffff:0; 
					pixels=graphics.getFont().stringWidth(encouraging); 
					graphics.setColor(color); 
					graphics.drawString(encouraging,(screenWidth-pixels)/2,(screenHeight-fontHeight)/2,Graphics.TOP|Graphics.LEFT); 
					break; 
				case 11: 
				case 12: 
				case 13: 
				case 14: 
				case 15: 
				case 16: 
				case 17: 
				case 18: 
				case 19: 
					encouraging="Press 1 for options"; // Point the player to the options. 
					color=state%2==0?0xffffff:0; 
					pixels=graphics.getFont().stringWidth(encouraging); 
					graphics.setColor(color); 
					graphics.drawString(encouraging,(screenWidth-pixels)/2,fontHeight,Graphics.TOP|Graphics.LEFT); 
					break; 
				case 10: // Draw the upper part of the high score table. 
					drawHighScores(9,5); 
					break; 
				case 20: // Draw the lower part of the high score table. 
					drawHighScores(4,0); 
					break; 
				case 21: 
				case 22: 
				case 23: 
				case 24: 
				case 25: 
				case 26: 
				case 27: 
				case 28: 
				case 29: 
					encouraging="Press 3 for info"; // Point the player to the info page. 
					color=state%2==0?0xffffff:0; 
					pixels=graphics.getFont().stringWidth(encouraging); 
					graphics.setColor(color); 
					graphics.drawString(encouraging,(screenWidth-pixels)/2,fontHeight,Graphics.TOP|Graphics.LEFT); 
					break; 
				case 40:
					drawHighScores(9,5); 
					break; 
				case 50:
					drawHighScores(4,0); 
					break; 
			}
			// drawHighScores also increments state, so states 10, 20, 40 and 50 advance by two.
			// States with no case leave the last screen as it is.
			state++; // This thread increments the sequence by itself. 
			if(state==60) state=0; // In the 60th action restart. 
		}
	}
	public final void drawHighScores(int max, int min){ // Draws the high score table from row max down to row min. 
		fillBackground(0); 
		graphics.setColor(0xff); 
		int left=(screenWidth-font.stringWidth("TOP TEN"))/2; 
		graphics.drawString("TOP TEN",left,0,Graphics.TOP|Graphics.LEFT); 
		String[] names=SaveData.getNames(); 
		int[] scores=SaveData.getScores(); 
		short[] levels=SaveData.getScoreLevels(); 
		graphics.setColor(0xee00); 
		// Draw the headers to clarify the row elements. 
		int top=screenHeight-fontHeight*6; 
		graphics.drawString("P",0,top,Graphics.TOP|Graphics.LEFT); // Position. 
		left=font.stringWidth("100"); 
		graphics.drawString("L",left,top,Graphics.TOP|Graphics.LEFT); // Level. 
		left+=font.stringWidth("00"); 
		graphics.drawString("Name",left,top,Graphics.TOP|Graphics.LEFT); 
		left+=font.stringWidth("0000000000"); 
		graphics.drawString("Score",left,top,Graphics.TOP|Graphics.LEFT); 
		graphics.setColor(0xdd0000); 
		for(int i=max; i>=min; i--){ 
			if(names[i]==null) names[i]="          "; // Fill the name with blank space. 
			// Row min sits on the bottom line; the header is six lines up, so at most five entries
			// fit below it.
			top=screenHeight-fontHeight*(i-min+1); 
			// Index 9 is shown as position 1, and index 0 as position 10.
			graphics.drawString(String.valueOf(10-i),0,top,Graphics.TOP|Graphics.LEFT); 
			// Levels of 7 or more are shown as W.
			String levelText=levels[i]<7?String.valueOf(levels[i]):"W"; // Win flag. 
			left=font.stringWidth("100"); 
			graphics.drawString(levelText,left,top,Graphics.TOP|Graphics.LEFT); // Level. 
			left+=font.stringWidth("00");	 
			graphics.drawString(names[i],left,top,Graphics.TOP|Graphics.LEFT); // Name. 
			// Right-align the score in six characters. 
			String filler=""; 
			// Scores are padded to six characters; longer scores are printed unpadded.
			for(int length=(""+scores[i]).length(); length<6; length++) 
				filler=filler.concat(" "); 
			String score=filler.concat(""+scores[i]); 
			left+=font.stringWidth("0000000000"); 
			graphics.drawString(score,left,top,Graphics.TOP|Graphics.LEFT); // Score. 
		}
		state++; 
	}
	public final void dropPiece(){ // Advances the falling piece. 
		currentPiece.draw(Board.getBoardX(),Board.getBoardY()); // Force immediate visibility. 
		state+=50; // Count the elapsed time. 
		// The piece steps down only when state equals the level speed exactly, and state grows by
		// 50 per call, so every speed set in startLevel must be a multiple of 50. Example: a speed
		// of 300 moves the piece one row every 6 calls.
		if(state==getLevelSpeed()){ 
			state=0; 
			int opcode; 
			if((opcode=currentPiece.moveDirection(board.cells,1,true))==1) 
				movesDown++; 
			else if (opcode==0){ // The piece has landed. 
				board.lockTetromino(currentPiece); 
				addScore(dropPoints*2); 
				scoreBoard.setScore(score); 
				if((fullRow=board.findFullRow())>0){ // Special animation reserved for full lines. 
					state=1; 
					setGameState((byte)5); 
					startFill(fullRow,fullRow); 
				}else if(movesDown!=0){ 
					// newPiece consumes the current pieceType, then a new type is drawn for the
					// sidebar preview, so pieceType always holds the next piece shown there.
					currentPiece=newPiece(); 
					randomizePieceType(); // Set a new value for the type. 
					sidebar.setPieceType(pieceType); 
				}else{ // Game over. 
					state=10; 
					setGameState((byte)7); 
				}
			}
			currentPiece.draw(Board.getBoardX(),Board.getBoardY()); // Redraw the piece. 
		}
	}
	public final void removeFullRow(){ // Removes the full row once its flash has ended. 
		// This stops at 0, and 0 ends the level once no full rows remain.
		if(linesLeft>0) linesLeft--; 
		rowsCleared++; 
		board.clearRow(fullRow); 
		board.redraw(); 
		sidebar.setLinesLeft(linesLeft); 
		fullRow=board.findFullRow(); 
		if(fullRow==0){ // No more full rows. 
			// rowsCleared counts the rows cleared in this chain, so the bonus doubles per row.
			// Example: with a step of 100, one row scores 200, two rows 400 and four rows 1600.
			addScore(power(2,rowsCleared)*scoreStep); 
			scoreBoard.setScore(score); 
			if(linesLeft==0){ // The level has finished. 
				stopMusic(); 
				completeLevel(); 
				// This refills rows 0 to 17 from the left, one cell per tick, as the
				// level-completion animation.
				startFill(0,17); 
				if(soundOn) MusicPlayer.getInstance().playIntro(); 
				setDelay(40); 
			}else{ 
				state=0; 
				rowsCleared=0; 
				setGameState((byte)3); 
				setDelay(50); 
				currentPiece=newPiece(); 
				randomizePieceType(); // Set a new value for the type. 
				sidebar.setPieceType(pieceType); 
			}
		}else{ // Show buildings falling in a row... 
			state=0; 
			setGameState((byte)5); 
			startFill(fullRow,fullRow); 
		}
	}
	public final void onGameStateChanged(){ // State is redrawn for better responsiveness. 
		switch(owner.state){ 
			case 3: 
			case 5: 
				redrawScene(); // Paint the correct non-animated sprites. 
				resumeMusic(); 
				break;  
			case 6: 
				if(state==0){ 
					redrawScene(); // Paint the correct non-animated sprites. 
					if(soundOn) MusicPlayer.getInstance().playIntro(); 
				}else if(state==12) 
					state=11; 
				break; 
			case 9: 
				if(state==0) redrawScene(); // Paint the correct non-animated sprites. 
				resumeMusic(); 
		}
	}
	public final void fillNextCell(){ // Fills the board one cell at a time. 
		// occupied 0 marks an empty cell; the first occupied cell ends the fill early.
		if(board.cells[column][row].occupied==0){ // Fill the empty cell. 
			setCell(column,row,fillColor); // Visibly fill the cell (takes 1 frame). 
			if(column!=9) column++; 
			else{ 
				column=0; // Fill the row from left. 
				row++; // Move to the row below. 
				// Each completed row adds scoreStep to both totals, so the fill is counted in the
				// level score shown in the dialog.
				addScore(scoreStep); 
				levelScore+=scoreStep; 
				scoreBoard.setScore(score); 
				// Once the last row passes rowLimit, state 1 starts the fade-out in
				// updateLevelCompleted.
				if(row>rowLimit){ // All rows filled. 
					if(soundOn) MusicPlayer.getInstance().stopIntro(); 
					state=1; 
				}
			}
		}else{ // Stop at the first occupied cell. 
			if(soundOn) MusicPlayer.getInstance().stopIntro(); 
			state=1; 
		}
	}
	public final void animateWipe(){ // Draws the row flashing 4 times before removing the line and redrawing the screen by pushing the lines above. 
		setDelay(100); // Slow down the animation. 
		vibrate(200); 
		// Row row equals fullRow after startFill; even states show the row's own colours and
		// odd states show white.
		if(state%2==0) // Animate the wipe off. 
			for(int i=0; i<10; i++) 
				board.drawCell(i,row,board.cells[i][fullRow].color); 
		else 
			for(int i=0; i<10; i++) 
				board.drawCell(i,row,0xffffff); 
		state++; 
		// dropPiece starts the flash at 1 and a chained row starts it at 0, so removeFullRow runs
		// after the 9th or 10th frame.
		if(state>8){ 
			removeFullRow(); 
		}
	}
	public final void drawScoreBox(){ // Draws the name entry field. 
		graphics.setFont(font); 
		String word=String.valueOf(NameEntry.getBuffer()); 
		// The box is eighteen 'O' characters wide; the cursor follows the typed width.
		int pixels=font.stringWidth("OOOOOOOOOOOOOOOOOO"); 
		int left=(screenWidth-pixels)/2; 
		int top=(screenHeight-fontHeight)/2; 
		graphics.setColor(0xffffff-board.emptyColour); 
		graphics.fillRect(left,top,pixels,fontHeight); 
		graphics.setColor(0x00ff00); 
		graphics.drawRect(left,top,pixels,fontHeight); 
		graphics.setColor(0xff0000); 
		graphics.drawString(word,left+1,top,Graphics.TOP|Graphics.LEFT); 
		graphics.setColor(0); 
		graphics.fillRect(left,top+fontHeight,pixels,top+fontHeight*2); 
		graphics.setColor(0x00ff00); 
		left+=NameEntry.measureWidth(font); 
		graphics.drawChar('^',left,top+fontHeight,Graphics.TOP|Graphics.LEFT); // Add a cursor for name edit. 
	}
	public final void redrawScene(){ // Convenience method. 
		fillBackground(0); 
		board.redraw(); 
		sidebar.clear(); 
		scoreBoard.reset(); 
		scoreBoard.setLevel(level); 
		scoreBoard.setScore(score); 
		sidebar.setLinesLeft(linesLeft); 
		sidebar.setPieceType(pieceType); 
	}
	public final void drawFadeOut(int delay){ // Covers the screen with a growing black rectangle. 
		int stair=state-delay; 
		graphics.setColor(0); 
		graphics.fillRect(0,0,screenWidth/9*stair,screenHeight/9*stair); 
	}
	public final void updateLevelCompleted(){ // Advances the level-completed scene. 
		switch(state){ 
			case 0: 
				fillNextCell(); 
				break;	
			case 11: 
				drawLevelCompleted(); 
				break;// Pause definitely. 
			case 12: 
				setDelay(1000); // Freeze all this. 
				break; 
			default: // Any other frame 
				// States 1 to 10 grow the black rectangle from the top-left corner by a ninth of
				// the screen per frame; state 11 then draws the dialog.
				drawFadeOut(0); 
				state++; 
		}
	}
	public final void saveScore(String name){ // Saves the score in the high score table. 
		// The level reached is stored; values of 7 or more are shown as W in the table.
		SaveData.addScore(score,level,name); 
		setDelay(50); 
		setGameState((byte)7); 
	}
	public final void updateGameOver(){ // Shows the game over scene and leads to the name entry. 
		if(state==0) gameOver(); 
		else if(state==10){ 
			// Without a high score, state goes back to 0 and the game-over message is drawn; with
			// one, states 11 to 20 close the curtains (steps 1 to 10), and state 21 opens name
			// entry.
			state=SaveData.isHighScore(score)?11:0; 
		}else if(state<21){ 
			drawCurtain(10); 
			state++; 
		}else if(state==21){ 
			setGameState((byte)8); 
			spawnParticles(1); 
			NameEntry.clear(); 
			drawScoreBox(); 
			state=31; 
		}else if(state<41){ 
			graphics.setColor(0xffffff); 
			drawFlashBars(30); // Invoked at 30 frames. 
			state++; 
		}else state=0; 
	}
	public final void checkHighScore(){ // Jumps to the high score check. 
		state=10; 
	}
	private void drawFlashBars(int delay){ // Draws a bar growing from the centre. 
		int stair=state-delay; 
		// The bar widens by two ninths of the screen per step. Example: at width 180, stair 5
		// spans from -10 to 190, which already covers the screen.
		int width=screenWidth/9; 
		int left=(screenWidth/2)-(width*stair); 
		graphics.fillRect(left,0,width*stair*2,screenHeight); 
	}
	private void drawCurtain(int delay){ // Draws black curtains closing from both sides. 
		int stair=state-delay; 
		int centre=screenWidth/2; 
		// Each step is a twentieth of the screen width. Example: at width 200 and stair 5, the
		// left curtain covers 0 to 50 and the right one starts at 140.
		int width=screenWidth/2/10; 
		int left=0; 
		graphics.setColor(0x000000); 
		graphics.fillRect(left,0,width*stair,screenHeight); 
		graphics.fillRect(centre+(width*(9-stair)),0,screenWidth-(width*(9-stair)),screenHeight); 
	}
	public final void drawNameEntry(){ // Draws the name entry scene. 
		graphics.setFont(font); 
		try{ 
			drawParticles(); 
		}catch(Exception e){ 
			e.printStackTrace(); 		
		}
		// Centre the message. 
		String title="Congratulations"; int pixels=font.stringWidth(title); 
		int left=(screenWidth-pixels)/2; 
		int top=0*(screenHeight-fontHeight)/2; 
		// Grey levels run from 128 to 255 with the clock, so the text never goes dark.
		int color=(int)(System.currentTimeMillis()%128); 
		graphics.setColor((128+color),(128+color),(128+color)); // Animate colours too. 
		graphics.drawString(title,left,top,Graphics.TOP|Graphics.LEFT); 
		title="Enter your name"; 
		pixels=font.stringWidth(title); 
		left=(screenWidth-pixels)/2; 
		top+=fontHeight; 
		graphics.drawString(title,left,top,Graphics.TOP|Graphics.LEFT); 
	}
	public final synchronized void spawnParticles(int startY){ // Fills the particle list up to its capacity. 
		int count=particles.size(); // Initialize a counter variable. 
		int maxParticles=particles.capacity(); 
		// Vector capacity only grows when size exceeds it, so filling up to the capacity keeps it
		// at 30 and caps the particle count.
		for(; count<maxParticles; count++){ 
			try{ 
				// Launch the particle on a pseudo-random position. 
				int free=(int)getFreeMemory(); 
				// startY divides the range: 1 allows x across screenHeight pixels, 4 only a
				// quarter of that.
				short originX=(short)((System.currentTimeMillis()*(count%free)%(screenHeight/startY))); 
				short originY=(short)((System.currentTimeMillis()*(count+free)%(screenHeight))); 
				short size=(short)(System.currentTimeMillis()%2+1); // Particle size of 1 or 2 pixels. 
				// Layout is x, y, size, start x; size is 1 or 2 pixels.
				short[] particle={originX,originY,size,originX}; 
				particles.addElement(particle); 
				// Object.wait requires the caller to hold owner's monitor; this method's
				// synchronized locks only this engine.
				owner.wait(20); 
			}catch(InterruptedException e){} 
		}
	}
	public final void drawParticles(){ // Draws the list of particles. 
		// Particles are drawn only on even milliseconds, which thins the flicker.
		if(System.currentTimeMillis()%2==0){ // Just an ancillary method used to slow down the animation. 
			Enumeration elements=particles.elements(); 
			while(elements.hasMoreElements()){ 
				short[] particle=(short[])elements.nextElement(); 
				int color=(int)(System.currentTimeMillis()%256); 
				graphics.setColor(color,color,color); 
				graphics.fillRoundRect(particle[0],particle[1],particle[2],particle[2],50,50); 
			}
		}	
	}
	public final void drawPaused(){ // Draws the 'paused game' message. 
		graphics.setFont(font); 
		String action="PAUSED"; 
		int pixels=font.stringWidth(action); 
		int left=(screenWidth-pixels)/2; 
		int top=(screenHeight-fontHeight)/2; 
		int bgColor=0; // Background color. 
		int fgColor=0xff0000; // Text color. 
		int space=2; 
		graphics.setColor(bgColor); 
		graphics.fillRect(left-space,top-space,pixels+space,fontHeight+space); 
		graphics.setColor(fgColor); 
		graphics.drawString(action,left,top,Graphics.TOP|Graphics.LEFT); 
		// Clean the line. 
		graphics.setColor(0); 
		graphics.fillRect(0,screenHeight-fontHeight,screenWidth,fontHeight); 
		// Draw the memory text on the left. 
		graphics.setColor(0x00ff00); 
		action="F:"+String.valueOf(getFreeMemory())+" bytes"; 
		graphics.drawString(action,0,screenHeight-fontHeight,Graphics.TOP|Graphics.LEFT); 
		action="T:"+String.valueOf(getTotalMemory())+" bytes"; 
		graphics.drawString(action,screenWidth/2,screenHeight-fontHeight,Graphics.TOP|Graphics.LEFT); 
	}
}
