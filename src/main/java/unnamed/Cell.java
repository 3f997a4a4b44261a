/*
 * Grid cell: color, occupied flag, and a pixel size shared by all cells.
 */
package unnamed;

public class Cell
{	
	public int 		color;
	public byte		occupied=0;
	public static int		size;
	
}
