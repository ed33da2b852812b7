/*
 * Builds a date entry panel: a formatted text field followed by a calendar button, with the date
 * kept as the text field's value. Typing, the key bindings, the calendar popup and the today
 * thread all end in setValue or setText, and setValue notifies registered change listeners through
 * fireStateChanged. A document listener on the text field toggles a faded prompt, which the field
 * paints while its text is empty. Pressing T starts a MoveToTodayThread that clears the field,
 * waits for the user to stop typing a signed day offset, then sets the current date shifted by
 * that many days.
 */
package se.obmevo.ui;

import java.awt.AWTKeyStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.Document;

import se.obmevo.LThread;
import se.obmevo.ThreadIDHolder;

public class DateInputField extends JPanel implements ThreadIDHolder {
  private static final long serialVersionUID = 1L;

  /**
   * Runs off the event thread, and each instance creates its own document listener and text buffer
   * on first use. The buffer is a StringBuffer, whose methods are synchronized, because the
   * listener writes it on the event thread while runImpl reads it on this thread.
   */
  public class MoveToTodayThread extends LThread {   
    public MoveToTodayThread(int iThreadID, DateInputField tf, String strThreadClass) {
      super(iThreadID, tf, strThreadClass, "Set todays date");
    }

    private DocumentListener getListenerTextChange() {
      if (mlistenerTextChange == null) {
        mlistenerTextChange = new DocumentListener() {
          public void insertUpdate(DocumentEvent e) {
            updateText();
          }
          public void removeUpdate(DocumentEvent e) {
            updateText();
          }
          public void changedUpdate(DocumentEvent e) {
            updateText();
          }
        };
      }
      return mlistenerTextChange;
    }

    private StringBuffer getExtraText() {
      if (mstrExtra == null) {
        mstrExtra = new StringBuffer();
      }
      return mstrExtra;
    }

    /**
     * Narrows the holder type so runImpl can reach the text field without a cast.
     */
    @Override
    public DateInputField getThreadIDHolder() {
      return (DateInputField)super.getThreadIDHolder();
    }

    public void runImpl() throws InterruptedException {
      try {
        String strText = getExtraText().toString();
        // Clears the field on the event thread so the user can type an offset such as +3 or -2
        // into an empty field.
        SwingUtilities.invokeLater(() -> DateInputField.this.setText(""));
        // From here on every edit copies the whole field text into the buffer; the finally block
        // removes the listener again even if the thread is interrupted.
        getThreadIDHolder().getTextField().getDocument().addDocumentListener(getListenerTextChange());
        // Wait until the typed offset text stops changing
        do {
          strText = getExtraText().toString();
          // The loop ends only after a full 650 ms sleep passes with the text unchanged, so each
          // keystroke extends the wait.
          sleepAndCheck(650);
        } while (!strText.equals(getExtraText().toString()));
        sleepAndCheck(10);
        // Offset parsing: "-2" gives -1 × 2 = -2 and "+3" gives 1 × 3 = 3, while text with no
        // leading sign leaves 0, which means the current date.
        int iNumber = 0;
        if (strText.startsWith("-")) {
          iNumber = -1;
          try {
            iNumber *= Integer.parseInt(strText.substring(1));
          } catch (Exception e) {
          }
        } else {
          if (strText.startsWith("+")) {
            iNumber = 1;
          }
          try {
            iNumber *= Integer.parseInt(strText.substring(1));
          } catch (Exception e) {
          }
        }
        Calendar cal = Calendar.getInstance();
        // The L suffix makes the product a long, so +3 adds 259,200,000 ms; whole 24-hour periods
        // are added to the current instant, which keeps the time of day.
        cal.setTimeInMillis(cal.getTimeInMillis() + iNumber * 24 * 3600 * 1000L);
        final Date date = cal.getTime();
        // Applied on the event thread; setValue also fires the change listeners.
        SwingUtilities.invokeLater(() -> DateInputField.this.setValue(date));
        strText = null;
        cal = null;
      } finally {
        getThreadIDHolder().getTextField().getDocument().removeDocumentListener(getListenerTextChange());        
      }
    }

    /**
     * Replaces the buffer contents rather than appending, so the buffer always mirrors the current
     * field text.
     */
    private void updateText() {
      getExtraText().setLength(0);
      getExtraText().append(DateInputField.this.getText());
    }

    private DocumentListener mlistenerTextChange;
    private StringBuffer mstrExtra;
  }

  /**
   * The panel is focusable so that processFocusEvent can pass focus on to the text field.
   */
  public DateInputField() {
    super();
    setFocusable(true);
    setOpaque(false);
    setLayout(new GridBagLayout());
    // The text field takes all extra width (weight 1.0, HORIZONTAL fill), while the button in the
    // next cell keeps its own size behind a 2-pixel left gap.
    LGUtil.addComp(getTextField(), this, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);
    LGUtil.addComp(getButtonShowCalendar(), this, 1, 0, 1, 1, GridBagConstraints.NONE, 0, 0, new Insets(0, 2, 0, 0), GridBagConstraints.LINE_START, 0.0, 0.0);
  }

  /** Uses the given date pattern; an empty text is treated as no date.
    */
  public DateInputField(String strDateFormat) {
    this();
    try {
      // The anonymous DateFormatter turns null or empty text into a null value instead of a
      // ParseException, so clearing the field commits no date. A pattern that SimpleDateFormat
      // rejects throws, and the exception is ignored, which leaves the field's formatter
      // unchanged.
      setFormatterFactory(new DefaultFormatterFactory(new DateFormatter(new SimpleDateFormat(strDateFormat)) {
        private static final long serialVersionUID = 1L;
        @Override
        public Object stringToValue(String string) throws ParseException {
          if (string == null || string.length() == 0) {
            return null;
          }
          return super.stringToValue(string);
        }
      }));
    } catch (Exception e1) {
      // ignore
    }
  }

  public void addChangeListener(ChangeListener listener) {
    listenerList.add(ChangeListener.class, listener);
  }

  /**
   * The listener list stores alternating class and listener entries, so the loop steps by two and
   * checks the class slot; one ChangeEvent is created lazily and reused for every notification.
   */
  protected void fireStateChanged() {
    Object[] rglistener = listenerList.getListenerList();
    if (meventChange == null) {
      meventChange = new ChangeEvent(this);
    }
    for (int i = 0; i < rglistener.length - 1; i += 2) {
      if (rglistener[i] == ChangeListener.class) {
        ((ChangeListener)rglistener[i + 1]).stateChanged(meventChange);
      }
    }
    rglistener = null;
  }

  public LIconButton getButtonShowCalendar() {
    if (mbtnShowCalendar == null) {
      mbtnShowCalendar = new LIconButton(LGUtil.getIcon("App.icon.calendar"), "only");
      mbtnShowCalendar.setRolloverIcon(LGUtil.getIcon("App.icon.calendar.hover"));
      mbtnShowCalendar.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      mbtnShowCalendar.setOpaque(false);
      // mactionShowCalendar is already set here because field initializers run before the
      // constructor body calls this getter; the button is not focusable, so keyboard focus stays
      // in the text field.
      mbtnShowCalendar.addActionListener(mactionShowCalendar);
      mbtnShowCalendar.setFocusable(false);
    }
    return mbtnShowCalendar;
  }
  
  /**
   * Returns the ID of the most recently started today thread for its key and 0 for any other key;
   * startShowToday issues a new ID on each start.
   */
  public int getCurrentThreadID(String strThreadClass) {
    if (THREAD_ID_SHOW_TODAY_KEY.equals(strThreadClass)) {
      return THREAD_ID_SHOW_TODAY;
    }
    return 0;
  }
  
  /** Return the date currently held by the text field.
    */
  public Date getDate() {
    // The cast requires the stored value to be a Date or null.
    return (Date)getTextField().getValue();
  }

  /** Return the Format used to display and edit the date in the text field,
    * or null if there is no such format.
    */
  public Format getFormat() {
    JFormattedTextField.AbstractFormatter formatter = getTextField().getFormatter();
    Format format = null;
    if (formatter instanceof DateFormatter) {
      format = ((DateFormatter)formatter).getFormat();
    }
    return format;
  }

  /**
   * Created once and reused so that setDocument can remove exactly the listener it added; only
   * inserts and removes change the text, so attribute changes are ignored.
   */
  private DocumentListener getListenerInput() {
    if (mlistenerInput == null) {
      mlistenerInput = new DocumentListener() {
        public void changedUpdate(DocumentEvent evt) {
        }
        public void insertUpdate(DocumentEvent evt) {
          updatePrompt();
        }
        public void removeUpdate(DocumentEvent evt) {
          updatePrompt();
        }
      };
    }
    return mlistenerInput;
  }
  
  public String getPromptText() {
    return mstrPrompt;
  }

  private MoveToTodayThread getShowTodayThread() {
    return mthrShowToday;
  }
  
  public String getText() {
    // Returns an empty string until the text field has been created.
    return mtf == null ? "" : mtf.getText();
  }

  public LFormattedTextField getTextField() {
    if (mtf == null) {
      mtf = new LFormattedTextField() {
        @Override
        protected void paintComponent(Graphics g) {
          super.paintComponent(g);
          if (DateInputField.this.isPromptVisible()) {
            Color clr = g.getColor();
            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            Insets ins = getInsets();
            FontMetrics fm = g.getFontMetrics();
            // Prompt color is the average of background and foreground
            int c0 = getBackground().getRGB();
            int c1 = getForeground().getRGB();
            // Clearing the lowest bit of each byte before the shift stops it carrying into the
            // next channel, so all four channels, alpha included, are halved and summed
            // separately: white 0xFFFFFFFF and opaque black 0xFF000000 give 0xFE7F7F7F.
            int m = 0xFEFEFEFE;
            int c2 = ((c0 & m) >>> 1) + ((c1 & m) >>> 1);
            // With top and bottom insets of 2 the baseline is 2 + (2 + 1 - 2) / 2 + ascent, which
            // is ascent + 2.
            int iY = ins.top + (ins.bottom + 1 - ins.top) / 2 + fm.getAscent();
            // The true flag keeps the averaged alpha; the caller's colour is restored after the
            // prompt is drawn.
            g.setColor(new Color(c2, true));
            g.drawString(DateInputField.this.getPromptText(), ins.left + 2, iY);
            g.setColor(clr);
            ins = null;
            fm = null;
            clr = null;
          }
        }
        @Override
        public void setDocument(Document doc) {
          if (getDocument() != null) {
            getDocument().removeDocumentListener(DateInputField.this.getListenerInput());
          }
          super.setDocument(doc);
          if (getDocument() != null) {
            getDocument().addDocumentListener(DateInputField.this.getListenerInput());
          }
          DateInputField.this.updatePrompt();
        }
      };
      mtf.addMouseListener(new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent evt) {
          // A plain double-click on an enabled, editable field records the click point and opens
          // the calendar with the text field as the source, so the popup appears at the click.
          if (isEnabled() && !evt.isPopupTrigger() && getTextField().isEditable() && evt.getClickCount() == 2) {
            mpntPress = evt.getPoint();
            mactionShowCalendar.actionPerformed(new ActionEvent(evt.getSource(), ActionEvent.ACTION_PERFORMED, ""));
          }
        }
      });
      // Delete and Backspace clear the whole date instead of editing single characters; T starts
      // today entry, Up and Down roll by one day, and Alt with Up or Down rolls by seven.
      mtf.getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "clear");
      mtf.getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), "clear");
      mtf.getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "nextFocus");
      mtf.getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_MASK), "prevFocus");
      mtf.getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_T, 0), "rollToday");
      mtf.getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "rollUp");
      mtf.getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "rollDown");
      mtf.getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.ALT_MASK), "rollUp7");
      mtf.getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.ALT_MASK), "rollDown7");
      mtf.getActionMap().put("rollToday", new AbstractAction("") {
        private static final long serialVersionUID = 1L;
        public void actionPerformed(ActionEvent evt) {
          // Each of these actions does nothing on a read-only field.
          if (isEditable()) {
            startShowToday();
          }
        }
      });
      mtf.getActionMap().put("rollUp", new AbstractAction("") {
        private static final long serialVersionUID = 1L;
        public void actionPerformed(ActionEvent evt) {
          if (isEditable()) {
            rollDate(1);
          }
        }
      });
      mtf.getActionMap().put("rollDown", new AbstractAction("") {
        private static final long serialVersionUID = 1L;
        public void actionPerformed(ActionEvent evt) {
          if (isEditable()) {
            rollDate(-1);
          }
        }
      });
      mtf.getActionMap().put("rollUp7", new AbstractAction("") {
        private static final long serialVersionUID = 1L;
        public void actionPerformed(ActionEvent evt) {
          if (isEditable()) {
            rollDate(7);
          }
        }
      });
      mtf.getActionMap().put("rollDown7", new AbstractAction("") {
        private static final long serialVersionUID = 1L;
        public void actionPerformed(ActionEvent evt) {
          if (isEditable()) {
            rollDate(-7);
          }
        }
      });
      // The forward and backward focus traversal keys are replaced by exactly plain Tab and
      // Shift+Tab.
      mtf.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
          new HashSet<AWTKeyStroke>(Arrays.asList(new KeyStroke[] { KeyStroke.getKeyStroke("pressed TAB") })));
      mtf.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
          new HashSet<AWTKeyStroke>
          (Arrays.asList(new KeyStroke[] { KeyStroke.getKeyStroke("shift pressed TAB") })));
      mtf.getActionMap().put("nextFocus", new AbstractAction("") {
        private static final long serialVersionUID = 1L;
        public void actionPerformed(ActionEvent evt) {
          transferFocus();
        }
      });
      mtf.getActionMap().put("prevFocus", new AbstractAction("") {
        private static final long serialVersionUID = 1L;
        public void actionPerformed(ActionEvent evt) {
          transferFocusBackward();
        }
      });
      mtf.getActionMap().put("clear", new AbstractAction("") {
        private static final long serialVersionUID = 1L;
        public void actionPerformed(ActionEvent evt) {
          // Clears through setText, so the empty text passes through the formatter; with the
          // pattern constructor it becomes a null date.
          setText("");
        }
      });
    }
    return mtf;
  }

  public CalendarWindow getWindowCalendar() {
    if (mwndCalendar == null) {
      mwndCalendar = new CalendarWindow(this);
      // Created once. Picking a date in the calendar goes through setValue, so change listeners
      // hear of it, and double-clicks in the calendar are ignored.
      mwndCalendar.addCalendarListener(new CalendarListener() {
        public void calendarDateChanged(CalendarPane cmp, Date dateNew) {
          DateInputField.this.setValue(dateNew);
        }
        public void calendarDateDoubleClicked(CalendarPane cmp) {
        }
      });
    }
    return mwndCalendar;
  }

  public boolean isEditable() {
    return getTextField().isEditable();
  }
  
  private boolean isPromptVisible() {
    // True only while the flag set by updatePrompt is on and a non-empty prompt exists.
    if (mfShowPrompt && getPromptText() != null && getPromptText().length() > 0) {
      return true;
    }
    return false;
  }

  @Override
  public void processFocusEvent(FocusEvent evt) {
    // Only gained focus is handled, by forwarding it to the text field.
    if (evt.getID() == FocusEvent.FOCUS_GAINED) {
      getTextField().requestFocus();
    }
  }

  public void removeChangeListener(ChangeListener listener) {
    listenerList.remove(ChangeListener.class, listener);
  }

  /* Roll the date backwards or forwards.
   * @param iCount  positive or negative value to roll the date
   */
  protected void rollDate(int iCount) {
    Date date = null;
    try {
      // Empty text rolls from the current moment, otherwise from the stored date; any failure,
      // such as having no stored date, is swallowed and leaves the value unchanged.
      if (getText().length() < 1) {
        date = new Date();
      } else {
        date = getDate();
      }
      // Int arithmetic fits here: seven days is 604,800,000 ms, and the date moves by whole
      // 24-hour periods.
      date = new Date(date.getTime() + iCount * 24 * 60 * 60 * 1000);
      setValue(date);
    } catch (Exception e) {
      // ignore error
    }
    date = null;
  }

  public void setColumns(int i) {
    getTextField().setColumns(i);
  }
  
  public void setDisabledTextColor(Color clr) {
    getTextField().setDisabledTextColor(clr);
  }

  public void setEditable(boolean f) {
    // Returns early when the state is unchanged, which skips updateState.
    if (f == isEditable()) {
      return;
    }
    getTextField().setEditable(f);
    updateState();
  }
  
  @Override
  public void setEnabled(boolean f) {
    super.setEnabled(f);
    updateState();
  }

  /**
   * Sets the AbstractFormatterFactory used to obtain the AbstractFormatter used to enforce the rules.
   * If factory is non-null, AbstractFormatter instances are dictated from the factory based on state.
   * @param factory new formatter factory
   */
  public void setFormatterFactory(JFormattedTextField.AbstractFormatterFactory factory) {
    getTextField().setFormatterFactory(factory);
    // Derive the number of columns to display from the format
    try {
      // The column count is the length of the current date formatted by the new formatter, so the
      // pattern yyyy-MM-dd gives 10. The minimum size is then pinned to the preferred size so
      // layouts do not shrink the field below that width.
      getTextField().setColumns(
          factory.getFormatter(mtf).valueToString(Calendar.getInstance().getTime()).length());
      getTextField().setMinimumSize(mtf.getPreferredSize());
    } catch (ParseException e) {
      e.printStackTrace();
    }
  }

  /** The text to display if the Text Field is empty.
   * @param strPrompt
   */
  public void setPromptText(String strPrompt) {
    mstrPrompt = strPrompt;
    repaint();
  }
  
  /** Toggle for display of the prompt if needed 
   */
  private void setShowPrompt(boolean fShowPrompt) {
    mfShowPrompt = fShowPrompt;
    repaint();
  }
  
  /** Set the text, but respect the input mask/formatter
   * @param str
   */
  public void setText(String str) {
    Object objValue = null;
    try {
      // Unparsable text throws, and the exception is ignored, leaving the previous date in place;
      // parsed text is stored through setValue, so listeners are notified.
      objValue = getTextField().getFormatter().stringToValue(str);
      setValue((Date)objValue);
    } catch (Exception e) {
      // do nothing
    }
    objValue = null;
  }
  
  /**
   * Sets the date shown in the text field; null clears the text.
   * The change listeners are notified afterwards.
   * @param date
   */
  public void setValue(Date date) {
    // Listeners are notified after every call, even when the date has not changed.
    if (date == null) {
      getTextField().setValue(null);
    } else {
      getTextField().setValue(date);
    }
    fireStateChanged();
  }
  
  private void startShowToday() {
    // The pre-increment gives each thread a new ID, which getCurrentThreadID then reports for the
    // key; the field keeps a reference only to the newest thread.
    mthrShowToday = new MoveToTodayThread(++THREAD_ID_SHOW_TODAY, this, THREAD_ID_SHOW_TODAY_KEY);
    mthrShowToday.start();
  }

  private void updatePrompt() {
    // The prompt is shown exactly when the field's text is empty.
    setShowPrompt(getText().length() == 0);
  }

  /**
   * Makes the enabled state of the text field and the button follow the panel's.
   */
  private void updateState() {
    getTextField().setEnabled(isEnabled());
    getButtonShowCalendar().setEnabled(isEnabled());
  }

  private class ShowCalendarAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    public ShowCalendarAction() {
    }

    /**
     * With the text field as the source, the window opens at the stored double-click point inside
     * the field. With the button as the source, it opens at the button's right edge and top, so a
     * 20-pixel-wide button at screen x 300 opens it at x 320.
     */
    public void actionPerformed(ActionEvent e) {
      if (getTextField().isEditable() == false) {
        return;
      }
      Object objSource = e.getSource();
      Point pnt = objSource.equals(getTextField()) ? 
          getTextField().getLocationOnScreen() : 
          getButtonShowCalendar().getLocationOnScreen();

      Rectangle rect = objSource.equals(getTextField()) ? 
          getTextField().getBounds() : 
          getButtonShowCalendar().getBounds();
      int iX = objSource.equals(getTextField()) ? 
          pnt.x + mpntPress.x :
          pnt.x + rect.width;

      int iY = objSource.equals(getTextField()) ? 
          pnt.y + mpntPress.y :
            pnt.y;
      getWindowCalendar().setInvoker((JComponent)objSource);
      getWindowCalendar().setLocation(iX, iY);
      // The current value, possibly null, preselects the calendar's date.
      getWindowCalendar().setSelectedDate(getTextField().getValue());
      getWindowCalendar().setVisible(true);
      objSource = null;
      pnt = null;
      rect = null;
    }
  }

  //
  // === Data ===============================
  //
  private int THREAD_ID_SHOW_TODAY = 0;
  /**
   * Key under which today threads ask for their ID; the counter above grows by one for each
   * started thread.
   */
  private String THREAD_ID_SHOW_TODAY_KEY = "showToday";
  private MoveToTodayThread mthrShowToday;
  
  /** A single copy of the event. */
  protected transient ChangeEvent meventChange;

  private transient DocumentListener mlistenerInput;

  private ShowCalendarAction mactionShowCalendar = new ShowCalendarAction();
  private LFormattedTextField mtf;
  @SuppressWarnings("unused")
  private JPanel mpnlExtra;
  private LIconButton mbtnShowCalendar;
  private CalendarWindow mwndCalendar;
  /**
   * Set only by a double-click on the text field, and read by ShowCalendarAction when the text
   * field is the source.
   */
  private Point mpntPress;
  
  private String mstrPrompt;
  private boolean mfShowPrompt;
}
