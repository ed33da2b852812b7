/*
 * Stop flag: isRunning reports whether work may continue, and interrupt asks it to stop.
 */
package se.obmevo;

public interface Interruptor
{
	public boolean isRunning();

	public void interrupt();

}
