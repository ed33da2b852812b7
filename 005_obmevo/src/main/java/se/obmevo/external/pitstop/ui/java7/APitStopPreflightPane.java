package se.obmevo.external.pitstop.ui.java7;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import se.obmevo.ui.LGUtil;

/**
 * The Class APitStopPreflightPane.
 */
public abstract class APitStopPreflightPane extends APitStopChangePane
{
	/**
	 * Each section is a title label followed by its pane. Both are built lazily by their getters
	 * and cached in these fields.
	 */
	private static final long serialVersionUID = 1L;

	private JLabel mlblTitleActionProfile;
	private APitStopProfileAndActionsPane mpnlProfileAndActions;
	
	private JLabel mlblTitleCertifiedPDF;
	private APitStopCertificationPane mpnlCertifiedPDF;

	private JLabel mlblTitleFiles;
	private APitStopFilesPane mpnlFiles;

	private JLabel mlblTitleExtras;
	private JPanel mpnlExtras;
	private APitStopProfileExtraOkPane mpnlExtraOk;
	private APitStopProfileExtraWarningPane mpnlExtraWarning;
	private APitStopProfileExtraErrorPane mpnlExtraError;
	
	/**
	 * Instantiates a new aPitStop preflight pane.
	 *
	 * @param fShowFileTagField the f show file tag field
	 * @param fEnableVariableProfileAction the f enable variable profile action field
	 * @param fEnableVariableReportType the f enable variable report type
	 */
	public APitStopPreflightPane(boolean fShowFileTagField, boolean fEnableVariableProfileAction, boolean fEnableVariableReportType)
	{
		super();
		// Subclass factories run inside createGUI() below, before any subclass field initializers.
		// These properties are set first so those factories can read them through
		// getClientProperty.
		putClientProperty("FileTag.enabled", fShowFileTagField);
		putClientProperty("ActionProfileVariable.enabled", fEnableVariableProfileAction);
		putClientProperty("ReportTypeVariable.enabled", fEnableVariableReportType);
		// This is called from the constructor, so the abstract create* and getText* methods run on
		// a subclass whose own fields are still at their default values.
		createGUI();
	}

	/**
	 * Creates the certification pane.
	 *
	 * @return the aPitStop certification pane
	 */
	protected abstract APitStopCertificationPane createCertificationPane();

	/**
	 * Creates the extra error handling pane.
	 *
	 * @return the aPitStop profile extra error pane
	 */
	protected abstract APitStopProfileExtraErrorPane createExtraErrorHandlingPane();

	/**
	 * Creates the extra ok handling pane.
	 *
	 * @return the aPitStop profile extra ok pane
	 */
	protected abstract APitStopProfileExtraOkPane createExtraOkHandlingPane();

	/**
	 * Creates the extra warning handling pane.
	 *
	 * @return the aPitStop profile extra warning pane
	 */
	protected abstract APitStopProfileExtraWarningPane createExtraWarningHandlingPane();

	/**
	 * Creates the files pane.
	 *
	 * @return the aPitStop files pane
	 */
	protected abstract APitStopFilesPane createFilesPane();

	/**
	 * Creates the gui.
	 */
	protected void createGUI()
	{
		setLayout(new GridBagLayout());

		// Rows are handed out in sequence, so the full layout uses rows 0 to 7. Inserting a
		// section only means adding a pair of calls with iRow++.
		int iRow = 0;
		LGUtil.addComp(getLabelTitleProfileAndActions(), this, 0, iRow++, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);
		LGUtil.addComp(getPaneProfileAndActions(), this, 0, iRow++, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(8, 8, 0, 8), GridBagConstraints.LINE_START, 1.0, 0.0);

		// Title labels after the first get a top inset of 21 to separate sections. The panes under
		// each title are indented by 8 on the left and right.
		LGUtil.addComp(getLabelTitleCertifiedPDF(), this, 0, iRow++, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(21, 0, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);
		LGUtil.addComp(getPaneCertification(), this, 0, iRow++, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(8, 8, 0, 8), GridBagConstraints.LINE_START, 1.0, 0.0);

		LGUtil.addComp(getLabelTitleFiles(), this, 0, iRow++, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(21, 0, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);
		LGUtil.addComp(getPaneFiles(), this, 0, iRow++, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(8, 8, 0, 8), GridBagConstraints.LINE_START, 1.0, 0.0);

		// This is null only when all three extra factories return null. In that case the extras
		// title and pane are left out, and the layout ends after the files section at row 6.
		if(getPaneExtras() != null)
		{
			LGUtil.addComp(getLabelTitleExtras(), this, 0, iRow++, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(21, 0, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);
			LGUtil.addComp(getPaneExtras(), this, 0, iRow++, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(8, 8, 0, 8), GridBagConstraints.LINE_START, 1.0, 0.0);
		}
	}

	/**
	 * Creates the profile and actions pane.
	 *
	 * @return the aPitStop profile and actions pane
	 */
	protected abstract APitStopProfileAndActionsPane createProfileAndActionsPane();

	/* (non-Javadoc)
	 * @see se.obmevo.external.pitstop.ui.java7.APitStopChangePane#getData(java.util.Map)
	 */
	@Override
	public void getData(Map<String, String> mapSetup)
	{
		// All subpanes write into the same caller-supplied map, one after another. The optional
		// extra panes take part only when their factory returned a pane.
		getPaneProfileAndActions().getData(mapSetup);
		getPaneCertification().getData(mapSetup);
		getPaneFiles().getData(mapSetup);
		if(getPaneExtraOkHandling() != null)
			getPaneExtraOkHandling().getData(mapSetup);
		if(getPaneExtraWarningHandling() != null)
			getPaneExtraWarningHandling().getData(mapSetup);
		if(getPaneExtraErrorHandling() != null)
			getPaneExtraErrorHandling().getData(mapSetup);
	}

	/**
	 * Gets the label title profile and actions.
	 *
	 * @return the label title profile and actions
	 */
	protected JLabel getLabelTitleProfileAndActions()
	{
		// The title text is read once, on first use. A later change to what
		// getTextProfileAndActions() returns does not update the label.
		if(mlblTitleActionProfile == null)
		{
			mlblTitleActionProfile = createTitleLabel();
			mlblTitleActionProfile.setText(getTextProfileAndActions());
		}
		return mlblTitleActionProfile;
	}

	/**
	 * Gets the label title certified pdf.
	 *
	 * @return the label title certified pdf
	 */
	protected JLabel getLabelTitleCertifiedPDF()
	{
		if(mlblTitleCertifiedPDF == null)
		{
			mlblTitleCertifiedPDF = createTitleLabel();
			mlblTitleCertifiedPDF.setText(getTextCertifiedPDF());
		}
		return mlblTitleCertifiedPDF;
	}

	/**
	 * Gets the label title extras.
	 *
	 * @return the label title extras
	 */
	protected JLabel getLabelTitleExtras()
	{
		if(mlblTitleExtras == null)
		{
			mlblTitleExtras = createTitleLabel();
			mlblTitleExtras.setText(getTextExtras());
		}
		return mlblTitleExtras;
	}

	/**
	 * Gets the label title files.
	 *
	 * @return the label title files
	 */
	protected JLabel getLabelTitleFiles()
	{
		if(mlblTitleFiles == null)
		{
			mlblTitleFiles = createTitleLabel();
			mlblTitleFiles.setText(getTextFiles());
		}
		return mlblTitleFiles;
	}

	/**
	 * Gets the pane certification.
	 *
	 * @return the pane certification
	 */
	protected APitStopCertificationPane getPaneCertification()
	{
		// The required panes are used without a null check. Their factories must return a non-null
		// pane, or addChangeListener throws a NullPointerException.
		if(mpnlCertifiedPDF == null)
		{
			mpnlCertifiedPDF = createCertificationPane();
			// Every subpane shares the one listener from getChangeListener(). That way, an edit in
			// any section reaches this pane's change handling.
			mpnlCertifiedPDF.addChangeListener(getChangeListener());
		}
		return mpnlCertifiedPDF;
	}

	/**
	 * Gets the pane extra error handling.
	 *
	 * @return the pane extra error handling
	 */
	protected APitStopProfileExtraErrorPane getPaneExtraErrorHandling()
	{
		// The extra panes are optional, so their factory may return null. When it does, the field
		// stays null and the factory is called again on each later getter call. A subclass
		// returning null must keep returning null.
		if(mpnlExtraError == null)
		{
			mpnlExtraError = createExtraErrorHandlingPane();
			if(mpnlExtraError != null)
			{
				mpnlExtraError.addChangeListener(getChangeListener());
				// The border text comes from getTextHandlingIfPreflightHasErrors(), so that method
				// must be usable during construction.
				mpnlExtraError.setBorder(new TitledBorder(getTextHandlingIfPreflightHasErrors()));
			}
		}
		return mpnlExtraError;
	}

	/**
	 * Gets the pane extra ok handling.
	 *
	 * @return the pane extra ok handling
	 */
	protected APitStopProfileExtraOkPane getPaneExtraOkHandling()
	{
		if(mpnlExtraOk == null)
		{
			mpnlExtraOk = createExtraOkHandlingPane();
			if(mpnlExtraOk != null)
			{
				mpnlExtraOk.addChangeListener(getChangeListener());
				mpnlExtraOk.setBorder(new TitledBorder(getTextHandlingIfPreflightIsOk()));
			}
		}
		return mpnlExtraOk;
	}

	/**
	 * Gets the pane extra warning handling.
	 *
	 * @return the pane extra warning handling
	 */
	protected APitStopProfileExtraWarningPane getPaneExtraWarningHandling()
	{
		if(mpnlExtraWarning == null)
		{
			mpnlExtraWarning = createExtraWarningHandlingPane();
			if(mpnlExtraWarning != null)
			{
				mpnlExtraWarning.addChangeListener(getChangeListener());
				mpnlExtraWarning.setBorder(new TitledBorder(getTextHandlingIfPreflightHasWarnings()));
			}
		}
		return mpnlExtraWarning;
	}

	/**
	 * Gets the pane extras.
	 *
	 * @return the pane extras
	 */
	protected JPanel getPaneExtras()
	{
		// The container is built on the first call where at least one extra pane exists. Only the
		// present panes get rows, so there are no gaps between them.
		if(mpnlExtras == null && (getPaneExtraOkHandling() != null || getPaneExtraWarningHandling() != null || getPaneExtraErrorHandling() != null))
		{
			mpnlExtras = new JPanel();
			mpnlExtras.setLayout(new GridBagLayout());
			int iRow = 0;
			if(getPaneExtraOkHandling() != null)
				LGUtil.addComp(getPaneExtraOkHandling(), mpnlExtras, 0, iRow++, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(2, 0, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);
			if(getPaneExtraWarningHandling() != null)
				LGUtil.addComp(getPaneExtraWarningHandling(), mpnlExtras, 0, iRow++, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(2, 0, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);
			if(getPaneExtraErrorHandling() != null)
				LGUtil.addComp(getPaneExtraErrorHandling(), mpnlExtras, 0, iRow++, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(2, 0, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);
		}
		return mpnlExtras;
	}

	/**
	 * Gets the pane files.
	 *
	 * @return the pane files
	 */
	protected APitStopFilesPane getPaneFiles()
	{
		if(mpnlFiles == null)
		{
			mpnlFiles = createFilesPane();
			mpnlFiles.addChangeListener(getChangeListener());
		}
		return mpnlFiles;
	}

	/**
	 * Gets the pane profile and actions.
	 *
	 * @return the pane profile and actions
	 */
	protected APitStopProfileAndActionsPane getPaneProfileAndActions()
	{
		if(mpnlProfileAndActions == null)
		{
			mpnlProfileAndActions = createProfileAndActionsPane();
			mpnlProfileAndActions.addChangeListener(getChangeListener());
		}
		return mpnlProfileAndActions;
	}

	/**
	 * Gets the text profile and actions.
	 *
	 * @return the text profile and actions
	 */
	protected abstract String getTextProfileAndActions();

	/**
	 * Gets the text certified pdf.
	 *
	 * @return the text certified pdf
	 */
	protected abstract String getTextCertifiedPDF();

	/**
	 * Gets the text extras.
	 *
	 * @return the text extras
	 */
	protected abstract String getTextExtras();

	/**
	 * Gets the text files.
	 *
	 * @return the text files
	 */
	protected abstract String getTextFiles();

	/**
	 * Gets the text handling if preflight has errors.
	 *
	 * @return the text handling if preflight has errors
	 */
	protected abstract String getTextHandlingIfPreflightHasErrors();

	/**
	 * Gets the text handling if preflight has warnings.
	 *
	 * @return the text handling if preflight has warnings
	 */
	protected abstract String getTextHandlingIfPreflightHasWarnings();

	/**
	 * Gets the text handling if preflight is ok.
	 *
	 * @return the text handling if preflight is ok
	 */
	protected abstract String getTextHandlingIfPreflightIsOk();

	/* (non-Javadoc)
	 * @see se.obmevo.external.pitstop.ui.java7.APitStopChangePane#setData(java.util.Map)
	 */
	@Override
	public void setData(Map<String, String> mapSetup)
	{
		// The listener is muted while values are loaded, so filling in the subpanes from mapSetup
		// is not reported as a user change. It is turned back on only after all panes have been
		// filled.
		getChangeListener().setEnabled(false);
		// The panes read from mapSetup in the same fixed order that getData writes them.
		getPaneProfileAndActions().setData(mapSetup);
		getPaneCertification().setData(mapSetup);
		getPaneFiles().setData(mapSetup);
		if(getPaneExtraOkHandling() != null)
			getPaneExtraOkHandling().setData(mapSetup);
		if(getPaneExtraWarningHandling() != null)
			getPaneExtraWarningHandling().setData(mapSetup);
		if(getPaneExtraErrorHandling() != null)
			getPaneExtraErrorHandling().setData(mapSetup);
		getChangeListener().setEnabled(true);
	}

	/* (non-Javadoc)
	 * @see se.obmevo.external.pitstop.ui.java7.APitStopChangePane#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean fEnabled)
	{
		super.setEnabled(fEnabled);
		getPaneProfileAndActions().setEnabled(fEnabled);
		getPaneCertification().setEnabled(fEnabled);
		getPaneFiles().setEnabled(fEnabled);
		// The extras container and each present extra pane are passed the flag here. They are
		// skipped when no extra pane exists.
		if(getPaneExtras() != null)
		{
			getPaneExtras().setEnabled(fEnabled);
			if(getPaneExtraOkHandling() != null)
				getPaneExtraOkHandling().setEnabled(fEnabled);
			if(getPaneExtraWarningHandling() != null)
				getPaneExtraWarningHandling().setEnabled(fEnabled);
			if(getPaneExtraErrorHandling() != null)
				getPaneExtraErrorHandling().setEnabled(fEnabled);
		}
	}
}
