/*
 * Holds one logging level with its message arguments; the array reference is stored and returned
 * as given, not copied.
 */
package com.pelbera;

import java.util.logging.Level;

public class LogCache {

	private Level mlevel;
	private Object[] mrgMessage;
	
	public LogCache(Level level, Object[] rgMessage) {
		mlevel = level;
		mrgMessage = rgMessage;
	}
	
	public Level getLevel() {
		return mlevel;
	}
	
	public Object[] getMessage() {
		return mrgMessage;
	}
	
}
