/*
 * A single-line field with the same macro popup as the text area, plus an optional rewrite of its
 * contents. setMacroList fills a menu shown on the popup trigger, and choosing an entry inserts
 * the macro at the caret. One PathAwareListener, kept in a field, is attached to whichever
 * document the field holds. When it is enabled, each edit runs the text through LUtil.deslashify,
 * and if the result differs the document contents are replaced on a later event-thread turn. Every
 * constructor switches this rewriting off, so setPathAware(true) must be called to use it.
 */
package se.obmevo.ui;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import se.obmevo.core.LMacro;
import se.obmevo.core.LUtil;

public class LMacroTextField extends JTextField implements LMacroField {
	private static final long	serialVersionUID = 1L;

	// Class initialization

/**
 * LMacroTextField
 */
public LMacroTextField(
) {
	super();

	enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	setPathAware(false);
}

/**
 * LMacroTextField
 */
public LMacroTextField(
	int	iCol
) {
	super(iCol);

	enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	setPathAware(false);
}

/**
 * LMacroTextField
 */
public LMacroTextField(
	String 	str,
	int		iCol
) {
	super(str, iCol);

	enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	setPathAware(false);
}

// Public interfaces

/**
 * addPopupItem
 */
@Override
public void addPopupItem(
	JMenuItem	itemPopup
) {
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
	return mclrBackground;
}

/**
 * getPathAwareListener
 */
public PathAwareListener getPathAwareListener(
) {
	// Created on first request, which can happen from setDocument while the superclass constructor
	// is still running.
	if (mlistenerPathAware == null) {
		mlistenerPathAware = new PathAwareListener();
	}

	return mlistenerPathAware;
}

/**
 * processMouseEvent
 */
@Override
public void processMouseEvent(
	MouseEvent	evt
) {
	if (evt.isPopupTrigger() && mpop != null) {
		mpop.show(this, evt.getX(), evt.getY());
	} else {
		super.processMouseEvent(evt);
	}
}

/**
 * setDocument
 */
@Override
public void setDocument(
	Document	doc
) {
	// Detaching from the old document first keeps the one listener registered on a single document
	// at a time.
	if (getDocument() != null) {
		getDocument().removeDocumentListener(getPathAwareListener());
	}

	super.setDocument(doc);

	if (getDocument() != null) {
		getDocument().addDocumentListener(getPathAwareListener());
		// Checking at once applies the rewrite to text the new document already holds, not only to
		// later edits.
		getPathAwareListener().check(getDocument());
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

/**
 * setPathAware
 */
public void setPathAware(
	boolean	fPathAware
) {
	getPathAwareListener().setEnabled(fPathAware);
}

// Private interfaces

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

	mrgMacro = new LMacro[rgstrMacro.length];
	mpop = new LPopupMenu(false);
	mpop.setInvoker(this);

	fmetrics = getFontMetrics(mpop.getFont());

	for (int i = 0; i < mrgMacro.length; i++) {
		mrgMacro[i] = new LMacro(rgstrMacro[i], rgrgstrMacroExplanation[i]);
		strText = mrgMacro[i].getMacro();

		// Same widening retry as the text area: an overflow restarts the list 50 pixels wider, and
		// the break keeps the menu from the inner call.
		if (fmetrics.stringWidth(strText) > iSpace) {
			setMacroList(rgstrMacro, rgrgstrMacroExplanation, iSpace + 50);
			break;
		}

		while (fmetrics.stringWidth(strText) < iSpace) {
			strText = strText + " ";
		}

		strText = strText + mrgMacro[i].getExplanation()[0];

		item = new JMenuItem(strText);
		item.setFont(UIManager.getFont("Label.font"));
		item.setActionCommand(mrgMacro[i].getMacro());
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent	evtAction) {
				String	strContent = getText();
				int		iCaret = getCaretPosition(); 

				// Rebuilds the whole text around the caret to insert the macro.
				setText(strContent.substring(0, iCaret) + evtAction.getActionCommand() + strContent.substring(iCaret));
			}
		});

		mpop.add(item);
	}

	item = null;
	strText = null;
	fmetrics = null;
}

// Inner classes

public class PathAwareListener implements DocumentListener {

	// Public interfaces

	/**
	 * changedUpdate
	 */
	public void changedUpdate(
		DocumentEvent	evt
	) {
		// Every kind of document notification leads to the same full-text check.
		check(evt.getDocument());
	}

	/**
	 * check
	 */
	public void check(
		final Document	doc
	) {
		// While disabled, edits pass through unchanged.
		if (mfEnabled) {
			String 	strOld = null;
			String 	strNew = null;

			try {
				strOld = doc.getText(0, doc.getLength());
				strNew = LUtil.deslashify(strOld);

				// A rewrite is scheduled only when deslashify changes the text.
				if (!strOld.equals(strNew)) {
					// The document can't be changed while we are notified of
					// changes, so the change is done later on the event thread.

					SwingUtilities.invokeLater(new Runnable () {
						public void run() {
							String 	strFixed = null;

							try {
								// Read the text again since the document may have changed meanwhile.

								strFixed = LUtil.deslashify(doc.getText(0, doc.getLength()));

								// Removing old content and set the new

								doc.remove(0, doc.getLength());
								// The remove and insert fire this listener again; a further
								// rewrite is scheduled only if deslashify changes the text once
								// more.
								doc.insertString(0, strFixed, null);
							} catch (Exception e) {
								e.printStackTrace();
							}

							strFixed = null;
						}
					});
				}
			} catch (Exception e) {
				// A failure reading the text is printed and ignored, and no rewrite is scheduled.
				e.printStackTrace();
			}

			strOld = null;
			strNew = null;
		}
	}

	/**
	 * insertUpdate
	 */
	public void insertUpdate(
		DocumentEvent	evt
	) {
		check(evt.getDocument());
	}

	/**
	 * removeUpdate
	 */
	public void removeUpdate(
		DocumentEvent	evt
	) {
		check(evt.getDocument());
	}

	/**
	 * setEnabled
	 */
	public void setEnabled(
		boolean	f
	) {
		// Takes effect at the next notification; text already in the document is not rechecked by
		// this call.
		mfEnabled = f;
	}

	// Internal data

	boolean		mfEnabled = true;
}

// Variables

private	static final	Color	BACKGROUND = new Color(0xff, 0xff, 0xc8);

/**
 * Has no initializer, so a listener made during superclass construction is not reset when this
 * class's fields are initialized.
 */
private PathAwareListener	mlistenerPathAware;
/**
 * Same UI defaults key as the text area, falling back to the fixed colour.
 */
private	Color		mclrBackground = UIManager.get("MacroTextField.background") == null?
										BACKGROUND :
										UIManager.getColor("MacroTextField.background"); 
private	LMacro		mrgMacro[];
private	LPopupMenu	mpop;

}
