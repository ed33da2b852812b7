/*
 * A wrapping text area that shows a popup menu of macros on the platform's popup trigger; choosing
 * an entry inserts that macro at the caret. setMacroList builds the menu and the LMacro array from
 * parallel arrays of macro strings and explanations. addPopupItem and addPopupSeparator append to
 * that same menu, creating it if none exists. Both constructors run lateInit, which enables mouse
 * events so processMouseEvent is called.
 */
package se.obmevo.ui;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import se.obmevo.core.LMacro;

public class LMacroTextArea extends JTextArea implements LMacroField {
	private static final long	serialVersionUID = 1L;

	// Class initialization

/**
 * LMacroTextArea
 */
public LMacroTextArea(
) {
	lateInit();
}

/**
 * LMacroTextArea
 */
public LMacroTextArea(
	int	iRow,
	int	iCol
) {
	super(iRow, iCol);

	lateInit();
}

// Public interfaces

/**
 * addPopupItem
 */
@Override
public void addPopupItem(
	JMenuItem	itemPopup
) {
	// The menu is made on first use; a later setMacroList call replaces it with a new one,
	// dropping items added here before.
	if (mpop == null) {
		mpop = new LPopupMenu(false);
		mpop.setInvoker(this);
	}

	mpop.add(itemPopup);
	mpop.pack();
}

/**
 * addPopupSeparator
 */
@Override
public void addPopupSeparator(
) {
	if (mpop == null) {
		mpop = new LPopupMenu(false);
		mpop.setInvoker(this);
	}

	mpop.addSeparator();
	mpop.pack();
}

/**
 * getBackground
 */
@Override
public Color getBackground(
) {
	// Returns the colour fixed at construction, so setBackground does not change what this method
	// reports.
	return mclrBackground;
}

/**
 * processMouseEvent
 */
@Override
public void processMouseEvent(
	MouseEvent	evt
) {
	// A popup trigger is handled here only when a menu exists; otherwise the event gets the normal
	// text-area handling.
	if (evt.isPopupTrigger() && mpop != null) {
		mpop.show(this, evt.getX(), evt.getY());
	} else {
		super.processMouseEvent(evt);
	}
}

/**
 * setMacroList
 */
@Override
public void setMacroList(
	final String		rgstrMacro[],
	final String 		rgrgstrMacroExplanation[][]
) {
	setMacroList(rgstrMacro, rgrgstrMacroExplanation, 100);
}

// Private interfaces

/**
 * lateInit
 */
private void lateInit(
) {
	// Enable events that we want to process

	enableEvents(AWTEvent.MOUSE_EVENT_MASK);

	// Allow easier movement with arrows

	InputMap imap = getInputMap(JComponent.WHEN_FOCUSED);

	imap.put(KeyStroke.getKeyStroke("UP"), "caret-up");
	imap.put(KeyStroke.getKeyStroke("DOWN"), "caret-down");
	this.setInputMap(WHEN_FOCUSED, imap);

	setLineWrap(true);		// wrap lines
	setWrapStyleWord(true);	// ...but between words
	setTabSize(4);
}

/**
 * setMacroList
 */
private void setMacroList(
	final String		rgstrMacro[],
	final String 		rgrgstrMacroExplanation[][],
	int			iSpace
) {
	JMenuItem	item = null;
	String		strText = null;
	FontMetrics	fmetrics = null;

	// Each pass rebuilds the array and the menu from scratch. iSpace is the column width in pixels
	// for the macro text, measured with the menu's font.
	mrgMacro = new LMacro[rgstrMacro.length];
	mpop = new LPopupMenu(false);
	mpop.setInvoker(this);

	fmetrics = getFontMetrics(mpop.getFont());

	for (int i = 0; i < mrgMacro.length; i++) {
		mrgMacro[i] = new LMacro(rgstrMacro[i], rgrgstrMacroExplanation[i]);
		strText = mrgMacro[i].getMacro();

		// A macro wider than the column restarts the whole list 50 pixels wider, e.g. a 130-pixel
		// macro at 100 retries at 150. The break ends this pass, so the menu built by the inner
		// call is the one kept.
		if (fmetrics.stringWidth(strText) > iSpace) {
			setMacroList(rgstrMacro, rgrgstrMacroExplanation, iSpace + 50);
			break;
		}

		// Spaces are appended until the text reaches the column width, so explanations line up
		// across entries.
		while (fmetrics.stringWidth(strText) < iSpace) {
			strText = strText + " ";
		}

		// Only the first explanation line is shown, while the action command keeps the bare macro
		// for insertion.
		strText = strText + mrgMacro[i].getExplanation()[0];

		item = new JMenuItem(strText);
		item.setFont(UIManager.getFont("Label.font"));
		item.setActionCommand(mrgMacro[i].getMacro());
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent	evtAction) {
				String	strContent = getText();
				int		iCaret = getCaretPosition(); 

				// Inserts by replacing the whole text with the part before the caret, the macro,
				// then the rest.
				setText(strContent.substring(0, iCaret) + evtAction.getActionCommand() + strContent.substring(iCaret));
			}
		});

		mpop.add(item);
	}

	item = null;
	strText = null;
	fmetrics = null;
}

// Variables

private	static final	Color	BACKGROUND = new Color(0xff, 0xff, 0xc8);

/**
 * Uses the UI defaults key when it is set, otherwise the class's fixed colour.
 */
private	Color		mclrBackground = UIManager.get("MacroTextField.background") == null?
										BACKGROUND :
										UIManager.getColor("MacroTextField.background"); 
private	LMacro		mrgMacro[];
private	LPopupMenu	mpop;

}
