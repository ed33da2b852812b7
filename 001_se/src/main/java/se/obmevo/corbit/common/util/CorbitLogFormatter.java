package se.obmevo.corbit.common.util;

import com.pelbera.log.LogFileFormatter;

/**
 * CORBIT version of the Log Formatter <code>LogFileFormatter</code>.
 */
public class CorbitLogFormatter extends LogFileFormatter {
	
	/* (non-Javadoc)
	 * @see com.pelbera.log.LogFileFormatter#getDefaultStyles()
	 */
	@Override
	protected String getDefaultStyles() {
		// Adds CSS classes for filter and action log entries to the base styles.
		return super.getDefaultStyles() +
		" .filter { background-color: #cfef56; }" +
		" .action { background-color: #a0a0ed; }";
	}
}
