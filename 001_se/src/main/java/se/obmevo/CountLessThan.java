/*
 * Accepts a count strictly below the limit fixed at construction; an equal count fails.
 */
package se.obmevo;

public class CountLessThan implements CountComparisor
{
	private final int miCount;
	
	public CountLessThan(int iCount)
	{
		miCount = iCount;
	}
	
	public boolean isCountOk(int iCount)
	{
		if (iCount < miCount)
		{
			return true;
		}
		return false;
	}
}
