/*
 * Builds a tabbed Swing editor for three output file settings (result, report and original), each
 * with a name field, an optional tag field and an optional option panel from the subclass. The
 * constructor stores two feature flags as client properties, and the lazily built panels read them
 * to decide which rows and controls to lay out. getData and setData move the settings to and from
 * a string map under fixed keys, filling in default name patterns when keys are missing. Two radio
 * buttons in one group pick a fixed report type and locale or a variable setup kept as XML by the
 * subclass, and updateState enables only the controls of the selected choice.
 */
package se.obmevo.external.pitstop.ui.deprecated.cop;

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

import se.obmevo.ui.LGUtil;
import se.obmevo.ui.LRadioButton;

public abstract class APitStopFilesPane extends APitStopChangePane {
	private static final long serialVersionUID = 1L;

	/**
	 * One shared listener instance, attached to both report type radio buttons, that re-runs
	 * updateState on each click.
	 */
	private ActionListener            mlistenerUpdateState;
	/**
	 * Groups the fixed and variable radio buttons so that selecting one deselects the other.
	 */
	private ButtonGroup               mbtngrpReportType;
	private JTabbedPane               mtbpFiles;
	private JPanel                    mpnlResultFile;
	private JLabel                    mlblResultFileName;
	private JTextField                mtfResultFileName;
	private JLabel                    mlblResultFileTag;
	private JTextField                mtfResultFileTag;
	private JPanel                    mpnlResultFileOption;
	private JPanel                    mpnlReportFile;
	private PitStopReportComboBox     mcmbReportTypeFix;
	private PitStopLocaleComboBox     mcmbReportLocaleFix;
	private JLabel                    mlblReportType;
	private JPanel                    mpnlReportType;
	private JRadioButton              mrbtnReportTypeFix;
	private JLabel                    mlblReportLocaleFix;
	private JRadioButton              mrbtnReportTypeVariable;
	private JLabel                    mlblReportLocaleVariable;
	private JButton                   mbtnReportLocaleChangeVariableSetup;
	private JLabel                    mlblReportFileName;
	private JTextField                mtfReportFileName;
	private JLabel                    mlblReportFileTag;
	private JTextField                mtfReportFileTag;
	private JPanel                    mpnlReportFileOption;
	private JPanel                    mpnlOriginalFile;
	private JLabel                    mlblOriginalFileName;
	private JTextField                mtfOriginalFileName;
	private JLabel                    mlblOriginalFileTag;
	private JTextField                mtfOriginalFileTag;
	private JPanel                    mpnlOriginalFileOption;

	public APitStopFilesPane(boolean fShowFileTagField,
			boolean fEnableVariableReportType) {
		// The flags must be stored before getTabFiles runs, because building the panes casts these
		// properties to Boolean and a missing property would fail on unboxing.
		this.putClientProperty("FileTag.enabled", fShowFileTagField);
		this.putClientProperty("ReportTypeVariable.enabled", fEnableVariableReportType);

		this.setLayout(new GridBagLayout());
		int iRow = 0;
		// The tabbed pane is the only child and fills the whole grid cell in both directions with
		// weight 1.0.
		LGUtil.addComp(this.getTabFiles(), this, 0, iRow++, 1, 1, GridBagConstraints.BOTH, 0, 0, new Insets(0, 0, 0, 0),
				GridBagConstraints.LINE_START, 1.0, 1.0);
	}

	/**
	 * Subclasses supply the text field used for every name and tag field; each call must return a
	 * new field, since six separate fields are built from it.
	 */
	protected abstract JTextField createMacroTextField(int columns);

	/**
	 * May return null, in which case the original file tab gets no option row.
	 */
	protected abstract JPanel createOriginalFileOptionPane();

	protected abstract JPanel createReportFileOptionPane();

	protected abstract JPanel createResultFileOptionPane();

	/**
	 * Called when the change button next to the variable report type is clicked; the subclass
	 * opens its own editor for the variable setup.
	 */
	protected abstract void editReportTypeVariable();

	protected ButtonGroup getButtonGroupReportType() {
		if (this.mbtngrpReportType == null)
			this.mbtngrpReportType = new ButtonGroup();
		return this.mbtngrpReportType;
	}

	protected JButton getButtonReportLocaleChangeVariableSetup() {
		if (this.mbtnReportLocaleChangeVariableSetup == null) {
			// Built once and cached; the listener is added only on first creation, so repeated
			// calls do not stack handlers.
			this.mbtnReportLocaleChangeVariableSetup = new JButton(this.getTextChange());
			this.mbtnReportLocaleChangeVariableSetup.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					APitStopFilesPane.this.editReportTypeVariable();
				}
			});
		}
		return this.mbtnReportLocaleChangeVariableSetup;
	}

	protected PitStopLocaleComboBox getComboBoxReportLocaleFix() {
		if (this.mcmbReportLocaleFix == null)
			this.mcmbReportLocaleFix = new PitStopLocaleComboBox();
		return this.mcmbReportLocaleFix;
	}

	protected PitStopReportComboBox getComboBoxReportTypeFix() {
		if (this.mcmbReportTypeFix == null)
			this.mcmbReportTypeFix = new PitStopReportComboBox();
		return this.mcmbReportTypeFix;
	}

	@Override
	public void getData(Map<String,String> mapSetup) {
		// Field text is written as is, so an empty field yields an empty string, never a missing
		// key.
		mapSetup.put("originalName", this.getFieldOriginalFileName().getText());
		mapSetup.put("originalTag", this.getFieldOriginalFileTag().getText());

		mapSetup.put("preflightName", this.getFieldResultFileName().getText());
		mapSetup.put("preflightTag", this.getFieldResultFileTag().getText());

		// The report type is stored only while the fixed radio is selected, and an empty selection
		// (index -1) is stored as an empty string instead of calling toString on null. For
		// example, fixed selected with an item chosen gives that item's text; variable selected
		// gives "".
		mapSetup.put("reportTypeFix", this.getFieldRadioReportTypeFix().isSelected() ? (this.getComboBoxReportTypeFix().getSelectedIndex() == -1 ? "" : this.getComboBoxReportTypeFix().getSelectedItem().toString()) : "");
		// The locale code follows the same rule: empty unless the fixed radio is selected.
		mapSetup.put("reportLocaleFix", this.getFieldRadioReportTypeFix().isSelected() ? this.getComboBoxReportLocaleFix().getSelectedCode() : "");

		// The XML from the subclass is stored only in variable mode, so setData can later tell the
		// modes apart by whether this value is empty.
		mapSetup.put("reportTypeVariableXML", this.getFieldRadioReportTypeVariable().isSelected() ? this.getReportTypeVariableXML() : "");

		mapSetup.put("reportName", this.getFieldReportFileName().getText());
		mapSetup.put("reportTag", this.getFieldReportFileTag().getText());
	}

	protected JTextField getFieldOriginalFileName() {
		if (this.mtfOriginalFileName == null) {
			// Every name and tag field reports document edits to the inherited change listener, so
			// typing marks the setup as changed.
			this.mtfOriginalFileName = this.createMacroTextField(15);
			this.mtfOriginalFileName.getDocument().addDocumentListener(this.getChangeListener());
		}
		return this.mtfOriginalFileName;
	}

	protected JTextField getFieldOriginalFileTag() {
		if (this.mtfOriginalFileTag == null) {
			this.mtfOriginalFileTag = this.createMacroTextField(15);
			this.mtfOriginalFileTag.getDocument().addDocumentListener(this.getChangeListener());
		}
		return this.mtfOriginalFileTag;
	}

	protected JRadioButton getFieldRadioReportTypeVariable() {
		if (this.mrbtnReportTypeVariable == null) {
			this.mrbtnReportTypeVariable = new LRadioButton(this.getTextVariableValue());
			// Adding the button to the shared group on creation means whichever radio getter runs
			// first, both end up in the same group once both have been requested.
			this.getButtonGroupReportType().add(this.mrbtnReportTypeVariable);
			this.mrbtnReportTypeVariable.addActionListener(this.getChangeListener());
			// Clicking a radio first notifies the change listener and then refreshes which
			// controls are enabled.
			this.mrbtnReportTypeVariable.addActionListener(this.getListenerUpdateState());
		}
		return this.mrbtnReportTypeVariable;
	}

	protected JRadioButton getFieldRadioReportTypeFix() {
		if (this.mrbtnReportTypeFix == null) {
			this.mrbtnReportTypeFix = new LRadioButton(this.getTextFixedValue());
			this.getButtonGroupReportType().add(this.mrbtnReportTypeFix);
			this.mrbtnReportTypeFix.addActionListener(this.getChangeListener());
			this.mrbtnReportTypeFix.addActionListener(this.getListenerUpdateState());
		}
		return this.mrbtnReportTypeFix;
	}

	protected JTextField getFieldReportFileName() {
		if (this.mtfReportFileName == null) {
			this.mtfReportFileName = this.createMacroTextField(15);
			this.mtfReportFileName.getDocument().addDocumentListener(this.getChangeListener());
		}
		return this.mtfReportFileName;
	}

	protected JTextField getFieldReportFileTag() {
		if (this.mtfReportFileTag == null) {
			this.mtfReportFileTag = this.createMacroTextField(15);
			this.mtfReportFileTag.getDocument().addDocumentListener(this.getChangeListener());
		}
		return this.mtfReportFileTag;
	}

	protected JTextField getFieldResultFileName() {
		if (this.mtfResultFileName == null) {
			this.mtfResultFileName = this.createMacroTextField(15);
			this.mtfResultFileName.getDocument().addDocumentListener(this.getChangeListener());
		}
		return this.mtfResultFileName;
	}

	protected JTextField getFieldResultFileTag() {
		if (this.mtfResultFileTag == null) {
			this.mtfResultFileTag = this.createMacroTextField(15);
			this.mtfResultFileTag.getDocument().addDocumentListener(this.getChangeListener());
		}
		return this.mtfResultFileTag;
	}

	protected JLabel getLabelOriginalFileName() {
		if (this.mlblOriginalFileName == null)
			this.mlblOriginalFileName = new JLabel(this.getTextFileName());
		return this.mlblOriginalFileName;
	}

	protected JLabel getLabelOriginalFileTag() {
		if (this.mlblOriginalFileTag == null)
			this.mlblOriginalFileTag = new JLabel(this.getTextFileTag());
		return this.mlblOriginalFileTag;
	}

	protected JLabel getLabelReportFileName() {
		if (this.mlblReportFileName == null)
			this.mlblReportFileName = new JLabel(this.getTextFileName());
		return this.mlblReportFileName;
	}

	protected JLabel getLabelReportFileTag() {
		if (this.mlblReportFileTag == null)
			this.mlblReportFileTag = new JLabel(this.getTextFileTag());
		return this.mlblReportFileTag;
	}

	protected JLabel getLabelReportLocaleFix() {
		if (this.mlblReportLocaleFix == null)
			this.mlblReportLocaleFix = new JLabel(this.getTextReportLocale());
		return this.mlblReportLocaleFix;
	}

	protected JLabel getLabelReportLocaleVariable() {
		if (this.mlblReportLocaleVariable == null)
			this.mlblReportLocaleVariable = new JLabel(this.getTextReportLocale());
		return this.mlblReportLocaleVariable;
	}

	protected JLabel getLabelReportType() {
		if (this.mlblReportType == null)
			this.mlblReportType = new JLabel(this.getTextReportType());
		return this.mlblReportType;
	}

	protected JLabel getLabelResultFileName() {
		if (this.mlblResultFileName == null)
			this.mlblResultFileName = new JLabel(this.getTextFileName());
		return this.mlblResultFileName;
	}

	protected JLabel getLabelResultFileTag() {
		if (this.mlblResultFileTag == null)
			this.mlblResultFileTag = new JLabel(this.getTextFileTag());
		return this.mlblResultFileTag;
	}

	protected ActionListener getListenerUpdateState() {
		if (this.mlistenerUpdateState == null) {
			this.mlistenerUpdateState = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					APitStopFilesPane.this.updateState();
				}
			};
		}
		return this.mlistenerUpdateState;
	}

	protected JPanel getPaneOriginalFile() {
		if (this.mpnlOriginalFile == null) {
			this.mpnlOriginalFile = new JPanel();
			this.mpnlOriginalFile.setLayout(new GridBagLayout());
			int iRow = 0;
			// Label and field share a row; iRow is advanced only after the field so the next pair
			// starts on a new row.
			LGUtil.addComp(this.getLabelOriginalFileName(), this.mpnlOriginalFile, 0, iRow, 1, 1, 0, 0, 0, new Insets(0,0,0,0), GridBagConstraints.LINE_END, 0.0, 0.0);
			LGUtil.addComp(this.getFieldOriginalFileName(), this.mpnlOriginalFile, 1, iRow++, 1, 1, 0, 0, 0, new Insets(0,8,0,0), GridBagConstraints.LINE_START, 1.0, 0.0);
			// The tag row is added only when the constructor flag allowed it, so with the flag off
			// the options row moves up to row 1.
			if ((Boolean)this.getClientProperty("FileTag.enabled")) {
				LGUtil.addComp(this.getLabelOriginalFileTag(), this.mpnlOriginalFile, 0, iRow, 1, 1, 0, 0, 0, new Insets(8,0,0,0), GridBagConstraints.LINE_END, 0.0, 0.0);
				LGUtil.addComp(this.getFieldOriginalFileTag(), this.mpnlOriginalFile, 1, iRow++, 1, 1, 0, 0, 0, new Insets(8,8,0,0), GridBagConstraints.LINE_START, 1.0, 0.0);
			}
			// A null options panel from the subclass leaves the row out. A null result is not
			// cached, so createOriginalFileOptionPane is called again on each access.
			if (this.getPaneOriginalFileOptions() != null)
				LGUtil.addComp(this.getPaneOriginalFileOptions(), this.mpnlOriginalFile, 0, iRow++, 2, 1, 0, 0, 0, new Insets(8,0,0,0), GridBagConstraints.LINE_START, 0.0, 0.0);
		}
		return this.mpnlOriginalFile;
	}

	protected JPanel getPaneOriginalFileOptions() {
		if (this.mpnlOriginalFileOption == null)
			this.mpnlOriginalFileOption = this.createOriginalFileOptionPane();
		return this.mpnlOriginalFileOption;
	}

	protected JPanel getPaneReportFile() {
		if (this.mpnlReportFile == null) {
			this.mpnlReportFile = new JPanel();
			this.mpnlReportFile.setLayout(new GridBagLayout());
			int iRow = 0;
			// FIRST_LINE_END keeps the label aligned to the top of the multi-row report type panel
			// instead of its vertical center.
			LGUtil.addComp(this.getLabelReportType(), this.mpnlReportFile, 0, iRow, 1, 1, 0, 0, 0, new Insets(0,0,0,0), GridBagConstraints.FIRST_LINE_END, 0.0, 0.0);
			LGUtil.addComp(this.getPaneReportType(), this.mpnlReportFile, 1, iRow++, 1, 1, 0, 0, 0, new Insets(0,8,0,0), GridBagConstraints.LINE_START, 0.0, 0.0);
			LGUtil.addComp(this.getLabelReportFileName(), this.mpnlReportFile, 0, iRow, 1, 1, 0, 0, 0, new Insets(8,0,0,0), GridBagConstraints.LINE_END, 0.0, 0.0);
			// Unlike the original file tab, the report and result name fields use HORIZONTAL fill,
			// so they stretch with the panel.
			LGUtil.addComp(this.getFieldReportFileName(), this.mpnlReportFile, 1, iRow++, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(8,8,0,0), GridBagConstraints.LINE_START, 1.0, 0.0);
			if ((Boolean)this.getClientProperty("FileTag.enabled")) {
				LGUtil.addComp(this.getLabelReportFileTag(), this.mpnlReportFile, 0, iRow, 1, 1, 0, 0, 0, new Insets(8,0,0,0), GridBagConstraints.LINE_END, 0.0, 0.0);
				LGUtil.addComp(this.getFieldReportFileTag(), this.mpnlReportFile, 1, iRow++, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(8,8,0,0), GridBagConstraints.LINE_START, 1.0, 0.0);
			}
			if (this.getPaneReportFileOptions() != null)
				LGUtil.addComp(this.getPaneReportFileOptions(), this.mpnlReportFile, 0, iRow++, 2, 1, 0, 0, 0, new Insets(8,0,0,0), GridBagConstraints.LINE_START, 0.0, 0.0);
		}
		return this.mpnlReportFile;
	}

	protected JPanel getPaneReportFileOptions() {
		if (this.mpnlReportFileOption == null)
			this.mpnlReportFileOption = this.createReportFileOptionPane();
		return this.mpnlReportFileOption;
	}

	protected JPanel getPaneReportType() {
		if (this.mpnlReportType == null) {
			this.mpnlReportType = new JPanel();
			this.mpnlReportType.setLayout(new GridBagLayout());
			// With variable mode enabled, a three-row grid is built: row 0 holds the fixed radio
			// and the type combo spanning columns 1 and 2, row 1 the locale label and combo, and
			// row 2 the variable radio, its locale label and the change button.
			if ((Boolean)this.getClientProperty("ReportTypeVariable.enabled")) {
				LGUtil.addComp(this.getFieldRadioReportTypeFix(), this.mpnlReportType, 0, 0, 1, 1, 0, 0, 0, new Insets(0,0,0,0), GridBagConstraints.LINE_START, 0.0, 0.0);
				LGUtil.addComp(this.getComboBoxReportTypeFix(), this.mpnlReportType, 1, 0, 2, 1, 0, 0, 0, new Insets(0,5,0,0), GridBagConstraints.LINE_START, 0.0, 0.0);
				LGUtil.addComp(this.getLabelReportLocaleFix(), this.mpnlReportType, 1, 1, 1, 1, 0, 0, 0, new Insets(5,5,0,0), GridBagConstraints.LINE_END, 0.0, 0.0);
				LGUtil.addComp(this.getComboBoxReportLocaleFix(), this.mpnlReportType, 2, 1, 1, 1, 0, 0, 0, new Insets(5,5,0,0), GridBagConstraints.LINE_START, 0.0, 0.0);
				LGUtil.addComp(this.getFieldRadioReportTypeVariable(), this.mpnlReportType, 0, 2, 1, 1, 0, 0, 0, new Insets(5,0,0,0), GridBagConstraints.LINE_START, 0.0, 0.0);
				LGUtil.addComp(this.getLabelReportLocaleVariable(), this.mpnlReportType, 1, 2, 1, 1, 0, 0, 0, new Insets(5,5,0,0), GridBagConstraints.LINE_END, 0.0, 0.0);
				LGUtil.addComp(this.getButtonReportLocaleChangeVariableSetup(), this.mpnlReportType, 2, 2, 1, 1, 0, 0, 0, new Insets(5,5,0,0), GridBagConstraints.LINE_START, 0.0, 0.0);
			} else {
				LGUtil.addComp(this.getComboBoxReportTypeFix(), this.mpnlReportType, 1, 0, 2, 1, 0, 0, 0, new Insets(0,5,0,0), GridBagConstraints.LINE_START, 0.0, 0.0);
				LGUtil.addComp(this.getLabelReportLocaleFix(), this.mpnlReportType, 1, 1, 1, 1, 0, 0, 0, new Insets(5,5,0,0), GridBagConstraints.LINE_END, 0.0, 0.0);
				LGUtil.addComp(this.getComboBoxReportLocaleFix(), this.mpnlReportType, 2, 1, 1, 1, 0, 0, 0, new Insets(5,5,0,0), GridBagConstraints.LINE_START, 0.0, 0.0);
			}
		}
		return this.mpnlReportType;
	}

	protected JPanel getPaneResultFile() {
		if (this.mpnlResultFile == null) {
			this.mpnlResultFile = new JPanel();
			this.mpnlResultFile.setLayout(new GridBagLayout());
			int iRow = 0;
			LGUtil.addComp(this.getLabelResultFileName(), this.mpnlResultFile, 0, iRow, 1, 1, 0, 0, 0, new Insets(0,0,0,0), GridBagConstraints.LINE_END, 0.0, 0.0);
			LGUtil.addComp(this.getFieldResultFileName(), this.mpnlResultFile, 1, iRow++, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(0,8,0,0), GridBagConstraints.LINE_START, 1.0, 0.0);
			if ((Boolean)this.getClientProperty("FileTag.enabled")) {
				LGUtil.addComp(this.getLabelResultFileTag(), this.mpnlResultFile, 0, iRow, 1, 1, 0, 0, 0, new Insets(8,0,0,0), GridBagConstraints.LINE_END, 0.0, 0.0);
				LGUtil.addComp(this.getFieldResultFileTag(), this.mpnlResultFile, 1, iRow++, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(8,8,0,0), GridBagConstraints.LINE_START, 1.0, 0.0);
			}
			if (this.getPaneResultFileOptions() != null)
				LGUtil.addComp(this.getPaneResultFileOptions(), this.mpnlResultFile, 0, iRow++, 2, 1, 0, 0, 0, new Insets(8,0,0,0), GridBagConstraints.LINE_START, 0.0, 0.0);
		}
		return this.mpnlResultFile;
	}

	protected JPanel getPaneResultFileOptions() {
		if (this.mpnlResultFileOption == null)
			this.mpnlResultFileOption = this.createResultFileOptionPane();
		return this.mpnlResultFileOption;
	}

	protected abstract String getReportTypeVariableXML();

	protected JTabbedPane getTabFiles() {
		if (this.mtbpFiles == null) {
			this.mtbpFiles = new JTabbedPane();
			// Tabs are added in the order result, report, original; building them here creates
			// every panel, label and field through the lazy getters.
			this.mtbpFiles.addTab(this.getTextResultFile(), this.getPaneResultFile());
			this.mtbpFiles.addTab(this.getTextReportFile(), this.getPaneReportFile());
			this.mtbpFiles.addTab(this.getTextOriginalFile(), this.getPaneOriginalFile());
		}
		return this.mtbpFiles;
	}

	protected abstract String getTextChange();

	protected abstract String getTextFileName();

	protected abstract String getTextFileTag();

	protected abstract String getTextFixedValue();

	protected abstract String getTextOriginalFile();

	protected abstract String getTextReportFile();

	protected abstract String getTextReportLocale();

	protected abstract String getTextReportType();

	protected abstract String getTextResultFile();

	protected abstract String getTextVariableValue();

	@Override
	public void setData(Map<String,String> mapSetup) {
		// The change listener is turned off while the fields are filled and turned back on at the
		// end, so loading a setup is not reported as an edit by the user.
		this.getChangeListener().setEnabled(false);
			// A null map and a missing key are treated the same and fall back to a default name
			// pattern; the tag fields fall back to an empty string.
			this.getFieldOriginalFileName().setText(mapSetup != null && mapSetup.get("originalName") != null ? mapSetup.get("originalName") : "%F%_orig%E%");
			this.getFieldOriginalFileTag().setText(mapSetup != null && mapSetup.get("originalTag") != null ? mapSetup.get("originalTag") : "");

			this.getFieldResultFileName().setText(mapSetup != null && mapSetup.get("preflightName") != null ? mapSetup.get("preflightName") : "%F%%E%");
			this.getFieldResultFileTag().setText(mapSetup != null && mapSetup.get("preflightTag") != null ? mapSetup.get("preflightTag") : "");

			// An empty string selects nothing that matches, in which case the combo keeps whatever
			// its own setSelectedItem does with an unknown value.
			this.getComboBoxReportTypeFix().setSelectedItem(mapSetup == null || mapSetup.get("reportTypeFix") == null ? "" : mapSetup.get("reportTypeFix"));
			this.getComboBoxReportLocaleFix().setSelectedCode(mapSetup == null || mapSetup.get("reportLocaleFix") == null ? "" : mapSetup.get("reportLocaleFix"));
			// Variable mode is chosen only when the XML value is present and non-empty. For
			// example, a null map, a missing key or "" all lead to fixed mode with no XML passed
			// to the subclass.
			if (mapSetup != null && mapSetup.get("reportTypeVariableXML") != null && mapSetup.get("reportTypeVariableXML").length() > 0) {
				this.setReportTypeVariableXML(mapSetup.get("reportTypeVariableXML"));
				this.getFieldRadioReportTypeVariable().setSelected(true);
			} else {
				this.getFieldRadioReportTypeFix().setSelected(true);
			}
			// Forces the fixed radio to the opposite of the variable radio, so exactly one of the
			// two ends up selected.
			this.getFieldRadioReportTypeFix().setSelected(!this.getFieldRadioReportTypeVariable().isSelected());

			this.getFieldReportFileName().setText(mapSetup == null || mapSetup.get("reportName") == null ? "%F%_log%E%" : mapSetup.get("reportName"));
			this.getFieldReportFileTag().setText(mapSetup == null || mapSetup.get("reportTag") == null ? "" : mapSetup.get("reportTag"));
			// Called directly because setSelected on a radio button fires no action event, so the
			// update-state listener would not run.
			this.updateState();
		this.getChangeListener().setEnabled(true);
	}

	@Override
	public void setEnabled(boolean fEnabled) {
		super.setEnabled(fEnabled);

		this.getPaneResultFile().setEnabled(fEnabled);
		this.getPaneReportFile().setEnabled(fEnabled);
		this.getPaneOriginalFile().setEnabled(fEnabled);
	}

	/**
	 * Receives the non-empty XML from setData when variable mode is loaded;
	 * getReportTypeVariableXML must return it again for getData.
	 */
	protected abstract void setReportTypeVariableXML(String xml);

	/**
	 * Enables each control from the radio it belongs to. For example, with the fixed radio
	 * selected the type combo, locale label and locale combo are enabled while the variable label
	 * and change button are disabled, and the reverse holds with the variable radio selected.
	 */
	private void updateState() {
		this.getComboBoxReportTypeFix().setEnabled(this.getFieldRadioReportTypeFix().isSelected());
		this.getLabelReportLocaleFix().setEnabled(this.getFieldRadioReportTypeFix().isSelected());
		this.getComboBoxReportLocaleFix().setEnabled(this.getFieldRadioReportTypeFix().isSelected());

		this.getLabelReportLocaleVariable().setEnabled(this.getFieldRadioReportTypeVariable().isSelected());
		this.getButtonReportLocaleChangeVariableSetup().setEnabled(this.getFieldRadioReportTypeVariable().isSelected());
	}
}
