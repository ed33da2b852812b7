/*
 * A text field that turns every backslash typed or pasted into a forward slash. A document
 * listener checks each edit and writes the corrected text back later on the event thread,
 * detaching itself during the write so the change does not trigger it again. setDocument moves the
 * listener to any new document.
 */
package se.obmevo.ui;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class LPathField extends JTextField {

	public LPathField() {
		super();
	}

	public LPathField(int iCol) {
		super(iCol);
	}

	public LPathField(String str, int iCol) {
		super(str, iCol);
	}

	private void checkText() {
		// Example: "C:\a\b" becomes "C:/a/b"; text without backslashes causes no write.
		final StringBuffer buffer = new StringBuffer(getText());
		boolean fChanged = false;

		for (int iC = 0, iCM = buffer.length(); iC < iCM; iC ++) {
			if (buffer.charAt(iC) == '\\') {
				buffer.setCharAt(iC, '/');
				fChanged = true;
			}
		}
		if (fChanged) {
			// A Swing document cannot be changed during its own listener notification, so the
			// rewrite is deferred.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// Detaching the listener during setText stops the rewrite from calling
					// checkText again.
					getDocument().removeDocumentListener(getSlashListener());
					setText(buffer.toString());
					getDocument().addDocumentListener(getSlashListener());
				}
			});
		}
	}

	private SlashListener getSlashListener() {
		if (mlistener == null) {
			mlistener = new SlashListener();
		}
		return mlistener;
	}

	@Override
	public void setDocument(Document doc) {
		// The old document loses the listener, so edits to it no longer rewrite this field.
		if (getDocument() != null) {
			getDocument().removeDocumentListener(getSlashListener());
		}
		super.setDocument(doc);
		if (doc != null) {
			doc.addDocumentListener(getSlashListener());
		}
	}

	private static final long serialVersionUID = 1L;

	public class SlashListener implements DocumentListener {

		@Override
		public void insertUpdate(DocumentEvent e) {
			checkText();
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			checkText();
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			checkText();
		}
	}

	private SlashListener mlistener;
}
