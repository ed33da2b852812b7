/*
 * A password field that shows a hint text in a colour halfway between its background and
 * foreground while the field is empty. The hint also serves as the tooltip, unless another tooltip
 * has been set.
 */
package se.obmevo.ui;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.JPasswordField;
import javax.swing.text.Document;

public class LPasswordField extends JPasswordField {

	public LPasswordField() {
		this(null, null, 0, null);
	}

	public LPasswordField(String strText) {
		this(null, strText, 0, null);
	}

	public LPasswordField(String strText, String strHint) {
		this(null, strText, 0, strHint);
	}

	public LPasswordField(int iColumns) {
		this(null, null, iColumns, null);
	}

	public LPasswordField(int iColumns, String strHint) {
		this(null, null, iColumns, strHint);
	}

	public LPasswordField(String strText, int iColumns) {
		this(null, strText, iColumns, null);
	}

	public LPasswordField(String strText, int iColumns, String strHint) {
		this(null, strText, iColumns, strHint);
	}

	public LPasswordField(Document doc, String strText, int iColumns) {
		this(doc, strText, iColumns, null);
	}

	public LPasswordField(Document doc, String strText, int iColumns, String strHint) {
		super(doc, strText, iColumns);
		setHintText(strHint);
	}

	public String getHintText() {
		return mstrHint == null ? "" : mstrHint;
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		// The hint is drawn over the normal painting only while no characters are entered and the
		// hint is non-empty.
		if (getPassword().length == 0 && getHintText().length() > 0) {
			int h = getHeight();
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
	        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			Insets ins = getInsets();
			FontMetrics fm = g.getFontMetrics();

			int clrBack = getBackground().getRGB();
			int clrFore = getForeground().getRGB();
			// The mask clears the low bit of each byte, so the shift cannot carry into the next
			// channel. Example: white background and black foreground give 0x7F7F7F7F + 0x7F000000
			// = 0xFE7F7F7F, a mid grey.
			int mask = 0xFEFEFEFE;
			int clrHint = ((clrBack & mask) >>> 1) + ((clrFore & mask) >>> 1);
			g.setColor(new Color(clrHint, true));
			// The baseline at half the height plus half the ascent centres the text vertically,
			// starting at the left inset.
			g.drawString(getHintText(), ins.left, h / 2 + fm.getAscent() / 2 - 1);
		}
	}

	public void setHintText(String strText) {
		String strTT = getToolTipText();
		// The tooltip follows the hint only if it still shows the old hint, or is unset while
		// there was no hint, so a tooltip set separately is kept.
		boolean fSetToolTip = strTT == null
				? getHintText().length() == 0 : strTT.equals(getHintText());
		mstrHint = strText;
		if (fSetToolTip) {
			setToolTipText(strText);
		}
		repaint();
		strTT = null;
	}

	private static final long serialVersionUID = 1L;

	private String mstrHint;
}
