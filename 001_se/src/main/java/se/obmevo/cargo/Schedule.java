/*
 * Holds a recurring schedule made of a task kind, an interval, a start time of day, weekday flags
 * and sub-parts. It computes the next occurrence, writes itself to and reads itself from an XML
 * string, and notifies Swing-style listeners. Setters change fields and call fireChange through
 * the shared EventListenerList, and setXML goes through those setters, so listeners see each
 * parsed field. calculateNext takes the earlier of the task's own date and the earliest positive
 * date from the SchedulePart list, and caches that result for getNextOccurance.
 */
package se.obmevo.cargo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import se.obmevo.core.LUtil;
import se.obmevo.corbit.common.SchedulePart;

/**
 * Our generic schedule class.
 */
public class Schedule implements Serializable {
	static final long serialVersionUID = 122190L;

	static int ID = 0;

	/*
	 * Tasks
	 */
	public final static int TASK_NONE = 10; // indicates no task...
	/**
	 * calculateNext switches on these values; a task value with no case here falls to the default
	 * branch, where the task date is dateFrom itself, or now when dateFrom is null.
	 */
	public final static int TASK_SECONDLY = 0; // every XX
	public final static int TASK_HOURLY = 1; // every XX
	public final static int TASK_DAILY = 2; // every XX
	public final static int TASK_WEEKLY = 3; // on an X day
	public final static int TASK_MAX = 4;
	public final static int TASK_DEFAULT = TASK_SECONDLY;

	/*
	 * Intervals
	 */
	public static final int INTERVAL_DEFAULT = 15;

	/*
	 * Calendar Day Indexes.
	 */
	public static final int[] CALENDAR_DAYS = new int[] {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY };

	/*
	 * Data!
	 */
	protected transient SimpleDateFormat mdfStartTime = new SimpleDateFormat("HH:mm");
	/**
	 * Created lazily and reused for every change and execute notification; the source is this
	 * schedule.
	 */
	protected transient ChangeEvent mevent;
	protected transient EventListenerList mlistenerList = new EventListenerList();

	/**
	 * Written only by calculateNext; transient, so it is null after deserialization until the next
	 * calculation.
	 */
	protected transient Date mdateNextOccurance = null;

	/**
	 * The type of task to schedule.
	 */
	protected int miTask;

	protected Date mdateStart = null; // allows us to set the start time - for weekly, hourly and daily.
	protected int miInterval; // "every XX"
	/**
	 * Index 0 is Monday through index 6 Sunday, matching CALENDAR_DAYS; setDays always stores
	 * seven entries.
	 */
	public boolean mrgfDay[]; // on an X day

	/**
	 * getScheduleParts returns this same list, so changes a caller makes to it change the
	 * schedule.
	 */
	private final List<SchedulePart> mvPart = new ArrayList<>();

	/*
	 * Methods
	 */
	public Schedule() {
	}

	public Schedule(String strXML) {
		this();

		setXML(strXML);
	}

	/**
	 * Only non-transient fields are restored, so the formatter is rebuilt here; the listener list
	 * and event stay null, which is why the listener and fire methods check for null.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		mdfStartTime = new SimpleDateFormat("HH:mm");
	}

	public void addChangeListener(ChangeListener listener) {
		if (mlistenerList == null) {
			mlistenerList = new EventListenerList();
		}
		mlistenerList.add(ChangeListener.class, listener);
	}

	public void addScheduleListener(ScheduleListener listener) {
		if (mlistenerList == null) {
			mlistenerList = new EventListenerList();
		}
		mlistenerList.add(ScheduleListener.class, listener);
	}

	/**
	 * Add a SchedulePart to this schedule.
	 * @param part SchedulePart
	 */
	public void addSchedulePart(SchedulePart part) {
		mvPart.add(part);
	}

	public Date calculateNext() {
		return calculateNext(Calendar.getInstance().getTime());
	}

	/**
	 * Would like to calculate the next occurance.
	 * 
	 * When calculating the next occurance we need to take one task
	 * at a time.
	 * 
	 * 
	 * 
	 * @return Date
	 */
	public Date calculateNext(Date dateFrom) {
		// cal becomes the result and starts at now unless dateFrom is given; cal2 only supplies
		// the start's hour and minute; calNow is the reference that daily and weekly dates must be
		// after.
		Calendar cal = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		Calendar calNow = Calendar.getInstance();
		Date date = null;
		Date dateTmp = null;
		Date datePart = null;
		Long lPart = null;

		boolean[] rgfDate = getDays();

		// Set our date to get the from date...
		if (dateFrom != null) {
			cal.setTime(dateFrom);
		}

		// Side effect: with no start time, the first calculation fixes it to now without firing a
		// change.
		if (mdateStart == null) {
			mdateStart = calNow.getTime();
		}
		cal2.setTime(mdateStart);

		// Now we have the From we can set the end and so on...
		switch (getTask()) {
			case TASK_SECONDLY :
				// Counted from dateFrom, not from now: 10:00:00 with interval 15 gives 10:00:15.
				cal.add(Calendar.SECOND, getInterval());
				break;

			case TASK_DAILY :
				// Keeps cal's date but takes the hour and minute of the start time; e.g. dateFrom
				// is day D 14:00 with start 08:30 and interval 2, D 08:30 is not after now, so the
				// result is D+2 08:30.
				cal.set(Calendar.HOUR_OF_DAY, cal2.get(Calendar.HOUR_OF_DAY));
				cal.set(Calendar.MINUTE, cal2.get(Calendar.MINUTE));
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				// Runs until the slot is strictly after the current time, not after dateFrom, so a
				// dateFrom far in the past still yields a future date. A zero or negative interval
				// advances the calendar one day at a time.
				while (!cal.getTime().after(calNow.getTime())) {
					cal.add(Calendar.DAY_OF_MONTH, Math.max(1, getInterval()));
				}
				break;
			case TASK_HOURLY :
				// Interval hours after dateFrom, with no alignment to the start time.
				cal.add(Calendar.HOUR_OF_DAY, getInterval());
				break;

			case TASK_WEEKLY :
				// Pick first date from list of days!
				dateTmp = null;

				// Pins the time of day to the start time, then moves to each flagged weekday
				// within cal's current week and keeps the earliest one strictly after now.
				cal.set(Calendar.HOUR_OF_DAY, cal2.get(Calendar.HOUR_OF_DAY));
				cal.set(Calendar.MINUTE, cal2.get(Calendar.MINUTE));
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);

				// Get days. Get earliest.
				for (int i = 0, iM = rgfDate == null ? 0 : rgfDate.length; i < iM; ++i) {
					if (rgfDate[i]) {
						cal.set(
							Calendar.DAY_OF_WEEK,
							Schedule.CALENDAR_DAYS[i]);
						if (calNow.getTime().compareTo(cal.getTime()) < 0) {
							dateTmp = ((dateTmp == null)
								? cal.getTime()
								: (
									dateTmp.before(cal.getTime())
										? dateTmp
										: cal.getTime()));
						}
					}
				}
				if (dateTmp == null) {
					// No flagged day remains in this week, so the same search repeats in the week
					// that lies interval weeks after now; with interval 0 it scans the current
					// week again.
					cal.setTime(calNow.getTime());
					cal.add(Calendar.WEEK_OF_YEAR, getInterval());

					cal.set(
						Calendar.HOUR_OF_DAY,
						cal2.get(Calendar.HOUR_OF_DAY));
					cal.set(Calendar.MINUTE, cal2.get(Calendar.MINUTE));
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 0);

					// Get days. Get earliest.
					for (int i = 0, iM = rgfDate == null ? 0 : rgfDate.length; i < iM; ++i) {
						if (rgfDate[i]) {
							cal.set(
								Calendar.DAY_OF_WEEK,
								Schedule.CALENDAR_DAYS[i]);
							if (calNow.getTime().compareTo(cal.getTime()) < 0) {
								dateTmp =
									((dateTmp == null)
										? cal.getTime()
										: (
											dateTmp.before(cal.getTime())
												? dateTmp
												: cal.getTime()));
							}
						}
					}
				}
				// If no day is selected, dateTmp is still null here and the task gives no date, as
				// TASK_NONE.
				if (dateTmp == null) {
					cal = null;
				} else {
					cal.setTime(dateTmp);
				}
				break;

			case TASK_NONE :
				// No task date; only the parts can supply a result.
				cal = null;
				break;

			default :
				break;
		}

		// Check if any parts are not done
		for (int i = 0, iM = mvPart.size(); i < iM; ++i) {
			// Parts report epoch milliseconds; null or a non-positive value means the part has no
			// date, otherwise the earliest is kept.
			lPart = mvPart.get(i).calculateNext();
			dateTmp = lPart == null || lPart <= 0 ? null : new Date(lPart);
			if (dateTmp != null) {
				datePart = ((datePart == null)
					? dateTmp
					: (datePart.before(dateTmp) ? datePart : dateTmp));
			}
		}

		// Set TASK unless we have a PART... but make sure we get within TASK unless we have nothing else...
		date = cal == null ? null : cal.getTime();
		// Earliest of the task and part dates, either of which may be null: a task at 12:00 and a
		// part at 11:30 give 11:30.
		date = (datePart == null ? date : date == null ? datePart : ((datePart.before(date)) ? datePart : date));

		// Release!
		cal = null;
		cal2 = null;
		calNow = null;
		rgfDate = null;
		dateTmp = null;
		datePart = null;

		return (mdateNextOccurance = date);
	}

	/**
	 * Same earliest-positive selection as calculateNext, but over each part's
	 * calculateNextPartStart only; the task is ignored, and the result is null when no part
	 * returns a positive value.
	 */
	public Date calculateNextPartStart() {

		Date dateTmp = null;
		Date datePart = null;
		Long lPart = null;

		// Check if any parts are not done
		for (int i = 0, iM = mvPart.size(); i < iM; ++i) {
			lPart = mvPart.get(i).calculateNextPartStart();
			dateTmp = lPart == null || lPart <= 0 ? null : new Date(lPart);
			if (dateTmp != null) {
				datePart = ((datePart == null)
					? dateTmp
					: (datePart.before(dateTmp) ? datePart : dateTmp));
			}
		}

		dateTmp = null;

		return datePart;
	}

	public static Schedule createDefaultSchedule() {
		Schedule schd = new Schedule();
		schd.setTask(TASK_SECONDLY);
		schd.setInterval(INTERVAL_DEFAULT);
		return schd;
	}

	public static Schedule createDefaultSchedule(int iSecondInterval) {
		Schedule schd = new Schedule();
		schd.setTask(TASK_SECONDLY);
		schd.setInterval(iSecondInterval);
		return schd;
	}

	public Schedule duplicate() {
		// Listeners are not copied; the start Date reference is shared, the day flags are copied
		// by setDays, and each part is duplicated.
		Schedule schd = new Schedule();

		schd.setTask(getTask());
		schd.setStartTime(getStartTime());
		schd.setInterval(getInterval());
		schd.setDays(getDays());
		for (int i = 0, iM = mvPart.size(); i < iM; ++i) {
			schd.addSchedulePart(mvPart.get(i).duplicate());
		}

		return schd;
	}

	protected void fireChange() {
		if (mevent == null) {
			mevent = new ChangeEvent(this);
		}
		// EventListenerList stores [class, listener] pairs, so the loop steps by two and tests the
		// class at even indexes.
		Object[] rglistener =
			(mlistenerList == null ? null : mlistenerList.getListenerList());
		for (int i = 0, iM = rglistener == null ? 0 : rglistener.length - 1;
			i < iM;
			i += 2) {
			if (rglistener[i] == ChangeListener.class) {
				((ChangeListener) rglistener[i + 1]).stateChanged(mevent);
			}
		}
		rglistener = null;
	}

	protected void fireExecute() {
		if (mevent == null) {
			mevent = new ChangeEvent(this);
		}
		Object[] rglistener =
			(mlistenerList == null ? null : mlistenerList.getListenerList());
		for (int i = 0, iM = rglistener == null ? 0 : rglistener.length - 1;
			i < iM;
			i += 2) {
			// Only ScheduleListener entries are called, with the same reused event.
			if (rglistener[i] == ScheduleListener.class) {
				((ScheduleListener) rglistener[i + 1]).scheduleExecuted(
					mevent);
			}
		}
		rglistener = null;
	}

	public boolean[] getDays() {
		return mrgfDay;
	}

	public int getInterval() {
		return miInterval;
	}

	public Date getNextOccurance() {
		return mdateNextOccurance;
	}

	public List<SchedulePart> getScheduleParts() {
		return mvPart;
	}

	public Date getStartTime() {
		return mdateStart;
	}

	public int getTask() {
		return miTask;
	}

	/**
	 * Get XML.
	 * @return String
	 */
	public String getXML() {
		StringBuffer strResult = new StringBuffer();
		strResult.append("<schedule ");
		strResult.append("task=\"");
		strResult.append(getTask() + "");
		strResult.append("\" ");
		strResult.append("interval=\"");
		strResult.append(getInterval() + "");
		strResult.append("\" ");
		strResult.append("startTime=\"");
		// HH:mm keeps only the hour and minute, so the date and seconds of the start time are
		// lost.
		strResult.append(
			getStartTime() == null
				? ""
				: mdfStartTime.format(getStartTime()));
		strResult.append("\" ");

		boolean[] rgfDay = getDays();
		for (int i = 0, iM = rgfDay == null ? 0 : rgfDay.length; i < iM; ++i) {
			// Days are written as day0, day1, … in array order, which setXML reads back until the
			// first missing one.
			strResult.append("day" + i + "=\"");
			strResult.append(rgfDay[i] ? "true" : "false");
			strResult.append("\" ");
		}

		strResult.append(">");
		strResult.append("<schedulePartList>");
		for (int i = 0, iM = mvPart.size(); i < iM; ++i) {
			strResult.append("<schedulePartItem>");
			strResult.append(mvPart.get(i).getXML());
			strResult.append("</schedulePartItem>");
		}
		strResult.append("</schedulePartList>");

		strResult.append("</schedule>");
		rgfDay = null;
		return strResult.toString();
	}

	public void removeChangeListener(ChangeListener listener) {
		if (mlistenerList == null) {
			return;
		}
		mlistenerList.remove(ChangeListener.class, listener);
	}

	public void removeScheduleListener(ScheduleListener listener) {
		if (mlistenerList == null) {
			return;
		}
		mlistenerList.remove(ScheduleListener.class, listener);
	}

	public void setDays(boolean[] rgf) {
		// Pads a null or short array with false and ignores extra entries; fires a change even
		// when the flags are unchanged.
		mrgfDay = new boolean[7];
		for (int i = 0; i < mrgfDay.length; ++i) {
			mrgfDay[i] = rgf == null ? false : (rgf.length > i ? rgf[i] : false);
		}
		fireChange();
	}

	public void setInterval(int iInterval) {
		// No event is fired when the value is unchanged; the same holds in setTask.
		if (iInterval == getInterval()) {
			return;
		}
		miInterval = iInterval;
		fireChange();
	}

	public void setStartTime(Date date) {
		// An equal non-null date is skipped, but null is always stored and always fires a change.
		if (date != null && date.equals(getStartTime())) {
			return;
		}
		mdateStart = date;
		fireChange();
	}

	public void setTask(int iType) {
		if (iType == getTask()) {
			return;
		}
		miTask = iType;
		fireChange();
	}

	/**
	 * Set XML.
	 * @param strXML
	 */
	public void setXML(String strXML) {
		Document doc = null;
		Element elRoot = null;
		NodeList lstPart = null;
		Node elPart = null;
		List<Boolean> vday = new ArrayList<>();
		String strTmp = null;
		SchedulePart partTmp = null;

		try {
			// A parse IOException is printed and doc stays null, so the schedule keeps its current
			// values.
			doc = LUtil.getXMLDocument(strXML);
		} catch (IOException e) {
			e.printStackTrace();
		}

		elRoot = doc == null ? null : doc.getDocumentElement();

		if (elRoot != null) {
			// parseInt throws if the task or interval attribute is not an integer, and that
			// exception leaves setXML.
			setTask(
				Integer.parseInt(
					LUtil.getNodeAttribute(elRoot, "task")));
			setInterval(
				Integer.parseInt(
					LUtil.getNodeAttribute(elRoot, "interval")));
			strTmp = LUtil.getNodeAttribute(elRoot, "startTime");
			if (strTmp != null && strTmp.length() > 0) {
				try {
					// A bad startTime is ignored and the previous start kept; a parsed value holds
					// only hour and minute, on the formatter's default date.
					setStartTime(mdfStartTime.parse(strTmp));
				} catch (Exception ee) {
				}
			}

			// Days
			for (int iDay = 0;
				(strTmp = LUtil.getNodeAttribute(elRoot, "day" + iDay))
					!= null
					&& strTmp.length() > 0;
				++iDay) {

				// Reading stops at the first missing or empty dayN attribute; any value other than
				// "true" counts as false.
				vday.add("true".equals(strTmp));

			}

			boolean[] rgfDay = new boolean[vday.size()];
			for (int i = 0, iM = rgfDay.length; i < iM; ++i) {
				rgfDay[i] = vday.get(i).booleanValue();
			}
			setDays(rgfDay);

			// do parts...
			try {
				// A missing schedulePartList makes this throw, which is swallowed, leaving lstPart
				// null so no parts are added.
				lstPart = ((Element) elRoot.getElementsByTagName(
					"schedulePartList").item(
						0)).getElementsByTagName(
							"schedulePartItem");
			} catch (Exception e) {
			}

			for (int i = 0,
				iM = (lstPart == null ? 0 : lstPart.getLength());
				i < iM;
				++i) {
				elPart = lstPart.item(i);
				partTmp = new SchedulePart();
				partTmp.setXML(LUtil.getNodeValue(elPart));
				// Parts are appended to the existing list, so calling setXML twice on one schedule
				// holds both sets.
				addSchedulePart(partTmp);
			}
		}
		doc = null;
		elRoot = null;
		lstPart = null;
		elPart = null;
		vday = null;
		boolean[] rgfDay = null;
		strTmp = null;
		partTmp = null;
	}
}
