/*
 * Base panel for a PDF toolbox setup: subclasses build the controls in createGUI, supply a
 * CallasSetupModel through createDefaultModel, and move values between controls and model through
 * updateValues and valuesUpdated. getXML pulls control values into the model before serializing
 * it, while setXML loads the model first and then pushes its values back to the controls. Control
 * events reach the shared MyChangeListener, which, unless disabled, calls fireStateChanged; that
 * runs the updateState hook and then notifies every registered ChangeListener with one reused
 * event.
 */
package se.obmevo.external.pdftoolbox.ui;

import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import se.obmevo.core.LUtil;
import se.obmevo.external.pdftoolbox.CallasResultFile;
import se.obmevo.external.pdftoolbox.CallasSetupModel;
import se.obmevo.ui.LGUtil;

public abstract class AbstractPDFToolboxPane extends JPanel {
	private static final long serialVersionUID = 1L;

	// Constructor
	public AbstractPDFToolboxPane (
			Class<? extends AbstractResultFileSetupPane> clsResultSetup, Class<? extends AbstractResultFileSetupPane> clsReportResultSetup, 
			String strSetupVisibleOptions
			)
					throws InstantiationException, IllegalAccessException {
		super(new GridBagLayout());

		// result file
		if(clsResultSetup != null) {
			// Created reflectively through its no-argument constructor; its change events go
			// through mlistener, so they are dropped whenever mlistener is disabled.
			mpnlResultFile = clsResultSetup.newInstance();
			mpnlResultFile.addChangeListener(mlistener);
			mpnlResultFile.setOpaque(false);
			mpnlResultFile.setName(LUtil.getString("resultFile", "Result file"));
		}

		setOpaque(false);
		// The model is set before createGUI runs, so getModel is non-null while subclasses build
		// their controls, provided createDefaultModel returns one.
		setModel(createDefaultModel());
		mstrSetupVisibleOptions = strSetupVisibleOptions;

		createGUI(clsResultSetup, clsReportResultSetup, strSetupVisibleOptions);
	}

	public void addChangeListener(ChangeListener listener) {
		listenerList.add(ChangeListener.class, listener);
	}

	protected void clearProperties() {
		getModel().clearProperties();
	}

	protected abstract void createGUI(
			final Class<? extends AbstractResultFileSetupPane> clsResultSetup, final Class<? extends AbstractResultFileSetupPane> clsReportResultSetup,
			final String strSetupVisibleOptions) throws InstantiationException, IllegalAccessException;

	protected abstract CallasSetupModel createDefaultModel();

	protected void fireStateChanged() {
		Object[] listeners;
		int i;

		// The array holds pairs, a listener class at each even index and the listener at the next
		// odd index, so the loop steps by two and calls only ChangeListener entries, in the order
		// they were added.
		listeners = listenerList.getListenerList();


		// Runs before any listener is called, so whatever state a subclass derives here is already
		// current when listeners react.
		updateState();


		// One event, created on first use, is shared by all later notifications; its source is
		// always this pane.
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

	public String getCLI() {
		return mstrCLI;
	}

	public abstract void getInternalSettingPanels(List<JComponent> alst);

	protected CallasSetupModel getModel() {
		return mmod;
	}

	protected String getProp(String strKey) {
		String strValue;

		strValue = getModel().getProp(strKey);
		// A missing key reads as an empty string, so callers never receive null.
		if(strValue == null) return "";
		return strValue;
	}

	public List<JComponent> getSettingPanels() {
		List<JComponent> alst;

		alst = null;
		alst = new ArrayList<JComponent>();

		getInternalSettingPanels(alst);

		return alst;
	}

	public String getXML() {
		// Copies the current control values into the model first; without it the XML would reflect
		// the last loaded or stored model state rather than what the controls show.
		updateValues();
		return getModel().getXML();
	}

	public void handleBrowseFolder(final JTextField txtFolder) {
		Frame fraOwner;

		// Searches for the enclosing Frame starting at the parent; when the pane is not inside
		// one, a fresh Frame that is never made visible here is passed as owner instead.
		fraOwner = (Frame)SwingUtilities.getAncestorOfClass(Frame.class, getParent());
		if(fraOwner == null) {
			LGUtil.browseFolder(txtFolder, new Frame(), "");
		} else {
			LGUtil.browseFolder(txtFolder, fraOwner, "");
		}

		fraOwner = null;
	}

	public void removeChangeListener(ChangeListener listener) {
		listenerList.remove(ChangeListener.class, listener);
	}

	public void setCLI(String cli) {
		mstrCLI = cli;
	}

	public void setModel(CallasSetupModel mod) {
		mmod = mod;
	}

	public void setProp(String strKey, String strValue) {
		getModel().setProp(strKey, strValue);
	}

	public void setXML(String strXML) {
		getModel().setXML(strXML);
		// The model is loaded first, so valuesUpdated reads the new values when it refreshes the
		// controls.
		valuesUpdated();
	}

	/**
	 * Empty hook that fireStateChanged calls before notifying listeners.
	 */
	protected void updateState() {
	}

	protected abstract void updateValues();

	protected abstract void valuesUpdated();




	/**
	 * Forwards every action, document, item and change event to fireStateChanged while mfEnabled
	 * is true; setEnabled(false) silences it so controls can be filled from code without reporting
	 * changes.
	 */
	public class MyChangeListener
	implements
	ActionListener,
	ChangeListener,
	DocumentListener,
	ItemListener {

		// Implement ActionListener 
		public void actionPerformed(ActionEvent evtAction) {
			if(mfEnabled) fireStateChanged();
		}

		// Implement DocumentListener 
		public void changedUpdate(DocumentEvent evtUpdate) {
			if(mfEnabled) fireStateChanged();
		}

		// Implement DocumentListener 
		public void insertUpdate(DocumentEvent evtUpdate) {
			if(mfEnabled) fireStateChanged();
		}

		// Implement ItemListener 
		public void itemStateChanged(ItemEvent evtItem) {
			if(mfEnabled) fireStateChanged();
		}

		public void removeUpdate(DocumentEvent evtUpdate) {
			if(mfEnabled) fireStateChanged();
		}

		public void setEnabled(boolean f) {
			mfEnabled = f;
		}

		// Implement ChangeListener 
		public void stateChanged(ChangeEvent evtChange) {
			if(mfEnabled) fireStateChanged();
		}





		boolean mfEnabled = true;
	}

	/**
	 * Used by the constructor for the result-file pane and open to subclasses for their own
	 * controls.
	 */
	protected MyChangeListener mlistener           = new MyChangeListener();

	protected Map<String,CallasResultFile> mhsResultProperty = new HashMap<String,CallasResultFile>();
	protected String mstrCLI;
	protected CallasSetupModel mmod;
	protected String mstrSetupVisibleOptions;

	protected AbstractResultFileSetupPane mpnlResultFile;

	protected transient ChangeEvent meventChange;
}
