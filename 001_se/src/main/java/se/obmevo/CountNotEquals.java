/*
 * Accepts every count except the one value fixed at construction.
 */
package se.obmevo;

public class CountNotEquals implements CountComparisor
{
	private final int miCount;
	
	public CountNotEquals(int iCount)
	{
		miCount = iCount;
	}
	
	public boolean isCountOk(int iCount)
	{
		if (miCount != iCount)
		{
			return true;
		}
		return false;
	}
}
