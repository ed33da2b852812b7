/*
 * A text field that paints a faded prompt while empty and pops up a Suggestion list of the
 * configured strings as the user types. Key and focus listeners are attached in addNotify and
 * detached in removeNotify. A document listener follows each setDocument and keeps the prompt flag
 * in step with whether the text is empty. Typing letters, digits, whitespace or backspace
 * schedules showSuggestion on the event queue, which replaces any open Suggestion with a new one
 * placed under the caret. Arrow keys and Enter go to the open Suggestion, and postActionEvent is
 * held back while one exists.
 */
package se.obmevo.ui;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class LSuggestTextField
        extends JTextField
        implements ISuggestionField {

  private static final long serialVersionUID = 1L;

  private transient FocusListener        mlistenerFocus;
  private transient KeyListener          mlistenerSuggest;
  private boolean                     mfShowPrompt;
  private transient DocumentListener     mlistenerInput;
  /**
   * Set by showSuggestion and cleared by hideSuggestion; while non-null it receives arrow keys and
   * Enter and blocks action events.
   */
  private Suggestion                  mpnlSuggestion;
  private List<String>                mlstAllSuggestion;
  private String                      mstrPrompt;

  public LSuggestTextField() {
    super();
  }

  public LSuggestTextField(int iColumns) {
    super(iColumns);
  }

  /**
   * The lazily built listener objects let removeNotify remove exactly the instances added here.
   */
  public void addNotify() {
    super.addNotify();

    addKeyListener(getListenerSuggest());
    addFocusListener(getListenerFocus());
  }

  private FocusListener getListenerFocus() {
    if (mlistenerFocus == null) {
      mlistenerFocus = new FocusListener() {

        @Override
        public void focusGained(FocusEvent e) {
          // Not used
        }

        @Override
        public void focusLost(FocusEvent e) {
          // Not used
        }
      };
    }
    return mlistenerFocus;
  }

  /**
   * changedUpdate reports attribute changes only, so only inserts and removals re-check the
   * prompt.
   */
  private DocumentListener getListenerInput() {
    if (mlistenerInput == null) {
      mlistenerInput = new DocumentListener() {

        @Override
        public void changedUpdate(DocumentEvent evt) {
        }

        @Override
        public void insertUpdate(DocumentEvent evt) {
          updatePrompt();
        }

        @Override
        public void removeUpdate(DocumentEvent evt) {
          updatePrompt();
        }
      };
    }
    return mlistenerInput;
  }

  private KeyListener getListenerSuggest() {
    if (mlistenerSuggest == null) {
      mlistenerSuggest = new KeyListener() {

        @Override
        public void keyTyped(KeyEvent evt) {
          // Not used
        }

        @Override
        public void keyReleased(KeyEvent evt) {
          // Up and Down are consumed only while a Suggestion is open; Enter's key char '\n' counts
          // as whitespace, so it is excluded below to keep it from reopening the popup.
          if (evt.getKeyCode() == KeyEvent.VK_DOWN && getSuggestion() != null) {
            getSuggestion().moveDown();
            evt.consume();
            
          } else if (evt.getKeyCode() == KeyEvent.VK_UP && getSuggestion() != null) {
            getSuggestion().moveUp();
            evt.consume();
            
          } else if (Character.isLetterOrDigit(evt.getKeyChar())) {
            showSuggestionLater();
          } else if (evt.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
            showSuggestionLater();
          } else if (evt.getKeyCode() != KeyEvent.VK_ENTER && Character.isWhitespace(evt.getKeyChar())) {
            showSuggestionLater();
          }
        }

        @Override
        public void keyPressed(KeyEvent evt) {
          // Enter is consumed only when the open Suggestion reports it inserted its selection;
          // otherwise the field handles it.
          if (evt.getKeyChar() == '\n' && getSuggestion() != null && getSuggestion().insertSelection()) {
              evt.consume();
          }
        }
      };
    }
    return mlistenerSuggest;
  }

  public String getPromptText() {
    return mstrPrompt;
  }

  protected Suggestion getSuggestion() {
    return mpnlSuggestion;
  }

  public List<String> getSuggestions() {
    return mlstAllSuggestion;
  }

  @Override
  public void hideSuggestion() {
    if (getSuggestion() != null) {
      getSuggestion().hide();
      setSuggestion(null);
    }
  }

  private boolean isPromptVisible() {
    // True only when the field is empty, as tracked by updatePrompt, and a non-empty prompt is
    // set.
    if (mfShowPrompt && getPromptText() != null && getPromptText().length() > 0) {
      return true;
    }
    return false;
  }

  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);

    if (isPromptVisible()) {
      Color clr = g.getColor();
      ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      Insets ins = getInsets();
      FontMetrics fm = g.getFontMetrics();

      // The prompt colour averages background and foreground per channel, alpha included; masking
      // each byte's low bit before the shift stops bits spilling into the next byte. White
      // 0xFFFFFFFF and black 0xFF000000 give 0x7F7F7F7F + 0x7F000000 = 0xFE7F7F7F.
      int c0 = getBackground().getRGB();
      int c1 = getForeground().getRGB();
      int m = 0xFEFEFEFE;
      int c2 = ((c0 & m) >>> 1) + ((c1 & m) >>> 1);
      // Baseline example: insets top 2 and bottom 4 with ascent 12 give 2 + (4 + 1 - 2) / 2 + 12 =
      // 15.
      int iY = ins.top + (ins.bottom + 1 - ins.top) / 2 + fm.getAscent();

      g.setColor(new Color(c2, true));
      g.drawString(getPromptText(), ins.left + 2, iY);
      g.setColor(clr);

      ins = null;
      fm = null;
      clr = null;
    }

  }

  @Override
  public void postActionEvent() {
    // No action is posted while a suggestion popup is showing
    if (getSuggestion() == null) {
      super.postActionEvent();
    }
  }

  public void removeNotify() {
    removeFocusListener(getListenerFocus());
    removeKeyListener(getListenerSuggest());

    super.removeNotify();
  }


  /**
   * The caret is reset to its own position on a later event, which clears any selection the focus
   * gain produced.
   */
  public void requestFocusInWindowAndDeselct() {
    super.requestFocusInWindow();

    SwingUtilities.invokeLater(new Runnable() {

      @Override
      public void run() {
        int position = getCaretPosition();
        setCaretPosition(position);
      }
    });
  }

  /**
   * {@inheritDoc}
   */
  public void setDocument(Document doc) {
    // JTextField's constructor calls setDocument before this class's fields are initialized, which
    // is why the listener comes from the lazy getter; moving it from old to new document keeps a
    // single document reporting to the prompt.
    if (getDocument() != null) {
      getDocument().removeDocumentListener(getListenerInput());
    }

    super.setDocument(doc);

    if (getDocument() != null) {
      getDocument().addDocumentListener(getListenerInput());
    }

    updatePrompt();
  }

  public void setPromptText(String strPrompt) {
    mstrPrompt = strPrompt;
    repaint();
  }

  private void setShowPrompt(boolean fShowPrompt) {
    mfShowPrompt = fShowPrompt;
    repaint();
  }

  private void setSuggestion(Suggestion pnl) {
    mpnlSuggestion = pnl;
  }

  protected void showSuggestion() {
    // The caret position is read before the old popup closes; the new Suggestion gets the whole
    // text and a point 10 pixels below the caret, and a BadLocationException leaves no popup open.
    int position = getCaretPosition();
    hideSuggestion();

    if (getSuggestions() != null && getSuggestions().size() > 0) {
      Point location;

      try {
        location = modelToView(position).getLocation();
      } catch (BadLocationException e) {
        e.printStackTrace();
        return;
      }

      String subWord = getText();
      location.y += 10;
      setSuggestion(new Suggestion(this, getSuggestions(), position, subWord, location));

      // Focus is handed back to the field after the popup is built, so typing continues in the
      // field.
      SwingUtilities.invokeLater(new Runnable() {

        @Override
        public void run() {
          requestFocusInWindowAndDeselct();
        }
      });
    }
  }

  public void setSuggestions(List<String> lstSuggestions) {
    mlstAllSuggestion = lstSuggestions;
  }

  /**
   * Deferring lets the current key event finish before the popup is rebuilt.
   */
  protected void showSuggestionLater() {
    SwingUtilities.invokeLater(new Runnable() {

      @Override
      public void run() {
        showSuggestion();
      }
    });
  }

  private void updatePrompt() {
    // Empty text shows the prompt; any character hides it.
    setShowPrompt(getText().length() == 0);
  }

}
