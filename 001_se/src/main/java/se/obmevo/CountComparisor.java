/*
 * Tests whether a count satisfies a rule fixed by the implementation.
 */
package se.obmevo;

public interface CountComparisor
{
	public abstract boolean isCountOk(int iCount);
}
