/*
 * Builds a Swing panel where the user picks one preflight profile from a combo box and assembles
 * an ordered list of action lists, both drawn from lists that LUtil.get returns under fixed keys.
 * setActions parses a "|" separated path string into the list and getActions joins the list back
 * into one; setMutatorPath and getProfilePath do the same for the profile. The add, remove and
 * move buttons edit the list model, and updateState enables them after each selection change.
 * Edits to the list or the profile notify registered ChangeListeners through fireStateChanged.
 * Subclasses supply every label and button text.
 */
package se.obmevo.external.pitstop.ui.deprecated.cop;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import se.obmevo.core.LUtil;
import se.obmevo.external.pitstop.PreflightMutator;
import se.obmevo.ui.LDialog;
import se.obmevo.ui.LGUtil;
import se.obmevo.ui.LIconButton;
import se.obmevo.ui.LScrollPane;
import se.obmevo.ui.LViewport;
import se.obmevo.ui.java7.LList;

/**
 * Pane for choosing a PitStop preflight profile and an ordered list of action lists.
 */
public abstract class APitStopProfileActionPane extends APitStopChangePane {

	private static final long serialVersionUID = 1L;

	public APitStopProfileActionPane() {
		super();
		setLayout(new GridBagLayout());
		// Column 0 holds the profile label and combo; the action list spans columns 1 to 4 and
		// takes all spare space through its 1.0 weights, with the four buttons under it in row 2.
		LGUtil.addComp(getLabelProfile(), this, 0, 0, 2, 1, 0, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 0.0, 0.0);
		LGUtil.addComp(getLabelAction(), this, 1, 0, 4, 1, 0, 0, 0, new Insets(0, 21, 0, 0),
				GridBagConstraints.FIRST_LINE_START, 1.0, 0.0);
		LGUtil.addComp(getProfileComboBox(), this, 0, 1, 1, 1, 0, 0, 0, new Insets(8, 0, 0, 0),
				GridBagConstraints.LINE_START, 0.0, 0.0);
		LGUtil.addComp(getActionListScroll(), this, 1, 1, 4, 1, GridBagConstraints.BOTH, 0, 0, new Insets(8, 21, 0, 0),
				GridBagConstraints.LINE_START, 1.0, 1.0);
		LGUtil.addComp(getButtonAddAction(), this, 1, 2, 1, 1, 0, 0, 0, new Insets(0, 21, 0, 0),
				GridBagConstraints.LINE_END, 0.0, 0.0);
		LGUtil.addComp(getButtonRemoveAction(), this, 2, 2, 1, 1, 0, 0, 0, new Insets(0, 0, 0, 0),
				GridBagConstraints.LINE_START, 0.0, 0.0);
		LGUtil.addComp(getButtonMoveActionUp(), this, 3, 2, 1, 1, 0, 0, 0, new Insets(0, 8, 0, 0),
				GridBagConstraints.LINE_END, 0.0, 0.0);
		LGUtil.addComp(getButtonMoveActionDown(), this, 4, 2, 1, 1, 0, 0, 0, new Insets(0, 0, 0, 0),
				GridBagConstraints.LINE_START, 0.0, 0.0);
	}

	// (C) Change event functionality
	public void addChangeListener(ChangeListener l) {
		getListenerList().add(ChangeListener.class, l);
	}

	/**
	 * EventListenerList stores class and listener in alternating slots, so the loop steps by 2 and
	 * calls only the ChangeListener entries. One ChangeEvent is created on first use and reused
	 * for every later notification.
	 */
	protected void fireStateChanged() {
		Object[] rglistener = getListenerList().getListenerList();
		if (meventChange == null) meventChange = new ChangeEvent(this);
		for (int i = 0; i < rglistener.length - 1; i += 2) {
			if (rglistener[i] == ChangeListener.class) ((ChangeListener) rglistener[i + 1]).stateChanged(meventChange);
		}
		rglistener = null;
	}

	protected LList getActionList() {
		if (mlstActionList == null) {
			mlstActionList = new LList();
			// Selection changes re-evaluate which remove and move buttons may be used.
			mlstActionList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					updateState();
				}
			});
		}
		return mlstActionList;
	}

	protected LScrollPane getActionListScroll() {
		if (mscrollAction == null) {
			// The vertical scrollbar is always shown. The 70 by 70 preferred size keeps the list
			// small, and the grid weights let it grow.
			mscrollAction = new LScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			LViewport vpAL = new LViewport();
			vpAL.setView(getActionList());
			vpAL.setOpaque(false);
			mscrollAction.setViewport(vpAL);
			mscrollAction.setPreferredSize(new Dimension(70, 70));
		}
		return mscrollAction;
	}

	/**
	 * The list is joined into one string in model order, so three entries give "p0|p1|p2" and an
	 * empty list gives "". This reads the live model, not the string last passed to setActions.
	 */
	public String getActions() {
		DefaultListModel modAL = (DefaultListModel) getActionList().getModel();
		String strAL = "";
		int iM = modAL.getSize();
		for (int i = 0; i < iM; i++) {
			strAL += i == 0 ? "" : "|";
			strAL += ((PreflightMutator) modAL.get(i)).getMutatorPath();
		}
		modAL = null;
		return strAL;
	}

	protected LIconButton getButtonAddAction() {
		if (mbtnAddPreflightAction == null) {
			mbtnAddPreflightAction = new LIconButton(LGUtil.getIcon("App.icon.add"), "first");
			mbtnAddPreflightAction.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					handleAddPreflightActionList();
				}
			});
		}
		return mbtnAddPreflightAction;
	}

	protected LIconButton getButtonMoveActionDown() {
		if (mbtnMoveDownPreflightAction == null) {
			mbtnMoveDownPreflightAction = new LIconButton(LGUtil.getIcon("App.icon.moveDown"), "last");
			mbtnMoveDownPreflightAction.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					handleMoveActionListDown();
				}
			});
		}
		return mbtnMoveDownPreflightAction;
	}

	protected LIconButton getButtonMoveActionUp() {
		if (mbtnMoveUpPreflightAction == null) {
			mbtnMoveUpPreflightAction = new LIconButton(LGUtil.getIcon("App.icon.moveUp"), "first");
			mbtnMoveUpPreflightAction.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					handleMoveActionListUp();
				}
			});
		}
		return mbtnMoveUpPreflightAction;
	}

	protected LIconButton getButtonRemoveAction() {
		if (mbtnRemovePreflightAction == null) {
			mbtnRemovePreflightAction = new LIconButton(LGUtil.getIcon("App.icon.delete"), "last");
			mbtnRemovePreflightAction.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					handleDeletePreflightActionList();
				}
			});
		}
		return mbtnRemovePreflightAction;
	}

	protected JLabel getLabelAction() {
		if (mlblAction == null) {
			mlblAction = new JLabel(getTextPreflightActions());
		}
		return mlblAction;
	}

	protected JLabel getLabelProfile() {
		if (mlblProfile == null) {
			mlblProfile = new JLabel(getTextPreflightProfile());
		}
		return mlblProfile;
	}

	protected EventListenerList getListenerList() {
		if (mlistenerList == null) {
			mlistenerList = new EventListenerList();
		}
		return mlistenerList;
	}

	protected JComboBox getProfileComboBox() {
		if (mcmbProfile == null) {
			mcmbProfile = new JComboBox();
			mcmbProfile.setRenderer(new MutatorRenderer());
			// The action listener keeps separator rows from staying selected. The item listener
			// reports every selection change, including those made while pitstopProfileChanged
			// rebuilds the items.
			mcmbProfile.addActionListener(new MutatorActionListener(mcmbProfile));
			mcmbProfile.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					fireStateChanged();
				}
			});
		}
		return mcmbProfile;
	}

	public String getProfilePath() {
		String strPath = "";
		// Index 0 is the "-" placeholder and -1 means no selection, so both give "". A higher
		// index is cast to PreflightMutator.
		strPath = getProfileComboBox().getSelectedIndex() <= 0 ? "" : ((PreflightMutator) getProfileComboBox().getSelectedItem()).getMutatorPath();
		return strPath;
	}

	protected abstract String getTextCancel();

	protected abstract String getTextOk();

	protected abstract String getTextPreflightActions();

	protected abstract String getTextPreflightProfile();

	/**
	 * Opens a dialog to pick one action list and appends it. The dialog is owned by the enclosing
	 * Frame or Dialog, or by a new Frame when the pane is not yet in a window.
	 */
	private void handleAddPreflightActionList() {
		DefaultListModel mod = (DefaultListModel) getActionList().getModel();
		Window wnd = SwingUtilities.getWindowAncestor(this);
		ActionListDialog dlg = null;
		if (wnd == null)
			dlg = new ActionListDialog(new Frame());
		else if (wnd instanceof Frame)
			dlg = new ActionListDialog((Frame) wnd);
		else if (wnd instanceof Dialog) dlg = new ActionListDialog((Dialog) wnd);
		PreflightMutator mutator = null;
		dlg.setLocationRelativeTo(this);
		// getMutator shows the dialog and returns its result. The result is null after Cancel or
		// after OK on a separator, and then nothing is added and no event fires.
		mutator = dlg.getMutator();
		if (mutator != null) {
			mod.addElement(mutator);
			// Selecting the new last row also runs updateState through the selection listener.
			getActionList().setSelectedIndex(mod.getSize() - 1);
			fireStateChanged();
		}
		mod = null;
		dlg = null;
		mutator = null;
	}

	private void handleDeletePreflightActionList() {
		DefaultListModel mod = (DefaultListModel) getActionList().getModel();
		int[] rgiIndex = getActionList().getSelectedIndices();
		// Removing from the highest selected index down keeps the lower indices valid. With
		// selection {1,2} taken from indices 0 to 4, index 2 is removed before index 1.
		for (int i = 0; i < rgiIndex.length; i++)
			mod.removeElementAt(rgiIndex[rgiIndex.length - 1 - i]);
		// In that example the size drops to 3, and 1 is not at least 2, so row 0 becomes selected,
		// the row just above the first removed one.
		getActionList().setSelectedIndex(rgiIndex[0] >= mod.getSize() - 1 ? rgiIndex[0] : rgiIndex[0] - 1);
		fireStateChanged();
		mod = null;
		rgiIndex = null;
	}

	/**
	 * Swaps the selected row with the one below by removing it and reinserting it one place lower;
	 * selection follows the row. updateState enables this button only when a row below exists.
	 */
	public void handleMoveActionListDown() {
		DefaultListModel mod = (DefaultListModel) getActionList().getModel();
		int iIndex = getActionList().getSelectedIndex();
		Object objData = null;
		objData = mod.get(iIndex);
		mod.removeElementAt(iIndex);
		mod.insertElementAt(objData, iIndex + 1);
		getActionList().setSelectedIndex(iIndex + 1);
		fireStateChanged();
		mod = null;
		objData = null;
	}

	/**
	 * Mirror of the move down: the row is reinserted one place higher, and the button is enabled
	 * only when the selected index is above 0.
	 */
	public void handleMoveActionListUp() {
		DefaultListModel mod = (DefaultListModel) getActionList().getModel();
		int iIndex = getActionList().getSelectedIndex();
		Object objData = null;
		objData = mod.get(iIndex);
		mod.removeElementAt(iIndex);
		mod.insertElementAt(objData, iIndex - 1);
		getActionList().setSelectedIndex(iIndex - 1);
		fireStateChanged();
		mod = null;
		objData = null;
	}

	/**
	 * Rebuilds the list model from mstrActionList. Each trimmed token is matched on
	 * getMutatorPath(true) against the local action lists first and then the default ones, and the
	 * first match is added. Tokens that match nothing are dropped, and a path repeated in the
	 * string is added once per occurrence. With no stored string the list ends up empty.
	 */
	protected void pitstopActionChanged() {
		DefaultListModel modAL = (DefaultListModel) getActionList().getModel();
		StringTokenizer tokenAL = mstrActionList == null ? null : new StringTokenizer(mstrActionList, "|");
		boolean fFound;
		List<PreflightMutator> vALLocal = (List<PreflightMutator>) LUtil.get("preflight.PitStop.actionListLocal");
		List<PreflightMutator> vALDefault = (List<PreflightMutator>) LUtil.get("preflight.PitStop.actionListDefault");
		String strActionTmp = null;
		modAL.removeAllElements();
		while (tokenAL != null && tokenAL.hasMoreTokens()) {
			strActionTmp = tokenAL.nextToken().trim();
			fFound = false;
			int iM = vALLocal == null ? 0 : vALLocal.size();
			for (int i = 0; !fFound && i < iM; i++) {
				if (vALLocal.get(i).getMutatorPath(true).equals(strActionTmp)) {
					modAL.addElement(vALLocal.get(i));
					fFound = true;
				}
			}
			int iM1 = vALDefault == null ? 0 : vALDefault.size();
			for (int i = 0; !fFound && i < iM1; i++) {
				if (vALDefault.get(i).getMutatorPath(true).equals(strActionTmp)) {
					modAL.addElement(vALDefault.get(i));
					fFound = true;
				}
			}
		}
		modAL = null;
		tokenAL = null;
		vALLocal = null;
		vALDefault = null;
		strActionTmp = null;
	}

	protected void pitstopProfileChanged() {
		// The path selected before the rebuild is saved so it can be selected again afterwards.
		synchronized (getProfileComboBox()) {
			String strSelected = getProfilePath();
			List<PreflightMutator> vMutator = null;
			getProfileComboBox().removeAllItems();
			// Item order is "-" placeholder, separator, local profiles, a second separator only
			// when local profiles exist, then default profiles.
			getProfileComboBox().addItem("-");
			getProfileComboBox().addItem(SEPARATOR);
			vMutator = (List<PreflightMutator>) LUtil.get("preflight.PitStop.profileListLocal");
			int iM2 = vMutator == null ? 0 : vMutator.size();
			for (int i = 0; i < iM2; i++) {
				getProfileComboBox().addItem(vMutator.get(i));
			}
			if (vMutator != null && vMutator.size() > 0) getProfileComboBox().addItem(SEPARATOR);
			vMutator = (List<PreflightMutator>) LUtil.get("preflight.PitStop.profileListDefault");
			int iM3 = vMutator == null ? 0 : vMutator.size();
			for (int i = 0; i < iM3; i++) {
				getProfileComboBox().addItem(vMutator.get(i));
			}
			// When the saved profile no longer exists, the combo falls back to the "-"
			// placeholder.
			setMutatorPath(strSelected);
			strSelected = null;
			vMutator = null;
		}
	}

	public void removeChangeListener(ChangeListener l) {
		getListenerList().remove(ChangeListener.class, l);
	}

	/**
	 * The string is stored and parsed at once, so any lookups that pitstopActionChanged does must
	 * be ready before this is called.
	 */
	public void setActions(String strAL) {
		mstrActionList = strAL;
		pitstopActionChanged();
	}

	public void setEnabled(boolean f) {
		super.setEnabled(f);
		getLabelAction().setEnabled(f);
		getActionList().setEnabled(f);
		getButtonAddAction().setEnabled(f);
		getButtonRemoveAction().setEnabled(f);
		getButtonMoveActionUp().setEnabled(f);
		getButtonMoveActionDown().setEnabled(f);
		getLabelProfile().setEnabled(f);
		getProfileComboBox().setEnabled(f);
		// The selection is cleared before updateState, so after enabling, the remove and move
		// buttons stay disabled until a row is selected.
		getActionList().clearSelection();
		updateState();
	}

	/**
	 * The combo is reset to the placeholder first, so a null, empty or unknown path leaves "-"
	 * selected. The instanceof check skips the placeholder and separator strings, and the first
	 * profile with an equal path is selected.
	 */
	public void setMutatorPath(String strPath) {
		getProfileComboBox().setSelectedIndex(0);
		if (strPath == null || strPath.length() <= 0) return;
		int iM = getProfileComboBox().getItemCount();
		for (int i = 0; i < iM; i++) {
			if (getProfileComboBox().getItemAt(i) instanceof PreflightMutator
					&& ((PreflightMutator) getProfileComboBox().getItemAt(i)).getMutatorPath(true).equals(strPath)) {
				getProfileComboBox().setSelectedIndex(i);
				break;
			}
		}
	}

	/**
	 * With 3 rows and row 2 selected, remove and up are enabled and down is not (2 < 2 fails).
	 * With no selection (-1) all three are disabled.
	 */
	private void updateState() {
		int iIndexAL = getActionList().getSelectedIndex();
		getButtonRemoveAction().setEnabled(iIndexAL != -1);
		getButtonMoveActionUp().setEnabled(iIndexAL > 0);
		getButtonMoveActionDown().setEnabled(iIndexAL >= 0 && iIndexAL < getActionList().getModel().getSize() - 1);
	}

	// (I) Definition of constants
	private final String SEPARATOR = "SEPARATOR";

	// (I) Components
	private transient ChangeEvent meventChange;
	/**
	 * The transient listener list and event are recreated on demand by their getters when null.
	 */
	private transient EventListenerList mlistenerList;
	/**
	 * Only setActions writes this field. List edits do not update it, so it holds the last string
	 * set from outside.
	 */
	private String mstrActionList; // "|" separated action list paths
	private JLabel mlblAction;
	private LList mlstActionList;
	private LScrollPane mscrollAction;
	private LIconButton mbtnAddPreflightAction;
	private LIconButton mbtnRemovePreflightAction;
	private LIconButton mbtnMoveUpPreflightAction;
	private LIconButton mbtnMoveDownPreflightAction;
	private JLabel mlblProfile;
	private JComboBox mcmbProfile;

	// (I) Internal classes
	public class ActionListDialog extends LDialog {
		private static final long serialVersionUID = 1L;

		/**
		 * Stays null unless OK is pressed while a PreflightMutator is selected.
		 */
		private PreflightMutator mobjResult;

		private JComboBox mcmbAL;

		public ActionListDialog(Frame frm) {
			super(frm, true);
			createGUI();
		}

		public ActionListDialog(Dialog dlg) {
			super(dlg, true);
			createGUI();
		}

		private void createGUI() {
			setTitle(getTextPreflightActions());
			mcmbAL = new JComboBox();
			mcmbAL.setRenderer(new MutatorRenderer());
			// Fills the dialog combo from the local action lists, then a separator if there were
			// any, then the defaults. This combo has no MutatorActionListener, so its separator
			// can be chosen.
			List<PreflightMutator> vMutator = (List<PreflightMutator>) LUtil.get("preflight.PitStop.actionListLocal");
			int iM2 = vMutator == null ? 0 : vMutator.size();
			for (int i = 0; i < iM2; i++) {
				mcmbAL.addItem(vMutator.get(i));
			}
			if (vMutator != null && vMutator.size() > 0) mcmbAL.addItem(SEPARATOR);
			vMutator = (List<PreflightMutator>) LUtil.get("preflight.PitStop.actionListDefault");
			int iM3 = vMutator == null ? 0 : vMutator.size();
			for (int i = 0; i < iM3; i++) {
				mcmbAL.addItem(vMutator.get(i));
			}
			JButton btnOk = new JButton(getTextOk());
			btnOk.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					Object objSelected = mcmbAL.getSelectedItem();
					mobjResult = objSelected instanceof PreflightMutator ? (PreflightMutator) objSelected : null;
					closeWindow();
				}
			});
			JButton btnCancel = new JButton(getTextCancel());
			btnCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					closeWindow();
				}
			});
			JPanel pnlMain = new JPanel(new GridBagLayout());
			pnlMain.setBorder(new EmptyBorder(21, 21, 21, 21));
			LGUtil.addComp(mcmbAL, pnlMain, 0, 0, 2, 1, GridBagConstraints.BOTH, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 1.0, 1.0);
			LGUtil.addComp(btnOk, pnlMain, 1, 1, 1, 1, 0, 0, 0, new Insets(21, 7, 0, 0), GridBagConstraints.LINE_END, 0.0, 0.0);
			LGUtil.addComp(btnCancel, pnlMain, 0, 1, 1, 1, 0, 0, 0, new Insets(21, 0, 0, 0), GridBagConstraints.LINE_END, 1.0, 0.0);
			setContentPane(pnlMain);
			pack();
		}

		/**
		 * Shows the dialog and returns the stored result once setVisible returns;
		 * handleAddPreflightActionList reads this value directly after the call.
		 */
		public PreflightMutator getMutator() {
			setVisible(true);
			return mobjResult;
		}
	}

	/**
	 * Keeps separator rows from staying selected in the combo it was built for.
	 */
	public class MutatorActionListener implements ActionListener {
		JComboBox combo;
		Object currentItem;

		MutatorActionListener(JComboBox combo) {
			this.combo = combo;
			// The combo is still empty when this listener is created, so this is normally null
			// until a real item is chosen.
			currentItem = combo.getSelectedItem();
		}

		public void actionPerformed(ActionEvent e) {
			Object tempItem = combo.getSelectedItem();
			// Separator entries cannot be selected; restore the previous selection
			if (SEPARATOR.equals(tempItem)) {
				if (currentItem == null) {
					combo.setSelectedIndex(-1);
				} else {
					// Restoring the selection fires this listener again with a non-separator item,
					// which only records it, so there is no loop.
					combo.setSelectedItem(currentItem);
				}
			} else {
				currentItem = tempItem;
			}
		}

	}

	public class MutatorRenderer extends BasicComboBoxRenderer {

		JSeparator separator;
		private static final long serialVersionUID = 1L;

		public MutatorRenderer() {
			super();
			separator = new JSeparator(SwingConstants.HORIZONTAL);
		}

		/**
		 * Entries whose toString equals the marker are drawn as one shared horizontal JSeparator.
		 * Every other value uses the label that the superclass has already set up.
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			String str = (value == null) ? "" : value.toString();
			if (SEPARATOR.equals(str)) {
				return separator;
			} else {
				return this;
			}
		}
	}
}
