/*
 * Builds a Swing settings panel that stacks titled sections: profile and actions, certified PDF,
 * files, and an optional block of extra handling panes for ok, warning and error preflight
 * outcomes. Subclasses supply every sub-pane and every title text through the abstract factory and
 * text methods. The getters build each piece on first use, cache it in a field and attach the
 * shared change listener from the parent class. getData and setData walk the same sub-panes to
 * copy settings out to and in from a string map, and setData keeps the change listener off while
 * it loads.
 */
package se.obmevo.external.pitstop.ui.deprecated.cop;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathExpressionException;

import se.obmevo.ui.LGUtil;

/**
 * Subclasses must implement every factory and text method; the three extra handling factories may
 * return null to leave that pane out, while the other factories are expected to return a pane.
 */
public abstract class APitStopPreflightPane extends APitStopChangePane {
	private static final long serialVersionUID = 1L;

    private JLabel mlblTitleActionProfile;
    private APitStopProfileAndActionsSetupPane mpnlActionProfile;

    private JLabel mlblTitleCertifiedPDF;
    private APitStopCertificationSetupPane mpnlCertifiedPDF;

    private JLabel mlblTitleFiles;
    private APitStopFilesPane mpnlFiles;

    private JLabel mlblTitleExtras;
    private JPanel mpnlExtras;
    
    /**
     * Each stays null when its factory returns null, and then its getter calls the factory again
     * on every later call.
     */
    private APitStopProfileExtraOkPane          mpnlExtraOk;
    private APitStopProfileExtraWarningPane mpnlExtraWarning;
    private APitStopProfileExtraErrorPane   mpnlExtraError;
    
    
    
    /**
     * Create a panel containing the basic PitStop settings such as Profile, different Actions and
     * file related settings.
     * @param fShowFileTagField Flag to show the File Tag field
     * @param fEnableVariableProfileAction flag indicating that the profile variable can be selected
     * @param fEnableVariableReportType flag indicating that the report type variable can be selected
     */
    public APitStopPreflightPane(boolean fShowFileTagField, boolean fEnableVariableProfileAction, boolean fEnableVariableReportType) {
        // The three flags are stored as client properties on this pane before createGUI runs,
        // which is where the sub-panes are first built through the factory methods.
        putClientProperty("FileTag.enabled", fShowFileTagField);
        putClientProperty("ActionProfileVariable.enabled", fEnableVariableProfileAction);
        putClientProperty("ReportTypeVariable.enabled", fEnableVariableReportType);
        // Because this runs inside the constructor, subclass overrides of the factory and text
        // methods execute before the subclass's own field initializers and constructor body have
        // run.
        createGUI();
    }
    

    protected abstract APitStopCertificationSetupPane createCertificationPane();
    protected abstract APitStopProfileExtraErrorPane createExtraErrorHandlingPane();
    protected abstract APitStopProfileExtraOkPane  createExtraOkHandlingPane();
    protected abstract APitStopProfileExtraWarningPane createExtraWarningHandlingPane();
    protected abstract APitStopFilesPane createFilesPane();

    
    /**
     * Creates the main GUI by adding all GUI elements
     */
    protected void createGUI() {
        // removeAll lets createGUI run again without adding duplicates; a rebuild reuses the
        // cached labels and panes instead of creating new ones.
        removeAll();
        setLayout (new GridBagLayout());
        // Each section takes two rows, a title then its pane, so the layout uses rows 0 to 5, or 0
        // to 7 when the extras block exists; titles after the first get a 21 pixel top gap, and
        // panes are indented 8 pixels on each side.
        int iRow = 0;
        LGUtil.addComp (getLabelTitleProfileAndActions(), this, 0, iRow++, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);
        LGUtil.addComp (getPaneProfileAndActions(),    this, 0, iRow++, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(8, 8, 0, 8), GridBagConstraints.LINE_START, 1.0, 0.0);
        LGUtil.addComp (getLabelTitleCertifiedPDF(), this, 0, iRow++, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(21, 0, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);
        LGUtil.addComp (getPaneCertification(),         this, 0, iRow++, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(8, 8, 0, 8), GridBagConstraints.LINE_START, 1.0, 0.0);
        LGUtil.addComp (getLabelTitleFiles(),          this, 0, iRow++, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(21, 0, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);
        LGUtil.addComp (getPaneFiles(),          this, 0, iRow++, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(8, 8, 0, 8), GridBagConstraints.LINE_START, 1.0, 0.0);
        // The extras title and block are added only when at least one of the three extra handling
        // factories returns a pane.
        if(getPaneExtras()!=null) {
            LGUtil.addComp (getLabelTitleExtras(),    this, 0, iRow++, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(21, 0, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);
            LGUtil.addComp (getPaneExtras(),    this, 0, iRow++, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(8, 8, 0, 8), GridBagConstraints.LINE_START, 1.0, 0.0);
        }
    }    
    
    protected abstract APitStopProfileAndActionsSetupPane createProfileAndActionsPane();
    protected abstract String getTextProfileAndActions();
    protected abstract String getTextCertifiedPDF();
    protected abstract String getTextExtras();
    protected abstract String getTextFiles();
    protected abstract String getTextHandlingIfPreflightHasErrors();
    protected abstract String getTextHandlingIfPreflightHasWarnings();
    protected abstract String getTextHandlingIfPreflightIsOk();

    
    /* (non-Javadoc)
     * @see se.obmevo.external.pitstop.ui.deprecated.cop.APitStopChangePane#getData(java.util.Map)
     */
    @Override
    public void getData(Map<String, String> mapSetup) {
        // Sub-panes write their own keys in this order, so a key written by two panes keeps the
        // later value; the certification pane is stored as a single XML string under
        // certifiedPDFSetupXML.
        getPaneProfileAndActions().getData(mapSetup);
        mapSetup.put("certifiedPDFSetupXML", getPaneCertification().getXML());
        getPaneFiles().getData(mapSetup);
        // Each extra pane is optional and is skipped when its factory returned null.
        if(getPaneExtraOkHandling()!=null)
            getPaneExtraOkHandling().getData(mapSetup);
        if(getPaneExtraWarningHandling()!=null)
            getPaneExtraWarningHandling().getData(mapSetup);
        if(getPaneExtraErrorHandling()!=null)
            getPaneExtraErrorHandling().getData(mapSetup);
    }

    
    /**
     * Title labels are created once through the inherited createTitleLabel and given their text on
     * creation, so later changes to the text method do not reach an existing label.
     */
    protected JLabel getLabelTitleProfileAndActions() {
        if(mlblTitleActionProfile==null) {
            mlblTitleActionProfile = createTitleLabel();
            mlblTitleActionProfile.setText(getTextProfileAndActions());
        }
        return mlblTitleActionProfile;
    }

    protected JLabel getLabelTitleCertifiedPDF() {
        if(mlblTitleCertifiedPDF==null) {
            mlblTitleCertifiedPDF = createTitleLabel();
            mlblTitleCertifiedPDF.setText(getTextCertifiedPDF());
        }
        return mlblTitleCertifiedPDF;
    }
    protected JLabel getLabelTitleExtras() {
        if(mlblTitleExtras==null) {
            mlblTitleExtras = createTitleLabel();
            mlblTitleExtras.setText(getTextExtras());
        }
        return mlblTitleExtras;
    }
    protected JLabel getLabelTitleFiles() {
        if(mlblTitleFiles==null) {
            mlblTitleFiles = createTitleLabel();
            mlblTitleFiles.setText(getTextFiles());
        }
        return mlblTitleFiles;
    }

    /**
     * The factory must return a pane here, since addChangeListener is called on the result without
     * a null check; the files and profile getters follow the same rule.
     */
    protected APitStopCertificationSetupPane getPaneCertification() {
        if(mpnlCertifiedPDF==null) {
            mpnlCertifiedPDF = createCertificationPane();
            mpnlCertifiedPDF.addChangeListener(getChangeListener());
        }
        return mpnlCertifiedPDF;
    }

    /**
     * Unlike the required panes, a null from the factory is allowed; the border and listener are
     * set only on a real pane, and the title border uses the text for the error case.
     */
    protected APitStopProfileExtraErrorPane getPaneExtraErrorHandling() {
        if(mpnlExtraError==null) {
            mpnlExtraError = createExtraErrorHandlingPane();
            if(mpnlExtraError!=null) {
                mpnlExtraError.addChangeListener(getChangeListener());
                mpnlExtraError.setBorder(new TitledBorder(getTextHandlingIfPreflightHasErrors()));
            }
        }
        return mpnlExtraError;
    }
    
    protected APitStopProfileExtraOkPane getPaneExtraOkHandling() {
        if(mpnlExtraOk==null) {
            mpnlExtraOk = createExtraOkHandlingPane();
            if(mpnlExtraOk!=null) {
                mpnlExtraOk.addChangeListener(getChangeListener());
                mpnlExtraOk.setBorder(new TitledBorder(getTextHandlingIfPreflightIsOk()));
            }
        }
        return mpnlExtraOk;
    }
        
        
    protected APitStopProfileExtraWarningPane getPaneExtraWarningHandling() {
        if(mpnlExtraWarning==null) {
            mpnlExtraWarning = createExtraWarningHandlingPane();
            if(mpnlExtraWarning!=null) {
                mpnlExtraWarning.addChangeListener(getChangeListener());
                mpnlExtraWarning.setBorder(new TitledBorder(getTextHandlingIfPreflightHasWarnings()));
            }
        }
        return mpnlExtraWarning;
    }  
    
    protected JPanel getPaneExtras() {
        // The block is created only once and only when at least one extra pane exists; otherwise
        // null is returned and checked again on the next call. Panes are stacked in the order ok,
        // warning, error, each row with a 2 pixel top inset, so with only warning and error
        // present they take rows 0 and 1.
        if(mpnlExtras==null && (getPaneExtraOkHandling()!=null || getPaneExtraWarningHandling()!=null || getPaneExtraErrorHandling()!=null)) {
            mpnlExtras = new JPanel();
            mpnlExtras.setLayout(new GridBagLayout());
            int iRow=0;
            if(getPaneExtraOkHandling()!=null) {
                LGUtil.addComp(getPaneExtraOkHandling(), mpnlExtras, 0, iRow++, 1,1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(2,0,0,0), GridBagConstraints.LINE_START, 1.0, 0.0);
            }
            if(getPaneExtraWarningHandling()!=null) {
                LGUtil.addComp(getPaneExtraWarningHandling(), mpnlExtras, 0, iRow++, 1,1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(2,0,0,0), GridBagConstraints.LINE_START, 1.0, 0.0);
            }
            if(getPaneExtraErrorHandling()!=null) {
                LGUtil.addComp(getPaneExtraErrorHandling(), mpnlExtras, 0, iRow++, 1,1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(2,0,0,0), GridBagConstraints.LINE_START, 1.0, 0.0);
            }
        }
        return mpnlExtras;
    }

    protected APitStopFilesPane getPaneFiles() {
        if(mpnlFiles==null) {
            mpnlFiles = createFilesPane();
            mpnlFiles.addChangeListener(getChangeListener());
        }
        return mpnlFiles;
    }
    
    protected APitStopProfileAndActionsSetupPane getPaneProfileAndActions() {
        if(mpnlActionProfile==null) {
            mpnlActionProfile = createProfileAndActionsPane();
            mpnlActionProfile.addChangeListener(getChangeListener());
        }
        return mpnlActionProfile;
    }




    /* (non-Javadoc)
     * @see se.obmevo.external.pitstop.ui.deprecated.cop.APitStopChangePane#setData(java.util.Map)
     */
    @Override
    public void setData(Map<String, String> mapSetup) {
        // The listener is off while the sub-panes are filled and turned back on at the end; only
        // the exceptions from setXML are caught, so an exception from any other sub-pane leaves
        // the method before the listener is re-enabled.
        getChangeListener().setEnabled(false);
        getPaneProfileAndActions().setData(mapSetup);
        getPaneFiles().setData(mapSetup);
        try {
            // A null map or a missing key passes an empty string to setXML. For example, an empty
            // map gives setXML(""), and any exception it throws is printed and the rest of the
            // load goes on.
            getPaneCertification().setXML((mapSetup!=null && mapSetup.get("certifiedPDFSetupXML")!=null ? mapSetup.get("certifiedPDFSetupXML") : ""));
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
        // Extra panes are loaded after the certification pane and only when their factories
        // produced them.
        if(getPaneExtraOkHandling()!=null)
            getPaneExtraOkHandling().setData(mapSetup);
        if(getPaneExtraWarningHandling()!=null)
            getPaneExtraWarningHandling().setData(mapSetup);
        if(getPaneExtraErrorHandling()!=null)
            getPaneExtraErrorHandling().setData(mapSetup);
        getChangeListener().setEnabled(true);
    }


    /**
     * 
     * @param fEnabled enable or disable pane
     */    
    @Override
    public void setEnabled(boolean fEnabled) {
        // Swing does not pass setEnabled on to child components, so each sub-pane is switched on
        // its own; the extras block and its panes are switched only when the block exists, and the
        // title labels are left unchanged.
        super.setEnabled(fEnabled);
        getPaneProfileAndActions().setEnabled(fEnabled);
        getPaneCertification().setEnabled(fEnabled);
        getPaneFiles().setEnabled(fEnabled);
        if(getPaneExtras()!=null) {
            getPaneExtras().setEnabled(fEnabled);
            if(getPaneExtraOkHandling()!=null)
                getPaneExtraOkHandling().setEnabled(fEnabled);
            if(getPaneExtraWarningHandling()!=null)
                getPaneExtraWarningHandling().setEnabled(fEnabled);
            if(getPaneExtraErrorHandling()!=null)
                getPaneExtraErrorHandling().setEnabled(fEnabled);
        }
    }
}
