/*
 * Accepts a count strictly above the limit fixed at construction; an equal count fails.
 */
package se.obmevo;

public class CountMoreThan implements CountComparisor
{
	private final int miCount;
	
	public CountMoreThan(int iCount)
	{
		miCount = iCount;
	}
	
	public boolean isCountOk(int iCount)
	{
		if (iCount > miCount)
		{
			return true;
		}
		return false;
	}
}
