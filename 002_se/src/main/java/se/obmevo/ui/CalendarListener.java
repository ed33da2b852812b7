/*
 * Listener for a CalendarPane, told of a new date or of a double click.
 */
package se.obmevo.ui;

import java.util.Date;
import java.util.EventListener;

public interface CalendarListener extends EventListener {
    public void calendarDateChanged(CalendarPane pnl, Date dte);

    public void calendarDateDoubleClicked(CalendarPane pnl);
}
