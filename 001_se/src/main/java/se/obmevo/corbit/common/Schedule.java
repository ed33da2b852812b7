/*
 * Holds a recurring schedule (a task kind, an interval, an hh:mm start time and seven weekday
 * flags) plus a list of SchedulePart objects, and computes the next time it should run.
 * calculateNext first derives a time from the task kind, then keeps the earliest positive time
 * among that result and the result of each part's calculateNext. The setters report changes to
 * ChangeListeners through fireChange, and fireExecute reports runs to ScheduleListeners; both
 * kinds are kept in one shared EventListenerList. getXML and setXML write and read the same
 * attribute layout, with the parts nested as schedulePartItem elements.
 */
package se.obmevo.corbit.common;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import se.obmevo.core.LUtil;

public class Schedule implements Serializable
{
  static final long serialVersionUID = 122190l;
  static int ID = 0;
  /**
   * Kept outside the 0 to TASK_MAX range of the periodic kinds; calculateNext returns 0 for it
   * unless a part gives a time.
   */
  public static final int TASK_NONE = 10;
  public static final int TASK_SECONDLY = 0;
  public static final int TASK_HOURLY = TASK_SECONDLY+1;
  public static final int TASK_DAILY = TASK_HOURLY+1;
  public static final int TASK_WEEKLY = TASK_DAILY+1;
  public static final int TASK_MAX = TASK_WEEKLY+1;
  public static final int TASK_DEFAULT = TASK_SECONDLY;

  public static final int INTERVAL_DEFAULT = 15;

  /**
   * Maps a mrgfDay index to its Calendar weekday constant, so index 0 is Monday and index 6 is
   * Sunday.
   */
  public static final int[] CALENDAR_DAYS =
    new int[]{
              GregorianCalendar.MONDAY,
              GregorianCalendar.TUESDAY,
              GregorianCalendar.WEDNESDAY,
              GregorianCalendar.THURSDAY,
              GregorianCalendar.FRIDAY,
              GregorianCalendar.SATURDAY,
              GregorianCalendar.SUNDAY};

  /**
   * Only used by setXML to read an HH:mm startTime attribute.
   */
  protected transient SimpleDateFormat mdfStartTime = new SimpleDateFormat("HH:mm");
  protected transient ChangeEvent mevent;
  /**
   * Transient, so it is null after deserialization; the add methods recreate it and the fire and
   * remove methods treat null as having no listeners.
   */
  protected transient EventListenerList mlistenerList = new EventListenerList();
  /**
   * One of the TASK_ constants; selects the branch taken in calculateNext.
   */
  protected int miTask;
  protected long mlStart; // only time matters, date is set on calculation
  /**
   * Its unit depends on miTask: seconds, hours, days or weeks.
   */
  protected int miInterval;
  public boolean[] mrgfDay; // 0=mon - 6 = sun

  private List<SchedulePart> mvPart = new ArrayList<SchedulePart>();


  public void addChangeListener(ChangeListener listener)
  {
    if(mlistenerList == null)
      mlistenerList = new EventListenerList();
    mlistenerList.add(ChangeListener.class, listener);
  }

  public void addScheduleListener(ScheduleListener listener)
  {
    if(mlistenerList == null)
      mlistenerList = new EventListenerList();
    mlistenerList.add(ScheduleListener.class, listener);
  }

  public void addSchedulePart(SchedulePart part)
  {
    mvPart.add(part);
  }


  public Long calculateNext()
  {
    return calculateNext(System.currentTimeMillis());
  }

  /**
   * A non-positive lFrom means now; returns 0 when neither the task kind nor any part yields a
   * positive time.
   */
  public Long calculateNext(long lFrom)
  {
    Calendar cal = null;
    Calendar cal2 = null;
    Long lNext = new Long(0);
    Long lNextPartTmp = new Long(0);
    Long lNextPart = new Long(0);
    boolean[] rgfDate = getDays();

    if(lFrom > 0)
      lNext = lFrom;
    else
      lNext = System.currentTimeMillis();

    // Assigned directly rather than through setStartTime, so no change event fires.
    if(mlStart <= 0)
      mlStart = System.currentTimeMillis();

    cal = Calendar.getInstance();
    cal2 = Calendar.getInstance();

    cal.setTimeInMillis(lNext);
    cal2.setTimeInMillis(mlStart);

    switch (getTask())
    {
      case Schedule.TASK_SECONDLY:
        // Example: interval 15 from lFrom gives lFrom plus 15000 ms.
        lNext = lNext + (getInterval()*1000L);
        break;
      case Schedule.TASK_HOURLY:
        lNext = lNext + (getInterval()*3600000L);
        break;
      case Schedule.TASK_DAILY:
        // If the hh:mm of lFrom is at or past the start hh:mm, the interval in days is added.
        // Example: start 09:00, interval 1, from 10:30 gives 09:00 the next day, while from 08:00
        // it gives 09:00 the same day.
        if(cal.get(GregorianCalendar.HOUR_OF_DAY) >= cal2.get(GregorianCalendar.HOUR_OF_DAY) &&
           (cal.get(GregorianCalendar.HOUR_OF_DAY) != cal2.get(GregorianCalendar.HOUR_OF_DAY) ||
            cal.get(GregorianCalendar.MINUTE) >= cal2.get(GregorianCalendar.MINUTE)))
          cal.add(GregorianCalendar.DAY_OF_MONTH, getInterval());

        cal.set(GregorianCalendar.HOUR_OF_DAY, cal2.get(GregorianCalendar.HOUR_OF_DAY));
        cal.set(GregorianCalendar.MINUTE, cal2.get(GregorianCalendar.MINUTE));
        cal.set(GregorianCalendar.SECOND, 0);
        cal.set(GregorianCalendar.MILLISECOND, 0);
        lNext = cal.getTimeInMillis();

        break;
      case Schedule.TASK_WEEKLY:
        lNextPartTmp = new Long(0);

        // look for a selected day later this week at the start time
        cal.set(GregorianCalendar.HOUR_OF_DAY, cal2.get(GregorianCalendar.HOUR_OF_DAY));
        cal.set(GregorianCalendar.MINUTE, cal2.get(GregorianCalendar.MINUTE));
        cal.set(GregorianCalendar.SECOND, 0);
        cal.set(GregorianCalendar.MILLISECOND, 0);

        // Each selected day is moved to within the calendar's current week, and the earliest
        // candidate is kept.
        int iM = (rgfDate == null ? 0 : rgfDate.length);
        for(int i=0;i<iM;i++)
        {
          // check if should be used as one scheduled time
          if(rgfDate[i])
          {
            cal.set(GregorianCalendar.DAY_OF_WEEK, CALENDAR_DAYS[i]);
            // Candidates are compared with the system clock, not with lFrom.
            if(System.currentTimeMillis() < cal.getTimeInMillis())
            {
              lNextPartTmp = (lNextPartTmp.longValue() <= 0 ? cal.getTimeInMillis() : (lNextPartTmp.longValue() < cal.getTimeInMillis() ? lNextPartTmp.longValue() : cal.getTimeInMillis()));
            }
          }
        }

        // No selected day is left this week, so the same search runs in the week that lies
        // interval weeks from now.
        if(lNextPartTmp <= 0)
        {
          // reset calendar to now and move ahead the interval in weeks
          cal.setTimeInMillis(System.currentTimeMillis());
          cal.add(GregorianCalendar.WEEK_OF_YEAR, getInterval());

          // set time to the hh:mm of the start time
          cal.set(GregorianCalendar.HOUR_OF_DAY, cal2.get(GregorianCalendar.HOUR_OF_DAY));
          cal.set(GregorianCalendar.MINUTE, cal2.get(GregorianCalendar.MINUTE));
          cal.set(GregorianCalendar.SECOND, 0);
          cal.set(GregorianCalendar.MILLISECOND, 0);

          int iM1 = (rgfDate == null ? 0 : rgfDate.length);
          for(int i=0;i<iM1;i++)
          {
            // check if should be used as one scheduled time
            if(rgfDate[i])
            {
              cal.set(GregorianCalendar.DAY_OF_WEEK, CALENDAR_DAYS[i]);
              if(System.currentTimeMillis() < cal.getTimeInMillis())
              {
                lNextPartTmp = (lNextPartTmp.longValue() <= 0 ? cal.getTimeInMillis() : (lNextPartTmp.longValue() < cal.getTimeInMillis() ? lNextPartTmp.longValue() : cal.getTimeInMillis()));
              }
            }
          }
        }

        // Stays 0 when no day is selected, which leaves the choice to the parts.
        lNext = lNextPartTmp;

        break;
      case Schedule.TASK_NONE:
        lNext = new Long(0);
        break;
    }

    // compare with the time when a part will be started before
    int iM = mvPart.size();
    for(int i=0;i<iM;i++)
    {
      lNextPartTmp = mvPart.get(i).calculateNext();
      // Keeps the smallest positive time among the parts and ignores parts that return 0 or less.
      if(lNextPartTmp > 0)
        lNextPart = (lNextPart.longValue() <= 0 ? lNextPartTmp : (lNextPart.longValue() < lNextPartTmp.longValue() ? lNextPart : lNextPartTmp));
    }

    // pick the earliest of the positive times
    lNext = (lNextPart.longValue() <= 0 ? lNext : (lNext.longValue() <= 0 ? lNextPart : lNextPart.longValue() < lNext.longValue() ? lNextPart : lNext));

    // clean up variables
    rgfDate = null;

    return lNext;
  }

  /**
   * Returns the smallest positive value among the parts' own calculateNextPartStart results, or 0
   * when there is none.
   */
  public Long calculateNextPartStart()
  {
    long lTmp = 0;
    long lPart = 0;

    // compare with the time when a part will be started before
    int iM = mvPart.size();
    for(int i=0;i<iM;i++)
    {
      lTmp = mvPart.get(i).calculateNextPartStart();
      if(lTmp > 0)
        lPart = (lPart <= 0 ? lTmp : (lPart < lTmp ? lPart : lTmp));
    }

    return lPart;
  }


  public static Schedule createDefaultSchedule()
  {
    Schedule schd = new Schedule();
    schd.setTask(TASK_DEFAULT);
    schd.setInterval(INTERVAL_DEFAULT);

    return schd;
  }

  public static Schedule createDefaultSchedule(int iSecondInterval)
  {
    Schedule schd = new Schedule();
    schd.setTask(TASK_DEFAULT);
    schd.setInterval(iSecondInterval);

    return schd;
  }

  /**
   * Copies the settings and duplicates each part; listeners are not carried over, and setDays
   * gives the copy its own day array.
   */
  public Schedule duplicate()
  {
    Schedule schd = new Schedule();

    schd.setTask(getTask());
    schd.setStartTime(getStartTime());
    schd.setInterval(getInterval());
    schd.setDays(getDays());

    int iM = mvPart.size();
    for(int i=0;i<iM;i++)
    {
      schd.addSchedulePart(mvPart.get(i).duplicate());
    }

    return schd;
  }

  protected void fireChange()
  {
    if(mevent == null)
      mevent = new ChangeEvent(this);

    // EventListenerList stores class and listener pairs next to each other, so the loop steps by
    // two and stops one short so that i+1 stays in bounds.
    Object[] rglistener = (mlistenerList == null ? null : mlistenerList.getListenerList());
    int iM = (rglistener == null ? 0 : rglistener.length-1);
    for(int i=0;i<iM;i += 2)
      if(rglistener[i] == ChangeListener.class)
        ((ChangeListener)rglistener[i+1]).stateChanged(mevent);
    rglistener = null;
  }

  /**
   * Notifies only ScheduleListeners and reuses the one ChangeEvent that has this schedule as its
   * source.
   */
  protected void fireExecute()
  {
    if(mevent == null)
      mevent = new ChangeEvent(this);

    Object[] rglistener = (mlistenerList == null ? null : mlistenerList.getListenerList());
    int iM = (rglistener == null ? 0 : rglistener.length-1);
    for(int i=0;i<iM;i += 2)
      if(rglistener[i] == ScheduleListener.class)
        ((ScheduleListener)rglistener[i+1]).scheduleExecuted(mevent);
    rglistener = null;
  }

  public boolean[] getDays()
  {
    return mrgfDay;
  }

  public int getInterval()
  {
    return miInterval;
  }

  public List<SchedulePart> getScheduleParts()
  {
    // Returns the live list, so any change made through it affects calculateNext and getXML.
    return mvPart;
  }

  public long getStartTime()
  {
    return mlStart;
  }

  public int getTask()
  {
    return miTask;
  }

  public String getXML()
  {
    StringBuffer strResult = new StringBuffer();
    strResult.append("<schedule ");
    strResult.append("task=\""); strResult.append(getTask()+""); strResult.append("\" ");
    strResult.append("interval=\""); strResult.append(getInterval()+""); strResult.append("\" ");
    // A non-positive start time is written as an empty value, which setXML treats as absent.
    strResult.append("startTimeMS=\""); strResult.append(getStartTime() <= 0 ? "" : getStartTime()+""); strResult.append("\" ");
    boolean[] rgfDay = getDays();
    int iM = (rgfDay == null ? 0 : rgfDay.length);
    for(int i=0;i<iM;i++)
    {
      // Written as day0, day1 and so on, matching the loop in setXML that reads until the first
      // missing index.
      strResult.append("day"); strResult.append(i+""); strResult.append("=\""); strResult.append(rgfDay[i] ? "true" : "false"); strResult.append("\" ");
    }

    strResult.append(">");

    strResult.append("<schedulePartList>");

    int iM1 = mvPart.size();
    for(int i=0;i<iM1;i++)
    {
      strResult.append("<schedulePartItem>");
      strResult.append(mvPart.get(i).getXML());
      strResult.append("</schedulePartItem>");
    }

    strResult.append("</schedulePartList>");

    strResult.append("</schedule>");

    // clean up variables
    rgfDay = null;

    return strResult.toString();
  }

  public void removeChangeListener(ChangeListener listener)
  {
    if(mlistenerList == null)
      return;
    mlistenerList.remove(ChangeListener.class, listener);
  }

  public void removeScheduleListener(ScheduleListener listener)
  {
    if(mlistenerList == null)
      return;
    mlistenerList.remove(ScheduleListener.class, listener);
  }

  public void setDays(boolean[] rgf)
  {
    mrgfDay = new boolean[7];
    // Always stores seven flags, filling missing entries with false and dropping extra ones; it
    // always fires a change event, even when the flags are the same.
    for(int i = 0; i < mrgfDay.length; i++) mrgfDay[i] = (rgf != null && rgf.length > i ? rgf[i] : false);
    fireChange();
  }

  public void setInterval(int iInterval)
  {
    if(iInterval == getInterval())
      return;
    miInterval = iInterval;
    fireChange();
  }

  public void setStartTime(long lTime)
  {
    // A non-positive time is always stored and always fires a change event, even when it equals
    // the current value.
    if(lTime > 0 && lTime == getStartTime())
      return;
    mlStart = lTime;
    fireChange();
  }

  public void setTask(int iType)
  {
    if(iType == getTask())
      return;
    miTask = iType;
    fireChange();
  }

  public void setXML(String strXML)
  {
    Document doc = null;
    Element elRoot = null;
    NodeList lstPart = null;
    Node elPart = null;
    List<Boolean> vday = new ArrayList<Boolean>();
    String strTmp = null;
    SchedulePart partTmp = null;

    try
    {
      // On IOException doc stays null and the schedule is left unchanged.
      doc = LUtil.getXMLDocument(strXML);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }

    elRoot = (doc == null ? null : doc.getDocumentElement());
    if(elRoot != null)
    {
      setTask(Integer.parseInt(LUtil.getNodeAttribute(elRoot, "task")));
      setInterval(Integer.parseInt(LUtil.getNodeAttribute(elRoot, "interval")));
      // startTimeMS in ms, otherwise an HH:mm formatted startTime
      strTmp = LUtil.getNodeAttribute(elRoot, "startTimeMS");
      if(strTmp != null && strTmp.length() > 0)
        setStartTime(Long.parseLong(strTmp));
      else
      {
        // Fallback for XML that has no startTimeMS value.
        strTmp = LUtil.getNodeAttribute(elRoot, "startTime");
        try
        {
          // The parsed HH:mm falls on the epoch day in the default time zone; east of UTC it can
          // be zero or negative (for example 00:30 at UTC+1 is minus 30 minutes), so one day is
          // added to keep it positive with the same hh:mm.
          long lParsed = mdfStartTime.parse(strTmp).getTime();
          // keep the hh:mm but move a non-positive epoch-day time one day ahead so it stays set
          setStartTime(lParsed > 0 ? lParsed : lParsed + 86400000L);
        }
        catch (Exception e) { }
      }

      int iDay = 0;
      // Reads day attributes in order until the first one that is missing or empty; any text other
      // than true counts as false.
      while(true)
      {
        strTmp = LUtil.getNodeAttribute(elRoot, "day"+iDay);
        if(strTmp == null || strTmp.length() < 1)
          break;
        vday.add(Boolean.valueOf(("true".equals(strTmp))));
        iDay++;
      }

      boolean[] rgfDay = new boolean[vday.size()];
      int iM = rgfDay.length;
      for(int i = 0; i < iM; i++) rgfDay[i] = vday.get(i).booleanValue();
      setDays(rgfDay);


      try
      {
        // If there is no schedulePartList element, the exception is swallowed and no parts are
        // added.
        lstPart = ((Element)elRoot.getElementsByTagName("schedulePartList").item(0)).getElementsByTagName("schedulePartItem");
      }
      catch (Exception e) {}

      int iM1 = (lstPart == null ? 0 : lstPart.getLength());
      for(int i = 0; i < iM1; i++)
      {
        elPart = lstPart.item(i);
        partTmp = new SchedulePart();
        partTmp.setXML(LUtil.getNodeValue(elPart));
        // Parsed parts are added to any parts that are already present.
        addSchedulePart(partTmp);
      }
    }

    // clean up variables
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
