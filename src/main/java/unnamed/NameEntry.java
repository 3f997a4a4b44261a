/*
 * Static editor for a ten-character name. A cursor moves over the buffer, and each slot cycles
 * through space, A to Z and a to z. measureWidth gives the pixel width of the text before the
 * cursor.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class NameEntry
{
	private static byte position = 0;
	private static char[] buffer = new char[10];

	public NameEntry(){}
	
	public static final void clear()
	{
		for(int i = 0; i < buffer.length; i++) buffer[i] = ' ';
		position = 0;
	}

	public static final void incrementChar()
	{
		// Space goes to 'A', 'Z' jumps to 'a', and 'z' wraps to space. Any other character steps
		// by one, e.g. 'C' becomes 'D'.
		switch (buffer[position])
		{
			case ' ':
				buffer[position] = 'A';
				break;
			case 'Z':
				buffer[position] = 'a';
				break;
			case 'z':
				buffer[position] = ' ';
				break;
			default:
				buffer[position]++;
				break;
		}
	}
	
	public static final int measureWidth(Font font)
	{
		int width = 0;
		for (int i = 0; i < position; i++) width += font.charWidth(buffer[i]);
		return width;
	}

	public static final void decrementChar()
	{
		switch (buffer[position])
		{
			case ' ':
				buffer[position] = 'z';
				break;
			case 'a':
				buffer[position] = 'Z';
				break;
			case 'A':
				buffer[position] = ' ';
				break;
			default:
				buffer[position] --;
				break;
		}
	}

	public static final void moveLeft()
	{
		if(position != 0)position--;
	}

	public static final void moveRight()
	{
		// Keeps the cursor within 0..9, the buffer's ten slots.
		if(position != 9)position++;
	}

	public static final char[] getBuffer()
	{
		// Returns the shared array itself, so later edits show through it.
		return buffer;
	}
}
