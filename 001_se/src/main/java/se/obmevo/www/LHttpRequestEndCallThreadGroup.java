package se.obmevo.www;

import java.util.logging.Level;

import se.obmevo.core.LUtil;

/**
 * A daemon thread group for the threads that finish server requests
 */
///CLOVER:OFF
public class LHttpRequestEndCallThreadGroup extends ThreadGroup {

	public LHttpRequestEndCallThreadGroup() {
		super("Server request finisher");
		setDaemon(true);
	}

	/**
	 * Overriding to make sure exceptions that are not caught are logged somewhere
	 * 
	 * @see java.lang.ThreadGroup#uncaughtException(java.lang.Thread, java.lang.Throwable)
	 */
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		// Without a log manager the uncaught error is dropped silently, not printed.
		if (LUtil.getLogManager() != null)
			LUtil.getLogManager().log(Level.SEVERE, "Uncaught error in end call thread <b>" + t.getName() + "</b>", e);
	}
}
