/*
 * Multi-line text area that wraps at word boundaries and paints a faint prompt string while it is
 * empty and unfocused. A focus listener sets a flag (hide on focus gained, show on focus lost if
 * the text is empty), and paintComponent draws the prompt only when that flag, an empty document
 * and a non-empty prompt all hold. The listener is attached in addNotify and detached in
 * removeNotify, so it is only registered while the area is in a displayable hierarchy.
 */
package se.obmevo.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextArea;

public class LTextArea extends JTextArea
{
    public LTextArea()
    {
        init();
    }


    /**
     * Single-row area with the given column count.
     */
    public LTextArea(int iCols)
    {
        super(1, iCols);
        init();
    }


    public LTextArea(int iRows, int iCols)
    {
        super(iRows, iCols);
        init();
    }


    @Override
    public void addNotify()
    {
        // Runs each time the area joins a displayable hierarchy; removeNotify takes the listener
        // off again, so repeated add/remove cycles never stack listeners.
        super.addNotify();
        addFocusListener(getListenerFocus());
    }


    private FocusListener getListenerFocus()
    {
        // Created once and reused, so removeFocusListener is given the same object that
        // addFocusListener registered.
        if (mlistenerFocus == null)
        {
            mlistenerFocus = new FocusListener()
            {
                @Override
                public void focusGained(FocusEvent e)
                {
                    setShowPrompt(false);
                }


                @Override
                public void focusLost(FocusEvent e)
                {
                    // Text typed while focused keeps the prompt hidden after focus leaves.
                    setShowPrompt(getText().length() == 0);
                }
            };
        }
        return mlistenerFocus;
    }


    public String getPromptText()
    {
        return mstrPrompt;
    }


    protected void init()
    {
        setWrapStyleWord(true);
        setLineWrap(true);
        setMinimumSize(new Dimension(40, 20));
    }


    private boolean isPromptVisible()
    {
        // mfShowPrompt starts false, so a new area shows no prompt until it has lost focus once
        // with no text.
        if (mfShowPrompt && getDocument().getLength() == 0 && getPromptText() != null
            && getPromptText().length() > 0)
        {
            return true;
        }
        return false;
    }


    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        if (isPromptVisible())
        {
            Color clr = g.getColor();
            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, 
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            Insets ins = getInsets();
            FontMetrics fm = g.getFontMetrics();
            int c0 = getBackground().getRGB();
            int c1 = getForeground().getRGB();
            // The mask clears the low bit of each byte so the shift cannot carry into the next
            // channel. Averaging white 0xFFFFFFFF with black 0xFF000000 gives 0x7F7F7F7F +
            // 0x7F000000 = 0xFE7F7F7F, a mid grey with alpha 0xFE.
            int m = 0xFEFEFEFE;
            int c2 = ((c0 & m) >>> 1) + ((c1 & m) >>> 1);
            // Baseline that centres one line vertically inside the insets; with height 40, insets
            // 2 and 2, ascent 12 and descent 4: 2 + 36/2 - 16/2 + 12 = 24.
            int iY = ins.top + (getHeight() - ins.bottom - ins.top)/2 - (fm.getAscent() + fm.getDescent())/2
            + fm.getAscent();
            g.setColor(new Color(c2, true));
            // Drawn as one unwrapped line at the left inset.
            g.drawString(getPromptText(), ins.left, iY);
            g.setColor(clr);
            ins = null;
            fm = null;
            clr = null;
        }
    }


    @Override
    public void removeNotify()
    {
        removeFocusListener(getListenerFocus());
        super.removeNotify();
    }


    /**
     * A null or empty prompt turns prompt painting off.
     */
    public void setPromptText(String strPrompt)
    {
        mstrPrompt = strPrompt;
        repaint();
    }


    private void setShowPrompt(boolean fShowPrompt)
    {
        mfShowPrompt = fShowPrompt;
        repaint();
    }

    private static final long serialVersionUID = 1L;
    private FocusListener mlistenerFocus;
    private boolean mfShowPrompt;
    private String mstrPrompt;
}


/* EOF */
