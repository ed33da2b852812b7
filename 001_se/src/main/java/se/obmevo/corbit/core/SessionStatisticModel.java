/*
 * Holds one session's statistics as named model properties: ID, start and end time, counts of
 * handled items by outcome, handled bytes and total runtime. Getters read each property,
 * defaulting to zero or null when it is unset.
 */
package se.obmevo.corbit.core;

import java.util.Date;

import se.obmevo.ALModel;

public class SessionStatisticModel extends ALModel {

	private static final long serialVersionUID = 1L;

	public static final String	PROP_ID					= "id";			//$NON-NLS-1$
	public static final String	PROP_START_TIME			= "startTime";					//$NON-NLS-1$
	public static final String	PROP_END_TIME			= "endTime";					//$NON-NLS-1$
	public static final String	PROP_HANDLED_OK_COUNT			= "handledOkCount";					//$NON-NLS-1$
	public static final String	PROP_HANDLED_FAILED_COUNT			= "handledFailedCount";					//$NON-NLS-1$
	public static final String	PROP_HANDLED_IGNORED_COUNT			= "handledIgnoredCount";					//$NON-NLS-1$
	public static final String	PROP_HANDLED_BYTECOUNT			= "handledByteCount";					//$NON-NLS-1$
	public static final String	PROP_TOTAL_RUNTIME_S			= "totalRuntime_s";					//$NON-NLS-1$
	
	
	/**
	 * Construct new statistic container
	 */
	public SessionStatisticModel(int iID) {
		setProperty(PROP_ID, iID);
	}
	
	public Date getEndTime() {
		return getProperty(PROP_END_TIME, (Date)null);
	}

	public long getHandledByteCount() {
		return getProperty(PROP_HANDLED_BYTECOUNT, 0L);
	}

	public int getHandledFailedCount() {
		return getProperty(PROP_HANDLED_FAILED_COUNT, 0);
	}

	public int getHandledIgnoredCount() {
		return getProperty(PROP_HANDLED_IGNORED_COUNT, 0);
	}

	public int getHandledOkCount() {
		return getProperty(PROP_HANDLED_OK_COUNT, 0);
	}

	public int getID() {
		return getProperty(PROP_ID, 0);
	}
	public Date getStartTime() {
		return getProperty(PROP_START_TIME, (Date)null);
	}
	
	/**
	 * Return storage total runtime. If not stored as statistic, calculate runtime from start time and end time if defined
	 * @return total runtime in seconds
	 */
	public long getTotalRuntime() {
		// A stored non-zero runtime wins. Otherwise, when both times exist, the runtime is end
		// minus start in whole seconds, so 90,500 ms apart gives 90. An open session without a
		// stored value yields 0.
		long lTime = getProperty(PROP_TOTAL_RUNTIME_S, 0L);
		if (lTime == 0 && getEndTime() != null && getStartTime() != null)
			lTime = (getEndTime().getTime()-getStartTime().getTime()) / 1000;
		return lTime;
	}

	/**
	 * A session counts as open until an end time is stored.
	 */
	public boolean isOpen() {
		if (getEndTime() == null)
			return true;
		return false;
	}
}
