package se.obmevo.corbit.common;

import com.pelbera.APropertyModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import se.obmevo.core.LUtil;

/**
 * Class for defining the xml configuration and control of a schedule for task
 * execution.
 *
 */
public class ScheduleModel extends APropertyModel {
	private static final long serialVersionUID = 1L;

	public static final String P_INTERVAL = "interval";
	public static final String P_SAFETY_MARGIN = "safetyMargin";
	public static final String P_SCAN_AT_ACTIVATION = "scanAtActivation";
	public static final String P_SCHEDULE_PARTS_LIST_XML = "xml-schedulePartsList";
	public static final String P_SCHEDULE_TASK = "scheduleTask";
	public static final String P_START_TIME_HOUR = "startTimeHour";
	public static final String P_START_TIME_MIN = "startTimeMin";

	/*
	 * Day properties, Monday first. The same order is used by DAY_PROP and
	 * CALENDAR_DAYS.
	 */
	public static final String P_MONDAY = "monday";
	public static final String P_TUESDAY = "tuesday";
	public static final String P_WEDNESDAY = "wednesday";
	public static final String P_THURSDAY = "thursday";
	public static final String P_FRIDAY = "friday";
	public static final String P_SATURDAY = "saturday";
	public static final String P_SUNDAY = "sunday";

	private transient ObjectProperty<ScheduleTask> mpropScheduleTask;

	private static final int CALENDAR_DAYS[] = { Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY,
			Calendar.SATURDAY, Calendar.SUNDAY };

	private static final String DAY_PROP[] = { P_MONDAY, P_TUESDAY, P_WEDNESDAY, P_THURSDAY, P_FRIDAY, P_SATURDAY, P_SUNDAY };

	public ScheduleModel() {

	}

	/**
	 * Constructor, defining the task to-be-controlled (once active).
	 *
	 * @param task
	 *            The {@link ScheduleTask} to use.
	 */
	public ScheduleModel(ScheduleTask task) {
		this();
		setSilent(true);
		setScheduleTask(task);
		setSilent(false);
	}

	/**
	 * Add a scheduling part for controlling the task execution.
	 *
	 * @param part
	 *            The {@link SchedulePartModel} to control the task.
	 */
	public void addSchedulePart(SchedulePartModel part) {
		getScheduleParts().add(part);
	}

	/**
	 * Calculate the next execution/scanning for task according to the schedule.
	 *
	 * @param fInitial
	 *            Boolean indicating that method is called at initialization
	 * @return The start time for the next execution of associated task. If
	 *         called at initialization and scanning at activation is set then
	 *         "current time" is returned.
	 */
	public Long calculateNext(boolean fInitial) {
		// Only an initial call with scan-at-activation set returns the current time. Every other
		// call calculates from now.
		return fInitial && isScanAtActivation() ? new Long(System.currentTimeMillis()) : calculateNext(System.currentTimeMillis());
	}

	/**
	 * Calculate the next execution time for task according to the assigned
	 * schedule. This also includes the schedule parts, where the earliest
	 * possible time is returned for execution.
	 *
	 * @param lFrom
	 *            The absolute time (based on epoch) from which to calculate the
	 *            next time for execution.
	 * @return The absolute timestamp for the next task execution startTime). If
	 *         0 no execution should occur (within next scheduled cycle), -1 for
	 *         an automated task.
	 */
	public Long calculateNext(long lFrom) {
		Calendar cal = null;
		Calendar cal2 = null;
		Long lNext = 0L;
		Long lNextPartTmp = 0L;
		Long lNextPart = 0L;
		// A value of 0 or less for lFrom means use the current time.
		if (lFrom > 0) {
			// override "now" with supplied time
			lNext = lFrom;
		} else {
			lNext = System.currentTimeMillis();
		}
		cal = Calendar.getInstance();
		cal2 = Calendar.getInstance();
		cal.setTimeInMillis(lNext);

		// cal2 is used only for its hour and minute. Its date is never read.
		cal2.set(Calendar.HOUR_OF_DAY, getStartTimeHour());
		cal2.set(Calendar.MINUTE, getStartTimeMin());

		switch (getScheduleTask()) {
		case NONE:
			lNext = 0L; // stop, never execute this task
			break;
		case SECONDLY:
			// The interval is read as seconds here, and as hours, days or weeks in the cases
			// below, matching the task type.
			lNext += getInterval() * 1000L;
			break;
		case HOURLY:
			lNext += getInterval() * 60L * 60L * 1000L;
			break;
		case DAILY:
			// Treat the start time as already passed when the current hour is later, or when it is
			// the same hour and the minute has been reached. Both cases push the run forward by
			// the interval in days. Example: at 14:30 with a start of 14:30 and an interval of 2,
			// the run lands two days later at 14:30.
			if (cal.get(Calendar.HOUR_OF_DAY) >= cal2.get(Calendar.HOUR_OF_DAY)
					&& (cal.get(Calendar.HOUR_OF_DAY) != cal2.get(Calendar.HOUR_OF_DAY) || cal.get(Calendar.MINUTE) >= cal2
							.get(Calendar.MINUTE))) {
				cal.add(Calendar.DAY_OF_MONTH, getInterval());
			}
			// The date was only moved above, so the hour and minute are set here in both cases,
			// and seconds and milliseconds are zeroed, giving an exact minute boundary.
			cal.set(Calendar.HOUR_OF_DAY, cal2.get(Calendar.HOUR_OF_DAY));
			cal.set(Calendar.MINUTE, cal2.get(Calendar.MINUTE));
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			lNext = cal.getTimeInMillis();
			break;
		case WEEKLY: {
			int iM;
			boolean rgfDate[] = new boolean[DAY_PROP.length];
			for (int i = 0; i < DAY_PROP.length; i++) {
				// Only the exact string "true" selects a day; any other stored value counts as
				// unselected.
				rgfDate[i] = "true".equals(getModelProperty(DAY_PROP[i], "false"));
			}

			// get earliest time for active days of the week
			lNextPartTmp = 0L;
			cal.set(Calendar.HOUR_OF_DAY, cal2.get(Calendar.HOUR_OF_DAY));
			cal.set(Calendar.MINUTE, cal2.get(Calendar.MINUTE));
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			iM = rgfDate == null ? 0 : rgfDate.length;
			for (int i = 0; i < iM; i++) {
				if (rgfDate[i]) {
					cal.set(Calendar.DAY_OF_WEEK, CALENDAR_DAYS[i]);
					// This compares each candidate against the real clock, not against lFrom, so a
					// supplied lFrom only changes which week the days are taken from.
					if (System.currentTimeMillis() < cal.getTimeInMillis()) {
						// Keep the earliest candidate still in the future. A value of 0 or less
						// means nothing has been found yet.
						lNextPartTmp = lNextPartTmp <= 0 ? cal.getTimeInMillis() : lNextPartTmp < cal.getTimeInMillis() ? lNextPartTmp : cal
								.getTimeInMillis();

					}
				}
			}

			// if no week start this week then check next week
			if (lNextPartTmp <= 0) {
				cal.setTimeInMillis(System.currentTimeMillis()); // start with
																	// current
																	// calendar
				cal.add(Calendar.WEEK_OF_YEAR, getInterval());

				cal.set(Calendar.HOUR_OF_DAY, cal2.get(Calendar.HOUR_OF_DAY));
				cal.set(Calendar.MINUTE, cal2.get(Calendar.MINUTE));
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);

				iM = rgfDate == null ? 0 : rgfDate.length;
				for (int i = 0; i < iM; i++) {
					if (rgfDate[i]) {
						cal.set(Calendar.DAY_OF_WEEK, CALENDAR_DAYS[i]);
						if (System.currentTimeMillis() < cal.getTimeInMillis()) {
							lNextPartTmp = lNextPartTmp <= 0 ? cal.getTimeInMillis()
									: lNextPartTmp < cal.getTimeInMillis() ? lNextPartTmp : cal.getTimeInMillis();
						}
					}
				}
			}
			lNext = lNextPartTmp;
			rgfDate = null;
			break;
		}
		case AUTOMATED:
			lNext = -1L;
			break;
		}

		// Check execution parts and use the earliest positive time of the
		// parts and the main schedule.

		int iM = getScheduleParts().size();
		for (int i = 0; i < iM; i++) {
			// Each part is asked with fInitial false, so the parts' own scan-at-activation
			// handling does not apply here.
			lNextPartTmp = getScheduleParts().get(i).calculateNext(false);
			if (lNextPartTmp > 0) {
				lNextPart = lNextPart <= 0 ? lNextPartTmp : lNextPart < lNextPartTmp ? lNextPart : lNextPartTmp;
			}
		}
		// Merge the results, ignoring any value of 0 or less. With no positive part time, the main
		// result, including 0 or -1, is returned unchanged. With a positive part time and no
		// positive main time, the part time wins. Otherwise the earlier of the two is returned.
		lNext = lNextPart <= 0 ? lNext : lNext <= 0 ? lNextPart : lNextPart < lNext ? lNextPart : lNext;
		cal = null;
		cal2 = null;
		return lNext;
	}

	/**
	 * Calculate the next time-part for this schedule.
	 *
	 * @return The absolute timestamp for the start of the next schedule-part or
	 *         0 if no parts are found.
	 */
	public Long calculateNextPartStart() {
		long lTmp = 0;
		long lPart = 0;
		int iM = getScheduleParts().size();
		for (int i = 0; i < iM; i++) {
			lTmp = getScheduleParts().get(i).calculateNextPartStart();
			if (lTmp > 0) {
				lPart = lPart <= 0 ? lTmp : lPart < lTmp ? lPart : lTmp;
			}
		}
		return lPart;
	}

	@Override
	protected void checkModelPropertiesImpl() {
		String strOld = null;
		super.checkModelPropertiesImpl();
		// This migrates the legacy "schedulePartsList" value into the xml-named key unless that
		// key already holds data, then drops the legacy key so the migration runs only once.
		strOld = getModelProperty("schedulePartsList", "");
		if (strOld != null && strOld.length() > 0) {
			if (getModelProperty(P_SCHEDULE_PARTS_LIST_XML, "").isEmpty()) {
				setModelProperty(P_SCHEDULE_PARTS_LIST_XML, strOld);
			}
			removeModelProperty("schedulePartsList"); // remove old mal-designed
														// property
		}
		strOld = null;
	}

	@Override
	protected Object createListItem(String strKey, String strIdentifier) {
		if (P_SCHEDULE_PARTS_LIST_XML.equals(strKey)) {
			return new SchedulePartModel();
		}
		return super.createListItem(strKey, strIdentifier);
	}

	/**
	 * Get the specified "interval" specified for (1...n) seconds/hours/calendar
	 * days/weeks according to the "scheduleTask" type specified.
	 *
	 * @return The number of seconds/hours/calendar days/weeks according to
	 *         {@link #getScheduleTask()}.
	 */
	public int getInterval() {
		// A non-numeric stored value throws NumberFormatException. A missing value gives 0.
		return Integer.parseInt(getModelProperty(P_INTERVAL, "0"));
	}

	@Override
	protected Class<?> getPropertyListClass(String strKey) {
		if (P_SCHEDULE_PARTS_LIST_XML.equals(strKey)) {
			return SchedulePartModel.class;
		}
		return super.getPropertyListClass(strKey);
	}

	public long getSafetyMargin() {
		return Long.parseLong(getModelProperty(P_SAFETY_MARGIN, "0"));
	}

	@SuppressWarnings("unchecked")
	public ObservableList<SchedulePartModel> getScheduleParts() {
		return (ObservableList<SchedulePartModel>) getList(P_SCHEDULE_PARTS_LIST_XML);
	}

	/**
	 * Get the task to be executed and controlled for this schedule.
	 *
	 * @see #scheduleTaskProperty()
	 *
	 * @return The {@link ScheduleTask} that is used by this schedule model.
	 */
	public ScheduleTask getScheduleTask() {
		return scheduleTaskProperty().get();
	}

	/**
	 * Get the selected days of weeks for a weekly schedule.<br/>
	 * In the array Monday has index 0 and Sunday is index 6.
	 *
	 * @return The list of selected days, Monday first.
	 */
	public boolean[] getSelectedDays() {
		boolean rgf[] = new boolean[DAY_PROP.length];
		for (int i = 0; i < DAY_PROP.length; i++) {
			rgf[i] = "true".equals(getModelProperty(DAY_PROP[i], "false"));
		}
		return rgf;
	}

	public int getStartTimeHour() {
		// The defaults are 12:00 when no start time is stored.
		return Integer.parseInt(getModelProperty(P_START_TIME_HOUR, "12"));
	}

	public int getStartTimeMin() {
		return Integer.parseInt(getModelProperty(P_START_TIME_MIN, "00"));
	}

	public boolean isScanAtActivation() {
		return "true".equals(getModelProperty(P_SCAN_AT_ACTIVATION, "false"));
	}

	@Override
	protected void modelPropertySet(String strKey, String strValue) {
		super.modelPropertySet(strKey, strValue);
		if (P_SCHEDULE_TASK.equals(strKey)) {
			try {
				// This keeps the typed property in step with the raw string value. setScheduleTask
				// skips setting an equal value, so the listener's write back does not loop.
				setScheduleTask(ScheduleTask.parseTask(Integer.parseInt(strValue)));
			} catch (Exception e) {
				// ignore invalid task values
			}
		}
	}

	/*
	 * note: Only included for transfer of settings from the old schedule
	 * format.
	 */
	protected final void parseOldSchedule(Element elRoot) {
		String strTmp = null;

		/*
		 * Make sure all old properties are read and translated to new schedule
		 * settings.
		 */
		SimpleDateFormat dfStartTime = new SimpleDateFormat("HH:mm");
		List<Boolean> lstday = new ArrayList<Boolean>();
		boolean rgfDay[] = null;
		NodeList lstPart = null;
		Node elPart = null;
		SchedulePartModel partTmp = null;
		int iDay = 0;

		// Any missing or non-numeric "task" or interval attribute throws here and aborts the
		// import.
		setScheduleTask(ScheduleTask.parseTask(Integer.parseInt(LUtil.getNodeAttribute(elRoot, "task"))));
		setInterval(Integer.parseInt(LUtil.getNodeAttribute(elRoot, P_INTERVAL)));

		strTmp = LUtil.getNodeAttribute(elRoot, "startTimeMS");
		if (strTmp != null && strTmp.length() > 0) {
			// The start time as milliseconds takes precedence over the "HH:mm" text form. Only the
			// time of day is kept from either one.
			setStartTime(Long.parseLong(strTmp));
		} else {
			strTmp = LUtil.getNodeAttribute(elRoot, "startTime");
			try {
				setStartTime(dfStartTime.parse(strTmp).getTime());
			} catch (Exception e) {
				// just leave as initial
			}
		}

		// read list of days for WEEKLY
		iDay = 0;
		// Days are read as day0, day1, and so on until the first missing or empty attribute, so a
		// gap ends the list. Extra entries beyond seven are ignored by setSelectedDays.
		while (true) {
			strTmp = LUtil.getNodeAttribute(elRoot, "day" + iDay);
			if (strTmp == null || strTmp.length() < 1) {
				break;
			}
			iDay++;
			lstday.add(Boolean.valueOf("true".equals(strTmp)));
		}
		rgfDay = new boolean[lstday.size()];
		int iM = rgfDay.length;
		for (int i = 0; i < iM; i++) {
			rgfDay[i] = lstday.get(i).booleanValue();
		}
		setSelectedDays(rgfDay);

		// read to-be-scheduled parts list (should allow 0 size)
		try {
			// If the part list element is absent, item(0) is null and the cast call fails. That
			// failure is caught, so zero parts is a valid result.
			lstPart = ((Element) elRoot.getElementsByTagName("schedulePartList").item(0)).getElementsByTagName("schedulePartItem");
		} catch (Exception e) {
			// leave list null for now
		}
		iM = lstPart == null ? 0 : lstPart.getLength();
		for (int i = 0; i < iM; i++) {
			elPart = lstPart.item(i);
			partTmp = new SchedulePartModel();
			try {
				partTmp.setXML((Element) elPart);
				addSchedulePart(partTmp);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		strTmp = null;
		dfStartTime = null;
		lstday = null;
		rgfDay = null;
		lstPart = null;
		elPart = null;
		partTmp = null;
	}

	/**
	 * The property holding the type of task controlling this schedule.
	 *
	 * @return The {@link ScheduleTask} type property.
	 */
	public javafx.beans.property.ObjectProperty<ScheduleTask> scheduleTaskProperty() {
		if (mpropScheduleTask == null) {
			// The property is created lazily, starting at NONE. It is transient, so after
			// deserialization it is rebuilt on first access.
			mpropScheduleTask = new javafx.beans.property.SimpleObjectProperty<ScheduleTask>(this, "schedule task", ScheduleTask.NONE);
			// Every change is mirrored into the string property as its numeric value. A null value
			// is stored as NONE.
			mpropScheduleTask.addListener((observable, oldValue, newValue) -> setModelProperty(P_SCHEDULE_TASK,
					newValue == null ? Integer.toString(ScheduleTask.NONE.getValue()) : Integer.toString(newValue.getValue())));
		}
		return mpropScheduleTask;
	}

	/**
	 * Set the interval specified for (1...n) seconds/hours/calendar days/weeks
	 * according to the "scheduleTask" type specified.
	 *
	 * @param iTime
	 *            The wanted interval corresponding to ScheduleTask determined by
	 *            {@link #setScheduleTask(ScheduleTask)}
	 * @return transferring object.
	 */
	public ScheduleModel setInterval(int iTime) {
		setModelProperty(P_INTERVAL, Integer.toString(iTime));
		return this;
	}

	/**
	 * Set the safety margin of this schedule.
	 *
	 * @param lTime
	 *            The safety margin.
	 * @return transferring object.
	 */
	public ScheduleModel setSafetyMargin(long lTime) {
		setModelProperty(P_SAFETY_MARGIN, Long.toString(lTime));
		return this;
	}

	public ScheduleModel setScanAtActivation(boolean fScan) {
		setModelProperty(P_SCAN_AT_ACTIVATION, fScan ? "true" : "false");
		return this;
	}

	/**
	 * Set the task type that should be controlled by this schedule.
	 *
	 * @param task
	 *            The {@link ScheduleTask} type.
	 * @return transferring object.
	 */
	public ScheduleModel setScheduleTask(ScheduleTask task) {

		// Setting the property only on a change avoids redundant listener writes.
		if (getScheduleTask() != task) {
			scheduleTaskProperty().set(task);
		}
		return this;
	}

	/**
	 * Set the days of weeks for a weekly schedule.<br/>
	 * In the array Monday has index 0 and Sunday is index 6.
	 *
	 * @param rgf
	 *            Array of selected days, Monday first. May be null or smaller
	 *            array to indicate none.
	 * @return transferring object.
	 *
	 * @see #getSelectedDays()
	 */
	public ScheduleModel setSelectedDays(boolean[] rgf) {
		for (int i = 0; i < DAY_PROP.length; i++) {
			// Days beyond the array's length, or all days when the array is null, are stored as
			// "false".
			setModelProperty(DAY_PROP[i], rgf != null && rgf.length > i ? (rgf[i] ? "true" : "false") : "false");
		}
		return this;
	}

	/**
	 * Set the absolute "hour" and "minute" representing the start time for this
	 * schedule (if applicable).
	 *
	 * @param iHour
	 *            Hours "past" 12AM in 24h clock style (0-23).
	 * @param iMin
	 *            Minutes "past" the absolute hour (0-59).
	 * @return transferring object.
	 */
	public ScheduleModel setStartTime(int iHour, int iMin) {
		setModelProperty(P_START_TIME_HOUR, Integer.toString(iHour));
		setModelProperty(P_START_TIME_MIN, Integer.toString(iMin));
		return this;
	}

	// sets hour and minute from the time of day of the given timestamp
	private ScheduleModel setStartTime(long lTime) {
		// Formatting as HH:mm in the default time zone gives a zero-padded hour and minute. For
		// example, "09:05" is stored as "09" and "05", and Integer.parseInt reads these back as 9
		// and 5.
		String strTime = new SimpleDateFormat("HH:mm").format(new Date(lTime));
		setModelProperty(P_START_TIME_HOUR, strTime.substring(0, strTime.indexOf(":")));
		setModelProperty(P_START_TIME_MIN, strTime.substring(strTime.indexOf(":") + 1));
		return this;
	}
}
