/*
 * Declares three constant short tables of 14, 6 and 11 entries, shared by any class that
 * implements or names this interface.
 */
package unnamed;

public interface KeyMap
{
	public static final short keyCodesA[] = 
		{
			181, 52, 53, 54, 180, 49, 50, 51, 182, 55, 56, 57, 58, 59
		};
	public static final short keyCodesB[] = 
		{
			134,
			141,
			135,
			142,
			136,
			143
		};
	public static final short keyCodesC[] = 
		{
			3, 5, 6, 0, 1, 2, 4, 7, 8, 9, 
			10
		};
}
