package se.obmevo.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

import se.obmevo.core.LUtil;

/**
 * Presents a panel where a date can be selected
 */
public class CalendarPane extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Initiates a new CalendarPane which contains controls to choose a date
	 */
	public CalendarPane() {
		super();
		
		// Calls updateUI before any component exists so the colour fields are filled in before the
		// date labels read them. Field initializers have already run, so MONTHS, the actions and
		// mvDateLabel can be used here.
		updateUI();
		
		//Initiate the calendar month selection values
		initSelection();
		
		//Initiate the graphical components
		
		//	- Left arrow as month previous
		mlblPrevious = new JLabel("\u25C0");
		// On Windows the arrow glyphs are drawn with Lucida Sans Unicode, keeping the style and
		// size of Button.font.
		if (LUtil.WIN) {
			mlblPrevious.setFont(new Font("Lucida Sans Unicode", UIManager.getFont("Button.font").getStyle(), UIManager.getFont("Button.font").getSize()));
		}
		
		mlblPrevious.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent evt) {
				// Clicking the arrow runs the same action as the keyboard shortcut, so both paths
				// go through rollMonth.
				mactionMonthPrevious.actionPerformed(new ActionEvent(evt.getSource(), ActionEvent.ACTION_FIRST, ""));
			}
		});

		//  - Label containing month name text
		mlblMonth = new JLabel("January");
		mlblMonth.setHorizontalAlignment(SwingConstants.CENTER);
		
		//  - Right arrow as month next
		mlblNext = new JLabel("\u25BA");
		if (LUtil.WIN) {
			mlblNext.setFont(new Font("Lucida Sans Unicode", UIManager.getFont("Button.font").getStyle(), UIManager.getFont("Button.font").getSize()));
		}
		
		mlblNext.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent evt) {
				mactionMonthNext.actionPerformed(new ActionEvent(evt.getSource(), ActionEvent.ACTION_FIRST, ""));
			}
		});

		//  - The main dates panel
		mpnlDates = new JPanel(new GridBagLayout());

		//Setup the Calendar keys for all input types
		int iModifiers = LUtil.WIN ? KeyEvent.CTRL_MASK : KeyEvent.META_MASK;
		// Ctrl (Windows) or Meta (elsewhere) with the arrow keys changes month. The bare arrow
		// keys move the selection one day. WHEN_IN_FOCUSED_WINDOW makes them work while any
		// component in the window has focus.
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, iModifiers), "monthNext");
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, iModifiers), "monthPrev");
		getActionMap().put("monthNext", mactionMonthNext);
		getActionMap().put("monthPrev", mactionMonthPrevious);
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "selectionNext");
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "selectionPrev");
		getActionMap().put("selectionNext", mactionSelectionNext);
		getActionMap().put("selectionPrev", mactionSelectionPrevious);
		
		//Add the components to the top panel
		CalendarTopPane pnlTop = new CalendarTopPane();
		pnlTop.setLayout(new GridBagLayout());
		LGUtil.addComp(mlblPrevious, pnlTop, 0, 0, 1, 1, GridBagConstraints.NONE, 0, 0, new Insets(0, 2, 0, 0), GridBagConstraints.LINE_START, 0.0d, 0.0d);
		LGUtil.addComp(mlblMonth, pnlTop, 1, 0, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(0, 2, 0, 2), GridBagConstraints.CENTER, 1.0d, 0.0d);
		LGUtil.addComp(mlblNext, pnlTop, 2, 0, 1, 1, GridBagConstraints.NONE, 0, 0, new Insets(0, 0, 0, 2), GridBagConstraints.LINE_END, 0.0d, 0.0d);
		
		//Add the components to the widget
		setLayout(new GridBagLayout());
		// The top bar only stretches horizontally, while the dates grid takes all extra space in
		// both directions.
		LGUtil.addComp(pnlTop, this, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(0, 0, 5, 0), GridBagConstraints.CENTER, 1.0d, 0.0d);
		LGUtil.addComp(mpnlDates, this, 0, 1, 1, 1, GridBagConstraints.BOTH, 0, 0, new Insets(3, 0, 0, 0), GridBagConstraints.CENTER, 1.0d, 1.0d);
		
		//Update/repaint the month selection
		updateSelection();
	}
	
	/**
	 * Adds a listener for dates re-selection
	 */
	public void addCalendarListener(CalendarListener listener) {
		this.listenerList.add(CalendarListener.class, listener);
	}
	
	/**
	 * Fires an date double clicked event to all listeners
	 */
	protected void fireDateDoubleClicked() {
		Object[] rglistener;
		
		rglistener = this.listenerList.getListenerList();
		// Swing's listener list stores pairs of class and listener, so it steps by two and checks
		// the class slot.
		for (int i = 0; i < rglistener.length - 1; i += 2) {
			if (rglistener[i] == CalendarListener.class)
				((CalendarListener)rglistener[i + 1]).calendarDateDoubleClicked(this);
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
				((CalendarListener)rglistener[i + 1]).calendarDateChanged(this, mdateSelected);
		}
		rglistener = null;
	}
	
	/**
	 * Returns the java.util.Date object which represents the selected date
	 * @return		java.util.Date object or Null if no date is selected
	 */
	public Date getSelectedDate() {
		return mdateSelected;
	}
	
	/**
	 * Initiate the calendars start selection values, default are based on the
	 * todays year and month
	 */
	protected void initSelection() {
		//set the default year and month to the todays calendar values
		Calendar calNow = Calendar.getInstance();
		// Months are 0-based (January is 0), the same as MONTHS indexes.
		miSelectedYear = calNow.get(Calendar.YEAR);
		miSelectedMonth = calNow.get(Calendar.MONTH);
		calNow = null;
	}
	
	/**
	 * Removes the specified listener for dates re-selection
	 */
	public void removeCalendarListener(CalendarListener listener) {
		this.listenerList.remove(CalendarListener.class, listener);
	}
	
	/**
	 * Roll the month view X months forward/backward
	 */
	public void rollMonth(int iSteps) {
		//Set the new selected month value to the value after the roll
		miSelectedMonth += iSteps;

		//Adjust the year to match the selected month if rolled forward/backward
		while (miSelectedMonth < 0) {
			// Wraps a negative month into the previous year, for example month -1 in 2024 becomes
			// month 11 in 2023. The loop handles steps larger than twelve.
			miSelectedMonth = MONTHS.length + miSelectedMonth;
			miSelectedYear--;
		}
		// Wraps forward, for example month 13 in 2024 becomes month 1 in 2025.
		while (miSelectedMonth >= MONTHS.length) {
			miSelectedMonth -= MONTHS.length;
			miSelectedYear++;
		}
		
		//Update the whole month/selection view 
		updateSelection();
	}

	/**
	 * Selects a another date X days ahead/back of the currently selection 
	 */
	public void rollSelection(int iSteps) {
		Date date;
		
		if (mdateSelected == null)
			date = Calendar.getInstance().getTime();
		else
			//Create a duplicate for the reference object 
			date = new Date(mdateSelected.getTime());
		
		//Roll the selection X number of days forward/backwards
		date.setTime(date.getTime() + (iSteps * 24 * 60 * 60 * 1000));
		
		//If the new date differs from the selected date (both formatted for days only) set it as the new selected date
		setSelectedDate(date);
		
		date = null;
	}
	
	/**
	 * Selects the date from a java.util.Date object
	 * @param date	java.util.Date object
	 */
	public void setSelectedDate(Date date) {
		//If the new date differs from the selected date (both formatted for days only) set it as the new selected date
		if (date == null || mdateSelected == null || !LUtil.getTime(date, "yyyyMMdd").equals(LUtil.getTime(mdateSelected, "yyyyMMdd"))) {
			//Set the new selected date
			mdateSelected = date;
			
			//Update the whole selection view
			int labelCount = (mvDateLabel == null) ? 0 : mvDateLabel.size();
			// Refreshes the colours of every visible label without rebuilding the grid.
			for (int i = 0; i < labelCount; i++)
				mvDateLabel.get(i).update();
			
			//Fire a selection changed event to all listeners
			fireDateSelectionChanged();
		}
	}

	/**
	 * Updates the date selection between yearSelected and monthSelected
	 */
	protected void updateSelection() {
		Calendar cal = Calendar.getInstance();
		Calendar calWeekday = null;
		DateLabel lblTmp = null;

		//Set the calendars weekday/month start date 
		cal.set(Calendar.YEAR, miSelectedYear);
		cal.set(Calendar.MONTH, miSelectedMonth);
		// Weeks start on Monday and the first week of a year needs at least four days. This gives
		// ISO-style week numbers in the left column.
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.setMinimalDaysInFirstWeek(4);
		// Sets the date last, after month and week rules, so the calendar resolves to the first of
		// the chosen month.
		cal.set(Calendar.DATE, 1);
		
		//Update the month and date available text 
		mlblMonth.setText(MONTHS[miSelectedMonth] + " " + miSelectedYear);
		
		//Roll back to the Monday that starts the first shown week
		while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
			cal.setTime(new Date(cal.getTime().getTime() - 86400000));

		//Init a separate weekday calendar corresponding to the selection calendar
		calWeekday = Calendar.getInstance();
		// A copy of the start date, used only to produce the seven header names, so that cal
		// itself is not advanced.
		calWeekday.setTime(cal.getTime());
		
		//Remove all old Graphical components
		if (mvDateLabel != null) {
			int labelCount = (mvDateLabel == null) ? 0 : mvDateLabel.size();
			for (int i = 0; i < labelCount; i++)
				mvDateLabel.get(i).removeMouseListener(mlistenerDateSelector);
			mvDateLabel.clear();
		}
		// The panel is emptied so that weekday headers, week numbers and dates can be re-added
		// from row 0.
		mpnlDates.removeAll();

		//Add the weekday labels, use separate calendar weekday to pick the short weekday name
		for (int i = 0; i < 7; i++) {
			//What weekday is this?
			lblTmp = new WeekdayHeaderLabel(WEEKDAY_SHORT[calWeekday.get(Calendar.DAY_OF_WEEK)]);

			//Add label to the calendar dates
			LGUtil.addComp(lblTmp, mpnlDates, 1 + i, 0, 1, 1, GridBagConstraints.BOTH, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 1.0d, 1.0d);
			
			//Roll the weekdays forward until Sunday is passed
			calWeekday.setTime(new Date(calWeekday.getTime().getTime() + 86400000));
		}

		//Loop through the weekday and corresponding date rows
		int iRow = 1;
		// Each pass adds one full week of 7 days. The loop stops after the first week in which cal
		// has left the selected month, giving 4 to 6 rows. Days before the 1st and after the
		// month's end are padding from the neighbouring months.
		do {
			//Add the week number 
			lblTmp = new WeeknumberHeaderLabel("" + cal.get(Calendar.WEEK_OF_YEAR));
			
			//Add the label
			LGUtil.addComp(lblTmp, mpnlDates, 0, iRow, 1, 1, GridBagConstraints.BOTH, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 1.0d, 1.0d);
			
			//Create a new date based on the date starting 
			for (int iCol = 1; iCol < 8; iCol++) {
				//Create the date
				lblTmp = new DateLabel("" + cal.get(Calendar.DATE), cal.getTime());
				
				//Add it into the list of all dates
				mvDateLabel.add(lblTmp);
				
				//Add the label to the calendar dates panel
				LGUtil.addComp(lblTmp, mpnlDates, iCol, iRow, 1, 1, GridBagConstraints.BOTH, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 1.0d, 1.0d);
				
				//Roll the dates forward until Sunday is passed
				cal.setTime(new Date(cal.getTime().getTime() + 86400000));
			}
			
			iRow++;
			
		} while (cal.get(Calendar.MONTH) == miSelectedMonth);

		//Set mouse listeners 
		int labelCount = (mvDateLabel == null) ? 0 : mvDateLabel.size();
		for (int i = 0; i < labelCount; i++) {
			// Only date labels get the click listener. The header labels are not in mvDateLabel,
			// so they cannot be selected.
			mvDateLabel.get(i).addMouseListener(mlistenerDateSelector);
		}

		//Revalidate and repaint to reflect the changes
		mpnlDates.revalidate();
		mpnlDates.repaint();

		cal = null;
		calWeekday = null;
		lblTmp = null;
	}

	@Override
	public void updateUI() {
		//Instanciate the different colors to default values
		mclrOtherMonthFG = UIManager.getColor("Calendar.color.otherMonthDateForeground");
		mclrWeekdayHeaderFG = UIManager.getColor("Calendar.color.weekdayHeaderForeground");
		mclrWeekdayHeaderBG = UIManager.getColor("Calendar.color.weekdayHeaderBackground");
		mclrWeeknumberHeaderFG = UIManager.getColor("Calendar.color.weeknumberHeaderForeground");
		mclrWeeknumberHeaderBG = UIManager.getColor("Calendar.color.weeknumberHeaderBackground");
		mclrDateSelectedBG = UIManager.getColor("Calendar.color.dateSelectedBackground");
		mclrDateSelectedFG = UIManager.getColor("Calendar.color.dateSelectedForeground");
		mclrDateBG = UIManager.getColor("Calendar.color.dateBackground");
		mclrDateFG = UIManager.getColor("Calendar.color.dateForeground");
		mclrTodayDateFrame = UIManager.getColor("Calendar.color.todayFrameColor");

		//Set all color values depending on what is already set internally, override
		//any defaults with secondary (backup) values to avoid any NullPointerExceptions
		if (mclrOtherMonthFG == null) mclrOtherMonthFG = UIManager.getColor("Label.foreground").brighter();
		if (mclrWeekdayHeaderFG == null) mclrWeekdayHeaderFG = UIManager.getColor("Label.foreground").darker();
		if (mclrWeekdayHeaderBG == null) mclrWeekdayHeaderBG = UIManager.getColor("Panel.background");
		if (mclrWeeknumberHeaderFG == null) mclrWeeknumberHeaderFG = UIManager.getColor("Label.foreground").darker();
		if (mclrWeeknumberHeaderBG == null) mclrWeeknumberHeaderBG = UIManager.getColor("Panel.background");
		if (mclrDateSelectedBG == null) mclrDateSelectedBG = UIManager.getColor("List.selectionBackground");
		if (mclrDateSelectedFG == null) mclrDateSelectedFG = UIManager.getColor("List.selectionForeground");
		if (mclrDateBG == null) mclrDateBG = UIManager.getColor("List.background");
		if (mclrDateFG == null) mclrDateFG = UIManager.getColor("List.foreground");
		if (mclrTodayDateFrame == null) mclrTodayDateFrame = null;

		// super.updateUI is called last so that the colours are in place before the look and feel
		// is reinstalled.
		super.updateUI();
	}
	
	//Label with date and the ability to be selected
	private class DateLabel extends JLabel {
		private static final long serialVersionUID = 1L;
		
		private final Date mdate;
		
		public DateLabel(String text, Date date) {
			super(text);

			//Set the border to either empty or a frame if the date is today's date
			Calendar cal = Calendar.getInstance();
			// A one-pixel frame marks today's date only when a frame colour exists. Other labels
			// get an empty border so all cells keep the same size.
			setBorder((date != null && mclrTodayDateFrame != null && LUtil.getTime(cal.getTime(), "yyyyMMdd").equals(LUtil.getTime(date, "yyyyMMdd"))) ? new MatteBorder(1, 1, 1, 1, mclrTodayDateFrame) : new EmptyBorder(0, 0, 0, 0));
			
			mdate = date;
			
			setOpaque(true);
			setHorizontalAlignment(SwingConstants.CENTER);
			
			//Update the component with correct values
			update();
		}
		
		public Date getDate() {
			return mdate;
		}
		
		@Override
		public Dimension getPreferredSize() {
			Dimension dim = super.getPreferredSize();
			// Adds 6 pixels to each dimension as padding around the number. For example, a 20x16
			// label becomes 26x22.
			return new Dimension(dim.width + 6, dim.height + 6);
		}
		
		public void update() {
			Calendar cal = Calendar.getInstance();
			boolean fSelected = (mdateSelected != null && mdate != null && LUtil.getTime(mdate, "yyyyMMdd").equals(LUtil.getTime(mdateSelected, "yyyyMMdd"))); 
			
			//Set appropriate foreground/background colors depending on month, selected and other month
			cal.setTime(mdate);
			// The selected day uses selection colours. Otherwise, days of the shown month use the
			// normal foreground, and the padding days from other months use the dimmer foreground.
			setForeground(fSelected ? mclrDateSelectedFG : (cal.get(Calendar.MONTH) == miSelectedMonth) ? mclrDateFG : mclrOtherMonthFG);
			setBackground(fSelected ? mclrDateSelectedBG : mclrDateBG);
			
			cal = null;
		}
	}

	private class WeekdayHeaderLabel extends DateLabel {
		private static final long serialVersionUID = 1L;
		
		public WeekdayHeaderLabel(String text) {
			// Header labels have a null date. They override update so cal.setTime is never called
			// on it, and they keep the header colours set below.
			super(text, null);

			//Set Header color
			setForeground(mclrWeekdayHeaderFG);
			setBackground(mclrWeekdayHeaderBG);			
		}
		
		@Override
		public void update() {
			//Don't update
		}
	}
	
	private class WeeknumberHeaderLabel extends DateLabel {
		private static final long serialVersionUID = 1L;
		
		public WeeknumberHeaderLabel(String text) {
			super(text, null);

			//Set Header color
			setForeground(mclrWeeknumberHeaderFG);
			setBackground(mclrWeeknumberHeaderBG);
		}

		@Override
		public void update() {
			//Don't update
		}
	}
	
	//Action to select previous month
	private class ActionPreviousMonth extends AbstractAction {
		private static final long serialVersionUID = 1L;
		
		//Initiate the previous month action
		public ActionPreviousMonth() {
			super();
		}
		
		//Do the action
		public void actionPerformed(ActionEvent evt) {
			rollMonth(-1);
		}
	}
	
	//Action to select next month
	private class ActionNextMonth extends AbstractAction {
		private static final long serialVersionUID = 1L;
		
		//Initiate the next month action
		public ActionNextMonth() {
			super();
		}
		
		//Do the action
		public void actionPerformed(ActionEvent evt) {
			rollMonth(1);
		}
	}
	
	//Action to select previous available date 
	private class ActionPreviousSelection extends AbstractAction {
		private static final long serialVersionUID = 1L;
		
		//Initiate the previous selection action
		public ActionPreviousSelection() {
			super();
		}
		
		//Do the action
		public void actionPerformed(ActionEvent evt) {
			rollSelection(-1);
		}
	}
	
	//Action to select next available date 
	private class ActionNextSelection extends AbstractAction {
		private static final long serialVersionUID = 1L;
		
		//Initiate the next selection action
		public ActionNextSelection() {
			super();
		}
		
		//Do the action
		public void actionPerformed(ActionEvent evt) {
			rollSelection(1);
		}
	}

	//Class which listens and interacts on clicks on different components
	private class MouseSelectorListener extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent evt) {
			if (evt.getClickCount() == 2)
				fireDateDoubleClicked();
		}

		@Override
		public void mousePressed(MouseEvent evt) {
			// Selects on press rather than on click, so the day is already chosen when the
			// double-click event fires.
			setSelectedDate(((DateLabel)evt.getSource()).getDate());
		}
	}
	
	/**
	 * Month names come from UIManager and are looked up once, when the instance is created. The
	 * array holds 12 entries and is indexed by the 0-based Calendar month.
	 */
	protected String[] MONTHS = {UIManager.getString("Obmevo.calendar.month.january"), UIManager.getString("Obmevo.calendar.month.february"), UIManager.getString("Obmevo.calendar.month.march"), UIManager.getString("Obmevo.calendar.month.april"), UIManager.getString("Obmevo.calendar.month.may"), UIManager.getString("Obmevo.calendar.month.june"), UIManager.getString("Obmevo.calendar.month.july"), UIManager.getString("Obmevo.calendar.month.august"), UIManager.getString("Obmevo.calendar.month.september"), UIManager.getString("Obmevo.calendar.month.october"), UIManager.getString("Obmevo.calendar.month.november"), UIManager.getString("Obmevo.calendar.month.december")}; 
	protected String[] WEEKDAY_SHORT = {"", UIManager.getString("Obmevo.calendar.weekday.sunday"), UIManager.getString("Obmevo.calendar.weekday.monday"), UIManager.getString("Obmevo.calendar.weekday.tuesday"), UIManager.getString("Obmevo.calendar.weekday.wednesday"), UIManager.getString("Obmevo.calendar.weekday.thursday"), UIManager.getString("Obmevo.calendar.weekday.friday"), UIManager.getString("Obmevo.calendar.weekday.saturday")};
	
	private final ActionPreviousMonth mactionMonthPrevious = new ActionPreviousMonth();
	private final ActionNextMonth mactionMonthNext = new ActionNextMonth();
	private final ActionPreviousSelection mactionSelectionPrevious = new ActionPreviousSelection();
	private final ActionNextSelection mactionSelectionNext = new ActionNextSelection();
	private final MouseSelectorListener mlistenerDateSelector = new MouseSelectorListener();

	private final JLabel mlblPrevious, mlblMonth, mlblNext;
	private final JPanel mpnlDates;
	
	private final List<DateLabel> mvDateLabel = new ArrayList<DateLabel>();
	
	private int miSelectedYear, miSelectedMonth;
	private final int miStartDay = 2;
	
	private Date mdateSelected;
	
	protected Color mclrOtherMonthFG,
		mclrWeekdayHeaderFG, mclrWeekdayHeaderBG,
		mclrWeeknumberHeaderFG, mclrWeeknumberHeaderBG,
		mclrDateSelectedBG, mclrDateSelectedFG,
		mclrDateBG, mclrDateFG,
		mclrTodayDateFrame;
}
