/*
 * Swing panel that edits one pdfToolbox job setup: a name plus either a profile or a processing
 * action, chosen with two radio buttons. Profiles come from the shared LUtil store under
 * "Callas.profiles", which may still be loading; callasProfilesLoaded refills the sorted profile
 * combo whenever that value changes. updateSetup builds a sub-pane for the current choice and
 * shows its setting panels as tabs. getSetup and getSetupXML turn the state into a key map and
 * XML, while setSetupXML parses that XML into the same keys for setSetup. Edits in any control
 * reach registered ChangeListeners through MyChangeListener, which setSetup mutes while it loads
 * values.
 */
package se.obmevo.external.pdftoolbox.ui.java7;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.obmevo.core.LUtil;
import se.obmevo.external.pdftoolbox.CallasProfile;
import se.obmevo.external.pdftoolbox.action.ui.CreateEPSPane;
import se.obmevo.external.pdftoolbox.action.ui.SaveAsImgPane;
import se.obmevo.external.pdftoolbox.action.ui.SplitPDFPane;
import se.obmevo.external.pdftoolbox.ui.AbstractPDFToolboxPane;
import se.obmevo.external.pdftoolbox.ui.AbstractResultFileSetupPane;
import se.obmevo.ui.LGUtil;

public class CallasSetupPane extends JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Shows each profile by its file name without directory or extension, so a path ending in
	 * "\Check.kfpx" is shown as "Check"; the blank placeholder item keeps the default text.
	 */
	public class CallasProfileRenderer extends DefaultListCellRenderer {
		private static final long serialVersionUID = 1L;

		public CallasProfileRenderer() {
		}

		@Override
		public Component getListCellRendererComponent(@SuppressWarnings("rawtypes") final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if (value instanceof CallasProfile) {
				File			file	= new File(((CallasProfile)value).getPath());
				String			strName	= null;
				if (file != null) {
					strName = file.getName();
					// File.getName splits only on the platform separator, so on a system using '/'
					// a Windows path keeps its backslashes; this cuts everything up to the last
					// one.
					int iIndex = strName.lastIndexOf("\\");
					strName = iIndex == -1 ? strName : strName.substring(iIndex + 1);
					iIndex = strName.lastIndexOf(".");
					this.setText(iIndex == -1 ? strName : strName.substring(0, iIndex));
				}
				file = null;
			}
			return this;
		}
	}
	/**
	 * One instance is attached to the name field, both radio buttons, both combos and the current
	 * sub-pane, and turns each of their events into fireStateChanged.
	 */
	public class MyChangeListener implements ActionListener, ChangeListener, DocumentListener, ItemListener {
		@Override
		public void actionPerformed(final ActionEvent evt) {
			if (this.mfEnabled) {
				CallasSetupPane.this.fireStateChanged();
			}
		}
		@Override
		public void changedUpdate(final DocumentEvent evt) {
			if (this.mfEnabled) {
				CallasSetupPane.this.fireStateChanged();
			}
		}
		@Override
		public void insertUpdate(final DocumentEvent evt) {
			if (this.mfEnabled) {
				CallasSetupPane.this.fireStateChanged();
			}
		}
		@Override
		public void itemStateChanged(final ItemEvent evt) {
			if (this.mfEnabled) {
				CallasSetupPane.this.fireStateChanged();
			}
		}
		@Override
		public void removeUpdate(final DocumentEvent evt) {
			if (this.mfEnabled) {
				CallasSetupPane.this.fireStateChanged();
			}
		}
		public void setEnabled(final boolean f) {
			this.mfEnabled = f;
		}
		@Override
		public void stateChanged(final ChangeEvent evt) {
			if (this.mfEnabled) {
				CallasSetupPane.this.fireStateChanged();
			}
		}
		/**
		 * Cleared by setSetup while it writes imported values into the controls, so those
		 * programmatic changes do not notify listeners; set back to true when it finishes.
		 */
		boolean		mfEnabled			= true;
	}
	protected MyChangeListener									mlistener		= new MyChangeListener();
	/**
	 * Created on the first fireStateChanged and reused for every later notification.
	 */
	protected transient ChangeEvent								meventChange;
	/**
	 * These three arrays are indexed together: action combo item i + 1 maps to entry i, because
	 * item 0 is the blank placeholder. A new action needs an entry in all three at the same
	 * position, and its class needs a public (Class, String) constructor for getActionPane.
	 */
	private static String[]										PROCESSING_ACTION_TYPE_NAME	= { LUtil.getString("callasAction-createEPS"), LUtil.getString("callasAction-saveAsImage"), LUtil.getString("callasAction-splitPDF") };
	public static String[]										PROCESSING_ACTION_TYPE_VALUE	= { "createEPS", "saveAsImg", "splitPDF" };
	public static Class<?>[]									PROCESSING_ACTION_TYPE_CLASS	= { CreateEPSPane.class, SaveAsImgPane.class, SplitPDFPane.class };
	/**
	 * Rebuilds the sub-pane when the action combo selection changes; only actionPerformed is
	 * reached, since the combo registers it as an ActionListener.
	 */
	public class ActionItemListener implements ActionListener {
		public void actionPerformed(final ActionEvent evt) {
			CallasSetupPane.this.updateSetup("action changed");
		}
		public void itemStateChanged(final ItemEvent evt) {
			CallasSetupPane.this.updateSetup("action changed");
		}
	}
	private ActionItemListener mlistenerAction;

	private JLabel												mlblAlias;
	private JTextField											mtfAlias;
	private JRadioButton										mrbtnProfile;
	private JComboBox											mcmbProfileType;
	private JRadioButton										mrbtnAction;
	private JComboBox											mcmbActionType;
	private String												mstrXML;
	private String												mstrProfilePath;
	private AbstractPDFToolboxPane								mpnlPDFToolboxType;
	private JTabbedPane											mtbpSetting;
	private JLabel												mlblLoadingProfiles;
	private final Class<? extends AbstractResultFileSetupPane>	mclsResultFileSetup;
	private final Class<? extends AbstractResultFileSetupPane>	mclsReportResultSetup;
	private final String										mstrSetupVisibleOptions;
	/**
	 * True while the profile list is not yet available; setEnabled then keeps the panel disabled,
	 * and profileChanged leaves mstrProfilePath untouched.
	 */
	private boolean												mfLoadingProfiles;


	/**
	 * The property listener refreshes the combo each time the profile list changes, and the direct
	 * call afterwards covers a list that was already loaded before this panel existed.
	 */
	public CallasSetupPane(final Class<? extends AbstractResultFileSetupPane> clsResultSetup, final Class<? extends AbstractResultFileSetupPane> clsReportResultSetup, final String strSetupVisibleOptions) {
		this.setOpaque(false);
		this.mclsResultFileSetup = clsResultSetup;
		this.mclsReportResultSetup = clsReportResultSetup;
		this.mstrSetupVisibleOptions = strSetupVisibleOptions;
		this.createGUI();
		LUtil.addPropertyChangeListener("Callas.profiles", new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent evt) {
				CallasSetupPane.this.callasProfilesLoaded();
			}
		});
		this.callasProfilesLoaded();
	}
	public void addChangeListener(final ChangeListener listener) {
		this.listenerList.add(ChangeListener.class, listener);
	}
	/**
	 * A null or String value in the store means profiles are still loading, and a String is shown
	 * as extra text on the loading label; any other value is treated as the profile list. The
	 * profile-change listener is detached while the combo is rebuilt, so the removals and inserts
	 * do not each call profileChanged, and profileChanged runs once at the end.
	 */
	public void callasProfilesLoaded() {
		Object	objProfile		= LUtil.get("Callas.profiles");
		List<CallasProfile> vProfile = null;
		// Taken before the rebuild so the previously chosen profile can be selected again in the
		// new list.
		String	strProfile		= this.mstrProfilePath != null ? this.mstrProfilePath : null;
		String	strNameTmp		= null;
		String	strNewName		= null;
		if ((objProfile == null) || (objProfile instanceof String)) {
			this.setLoadingProfiles(true, objProfile == null ? null : objProfile.toString());
		} else {
			this.setLoadingProfiles(false, null);
			synchronized (this.mcmbProfileType) {
				vProfile = (List<CallasProfile>)objProfile;
				this.mcmbProfileType.removeActionListener(this.mlistenerActionProfileChanged);
				this.mcmbProfileType.removeAllItems();
				this.mcmbProfileType.addItem(" ");
				// keep the profiles sorted by file name (case-insensitive)
				for (int i = 0; i < (vProfile == null ? 0 : vProfile.size()); i++) {
					int		iAddIndex	= -1;
					strNewName = new File(vProfile.get(i).getPath()).getName().toLowerCase();
					int iIndexTmp = strNewName.lastIndexOf("\\");
					strNewName = iIndexTmp == -1 ? strNewName : strNewName.substring(iIndexTmp + 1);
					// Insertion sort from index 1, skipping the placeholder. Example: with items
					// [" ", a.kfpx, c.kfpx], b.kfpx fails against a and passes against c, so it is
					// inserted at index 2; a name greater than all others is appended below.
					for (int j = 1, jM = this.mcmbProfileType.getItemCount(); j < jM; j++) {
						strNameTmp = new File(((CallasProfile)this.mcmbProfileType.getItemAt(j)).getPath()).getName().toLowerCase();
						iIndexTmp = strNameTmp.lastIndexOf("\\");
						strNameTmp = iIndexTmp == -1 ? strNameTmp : strNameTmp.substring(iIndexTmp + 1);
						if (strNewName.compareTo(strNameTmp) <= 0) {
							this.mcmbProfileType.insertItemAt(vProfile.get(i), j);
							iAddIndex = j;
							break;
						}
					}
					if (iAddIndex == -1) {
						this.mcmbProfileType.addItem(vProfile.get(i));
						iAddIndex = this.mcmbProfileType.getItemCount() - 1;
					}
					// Paths are compared in forward-slash form, the form fixWinPath gives to
					// stored paths.
					if (strProfile != null && strProfile.equals(fixWinPath(vProfile.get(i).getPath()))) {
						this.mcmbProfileType.setSelectedIndex(iAddIndex);
					}
				}
				this.mcmbProfileType.addActionListener(this.mlistenerActionProfileChanged);
			}
			this.profileChanged();
		}
		objProfile = null;
		vProfile = null;
		strProfile = null;
		strNameTmp = null;
		strNewName = null;
	}
	/**
	 * Builds the rows name, profile, action, settings tabs and loading label. No radio button is
	 * selected at first, so updateState disables both combos, and mlistener is attached only after
	 * the layout is done.
	 */
	protected void createGUI() {
		int iRow = 0;

		this.mlistenerAction = new ActionItemListener();
		this.setLayout(new GridBagLayout());

		this.mlblAlias = new JLabel(LUtil.getString("name"));
		this.mtfAlias = new JTextField(15);
		ActionListener alUpdate = new ActionListener() {
			public void actionPerformed(final ActionEvent evt) {
				CallasSetupPane.this.updateSetup("type changed");
				CallasSetupPane.this.updateState("action listener");
			}
		};
		this.mrbtnProfile = new JRadioButton(LUtil.getString("profile"));
		this.mrbtnProfile.setOpaque(false);
		this.mrbtnProfile.addActionListener(alUpdate);
		this.mcmbProfileType = new JComboBox();
		this.mcmbProfileType.setRenderer(new CallasProfileRenderer());
		// Item 0 is a placeholder meaning no profile; getSetup, profileChanged and setSetup all
		// treat index 0 as no selection.
		this.mcmbProfileType.addItem(" ");
		this.mcmbProfileType.addActionListener(this.mlistenerActionProfileChanged);
		this.mrbtnAction = new JRadioButton(LUtil.getString("action"));
		this.mrbtnAction.addActionListener(alUpdate);
		this.mcmbActionType = new JComboBox();
		this.mcmbActionType.addItem(" ");
		for (int i = 0; i < CallasSetupPane.PROCESSING_ACTION_TYPE_NAME.length; i++) {
			this.mcmbActionType.addItem(CallasSetupPane.PROCESSING_ACTION_TYPE_NAME[i]);
		}
		this.mcmbActionType.addActionListener(this.mlistenerAction);
		ButtonGroup	btngrp	= new ButtonGroup();
		btngrp.add(this.mrbtnProfile);
		btngrp.add(this.mrbtnAction);
		this.mtbpSetting = new JTabbedPane();
		this.mlblLoadingProfiles = new JLabel();
		iRow = 0;
		LGUtil.addComp(this.mlblAlias, this, 0, iRow, 1, 1, 0, 0, 0, new Insets(0, 0, 3, 0), GridBagConstraints.LINE_END, 0, 0);
		LGUtil.addComp(this.mtfAlias, this, 1, iRow++, 3, 1, 0, 0, 0, new Insets(0, 5, 3, 0), GridBagConstraints.LINE_START, 0, 0);
		LGUtil.addComp(this.mrbtnProfile, this, 0, iRow, 1, 1, 0, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_END, 0, 0);
		LGUtil.addComp(this.mcmbProfileType, this, 1, iRow++, 3, 1, 0, 0, 0, new Insets(0, 5, 0, 0), GridBagConstraints.LINE_START, 0, 0);
		LGUtil.addComp(this.mrbtnAction, this, 0, iRow, 1, 1, 0, 0, 0, new Insets(3, 0, 0, 0), GridBagConstraints.LINE_END, 0, 0);
		LGUtil.addComp(this.mcmbActionType, this, 1, iRow++, 3, 1, 0, 0, 0, new Insets(3, 5, 0, 0), GridBagConstraints.LINE_START, 0, 0);
		LGUtil.addComp(this.mtbpSetting, this, 0, iRow++, 4, 1, GridBagConstraints.BOTH, 0, 0, new Insets(3, 0, 0, 0), GridBagConstraints.LINE_START, 1, 1);
		LGUtil.addComp(this.mlblLoadingProfiles, this, 0, iRow++, 4, 1, 0, 0, 0, new Insets(3, 0, 0, 0), GridBagConstraints.LINE_START, 1, 0);
		this.updateState("init");
		this.mtfAlias.getDocument().addDocumentListener(this.mlistener);
		this.mrbtnProfile.addActionListener(this.mlistener);
		this.mcmbProfileType.addActionListener(this.mlistener);
		this.mrbtnAction.addActionListener(this.mlistener);
		this.mcmbActionType.addActionListener(this.mlistener);
	}
	/**
	 * EventListenerList keeps pairs of listener class and listener in one array, so the loop steps
	 * by two and calls the listener in each ChangeListener pair.
	 */
	protected void fireStateChanged() {
		Object[] rglistener = this.listenerList.getListenerList();
		if (this.meventChange == null) {
			this.meventChange = new ChangeEvent(this);
		}
		for (int i = 0; i < rglistener.length - 1; i += 2) {
			if (rglistener[i] == ChangeListener.class) {
				((ChangeListener)rglistener[i + 1]).stateChanged(this.meventChange);
			}
		}
		rglistener = null;
	}
	/**
	 * Turns every backslash into a forward slash, so "C:\p\a.kfpx" becomes "C:/p/a.kfpx" and
	 * Windows paths compare equal to stored ones; a null path throws NullPointerException.
	 */
	public static String fixWinPath(final String strPath) {
		StringBuffer	strRes	= new StringBuffer();
		for (int i = 0, iM = strPath.length(); i < iM; i++) {
			if (strPath.charAt(i) == '\\') {
				strRes.append("/");
			} else {
				strRes.append(strPath.charAt(i));
			}
		}
		return strRes.toString();
	}
	/**
	 * Looks up the type ID in PROCESSING_ACTION_TYPE_VALUE and builds the class at the same index
	 * by reflection, passing the result-file setup class and visible options. An unknown ID, or a
	 * caught reflection failure, returns null.
	 */
	public AbstractPDFToolboxPane getActionPane(final String strTypeID) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		int iIndex = -1;
		Class<?> cls = null;
		AbstractPDFToolboxPane pnlResult = null;
		for (int i = 0; i < CallasSetupPane.PROCESSING_ACTION_TYPE_VALUE.length; i++) {
			if (CallasSetupPane.PROCESSING_ACTION_TYPE_VALUE[i].equals(strTypeID)) {
				iIndex = i;
				break;
			}
		}
		if (iIndex != -1) {
			cls = CallasSetupPane.PROCESSING_ACTION_TYPE_CLASS[iIndex];
			try {
				pnlResult = (AbstractPDFToolboxPane)cls.getConstructor(Class.class, String.class).newInstance(this.mclsResultFileSetup, this.mstrSetupVisibleOptions);
			} catch (IllegalArgumentException | SecurityException | InvocationTargetException | NoSuchMethodException e) {
			}
		}
		cls = null;
		return pnlResult;
	}
	/**
	 * Only the active mode gets a value; the other key is "". Example: action mode with combo
	 * index 2 stores "saveAsImg" and an empty profile path. mstrXML is refreshed from the current
	 * sub-pane so a later rebuild can reapply it.
	 */
	public void getSetup(final Map<String, String> hs) {
		hs.put("name", this.mtfAlias.getText());
		hs.put(".profileType", this.mrbtnProfile.isSelected() && (this.mcmbProfileType.getSelectedIndex() > 0) ? CallasSetupPane.fixWinPath(((CallasProfile)this.mcmbProfileType.getSelectedItem()).getPath()) : "");
		hs.put(".processingType", this.mrbtnAction.isSelected() && (this.mcmbActionType.getSelectedIndex() > 0) ? CallasSetupPane.PROCESSING_ACTION_TYPE_VALUE[this.mcmbActionType.getSelectedIndex() - 1] : "");
		this.mstrXML = this.mpnlPDFToolboxType == null ? "" : this.mpnlPDFToolboxType.getXML();
		hs.put(".processingTypeXML", this.mstrXML);
	}
	/**
	 * Name, profile path and action type are wrapped in CDATA, while the sub-pane XML is inserted
	 * as raw markup, so it appears as nested elements inside CCSTypeXML.
	 */
	public String getSetupXML() {
		Map<String, String>	hs		= new HashMap<String, String>();
		StringBuffer strXML = new StringBuffer("");
		this.getSetup(hs);
		strXML.append("<CargoCallasSetup>");
		strXML.append("\n\t<CCSName><![CDATA[" + hs.get("name") + "]]></CCSName>");
		strXML.append("\n\t<CCSProfilePath><![CDATA[" + hs.get(".profileType") + "]]></CCSProfilePath>");
		strXML.append("\n\t<CCSActionType><![CDATA[" + hs.get(".processingType") + "]]></CCSActionType>");
		strXML.append("\n\t<CCSTypeXML>" + hs.get(".processingTypeXML") + "</CCSTypeXML>");
		strXML.append("\n</CargoCallasSetup>");
		hs = null;
		return strXML.toString();
	}
	private final ActionListener mlistenerActionProfileChanged = new ActionListener() {
		public void actionPerformed(final ActionEvent evt) {
			CallasSetupPane.this.profileChanged();
		}};
	/**
	 * Acts only in profile mode. It records the selected profile path unless profiles are loading,
	 * then hands the selected profile, or null for the placeholder, to the sub-pane, which it
	 * expects updateSetup to have built as a ProfileSetupPane in this mode.
	 */
	private void profileChanged() {
		if (!this.mrbtnProfile.isSelected()) {
			return;
		}
		if (!this.mfLoadingProfiles) {
			this.mstrProfilePath = this.mcmbProfileType.getSelectedIndex() == 0 ? null : CallasSetupPane.fixWinPath(((CallasProfile)this.mcmbProfileType.getSelectedItem()).getPath());
		}
		if (this.mpnlPDFToolboxType != null) {
			((ProfileSetupPane)this.mpnlPDFToolboxType).updateDynamicParameters(this.mcmbProfileType.getSelectedIndex() == 0 ? null : (CallasProfile)this.mcmbProfileType.getSelectedItem());
		}
	}
	public void removeChangeListener(final ChangeListener listener) {
		this.listenerList.remove(ChangeListener.class, listener);
	}
	/**
	 * Loading profiles forces the panel off whatever f is. The tabs are hidden rather than
	 * disabled, and super.setEnabled runs first because updateState reads super.isEnabled to
	 * decide each combo's state.
	 */
	public void setEnabled(final boolean f) {
		boolean	fEnabled	= f && !this.mfLoadingProfiles;
		super.setEnabled(fEnabled);
		this.mlblAlias.setEnabled(fEnabled);
		this.mtfAlias.setEnabled(fEnabled);
		this.mrbtnProfile.setEnabled(fEnabled);
		this.mcmbProfileType.setEnabled(fEnabled);
		this.mrbtnAction.setEnabled(fEnabled);
		this.mcmbActionType.setEnabled(fEnabled);
		this.mtbpSetting.setVisible(fEnabled);
		this.mlblLoadingProfiles.setEnabled(fEnabled);
		this.updateState(fEnabled ? "enabled" : "disabled");
	}
	/**
	 * The flag is set before setEnabled, so when loading ends (f false) the flag is already
	 * cleared and setEnabled can turn the panel back on.
	 */
	public void setLoadingProfiles(final boolean f, final String strExtraText) {
		this.mfLoadingProfiles = f;
		this.setEnabled(!f);
		this.mlblLoadingProfiles.setVisible(f);
		this.mlblLoadingProfiles.setText(LUtil.getString("htmlLoadingCallasProfiles") + " " + (strExtraText == null ? "" : strExtraText));
	}
	/**
	 * Hiding the action choice forces profile mode and rebuilds the sub-pane for it.
	 */
	public void setActionEnabled(final boolean f) {
		this.mrbtnAction.setVisible(f);
		this.mcmbActionType.setVisible(f);
		if (!f) {
			this.mrbtnProfile.setSelected(true);
			this.updateSetup("action disabled");
			this.updateState("action disabled");
		}
	}
	public void setNameEnabled(final boolean f) {
		this.mlblAlias.setVisible(f);
		this.mtfAlias.setVisible(f);
	}
	/**
	 * Imports a key map as written by getSetup. Change events are muted and both combo listeners
	 * detached, so the intermediate selections below neither notify listeners nor rebuild the
	 * sub-pane several times. Profile mode is chosen when ".profileType" is non-empty, action mode
	 * otherwise, including for a null map or a missing key; with the action choice hidden, profile
	 * mode is always used.
	 */
	public void setSetup(final Map<String, String> hs) {
		String strTmp = null;
		this.mlistener.setEnabled(false);
		this.mtfAlias.setText(hs == null 
				|| !hs.containsKey("name")
				? ""
				: hs.get("name"));
		if (!this.mrbtnAction.isVisible()) {
			this.mrbtnProfile.setSelected(true);
		} else {
			this.mrbtnProfile.setSelected(hs == null 
					|| !hs.containsKey(".profileType") 
					? false 
					: hs.get(".profileType").toString().length() > 0);
			this.mrbtnAction.setSelected(hs == null 
					|| !hs.containsKey(".profileType") 
					? true 
					: hs.get(".profileType").toString().length() < 1);
		}
		// Stored before updateSetup so the new sub-pane receives the imported settings through
		// setXML.
		this.mstrXML = hs == null 
				|| !hs.containsKey(".processingTypeXML") 
				? "" 
				: hs.get(".processingTypeXML") + "";
		this.mcmbActionType.removeActionListener(this.mlistenerAction);
		this.mcmbProfileType.removeActionListener(this.mlistenerActionProfileChanged);
		this.mcmbActionType.setSelectedIndex(0);
		strTmp = hs == null 
				|| !hs.containsKey(".processingType") 
				? "" 
				: hs.get(".processingType") + "";
		for (int i = 0; i < CallasSetupPane.PROCESSING_ACTION_TYPE_VALUE.length; i++) {
			if (strTmp.equals(CallasSetupPane.PROCESSING_ACTION_TYPE_VALUE[i])) {
				this.mcmbActionType.setSelectedIndex(i + 1);
				break;
			}
		}
		// The placeholder ensures at least one item, so this resets the profile selection to none.
		if (this.mcmbProfileType.getItemCount() > 0) {
			this.mcmbProfileType.setSelectedIndex(0);
		}
		// Missing keys give an empty path that matches no profile. If profiles are still loading,
		// the combo holds only the placeholder and no match is found, but profileChanged leaves
		// this value alone, so callasProfilesLoaded can select it once the list arrives.
		this.mstrProfilePath = hs == null 
				|| !hs.containsKey(".profileType") ? "" : hs.get(".profileType") + "";
		synchronized (this.mcmbProfileType) {
			for (int i = 1; i < this.mcmbProfileType.getItemCount(); i++) {
				if (this.mstrProfilePath.equals(CallasSetupPane.fixWinPath(((CallasProfile)this.mcmbProfileType.getItemAt(i)).getPath()))) {
					this.mcmbProfileType.setSelectedIndex(i);
					break;
				}
			}
		}
		this.mcmbProfileType.addActionListener(this.mlistenerActionProfileChanged);
		this.mcmbActionType.addActionListener(this.mlistenerAction);
		this.updateSetup("data imported");
		this.profileChanged();
		this.mlistener.setEnabled(true);
		strTmp = null;
	}
	/**
	 * Empty or unparsable XML leaves the map empty, so setSetup falls back to a blank name and
	 * action mode. Only the first element of each tag is read, and tags that give no value leave
	 * their key out of the map.
	 */
	public void setSetupXML(final String strXML) {
		Document	doc		= null;
		Element		elRoot	= null;
		String		strValue	= null;
		Map<String, String>	hs	= new HashMap<String, String>();
		if ((strXML != null) && (strXML.length() > 0)) {
			try {
				doc = LUtil.getXMLDocument(strXML, false);
			} catch (Exception e) {
			}
		}
		elRoot = doc == null ? null : doc.getDocumentElement();
		if (elRoot != null) {
			strValue = LUtil.getNodeValue(elRoot.getElementsByTagName("CCSName").item(0));
			if (strValue != null) {
				hs.put("name", strValue);
			}
			strValue = LUtil.getNodeValue(elRoot.getElementsByTagName("CCSProfilePath").item(0));
			if (strValue != null) {
				hs.put(".profileType", strValue);
			}
			strValue = LUtil.getNodeValue(elRoot.getElementsByTagName("CCSActionType").item(0));
			if (strValue != null) {
				hs.put(".processingType", strValue);
			}
			strValue = LUtil.getNodeValue(elRoot.getElementsByTagName("CCSTypeXML").item(0));
			if (strValue != null) {
				hs.put(".processingTypeXML", strValue);
			}
		}
		this.setSetup(hs);
		doc = null;
		elRoot = null;
		strValue = null;
		hs = null;
	}
	/**
	 * Remembers the selected tab's name, clears the tabs and detaches mlistener from the old
	 * sub-pane before building a new one. Action mode gives the pane for the selected action or
	 * null for the placeholder; any other state, including no radio selected, gives a
	 * ProfileSetupPane. Exceptions are logged and leave no sub-pane.
	 */
	protected void updateSetup(final String strID) {
		List<JComponent> vcmp		= null;
		String			strSelected	= this.mtbpSetting.getSelectedIndex() >= 0 ? this.mtbpSetting.getSelectedComponent().getName() : null;
		this.mtbpSetting.removeAll();
		if (this.mpnlPDFToolboxType != null) {
			this.mpnlPDFToolboxType.removeChangeListener(this.mlistener);
		}
		this.mpnlPDFToolboxType = null;
		try {
			this.mpnlPDFToolboxType = this.mrbtnAction.isSelected() 
					? this.mcmbActionType.getSelectedIndex() < 1 
							? null 
									: getActionPane(CallasSetupPane.PROCESSING_ACTION_TYPE_VALUE[this.mcmbActionType.getSelectedIndex() - 1])
							: new ProfileSetupPane(this.mclsResultFileSetup, this.mclsReportResultSetup, this.mstrSetupVisibleOptions);
		} catch (Exception e) {
			System.err.println("Error loading pdfToolbox setup pane: " + e.getMessage());
			e.printStackTrace();
		}
		if (this.mpnlPDFToolboxType != null) {
			vcmp = this.mpnlPDFToolboxType.getSettingPanels();
			// Reapplies the last imported or collected XML, so the new pane starts from the
			// current settings.
			this.mpnlPDFToolboxType.setXML(this.mstrXML);
			this.mpnlPDFToolboxType.addChangeListener(this.mlistener);
			// restore the previously selected tab by name
			for (int i = 0, iM = vcmp == null ? 0 : vcmp.size(); i < iM; i++) {
				this.mtbpSetting.addTab(vcmp.get(i).getName(), vcmp.get(i));
				// Selects the tab whose name matches the one selected before the rebuild; with no
				// earlier selection strSelected is null and nothing matches.
				if (vcmp.get(i).getName().equals(strSelected)) {
					this.mtbpSetting.setSelectedIndex(i);
				}
			}
		}
		this.updateState("setup changed");
		vcmp = null;
	}
	/**
	 * Each combo is usable only while the panel is enabled and its own radio button is selected.
	 */
	protected void updateState(final String strID) {
		this.mcmbProfileType.setEnabled(super.isEnabled() && this.mrbtnProfile.isSelected());
		this.mcmbActionType.setEnabled(super.isEnabled() && this.mrbtnAction.isSelected());
	}
}
