/*
 * Text field that paints a faded hint while empty, copies the hint into the tooltip unless another
 * tooltip was set, and can select all text when focus is gained. Every constructor funnels into
 * the four-argument one, which sets the hint after the superclass has set document, text and
 * columns.
 */
package se.obmevo.ui;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;
import javax.swing.text.Document;

public class LHintTextField extends JTextField {

	private static final long serialVersionUID = 1L;

    private String mstrHint;
    private boolean mfSelectAllOnFocus;
    
    public LHintTextField() {
        this(null, null, 0, null);
    }
    
    public LHintTextField(String strText) {
        this(null, strText, 0, null);
    }
    
    public LHintTextField(String strText, String strHint) {
        this(null, strText, 0, strHint);
    }
    
    public LHintTextField(int iColumns) {
        this(null, null, iColumns, null);
    }
    
    public LHintTextField(int iColumns, String strHint) {
        this(null, null, iColumns, strHint);
    }
    
    public LHintTextField(String strText, int iColumns) {
        this(null, strText, iColumns, null);
    }
    
    public LHintTextField(String strText, int iColumns, String strHint) {
        this(null, strText, iColumns, strHint);
    }
    
    public LHintTextField(Document doc, String strText, int iColumns) {
        this(doc, strText, iColumns, null);
    }
    
    public LHintTextField(Document doc, String strText, int iColumns, String strHint) {
        super(doc, strText, iColumns);
        setHintText(strHint);
    }
 
	/**
	 * @return Returns the hint text or empty, never null
	 */
	public String getHintText() {
		return mstrHint == null ? "" : mstrHint;
	}
	
    /**
     * @return true if the text field will select all text on focus gained
     */
    public boolean isSelectAllOnFocus() {
    	return mfSelectAllOnFocus;
    }
    
	/**
	 * @param g
	 * @see javax.swing.JTextField#paint(java.awt.Graphics)
	 */
	@Override
    public void paint(Graphics g) {
		super.paint(g);
		// The hint is drawn over the finished normal paint, only while the field is empty and a
		// hint exists.
		if (getText().length() == 0 && getHintText().length() > 0) {
			int h = getHeight();
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);			
			Insets ins = getInsets();
			FontMetrics fm = g.getFontMetrics();
			int c0 = getBackground().getRGB();
			int c1 = getForeground().getRGB();
			// The mask clears each byte's low bit so the shift halves every channel without
			// carrying into the next; the sum averages background and foreground per channel,
			// alpha included: white 0xFFFFFFFF and black 0xFF000000 give 0x7F7F7F7F + 0x7F000000 =
			// 0xFE7F7F7F.
			int m = 0xFEFEFEFE;
			int c2 = ((c0 & m) >>> 1) + ((c1 & m) >>> 1);
			g.setColor(new Color(c2, true));
			// The baseline sits half an ascent below the middle, roughly centring the glyphs.
			g.drawString(getHintText(), ins.left, h / 2 + fm.getAscent() / 2 - 1);
		}
	}

	/**
	 * @param evt
	 * @see javax.swing.JTextField#processFocusEvent(java.awt.event.FocusEvent)
	 */
	@Override
    public void processFocusEvent(FocusEvent evt) {
		super.processFocusEvent(evt);
    	// The whole text is selected only on FOCUS_GAINED and only when select-all is on, which
    	// defaults to false.
    	if (evt.getID() ==  FocusEvent.FOCUS_GAINED && isSelectAllOnFocus()) {
    		setSelectionStart(0);
    		setSelectionEnd(getText().length());
    	}		
	}

	/**
	 * @param strText The new hint text
	 */
	public void setHintText(String strText) {
		String strTT = getToolTipText();
		// Computed before the hint changes: the tooltip follows the hint only if none is set while
		// the old hint is empty, or it still equals the old hint, so a custom tooltip survives.
		boolean fSetToolTip = strTT == null ? getHintText().length() == 0 : strTT.equals(getHintText());
		mstrHint = strText;
		if (fSetToolTip) {
			setToolTipText(strText);
		}
		repaint();
        strTT = null;
	}

	/**
	 * @param fSelectAllOnFocus true if you wish the text field to select all text on focus gained (default is false)
	 */
	public void setSelectAllOnFocus(boolean fSelectAllOnFocus) {
		mfSelectAllOnFocus = fSelectAllOnFocus;
	}
 
}
