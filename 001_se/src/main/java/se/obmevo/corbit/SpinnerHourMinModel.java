/*
 * Spinner model holding a single Date that steps up or down by one unit of a chosen Calendar
 * field, hour of day by default, with a Swing editor and a Format that both show HH:mm. setValue
 * and setCalendarField notify listeners, so a spinner using Editor redraws after either.
 */
package se.obmevo.corbit;

import java.text.AttributedCharacterIterator;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.SpinnerDateModel;
import javax.swing.JSpinner;

public class SpinnerHourMinModel extends SpinnerDateModel {

    public static final int HOUR_FIELD = 0;
    public static final int MINUTE_FIELD = 1;

    public static class Editor extends JSpinner.DateEditor {

	public Editor(JSpinner spin) {

	    super(spin, "HH:mm");
	    // Seven columns leave room for the five-character HH:mm text.
	    getTextField().setColumns(7);
	}

	private static final long serialVersionUID = 1L;
    }

    public static class Field extends Format.Field {

	public Field(String strName) {
	    super(strName);
	}

	private static final long serialVersionUID = 1L;
    }

    public static class HourMinFormat extends Format {

	@Override
	public StringBuffer format(Object obj, StringBuffer strbuf, FieldPosition pos) {

	    mcal.setTime((Date) obj);

	    // The ranges match HH:mm output: in 09:45 the hour spans indices 0 to 2 and the minute 3
	    // to 5; other field IDs leave pos untouched.
	    if (pos.getField() == HOUR_FIELD) {
		pos.setBeginIndex(0);
		pos.setEndIndex(2);
	    } else if (pos.getField() == MINUTE_FIELD) {
		pos.setBeginIndex(3);
		pos.setEndIndex(5);
	    }

	    strbuf.append(mformat.format(mcal.getTime()));

	    return (strbuf);
	}

	@Override
	public AttributedCharacterIterator formatToCharacterIterator(Object obj) {

	    return (mformat.formatToCharacterIterator(obj));
	}

	/**
	 * null returneras vid felformat.
	 */
	@Override
	public Object parseObject(String strSource, ParsePosition pos) {

	    // The ParsePosition is advanced on success or given an error index on failure, and the
	    // returned Date is null on failure.
	    Date date = null;

	    try {

		// Exceptions, such as one from a null source, are swallowed, so callers see null as for
		// any other failed parse.
		date = mformat.parse(strSource, pos);
	    } catch (Exception e) {
	    }

	    return (date);
	}

	private static final long serialVersionUID = 1L;
	private Calendar          mcal             = Calendar.getInstance();
	private SimpleDateFormat  mformat          = new SimpleDateFormat("HH:mm");
    }

    public int getCalendarField() {

	return (miFieldCalendar);
    }

    @Override
    public Object getNextValue() {

	Calendar cal = Calendar.getInstance();

	cal.setTime(mdate);
	// Calendar.add carries over into larger fields, so with the hour field 23:30 steps to 00:30 on
	// the next day; SpinnerDateModel's start and end bounds are not consulted.
	cal.add(miFieldCalendar, 1);
	return (cal.getTime());
    }

    @Override
    public Object getPreviousValue() {

	Calendar cal = Calendar.getInstance();

	cal.setTime(mdate);
	cal.add(miFieldCalendar, -1);
	return (cal.getTime());
    }

    @Override
    public Object getValue() {

	return (mdate);
    }

    public void setCalendarField(int iField) {

	// The value goes straight to Calendar.add, so it is a Calendar field constant such as
	// Calendar.MINUTE.
	miFieldCalendar = iField;
	fireStateChanged();
    }

    @Override
    public void setValue(Object obj) {

	try {
	    // A non-Date throws ClassCastException before the assignment, so the value stays and no
	    // event fires.
	    mdate = (Date) obj;
	    fireStateChanged();
	} catch (Exception e) {
	}
    }

    private static final long serialVersionUID = 1L;
    private Date              mdate            = Calendar.getInstance().getTime();
    private int               miFieldCalendar  = Calendar.HOUR_OF_DAY;
}
