/*
 * Singleton that plays MIDI resources from the /midi/ folder through MIDP media players.
 * loadTracks makes two fixed players, one looping without end and one playing once, while
 * playTrack replaces a third, current player. Every create, start, stop and close swallows media
 * and state errors, so a missing or failing track leaves a null player and later calls on it do
 * nothing. setVolume stores one level that applyVolume pushes to each existing player and that
 * createPlayer applies to every new one.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer
{
	private String currentTrack;
	private Player levelPlayer;
	private Player introPlayer;
	private Player currentPlayer;
	
	private static MusicPlayer instance;
	private int volume;

	
	
	private MusicPlayer()
	{
	}

	//--------------------------------------------------------------------------------------//

	public final void loadTracks()
	{
		introPlayer=createPlayer("fill_line.mid","audio/midi",-1);
		levelPlayer=createPlayer("lev_comp.mid","audio/midi",1);
	}

	//--------------------------------------------------------------------------------------//
	
	public static final MusicPlayer getInstance()
	{
		// Created on the first call; dispose clears it, so the next call builds a fresh instance
		// that needs loadTracks again.
		if(instance==null)instance=new MusicPlayer();
		return instance;
	}
	
	//--------------------------------------------------------------------------------------//
	
	public final void playIntro(){startPlayer(introPlayer);}
	public final void stopIntro(){stopPlayer(introPlayer);}
	public final void playLevelComplete(){startPlayer(levelPlayer);}
	
	
	public final void playTrack(String track,boolean loop)
	{
		// Compares references, not text: a different String object with the same characters counts
		// as a new track and reloads it.
		if(currentTrack!=track)
		{
			closePlayer(currentPlayer);
			// Cleared first so a failed createPlayer leaves currentTrack null instead of naming
			// the closed track; createPlayer sets it again only on success.
			currentTrack=null;
			// The new player is prepared but not started; resume must be called to play it.
			currentPlayer = createPlayer(track,"audio/midi",(loop) ? -1 : 1);
		}
		else
		{
			try
			{
				// Same track: only rewinds to the start, and its playing or stopped state is left
				// as it was.
				currentPlayer.setMediaTime(0);
			}
			catch(MediaException e){}
		}
	}
	
	//--------------------------------------------------------------------------------------//
	
	public final void resume(){startPlayer(currentPlayer);}
	public final void pause(){stopPlayer(currentPlayer);}
	
	//--------------------------------------------------------------------------------------//
	
	public final void dispose()
	{
		closePlayer(introPlayer);
		closePlayer(levelPlayer);
		closePlayer(currentPlayer);
		currentTrack=null;
		instance=null;
	}

	//--------------------------------------------------------------------------------------//
	
	private void closePlayer(Player p)
	{
		if(p!=null)
		{
			try
			{
				// The order is stop, deallocate, close. A MediaException from stop skips the
				// remaining two calls, and so does a player already closed.
				p.stop();p.deallocate();p.close();
			}
			catch(MediaException e){}
			catch(IllegalStateException e){}
		}
	}

	//--------------------------------------------------------------------------------------//
	
	private void startPlayer(Player p)
	{
		if(p!=null)
		{
			try
			{
				p.start();
			}
			catch(MediaException e){}
			catch(IllegalStateException e){}
		}
	}

	
	//--------------------------------------------------------------------------------------//
	
	private void stopPlayer(Player p)
	{
		if(p!=null)
		{
			try
			{
				p.stop();
			}
			catch(MediaException e){e.printStackTrace();}
			catch(IllegalStateException e){}
		}
	}

	//--------------------------------------------------------------------------------------//
	
	public final void setVolume(int volume)
	{
		// Stored first so that players created later by createPlayer also pick up this level.
		this.volume=volume;
		applyVolume(introPlayer);
		applyVolume(levelPlayer);
		applyVolume(currentPlayer);
	}

	//--------------------------------------------------------------------------------------//
	
	public final void applyVolume(Player p)
	{
		if(p!=null)
		{
			VolumeControl vc=(VolumeControl)p.getControl("VolumeControl");
			// The VolumeControl level ranges from 0 to 100. A player without one keeps its level.
			if(vc!=null)vc.setLevel(volume);
		}
	}

	//--------------------------------------------------------------------------------------//
	
	private Player createPlayer(String filename,String type,int loops)
	{
		Player p=null;
		try
		{
			// A missing resource becomes an IOException, so p stays null and null is returned.
			InputStream is=getClass().getResourceAsStream("/midi/"+filename);
			if(is==null)throw new IOException(filename);
			p=Manager.createPlayer(is,type);
			// realize must come before prefetch. A loop count of -1 repeats without end, and 1
			// plays once.
			p.realize();p.prefetch();
			p.setLoopCount(loops);
			applyVolume(p);
			this.currentTrack=filename;
		}
		catch(IOException e){}
		catch(MediaException e){closePlayer(p);p=null;}
		return p;
	}
}
