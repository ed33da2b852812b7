/*
 * Service controlled by integer commands; STOP, START and RESTART are the codes defined here.
 */
package se.obmevo;

public interface LService {
	public final static int STOP = 0;
	public final static int START = 1;
	public final static int RESTART = 10;

	public void serviceCommand(final int iCommand);
}
