/*
 * Builds a three-tab pane for result file, original file and report file settings. The report can
 * use either a fixed type and locale picked from two combo boxes, or a variable setup stored as
 * XML that the subclass edits and holds. Every component is created lazily by its getter and
 * cached in a field, and the constructor's call to getTabFiles builds the whole tree, including
 * the option panes the subclass supplies. setData loads a string map with change notification
 * switched off, getData writes the same three keys back, and updateState keeps the controls of the
 * unselected report type disabled.
 */
package se.obmevo.external.pitstop.ui.java7;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import se.obmevo.external.pitstop.ui.PitStopLocaleComboBox;
import se.obmevo.external.pitstop.ui.PitStopReportComboBox;
import se.obmevo.ui.LGUtil;
import se.obmevo.ui.LRadioButton;

public abstract class APitStopFilesPane extends APitStopChangePane {
	private static final long serialVersionUID = 1;
	/**
	 * This listener is shared by both radio buttons, so a click on either one re-runs updateState.
	 */
	private ActionListener mlistenerUpdateState;
	private ButtonGroup mbtngrpReportType;
	private JTabbedPane mtbpFiles;

	private JPanel mpnlResultFile;
	private JPanel mpnlResultFileOption;
	private JPanel mpnlReportFile;
	private PitStopReportComboBox mcmbReportTypeFix;
	private PitStopLocaleComboBox mcmbReportLocaleFix;
	private JLabel mlblReportType;
	private JPanel mpnlReportType;
	private JRadioButton mrbtnReportTypeFix;
	private JLabel mlblReportLocaleFix;
	private JRadioButton mrbtnReportTypeVariable;
	private JLabel mlblReportLocaleVariable;
	private JButton mbtnReportLocaleChangeVariableSetup;
	private JPanel mpnlReportFileOption;
	private JPanel mpnlOriginalFile;
	private JPanel mpnlOriginalFileOption;
	public APitStopFilesPane(boolean fEnableVariableReportType) {
		// store whether the variable report type may be chosen
		putClientProperty("ReportTypeVariable.enabled", fEnableVariableReportType);

		setLayout(new GridBagLayout());

		// counter for rows in grid bag layout
		int iRow = 0;
		// getTabFiles builds the entire component tree here. That reads the
		// ReportTypeVariable.enabled property stored just above, so the property must be set
		// first; unboxing a missing value would throw. It also calls the subclass
		// createResultFileOptionPane, createOriginalFileOptionPane and createReportFileOptionPane
		// before the subclass constructor body runs.
		LGUtil.addComp(getTabFiles(), 			this, 0, 	iRow++, 1, 1, GridBagConstraints.BOTH, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 1., 1.);
	}

	protected abstract JTextField createMacroTextField(int iIndex);

	protected abstract JPanel createOriginalFileOptionPane();

	protected abstract JPanel createReportFileOptionPane();

	protected abstract JPanel createResultFileOptionPane();

	protected abstract void editReportTypeVariable();

	/**
	 * Putting both radio buttons in one group makes selecting one deselect the other.
	 */
	protected ButtonGroup getButtonGroupReportType() {
		if(mbtngrpReportType == null) {
			mbtngrpReportType = new ButtonGroup();
		}

		return mbtngrpReportType;
	}

	/**
	 * The button opens the subclass editor for the variable report setup. updateState enables it
	 * only while the variable radio button is selected.
	 */
	protected JButton getButtonReportLocaleChangeVariableSetup() {
		if(mbtnReportLocaleChangeVariableSetup == null) {
			mbtnReportLocaleChangeVariableSetup = new JButton(getTextChange());
			mbtnReportLocaleChangeVariableSetup.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						editReportTypeVariable();
					}
				}
			);
		}

		return mbtnReportLocaleChangeVariableSetup;
	}

	protected PitStopLocaleComboBox getComboBoxReportLocaleFix() {
		if(mcmbReportLocaleFix == null) {
			mcmbReportLocaleFix = new PitStopLocaleComboBox();
			// A selection change in either fixed combo box is reported through the inherited
			// change listener.
			mcmbReportLocaleFix.addActionListener(getChangeListener());
		}

		return mcmbReportLocaleFix;
	}

	protected PitStopReportComboBox getComboBoxReportTypeFix() {
		if(mcmbReportTypeFix == null) {
			mcmbReportTypeFix = new PitStopReportComboBox();
			mcmbReportTypeFix.addActionListener(getChangeListener());
		}

		return mcmbReportTypeFix;
	}

	/**
	 * Writes exactly three keys, setting each to an empty string when its report type is not the
	 * selected one. For example, with the fixed button selected and no type chosen (index -1),
	 * reportTypeFix is "", reportLocaleFix is the locale combo's code and reportTypeVariableXML is
	 * "". If neither button is selected, all three values are empty.
	 */
	public void getData(Map<String, String> mapSetup) {
		mapSetup.put(
			"PitStopPreflight.Files.reportTypeFix",
			getFieldRadioReportTypeFix().isSelected()
				? (
					getComboBoxReportTypeFix().getSelectedIndex() == -1
						? ""
						: getComboBoxReportTypeFix().getSelectedItem().toString()
				)
				: ""
		);

		mapSetup.put(
			"PitStopPreflight.Files.reportLocaleFix",
			getFieldRadioReportTypeFix().isSelected()
				? getComboBoxReportLocaleFix().getSelectedCode()
				: ""
		);

		mapSetup.put(
			"PitStopPreflight.Files.reportTypeVariableXML",
			getFieldRadioReportTypeVariable().isSelected()
				? getReportTypeVariableXML()
				: ""
		);
	}

	/**
	 * Each click on this button both reports a change and re-runs updateState.
	 */
	protected JRadioButton getFieldRadioReportTypeVariable() {
		if(mrbtnReportTypeVariable == null) {
				mrbtnReportTypeVariable = new LRadioButton(getTextVariableValue());
				getButtonGroupReportType().add(mrbtnReportTypeVariable);
				mrbtnReportTypeVariable.addActionListener(getChangeListener());
				mrbtnReportTypeVariable.addActionListener(getListenerUpdateState());
		}

		return mrbtnReportTypeVariable;
	}

	/**
	 * When the variable type is disabled, this button is never placed on screen. getData and
	 * setData still create and query it, so it becomes selected only through setData.
	 */
	protected JRadioButton getFieldRadioReportTypeFix() {
		if(mrbtnReportTypeFix == null) {
			mrbtnReportTypeFix = new LRadioButton(getTextFixedValue());
			getButtonGroupReportType().add(mrbtnReportTypeFix);
			mrbtnReportTypeFix.addActionListener(getChangeListener());
			mrbtnReportTypeFix.addActionListener(getListenerUpdateState());
		}

		return mrbtnReportTypeFix;
	}

	protected JLabel getLabelReportLocaleFix() {
		if(mlblReportLocaleFix == null) {
			mlblReportLocaleFix = new JLabel(getTextReportLocale());
		}

		return mlblReportLocaleFix;
	}

	/**
	 * This is a separate instance with the same text as the fixed locale label, because one
	 * component can occupy only one place in a container.
	 */
	protected JLabel getLabelReportLocaleVariable() {
		if(mlblReportLocaleVariable == null) {
			mlblReportLocaleVariable = new JLabel(getTextReportLocale());
		}

		return mlblReportLocaleVariable;
	}

	protected JLabel getLabelReportType() {
		if(mlblReportType == null) {
			mlblReportType = new JLabel(getTextReportType());
		}

		return mlblReportType;
	}

	protected ActionListener getListenerUpdateState() {
		if(mlistenerUpdateState == null) {
			mlistenerUpdateState = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updateState();
				}
			};
		}

		return mlistenerUpdateState;
	}

	protected JPanel getPaneOriginalFile() {
		if(mpnlOriginalFile == null) {
			mpnlOriginalFile = new JPanel();
			mpnlOriginalFile.setOpaque(false);
			mpnlOriginalFile.setLayout(new BorderLayout());
			mpnlOriginalFile.add(getPaneOriginalFileOptions(), BorderLayout.NORTH);
		}

		return mpnlOriginalFile;
	}

	protected JPanel getPaneOriginalFileOptions() {
		if(mpnlOriginalFileOption == null) {
			mpnlOriginalFileOption = createOriginalFileOptionPane();
			mpnlOriginalFileOption.setOpaque(false);
		}

		return mpnlOriginalFileOption;
	}

	/**
	 * The type selector sits in the first row. The subclass options go into a BorderLayout NORTH
	 * wrapper that takes all the extra space in the second row, so the options keep their
	 * preferred height at the top instead of stretching.
	 */
	protected JPanel getPaneReportFile() {
		if(mpnlReportFile == null) {
			mpnlReportFile = new JPanel();

			mpnlReportFile.setOpaque(false);
			mpnlReportFile.setLayout(new GridBagLayout());

			// temporary pane to place options on top
			JPanel pnlTmp = new JPanel(new BorderLayout());
			pnlTmp.setOpaque(false);
			pnlTmp.add(getPaneReportFileOptions(), BorderLayout.NORTH);

			// counter for rows in grid bag layout
			int iRow = 0;
			LGUtil.addComp(getLabelReportType(),		mpnlReportFile, 0, 	iRow, 	1, 1, 0, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.FIRST_LINE_END, 0., 0.);
			LGUtil.addComp(getPaneReportType(),			mpnlReportFile, 1, 	iRow++, 1, 1, 0, 0, 0, new Insets(8, 8, 0, 0), GridBagConstraints.LINE_START, 0., 0.);

			LGUtil.addComp(pnlTmp,						mpnlReportFile, 0, 	iRow++, 2, 1, GridBagConstraints.BOTH, 0, 0, new Insets(8, 0, 0, 0), GridBagConstraints.LINE_START, 1., 1.);
		}

		return mpnlReportFile;
	}

	protected JPanel getPaneReportFileOptions() {
		if(mpnlReportFileOption == null) {
			mpnlReportFileOption = createReportFileOptionPane();
			mpnlReportFileOption.setOpaque(false);
		}

		return mpnlReportFileOption;
	}

	/**
	 * With the variable type enabled, the pane has three rows: the fixed radio button with the
	 * type combo, the locale label with the locale combo, then the variable radio button with its
	 * locale label and change button. Without it, only the two combo boxes and the fixed locale
	 * label are added, and both radio buttons stay off screen.
	 */
	protected JPanel getPaneReportType() {
		if(mpnlReportType == null) {
			mpnlReportType = new JPanel();
			mpnlReportType.setLayout(new GridBagLayout());

			// the variable report type is only offered when enabled
			if((Boolean)getClientProperty("ReportTypeVariable.enabled")) {
					LGUtil.addComp(getFieldRadioReportTypeFix(),				mpnlReportType, 0, 	0,		1, 1, 0, 0, 0, new Insets(0, 0, 0, 0),		GridBagConstraints.LINE_START, 0., 0.);
					LGUtil.addComp(getComboBoxReportTypeFix(),					mpnlReportType, 1, 	0,		2, 1, 0, 0, 0, new Insets(0, 5, 0, 0),		GridBagConstraints.LINE_START, 0., 0.);

					LGUtil.addComp(getLabelReportLocaleFix(),					mpnlReportType, 1, 	1,		1, 1, 0, 0, 0, new Insets(5, 5, 0, 0),		GridBagConstraints.LINE_END, 0., 0.);
					LGUtil.addComp(getComboBoxReportLocaleFix(),				mpnlReportType, 2, 	1,		1, 1, 0, 0, 0, new Insets(5, 5, 0, 0),		GridBagConstraints.LINE_START, 0., 0.);

					LGUtil.addComp(getFieldRadioReportTypeVariable(),			mpnlReportType, 0, 	2,		1, 1, 0, 0, 0, new Insets(8, 0, 0, 0),		GridBagConstraints.LINE_START, 0., 0.);

					LGUtil.addComp(getLabelReportLocaleVariable(),				mpnlReportType, 1, 	2,		1, 1, 0, 0, 0, new Insets(6, 5, 0, 0),		GridBagConstraints.LINE_END, 0., 0.);
					LGUtil.addComp(getButtonReportLocaleChangeVariableSetup(),	mpnlReportType, 2, 	2,		1, 1, 0, 0, 0, new Insets(5, 5, 0, 0),		GridBagConstraints.LINE_START, 0., 0.);
				} else {
					LGUtil.addComp(getComboBoxReportTypeFix(),					mpnlReportType, 1, 	0,		2, 1, 0, 0, 0, new Insets(0, 5, 0, 0),		GridBagConstraints.LINE_START, 0., 0.);

					LGUtil.addComp(getLabelReportLocaleFix(),					mpnlReportType, 1, 	1,		1, 1, 0, 0, 0, new Insets(5, 5, 0, 0),		GridBagConstraints.LINE_END, 0., 0.);
					LGUtil.addComp(getComboBoxReportLocaleFix(),				mpnlReportType, 2, 	1,		1, 1, 0, 0, 0, new Insets(5, 5, 0, 0),		GridBagConstraints.LINE_START, 0., 0.);
				}
		}

		return mpnlReportType;
	}

	protected JPanel getPaneResultFile() {
		if(mpnlResultFile == null) {
			mpnlResultFile = new JPanel();
			mpnlResultFile.setOpaque(false);
			mpnlResultFile.setLayout(new BorderLayout());
			mpnlResultFile.add(getPaneResultFileOptions(), BorderLayout.NORTH);
		}

		return mpnlResultFile;
	}

	protected JPanel getPaneResultFileOptions() {
		if(mpnlResultFileOption == null) {
			mpnlResultFileOption = createResultFileOptionPane();
			mpnlResultFileOption.setOpaque(false);
		}

		return mpnlResultFileOption;
	}

	/**
	 * getData calls this only while the variable type is selected and stores the result under
	 * reportTypeVariableXML.
	 */
	protected abstract String getReportTypeVariableXML();

	/**
	 * The tabs are added in the order result, original, report. Building them calls each pane
	 * getter, and so each subclass create method, exactly once.
	 */
	protected JTabbedPane getTabFiles() {
		if(mtbpFiles == null) {
			mtbpFiles = new JTabbedPane();
			mtbpFiles.addTab(getTextResultFile(), getPaneResultFile());
			mtbpFiles.addTab(getTextOriginalFile(), getPaneOriginalFile());
			mtbpFiles.addTab(getTextReportFile(), getPaneReportFile());
		}

		return mtbpFiles;
	}

	protected abstract String getTextChange();

	protected abstract String getTextFixedValue();

	protected abstract String getTextOriginalFile();

	protected abstract String getTextReportFile();

	protected abstract String getTextReportLocale();

	protected abstract String getTextReportType();

	protected abstract String getTextResultFile();
	protected abstract String getTextVariableValue();

	/**
	 * Loads the map with the change listener disabled, so the values set here are not reported as
	 * edits. A null map or a missing key sets the fixed combo boxes to "" and selects the fixed
	 * type. A non-empty XML value is handed to setReportTypeVariableXML and selects the variable
	 * type.
	 */
	public void setData(Map<String, String> mapSetup) {
		getChangeListener().setEnabled(false);

		getComboBoxReportTypeFix().setSelectedItem(
			mapSetup == null
				? ""
				: (
					mapSetup.get("PitStopPreflight.Files.reportTypeFix") == null
						? ""
						: mapSetup.get("PitStopPreflight.Files.reportTypeFix")
				)
		);

		getComboBoxReportLocaleFix().setSelectedCode(
			mapSetup == null
				? ""
				: (
					mapSetup.get("PitStopPreflight.Files.reportLocaleFix") == null
						? ""
						: mapSetup.get("PitStopPreflight.Files.reportLocaleFix")
				)
		);

		// An empty XML string counts as absent. This matches getData, which writes "" for this key
		// whenever the fixed type is selected, so a saved fixed setup loads back as fixed.
		if(
			mapSetup == null ||
			mapSetup.get("PitStopPreflight.Files.reportTypeVariableXML") == null ||
			mapSetup.get("PitStopPreflight.Files.reportTypeVariableXML").length() <= 0
		) {
			getFieldRadioReportTypeFix().setSelected(true);
		} else {
			setReportTypeVariableXML(mapSetup.get("PitStopPreflight.Files.reportTypeVariableXML"));
			getFieldRadioReportTypeVariable().setSelected(true);
		}
		// the fixed report type is selected whenever the variable one is not
		getFieldRadioReportTypeFix().setSelected(!getFieldRadioReportTypeVariable().isSelected());

		// enable the controls of the selected report type
		updateState();

		getChangeListener().setEnabled(true);
	}

	/**
	 * Passes the flag on to the three tab panels as well as to this pane.
	 */
	public void setEnabled(boolean fEnabled) {
		super.setEnabled(fEnabled);

		getPaneResultFile().setEnabled(fEnabled);
		getPaneReportFile().setEnabled(fEnabled);
		getPaneOriginalFile().setEnabled(fEnabled);
	}

	/**
	 * setData calls this only with a non-empty string, and before it selects the variable radio
	 * button.
	 */
	protected abstract void setReportTypeVariableXML(String strXML);

	/**
	 * Derives each control's enabled state from the radio buttons alone. With neither button
	 * selected, all five controls listed here are disabled.
	 */
	private void updateState() {
		// enable the controls belonging to the selected report type
		getComboBoxReportTypeFix().setEnabled(getFieldRadioReportTypeFix().isSelected());
		getLabelReportLocaleFix().setEnabled(getFieldRadioReportTypeFix().isSelected());
		getComboBoxReportLocaleFix().setEnabled(getFieldRadioReportTypeFix().isSelected());
		getLabelReportLocaleVariable().setEnabled(getFieldRadioReportTypeVariable().isSelected());
		getButtonReportLocaleChangeVariableSetup().setEnabled(getFieldRadioReportTypeVariable().isSelected());
	}
}
