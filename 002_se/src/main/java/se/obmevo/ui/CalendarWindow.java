package se.obmevo.ui;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Window popup menu containing a CalendarPane
 */
public class CalendarWindow extends LPopupMenu implements CalendarListener {
	private static final long serialVersionUID = 1L;

	/**
	 * Initiates a new CalendarPane contained in a popup list of some sort
	 */
	public CalendarWindow(JComponent cmpParent) {
		super(false);
		
		//Initiate the calendar pane chooser and associated listeners
		mpnlCalendar.addCalendarListener(this);
		
		//Setup the layout with the calendar pane in the center
		setLayout(new BorderLayout(0,0));
		add(mpnlCalendar, BorderLayout.CENTER);
		enableEvents(AWTEvent.KEY_EVENT_MASK);
		
		//Add Escape key as a closing method
		getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escapePressed");
		getActionMap().put("escapePressed", new EscapeListener());
		
		//Add a component listener to the parent which hides this window when the parent is hidden
		cmpParent.addComponentListener(new ComponentListener() {
			@Override
			public void componentHidden(ComponentEvent e) {
				setVisible(false);
			}

			@Override
			public void componentMoved(ComponentEvent e) {
			}

			@Override
			public void componentResized(ComponentEvent e) {
			}

			@Override
			public void componentShown(ComponentEvent e) {
			}
		});
	}

	/**
	 * Adds a listener for dates re-selection
	 */
	public void addCalendarListener(CalendarListener listener) {
		this.listenerList.add(CalendarListener.class, listener);
	}
	
	/**
	 * Passes a pane change on to this window's own listeners, then closes the popup.
	 */
	public void calendarDateChanged(CalendarPane cmp, Date dateNew) {
		fireDateSelectionChanged();
		setVisible(false);
	}
	
	/**
	 * Hides the popup before notifying listeners, so they can move focus elsewhere.
	 */
	public void calendarDateDoubleClicked(CalendarPane cmp) {
		setVisible(false);
		fireDateDoubleClicked();
	}

	/**
	 * Fires an date double clicked event to all listeners
	 */
	protected void fireDateDoubleClicked() {
		Object[] rglistener;
		
		rglistener = this.listenerList.getListenerList();
		for (int i = 0; i < rglistener.length - 1; i += 2) {
			if (rglistener[i] == CalendarListener.class)
				((CalendarListener)rglistener[i + 1]).calendarDateDoubleClicked(mpnlCalendar);
		}
		rglistener = null;
	}

	/**
	 * Fires an date selection changed event to all listeners
	 */
	protected void fireDateSelectionChanged() {
		Object[] rglistener;
		
		rglistener = this.listenerList.getListenerList();
		for (int i = 0; i < rglistener.length - 1; i += 2) {
			if (rglistener[i] == CalendarListener.class)
				((CalendarListener)rglistener[i + 1]).calendarDateChanged(mpnlCalendar, mpnlCalendar.getSelectedDate());
		}
		rglistener = null;
	}
	
	/**
	 * Removes the specified listener for dates re-selection
	 */
	public void removeCalendarListener(CalendarListener listener) {
		this.listenerList.remove(CalendarListener.class, listener);
	}
	
	/**
	 * Selects the date if the given object is a java.util.Date, otherwise does nothing
	 * @param oDate	java.util.Date object
	 */
	public void setSelectedDate(Object oDate) {
		if (oDate != null) {
			// Anything that is not a Date, including null, leaves the current selection unchanged.
			if (oDate instanceof Date) {
				mpnlCalendar.setSelectedDate((Date)oDate);
			}
		}
	}

	@Override
	public void setVisible(boolean fVisible) {
		super.setVisible(fVisible);
		
		// Focus is requested on show so the Escape binding, registered WHEN_FOCUSED, can fire.
		if (fVisible)
			requestFocus();
	}

	//Listener to hide the window when the ESCAPE key is pressed
	private class EscapeListener extends AbstractAction {
		private static final long serialVersionUID = 1L;
		
		public void actionPerformed(ActionEvent event) {
			setVisible(false);
		}
	}

	/**
	 * Field initializers run before the constructor body, so the pane already exists when the
	 * constructor registers this window on it.
	 */
	protected CalendarPane mpnlCalendar = new CalendarPane();
}
