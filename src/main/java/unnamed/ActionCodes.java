/*
 * Holds two constant tables of short codes, 24 entries in actionCodesA and 4 in actionCodesB, for
 * any class that implements or names this interface.
 */
package unnamed;

public interface ActionCodes
{
	public static final short actionCodesA[] =
		{
			 152, 
			 169, 
			 153, 
			 154, 
			 155, 
			 156, 
			 157, 
			 170, 
			 158, 
			 159, 
			 160, 
			 161, 
			 162, 
			 171, 
			 163, 
			 164, 
			 165, 
			 166, 
			 147, 
			 168, 
			 148, 
			 149, 
			 150, 
			 151
		};

	public static final short actionCodesB[] =
		{
			 262, 
			 258, 
			 259, 
			 260
		};
}
