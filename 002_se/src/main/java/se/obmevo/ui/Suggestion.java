/*
 * Shows a popup list of completions for the word typed into a text component. The constructor
 * keeps the suggestions whose lowercase form starts with the lowercased word, builds a
 * single-selection list, preselects the first entry and opens the popup just below the component.
 * moveUp and moveDown cycle the selection with wraparound. insertSelection replaces the typed
 * word, which ends at the insert position, with the chosen entry, then asks the field to hide the
 * suggestion.
 */
package se.obmevo.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

public class Suggestion {

	private LPopupMenu mpopup;
	private List<String> mlstAllSuggestion;
	private JList<String> mlstSuggestion;
	private String mstrWord;
	private JTextComponent mcmpText;
	private final int miInsertPosition;

	public Suggestion(final JTextComponent cmpText, final List<String> lstSuggestion, final int position,
			final String subWord, final Point location) {
		super();
		mcmpText = cmpText;
		miInsertPosition = position;
		// Both sides are lowercased, so matching ignores case; an empty word keeps every
		// suggestion.
		mstrWord = subWord.toLowerCase();

		// Filter suggestions
		mlstAllSuggestion = new ArrayList<String>();
		for (String strSuggestion : lstSuggestion) {
			if (strSuggestion.toLowerCase().startsWith(getWord())) {
				mlstAllSuggestion.add(strSuggestion);
			}
		}

		mpopup = new LPopupMenu(true);

		mpopup.removeAll();
		mpopup.setFocusable(false);
		mpopup.setOpaque(false);
		mpopup.setBorder(null);
		// This must follow the filtering loop, because the pane's list model and its first
		// selection are built from mlstAllSuggestion.
		mpopup.add(createSuggestionPane(), BorderLayout.CENTER);

		// Open below text!!
		mpopup.show(getTextComponent(), 0, getTextComponent().getHeight());
	}
	
	

	private void clearAllSelections() {

		if (mlstSuggestion != null) {

			mlstSuggestion.clearSelection();
		}
	}

	private JPanel createSuggestionPane() {

		// Only this call passes true, so the model is built once from the filtered list; later
		// calls reuse the same JList.
		getListSuggestion(true).validate();

		JPanel pnlM = new JPanel();
		pnlM.setBorder(new EmptyBorder(0, 0, 0, 0));
		pnlM.setLayout(new BorderLayout());

		// Lists taller than 150 pixels go into a scroll pane. Either way the popup height is
		// capped at 150.
		if (getListSuggestion(false).getPreferredSize().height > 150) {

			LScrollPane scroll = new LScrollPane(getListSuggestion(false));
			scroll.setBorder(null);
			pnlM.add(scroll);
			// Math.min(150, 600) is always 150, and the width follows the text component.
			pnlM.setPreferredSize(new Dimension(getTextComponent().getWidth(), Math.min(150, 600)));
		} else {

			pnlM.add(getListSuggestion(false));
			// A list whose preferred height is 90 gives a 90-pixel popup.
			pnlM.setPreferredSize(new Dimension(getTextComponent().getWidth(), Math.min(150,
					getListSuggestion(false).getPreferredSize().height)));
		}

		// select first match
		if (getAllSuggestions().size() > 0) {

			selectIndex(0);
		}

		return pnlM;
	}

	public List<String> getAllSuggestions() {
		return mlstAllSuggestion;
	}

	protected JList<String> getListSuggestion(boolean fUpdateValues) {

		if (mlstSuggestion == null) {

			mlstSuggestion = new JList<String>();
			mlstSuggestion.setBorder(new MatteBorder(0, 0, 0, 0, Color.gray));
			mlstSuggestion.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			mlstSuggestion.addMouseListener(new MouseAdapter() {

				public void mouseClicked(MouseEvent evt) {

					if (evt.getClickCount() == 2) {
						// A double click inserts the clicked entry, since the first click has
						// already selected it.
						insertSelection();
					}
				}
			});
		}

		if (fUpdateValues) {

			DefaultListModel<String> mod = new DefaultListModel<>();
			for (String strSuggestion : getAllSuggestions()) {
				mod.addElement(strSuggestion);
			}
			mlstSuggestion.setModel(mod);
		}
		return mlstSuggestion;
	}

	private JTextComponent getTextComponent() {
		return mcmpText;
	}

	public String getWord() {
		return mstrWord;
	}

	public void hide() {

		mpopup.setVisible(false);
	}

	/**
	 * Works only when an entry is selected. With the word "ab" and insert position 10, offsets 8
	 * and 9 are removed and the suggestion is inserted at 8. This needs the word to be exactly the
	 * text before the insert position.
	 */
	public boolean insertSelection() {
		if (getListSuggestion(false).getSelectedValue() != null) {
			try {
				String strSuggestion = getListSuggestion(false).getSelectedValue();

				// Update text
				getTextComponent().getDocument().remove(miInsertPosition - getWord().length(), getWord().length());

				getTextComponent().setCaretPosition(miInsertPosition - getWord().length());
				// if it works, insert suggestion into textfield
				getTextComponent().getDocument().insertString(miInsertPosition - getWord().length(), strSuggestion,
						null);

				strSuggestion = null;
			} catch (BadLocationException e1) {
				// The popup is still hidden after a failed edit.
				e1.printStackTrace();
			}

			// Hiding is deferred to a later event-thread task, after the document edits above.
			SwingUtilities.invokeLater(() -> {
				// Hide the suggestion popup
				((ISuggestionField) getTextComponent()).hideSuggestion();
			});
		}
		// Returns false in every case, including after an insertion.
		return false;
	}

	public void moveUp() {

		// With 4 entries and index 0 selected, -1 wraps to 3; with no selection, -2 also wraps to
		// the last entry.
		int index = getListSuggestion(false).getSelectedIndex() - 1;

		if (index < 0) {

			index = getListSuggestion(false).getModel().getSize() - 1;
		}

		selectIndex(index);
	}

	public void moveDown() {

		int index = getListSuggestion(false).getSelectedIndex() + 1;

		// With 4 entries and index 3 selected, 4 wraps to 0.
		if (index >= getListSuggestion(false).getModel().getSize()) {

			index = 0;
		}

		selectIndex(index);
	}

	private void selectIndex(int index) {

		// The caret is captured before the selection changes and restored on a later event-thread
		// task, so moving through the list leaves the typing position in place.
		final int position = getTextComponent().getCaretPosition();
		clearAllSelections();
		getListSuggestion(false).setSelectedIndex(index);

		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				// Keep position
				getTextComponent().setCaretPosition(position);
			}
		});
	}
}
