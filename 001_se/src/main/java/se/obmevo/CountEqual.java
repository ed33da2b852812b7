/*
 * Accepts a count only when it equals the value fixed at construction.
 */
package se.obmevo;

public class CountEqual implements CountComparisor
{
	private final int miCount;
	
	public CountEqual(int iCount)
	{
		miCount = iCount;
	}
	
	public boolean isCountOk(int iCount)
	{
		if (miCount == iCount)
		{
			return true;
		}
		return false;
	}
}
