/*
 * Static storage for a ten-entry high-score table and three short options, each in an RMS record
 * store where record id n holds array slot n-1. The loaders open the store, read it into the
 * arrays only on the first load, fill an empty store with default records, and leave the store
 * open. Callers close it afterwards, while the getters load and close by themselves. The setters
 * write one record and update the cached arrays, opening and closing the store only when it is not
 * already open. Scores stay in ascending order with slot 9 highest, and a new entry pushes lower
 * ones down.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveData
{
	/**
	 * Parallel arrays: the score, name and level at one index belong to the same entry.
	 */
	private static int		[]	scores = new int   [10];
	private static String	[]	names = new String[10];
	private static short	[]	scoreLevels = new short[10];
	
	private static RecordStore	scoreStore;
	private static boolean		scoresLoaded = false;

	//--------------------------------------------------------------------------------------//
	
	private static short[]		optionValues = new short[3];
	private static boolean		optionsLoaded = false;
	private static RecordStore	optionStore;
	
	private SaveData(){}
	
	//--------------------------------------------------------------------------------------//

	private static void writeDefaultScores()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		byte[] buf;
		try
		{
			try
			{
				// Each default record is score 0, an empty name and level 0. Adding it ten times
				// to a new store gives ids 1 to 10 for slots 0 to 9.
				dos.writeInt(0);
				dos.writeUTF("");
				dos.writeShort(0);
				buf = baos.toByteArray();
				dos.close();
			}
			catch(IOException e){throw new RecordStoreException();}
		
			for(int i=0;i<scores.length;i++)
			{
				scoreStore.addRecord(buf, 0, buf.length);
				// scores and scoreLevels are not touched, since a new array already holds 0 like
				// the default record.
				names[i] = "";
			}
		}
		catch(RecordStoreException e)
		{
			// A failed add closes the store and leaves scoreStore null.
			closeScoreStore();
		}
	}

	//--------------------------------------------------------------------------------------//
	
	private static void writeDefaultOptions()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		byte[] buf;
		try
		{
			try
			{
				// Every option defaults to 0, so music and vibrate start Off and volume at 0.
				dos.writeShort(0);
				buf = baos.toByteArray();
				dos.close();
			}
			catch(IOException e){throw new RecordStoreException();}
		
			for(int i=0;i<optionValues.length;i++)
			{
				optionStore.addRecord(buf, 0, buf.length);
			}
		}
		catch(RecordStoreException e)
		{
			closeOptionStore();
		}
	}
	//--------------------------------------------------------------------------------------//
	
	public static final void closeOptionStore()
	{
		if (optionStore != null)
		{
			try
			{
				optionStore.closeRecordStore();
			}
			catch(RecordStoreException e){}
			optionStore = null;
		}
	}

	public static final void loadOptions()
	{
		byte[] buf;
		try
		{
			optionStore = RecordStore.openRecordStore("OptionStore", true);
			// Opened before the loaded check, so every call leaves optionStore open for the caller
			// to write to or close.
			if (optionsLoaded) return;
			if(optionStore.getNumRecords() == 0)
			{
				writeDefaultOptions();
			}
			else
			{
				for(int i = 0; i < optionValues.length; i++)
				{
					// RMS record ids start at 1, so option i lives in record i+1.
					if((buf = optionStore.getRecord(i+1)) != null)
					{
						try
						{
							ByteArrayInputStream bais = new ByteArrayInputStream(buf);
							DataInputStream dis = new DataInputStream(bais);
							optionValues[i] = dis.readShort();
							dis.close();
						}
						catch(IOException e){}
					}
				}
			}
			optionsLoaded = true;
		}
		catch(RecordStoreException e){}
	}

	public static final void setOption(int index,int value)
	{
		try
		{
			byte[] buf;
			try
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				dos.writeShort((short)value);
				buf = baos.toByteArray();
				dos.close();
			}
			catch (IOException e){throw new RecordStoreException();}
			
			// With no open store, the write opens one through loadOptions and closes it again.
			// With one already open, the caller keeps it and must close it.
			if (optionStore == null)
			{
				loadOptions();
				optionStore.setRecord(index + 1, buf, 0, buf.length);
				closeOptionStore();
			} 
			else
			{
				optionStore.setRecord(index + 1, buf, 0, buf.length);
			}
		}
		catch(RecordStoreException e){};
		// The cached value changes even when the record write failed. The short cast wraps values
		// outside the short range.
		optionValues[index] = (short)value;
	}

	//--------------------------------------------------------------------------------------//
	
	public static final void loadScores()
	{
		byte[] buf;
		try
		{
			scoreStore=RecordStore.openRecordStore("HighScores", true);
			if(scoresLoaded)return;
			if(scoreStore.getNumRecords()==0)
			{
				writeDefaultScores();
			}
			else
			{
				for(int i=0; i<scores.length; i++)
				{
					if((buf=scoreStore.getRecord(i+1))!=null)
					{
						try
						{
							ByteArrayInputStream bais=new ByteArrayInputStream(buf);
							DataInputStream dis=new DataInputStream(bais);
							scores[i]=dis.readInt();
							names[i]=dis.readUTF();
							scoreLevels[i]=dis.readShort();
							dis.close();
						}
						catch(IOException e){}
					}
				}
			}
			scoresLoaded=true;
		}
		catch(RecordStoreException e){}
	}

	//--------------------------------------------------------------------------------------//
	
	public static final boolean isHighScore(int score)
	{
		// holdi starts at -2 so it equals i only when the loop breaks; if no score is beaten, the
		// loop ends at i = -1 and the result is false. With all scores 0, a score of 5 breaks at i
		// = 9 and gives true, while a score of 0 gives false, since ties do not count.
		int holdi = -2;
		loadScores();
		int i = 0;
		for(i=(scores.length-1); i>=0; i--) if(score>scores[i]) { holdi = i; break;}
		closeScoreStore();
		if(holdi==i) return true; else return false;
	}

	//--------------------------------------------------------------------------------------//
	
	public static final void addScore(int points,short level,String name)
	{
		loadScores();
		int holdi = -2;
		int i = 0;
		for(i=(scores.length-1); i>=0; i--)
		if(points>scores[i])
		{
			holdi = i; break;
		}
		
		if(holdi==i)
		{
			// Moves entries 1..holdi down one slot, dropping slot 0, the lowest, to free holdi.
			// E.g. for holdi 3 this copies 1 to 0, 2 to 1 and 3 to 2, then writes the new entry at
			// 3. The store is already open, so each setScore writes in place.
			for(int j=1; j<=holdi; j++)
			{
				setScore(j-1, scores[j], scoreLevels[j], names[j]);
			}
			setScore(holdi, points, level, name);
		}
		closeScoreStore();
	}
		
	//--------------------------------------------------------------------------------------//
	
	public static final void closeScoreStore()
	{
		if(scoreStore!=null)
		{
			try
			{
				scoreStore.closeRecordStore();
			}
			catch(RecordStoreException e){}
			scoreStore=null;
		}
	}

	//--------------------------------------------------------------------------------------//
	
	public static final void setScore(int slot,int score,short level,String name)
	{
		try
		{
			byte[] buf;
			try
			{
				ByteArrayOutputStream baos=new ByteArrayOutputStream();
				DataOutputStream dos=new DataOutputStream(baos);
				dos.writeInt(score);
				dos.writeUTF(name);
				dos.writeShort(level);
				buf=baos.toByteArray();
				dos.close();
			}
			catch(IOException e){throw new RecordStoreException();}
		
			// Same open-or-reuse rule as setOption.
			if(scoreStore==null)
			{
				loadScores();
				scoreStore.setRecord(slot+1, buf, 0, buf.length);
				closeScoreStore();
			}
			else
			{
				scoreStore.setRecord(slot+1, buf, 0, buf.length);
			}
		}
		catch(RecordStoreException e){}
		// The cached entry changes even when the record write failed.
		scores[slot]=score;
		names[slot]=name;
		scoreLevels[slot]=level;
	}
	
	//--------------------------------------------------------------------------------------//
	
	public static final int[] getScores()
	{
		// Returns the array itself. The first call loads it and closes the store again.
		if(!scoresLoaded){loadScores();closeScoreStore();}
		return scores;
	}
	
	public static final int getOption(int index)
	{
		if(!optionsLoaded){loadOptions();closeOptionStore();}
		// index must be 0, 1 or 2, matching the three option records.
		return optionValues[index];
	}
	public static final String[] getNames()
	{
		if(!scoresLoaded){loadScores();closeScoreStore();}
		return names;
	}
	public static final short[] getScoreLevels()
	{
		if(!scoresLoaded){loadScores();closeScoreStore();}
		return scoreLevels;
	}
}
