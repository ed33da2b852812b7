/*
 * Edits a fixed list of result-file entries: the list is filled from
 * CallasResultFile.createDefault, and the right side holds a description, a copy-setup combo and a
 * location pane for the selected entry. Selecting a row calls showData, which fills those controls
 * while mlistenerChange is disabled. Edits to the combo or location pane go through
 * mlistenerChange to saveValue, which rebuilds the selected entry from the pane's XML and the
 * combo value, stores it back in the list model and fires a change. getOutput reads the whole list
 * and setOutput merges entries into it by ID.
 */
package se.obmevo.external.pdftoolbox.ui.java7;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import se.obmevo.core.LUtil;
import se.obmevo.external.pdftoolbox.CallasResultFile;
import se.obmevo.external.pdftoolbox.ui.AbstractResultFileSetupPane;
import se.obmevo.ui.LGUtil;
import se.obmevo.ui.LScrollPane;
import se.obmevo.ui.java7.LList;
import se.obmevo.ui.java7.LListRenderer;

/**
 * <p>Handles control of result files. Provides a list of all supported
 * result files. Each result file can be set up individually.</p>
 */
public class AdvancedResultFilePane extends JPanel {
	private static final long serialVersionUID = 1L;

	// Constructor
	public AdvancedResultFilePane(Class<? extends AbstractResultFileSetupPane> clsResultSetup)
			throws InstantiationException, IllegalAccessException {
		super (new GridBagLayout());

		setOpaque(false);

		mlst = new LList<CallasResultFile> ();
		mlst.setCellRenderer(new CallasResultRenderer ());
		mlst.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent evtSelect) {
				// Skips intermediate events while a selection is still changing, so the editor is
				// refilled once per final selection; a cleared selection passes null to showData.
				if(evtSelect.getValueIsAdjusting()) return;

				CallasResultFile data;

				data = null;
				data = (CallasResultFile)mlst.getSelectedValue();
				showData(data);

				data = null;
			}});

		initList();
		LScrollPane scroll  = new LScrollPane (mlst);
		scroll.setPreferredSize(new Dimension (240, 200));


		JPanel result = new JPanel (new GridBagLayout ());
		result.setOpaque(false);


		JLabel lblSetupCopy;


		mlblDescription = new JLabel (LGUtil.getIcon("App.icon.info"));
		mlblDescription.setHorizontalAlignment(SwingConstants.LEADING);
		mlblDescription.setVerticalTextPosition (SwingConstants.TOP);

		lblSetupCopy = new JLabel(LUtil.getString("setupOptions"));
		mcmbSetupCopy    = new JComboBox ();
		mcmbSetupCopy.setRenderer(new CopyResultFileRenderer());
		mpnlLocation = clsResultSetup.newInstance();

		int iRow = 0;
		// Result panel rows: row 0 holds the description across three columns, row 1 the copy
		// label and combo, row 2 the location pane.
		LGUtil.addComp(mlblDescription, result, 0, iRow++, 3, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);
		LGUtil.addComp(lblSetupCopy, result, 0, iRow, 1, 1, 0, 0, 0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_END, 0.0, 0.0);
		LGUtil.addComp(mcmbSetupCopy, result, 1, iRow++, 2, 1, 0, 0, 0, new Insets(5, 5, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);
		LGUtil.addComp(mpnlLocation, result, 0, iRow++, 3, 1, 0, 0, 0, new Insets(6, 0, 0, 0), GridBagConstraints.LINE_START, 0.0, 0.0);

		// The list occupies columns 0 to 2 of row 1 and stretches vertically; the editor panel
		// sits in column 3 with a 21-pixel gap and is anchored to the top.
		LGUtil.addComp(scroll, this, 0, 1, 3, 1, GridBagConstraints.VERTICAL, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 1.0, 1.0);
		LGUtil.addComp(result, this, 3, 1, 1, 1, GridBagConstraints.BOTH, 0, 0, new Insets(0, 21, 0, 0), GridBagConstraints.PAGE_START, 1.0, 0.0);

		// Listeners are attached only after the controls exist; both route edits to saveValue.
		mcmbSetupCopy.addActionListener(mlistenerChange);
		mpnlLocation.addChangeListener(mlistenerChange);

		// Starts with no selection: a blank description, only the no-copy choice in the combo, and
		// both editors disabled by updateState.
		showData(null);
	}

	public void addChangeListener(ChangeListener listener) {
		listenerList.add(ChangeListener.class, listener);
	}

	protected void fireStateChanged() {
		Object[] listeners;
		int i;

		listeners = listenerList.getListenerList();


		// Enabled states are refreshed before listeners are told, so they observe the updated
		// controls.
		updateState();


		if (meventChange == null) {
			meventChange = new ChangeEvent(this);
		}
		for (i = 0; i < listeners.length - 1; i += 2) {
			if (listeners[i] == ChangeListener.class) {
				((ChangeListener)listeners[i + 1]).stateChanged(meventChange);
			}
		}
		listeners = null;
	}

	/**
	 * Returns a new list holding the model's entries in display order; the entries are the same
	 * objects the list shows.
	 */
	public List<CallasResultFile> getOutput() {
		List<CallasResultFile> alst;
		DefaultListModel model;
		CallasResultFile data;
		int i;
		int iCount;

		alst     = new ArrayList<CallasResultFile> ();
		model    = (DefaultListModel)mlst.getModel();

		data = null;
		for(i = 0, iCount = model.getSize(); i < iCount; i++) {
			data = (CallasResultFile)model.get (i);

			alst.add(data);
		}

		model = null;
		data = null;
		return alst;
	}

	public void handleBrowseFolder(final JTextField txtFolder) {
		Frame fraOwner;

		// Searches for the enclosing Frame from the parent; without one, a fresh Frame that is
		// never made visible here serves as owner.
		fraOwner = (Frame)SwingUtilities.getAncestorOfClass(Frame.class, getParent());
		if(fraOwner == null) {
			LGUtil.browseFolder(txtFolder, new Frame(), "");
		} else {
			LGUtil.browseFolder(txtFolder, fraOwner, "");
		}

		fraOwner = null;
	}

	private void initList() {
		DefaultListModel model;
		List<CallasResultFile> alst;

		// The cast requires the list's model to be a DefaultListModel, as do the other methods
		// that read the model.
		model = (DefaultListModel)mlst.getModel();

		alst = CallasResultFile.createDefault();

		// Replaces any existing rows with the defaults; setOutput later only updates these rows
		// and never adds new ones.
		model.clear();
		for(int i = 0, iCount = alst.size(); i < iCount; i++) {
			model.addElement(alst.get(i));
		}

		model = null;
		alst = null;
	}

	public void removeChangeListener(ChangeListener listener) {
		listenerList.remove(ChangeListener.class, listener);
	}

	public void saveValue() {
		DefaultListModel model;
		CallasResultFile data;
		int iIndex;

		model = (DefaultListModel)mlst.getModel();

		data = null;
		iIndex = mlst.getSelectedIndex();

		// With no row selected nothing is stored, but listeners are still notified.
		if(iIndex != -1) {
			// A new entry is parsed from the location pane's XML and given the combo choice, where
			// "-1" means no copy; it replaces the old object at the same index instead of changing
			// it.
			data = CallasResultFile.formatFromXML (mpnlLocation.getXML());
			data.setCopySetup (mcmbSetupCopy.getSelectedItem().toString());

			model.setElementAt(data, iIndex);
		}

		fireStateChanged();
		model = null;
		data = null;
	}

	public void setOutput(List<CallasResultFile> alst) {
		DefaultListModel model;
		CallasResultFile data;

		model = (DefaultListModel)mlst.getModel();

		data = null;
		// When a row was selected, clearing it triggers showData(null), so the editor no longer
		// shows an entry that is about to be replaced.
		mlst.clearSelection();

		int i;
		int j;
		int iElementCount;
		int iModelCount;

		// A null list counts as empty. Each incoming entry replaces the first row with an equal
		// ID, and entries whose ID is not present are dropped, so row count and order never
		// change; rows A, B, C with input C2 (ID C) and X give A, B, C2.
		for(i = 0, iElementCount = alst == null ? 0 : alst.size(); i < iElementCount; i++) {
			data = alst.get (i);

			// See if ID exist in current list
			for(j = 0, iModelCount = model.getSize(); j < iModelCount; j++) {
				if(((CallasResultFile)model.get(j)).getID().equals (data.getID())) {
					model.setElementAt(data, j);
					break;
				}
			}
		}

		revalidate();
		repaint();


		model = null;
		data = null;
	}

	public void showData(CallasResultFile data) {
		String strTmp;

		strTmp = null;

		// Suppress change events while the controls are being filled
		mlistenerChange.setEnabled(false);

		mcmbSetupCopy.removeAllItems();
		// "-1" is always the first item; as the first element added it becomes the selection
		// unless a matching ID is selected later.
		mcmbSetupCopy.addItem("-1");
		strTmp = data == null ? "-1" : data.getCopySetup();

		mlblDescription.setText(" ");
		mlblDescription.setIcon(null);

		if(data != null) {
			// One pass per known ID both sets the description when the ID matches the entry and
			// adds the ID as a copy source, so the entry's own ID is offered too.
			for(int i = 0; i < CallasResultFile.RESULT_ID.length; i++) {
				if(CallasResultFile.RESULT_ID[i].equals(data.getID())) {
					mlblDescription.setText(CallasResultFile.RESULT_LONG_NAME[i]);
					mlblDescription.setIcon(LGUtil.getIcon("App.icon.info"));
				}

				// Setup copy combo
				mcmbSetupCopy.addItem(CallasResultFile.RESULT_ID[i]);
				// The item just added is the last one, hence the count minus one; a stored copy ID
				// that is not in RESULT_ID leaves "-1" selected.
				if(CallasResultFile.RESULT_ID[i].equals (strTmp)) mcmbSetupCopy.setSelectedIndex(mcmbSetupCopy.getItemCount() - 1);

			}
		}

		// null clears the location pane when no entry is selected.
		mpnlLocation.setXML(data == null ? null : data.toXML());

		// Re-enabled only after all controls are filled, so the combo and pane updates above never
		// reach saveValue.
		mlistenerChange.setEnabled(true);

		updateState();
		strTmp = null;
	}

	private void updateState() {
		int iSelectedOutput;
		String strCopySetupID;
		boolean fCopySetup;

		iSelectedOutput = mlst.getSelectedIndex();
		// Relies on the combo having a selection, which showData ensures by always adding "-1".
		strCopySetupID = mcmbSetupCopy.getSelectedItem().toString();
		fCopySetup = !"-1".equals(strCopySetupID);

		// A selected row with the combo set to another ID gives an enabled combo and a disabled
		// location pane, since that entry copies its setup; with no row selected both are
		// disabled.
		mcmbSetupCopy.setEnabled(iSelectedOutput != -1);
		mpnlLocation.setEnabled(iSelectedOutput != -1 && !fCopySetup);
	}



	public class CallasResultRenderer extends LListRenderer {
		private static final long serialVersionUID = 1L;

		@Override public Component getListCellRendererComponent (final JList lst, final Object objValue,
				final int iIndex,  final boolean fIsSelected,  final boolean fCellHasFocus) {

			super.getListCellRendererComponent (lst, objValue, iIndex, fIsSelected, fCellHasFocus);

			String strLabel;

			strLabel = "???";
			// A known ID shows its short name; an unknown ID shows "? (ID)", and a value that is
			// not a CallasResultFile shows "???".
			if(objValue instanceof CallasResultFile) {
				strLabel = "? (" + ((CallasResultFile)objValue).getID() + ")";
				for(int i = 0; i < CallasResultFile.RESULT_ID.length; i++) {
					if(((CallasResultFile)objValue).getID().equals(CallasResultFile.RESULT_ID[i])) {
						strLabel = CallasResultFile.RESULT_SHORT_NAME[i];
						break;
					}
				}
			}

			setText(strLabel);

			return this;
		}
	}

	public class CopyResultFileRenderer extends DefaultListCellRenderer {
		private static final long serialVersionUID = 1L;

		@Override public Component getListCellRendererComponent (final JList lst, final Object objValue,
				final int iIndex,  final boolean fIsSelected,  final boolean fCellHasFocus) {

			super.getListCellRendererComponent (lst, objValue, iIndex, fIsSelected, fCellHasFocus);

			String strLabel;

			// The no-copy text is the default, so "-1" and any string that is not a known ID
			// render as it; a known ID shows the localized copy label with its short name.
			strLabel = LUtil.getString("doNotCopyOtherSetup");
			if(objValue instanceof String) {
				for(int i = 0; i < CallasResultFile.RESULT_ID.length; i++) {
					if(objValue.equals(CallasResultFile.RESULT_ID[i])) {
						strLabel = LUtil.getString("copySetup") + " [" + CallasResultFile.RESULT_SHORT_NAME[i] + "]";
						break;
					}
				}
			}

			setText(strLabel);

			return this;
		}
	}

	/**
	 * Gated by mfEnabled as in AbstractPDFToolboxPane, but every event goes to saveValue, which
	 * stores the edit and then calls fireStateChanged.
	 */
	public class MyChangeListener
	implements
	ActionListener,
	ChangeListener,
	DocumentListener,
	ItemListener {

		// Implement ActionListener 
		public void actionPerformed(ActionEvent evtAction) {
			if(mfEnabled) saveValue();
		}

		// Implement DocumentListener 
		public void changedUpdate(DocumentEvent evtUpdate) {
			if(mfEnabled) saveValue();
		}

		// Implement DocumentListener 
		public void insertUpdate(DocumentEvent evtUpdate) {
			if(mfEnabled) saveValue();
		}

		// Implement ItemListener 
		public void itemStateChanged(ItemEvent evtItem) {
			if(mfEnabled) saveValue();
		}

		public void removeUpdate(DocumentEvent evtUpdate) {
			if(mfEnabled) saveValue();
		}

		public void setEnabled(boolean f) {
			mfEnabled = f;
		}

		// Implement ChangeListener 
		public void stateChanged(ChangeEvent evtChange) {
			if(mfEnabled) saveValue();
		}





		boolean mfEnabled = true;
	}

	/**
	 * Shared by the combo and the location pane; showData disables it while filling them.
	 */
	protected MyChangeListener mlistenerChange       = new MyChangeListener();

	private JList mlst;
	private JLabel mlblDescription;
	private JComboBox mcmbSetupCopy;
	private AbstractResultFileSetupPane mpnlLocation;


	protected transient ChangeEvent meventChange;
}
