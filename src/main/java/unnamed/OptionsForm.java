/*
 * Builds one of two LCDUI forms chosen by mode. The audio form loads options 0 (music), 1 (volume)
 * and 2 (vibrate) from SaveData into its items and writes them back on Ok. The other form shows a
 * fixed instructions text. Every command, Ok, Cancel or Done, ends in startTetris, which resets
 * the game and puts the canvas back on screen.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;

import tetris.TetrisMid;

public final class OptionsForm extends Form implements CommandListener
{
	/**
	 * Only modeAudio is ever compared, so any other mode value builds the about form.
	 */
	public static byte modeAudio = 1;
	public static byte modeAbout = 2;
	
	private TetrisMid game;
	private ChoiceGroup musicChoice;
	private ChoiceGroup vibrateChoice;
	private Gauge volumeGauge;
	private Command okCommand= new Command("Ok",Command.OK, 1);
	private Command cancelCommand = new Command("Cancel", Command.BACK, 2);
	private Command doneCommand = new Command("Done", Command.BACK, 2);
	
	private String aboutText = 
	"Copyright (c) 2005 by Sample Studio, Inc. All rights reserved.\nMail to: contact@games.example\nHome page: http://games.example\n\n"+
	"Instructions:\n\n" +
	"<< during play >>\n\nKey 0 Ask to quit\nKey *"+" Pause / Continue game\n"+"Key #"+" Show fps \n\n"+
	"<< during intro >>\n\nKey 0 Quit game\n"+"Key *"+" Pause / Continue game\n"+"Key 1"+" Options \n"+"Key 3"+" This screen \n";
	
	//--------------------------------------------------------------------------------------//
	
	public OptionsForm(byte mode, TetrisMid game)
	{
		super((mode == modeAudio) ? "AUDIO" : "ABOUT");
		this.game = game;
		if (mode == modeAudio) buildAudioForm(); else buildAboutForm();
		setCommandListener(this);
	}

	//--------------------------------------------------------------------------------------//
	
	private void buildAudioForm()
	{
		// add commands
		addCommand(okCommand);
		addCommand(cancelCommand);
		// initialize members
		String warningInfo = "audio mode can cause instability on some systems";
		String restartInfo = "Please restart for apply changes";
		musicChoice=new ChoiceGroup("Music", ChoiceGroup.EXCLUSIVE);
		vibrateChoice=new ChoiceGroup("Vibrate", ChoiceGroup.EXCLUSIVE);
		// Interactive gauge running from 0 to 5, starting at the saved volume scaled down by
		// getVolumeLevel.
		volumeGauge=new Gauge("Volume", true, 5, getVolumeLevel());
		// add items
		append(new StringItem(null,warningInfo));
		append(new StringItem(null,restartInfo));
		append(musicChoice);
		// Append order sets the indices: Off is 0 and On is 1, the values options 0 and 2 store.
		musicChoice.append("Off", null);
		musicChoice.append("On", null);
		append(volumeGauge);
		append(vibrateChoice);
		vibrateChoice.append("Off", null);
		vibrateChoice.append("On", null);
		// set current option values
		loadSettings();
	}

	//--------------------------------------------------------------------------------------//

	private void buildAboutForm()
	{
		addCommand(doneCommand);
		append(new StringItem(null,aboutText));
	}
	
	//--------------------------------------------------------------------------------------//
	
	private void loadSettings()
	{
		// Stored values are used directly as choice indices, so they must be 0 or 1. The default
		// record value 0 selects Off.
		musicChoice.setSelectedIndex(SaveData.getOption(0),true);
		vibrateChoice.setSelectedIndex(SaveData.getOption(2),true);
	}
	
	private int getVolumeLevel()
	{
		int volume = SaveData.getOption(1);
		// Integer division maps a stored 0..100 onto the gauge, e.g. 60 gives 3, and 50 gives 2
		// because the remainder drops.
		return ((volume / 20));
	}

	//--------------------------------------------------------------------------------------//
	
	public final void saveSettings()
	{
		SaveData.setOption(0,musicChoice.getSelectedIndex());
		// Gauge steps times 20 store 0..100, e.g. gauge 3 stores 60, so getVolumeLevel reads back
		// the same step.
		SaveData.setOption(1,volumeGauge.getValue() * 20);
		SaveData.setOption(2,vibrateChoice.getSelectedIndex());
	}
	
	//--------------------------------------------------------------------------------------//
	
	public final void commandAction(Command command, Displayable d)
	{
		// Only Ok saves. Cancel and Done restart the game without saving, so edits on the form are
		// dropped.
		if(command == okCommand)
		{
			saveSettings();
			game.startTetris();
		}

		if(command == cancelCommand) game.startTetris();

		if(command == doneCommand) game.startTetris();
	}
}
