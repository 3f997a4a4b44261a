package unnamed;

/**
 * Every cell shares one static size, so changing it rescales all drawing at once.
 */
public class Cell
{	
	public int 		index;
	public byte		kind=0;
	public static int		size;
	
}
