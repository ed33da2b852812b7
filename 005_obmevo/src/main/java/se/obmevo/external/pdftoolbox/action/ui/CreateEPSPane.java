/*
 * A settings pane for an EPS-creation action that builds a panel of PostScript options and maps
 * each control to a string property named "createEPS.ps.*". createGUI builds the controls, lays
 * them out and attaches listeners. updateValues writes the control states into properties, and
 * valuesUpdated reads them back, filling in defaults for missing or empty values. updateState
 * enables each text field only while its checkbox is ticked. All three refresh methods run their
 * own work first and then delegate to the superclass.
 */
package se.obmevo.external.pdftoolbox.action.ui;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import se.obmevo.core.LUtil;
import se.obmevo.external.pdftoolbox.CallasSetupModel;
import se.obmevo.external.pdftoolbox.action.CreateEPSModel;
import se.obmevo.external.pdftoolbox.ui.AbstractResultFileSetupPane;
import se.obmevo.ui.LGUtil;

public class CreateEPSPane extends ActionPDFToolboxPane {
    
    private static final long serialVersionUID = 1L;

    /**
     * Holds every PostScript control. It is handed out through getInternalSettingPanels, so it
     * must exist (createGUI must have run) before that method is called.
     */
    private JPanel          mpnlPostscriptOptions;
    private JComboBox       mcmbPostscriptLevel;
    private JCheckBox       mchbPSPageInfo;
    private JCheckBox       mchbPSColorBars;
    private JCheckBox       mchbPSRegistrationMarks;
    private JCheckBox       mchbPSCutmarks;
    private JLabel          mlblCutmarkWeight;
    private JTextField      mtfCutmarkWeight;
    private JCheckBox       mchbPSSimulateOverprint;
    private JCheckBox       mchbPSPageRange;
    private JTextField      mtfPageRange;
    private JCheckBox       mchbPSBitmapResolution;
    private JTextField      mtfBitmapResolution;
    private JCheckBox       mchbPSGradientResolution;
    private JTextField      mtfGradientResolution;

    /**
     * Passes null as the report result setup class, so only clsResultSetup reaches the superclass.
     */
    public CreateEPSPane(
            Class<? extends AbstractResultFileSetupPane> clsResultSetup, 
            String strSetupVisibleOptions) throws InstantiationException, IllegalAccessException {
        
        super(clsResultSetup, null, strSetupVisibleOptions);
    }

    @Override
    protected CallasSetupModel createDefaultModel() {
        // Supplies the model that holds this pane's properties when no other model is given.
        return new CreateEPSModel();
    }

    @Override
    public void getInternalSettingPanels(List<JComponent> panels) {
        // Adding the PostScript panel before calling super puts it ahead of any panels the
        // superclass contributes to the list.
        panels.add(mpnlPostscriptOptions);
        super.getInternalSettingPanels(panels);
    }
    
    @Override
    protected void createGUI(
            Class<? extends AbstractResultFileSetupPane> clsResultSetup,
            Class<? extends AbstractResultFileSetupPane> clsReportResultSetup,
            String strSetupVisibleOptions) {
        
        //----------------------------------------------------------------------
        // Internal settings
        //----------------------------------------------------------------------
        int iRow = 0;
        mpnlPostscriptOptions = new JPanel(new GridBagLayout());
        mpnlPostscriptOptions.setOpaque(false);

        mpnlPostscriptOptions.setName(LUtil.getString("postscriptOptions"));
        
        // Shared by the four checkboxes that gate a text field, so that ticking or unticking one
        // immediately refreshes the enabled state through updateState.
        ActionListener alUpdate = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                updateState();
            }
        };
        
        // Level
        JLabel          lblLevel        = new JLabel(LUtil.getString("postscriptLevel"));
        // The level can only be 2 or 3; valuesUpdated falls back to "2" when no level is stored.
        mcmbPostscriptLevel     = new JComboBox();
        mcmbPostscriptLevel.addItem("2");
        mcmbPostscriptLevel.addItem("3");
        
        // Page information
        mchbPSPageInfo      = new JCheckBox(LUtil.getString("addPageInformation"));
        
        // Colorbars
        mchbPSColorBars     = new JCheckBox(LUtil.getString("addColorBars"));
        
        // Registration marks
        mchbPSRegistrationMarks     = new JCheckBox(LUtil.getString("addRegistrationMarks"));
        
        // Cutmarks
        mchbPSCutmarks  = new JCheckBox(LUtil.getString("addCutmarks"));
        
        // The cutmarks checkbox gets alUpdate here and the inherited mlistener later, so one click
        // notifies both listeners.
        mchbPSCutmarks.addActionListener(alUpdate);
       
        mlblCutmarkWeight   = new JLabel(LUtil.getString("lineWeight"));
        // Holds the cutmark line weight as free text in points. It is enabled only while cutmarks
        // are ticked, and 0.125 is the fallback weight.
        mtfCutmarkWeight    = new JTextField(5);
        JLabel          lblPT   = new JLabel("[pt]");
        lblPT.setForeground(Color.gray);
        
        // Simulate overprint
        mchbPSSimulateOverprint     = new JCheckBox(LUtil.getString("simulateOverprint"));
        
        // Page range
        mchbPSPageRange     = new JCheckBox(LUtil.getString("limitToPageRange"));
        mchbPSPageRange.addActionListener(alUpdate);
        // Holds the page range as typed text, such as the default "1-1000", with no parsing or
        // validation done here.
        mtfPageRange    = new JTextField(8);
        
        // Bitmap resolution
        mchbPSBitmapResolution  = new JCheckBox(LUtil.getString("bitmapResolution"));
        mchbPSBitmapResolution.addActionListener(alUpdate);
        mtfBitmapResolution     = new JTextField(8);

        // Gradient resolution
        mchbPSGradientResolution    = new JCheckBox(LUtil.getString("gradientResolution"));
        mchbPSGradientResolution.addActionListener(alUpdate);
        mtfGradientResolution   = new JTextField(8);
        
        JLabel lblPPI   = new JLabel("[ppi]");
        lblPPI.setForeground(Color.gray);
        JLabel lblPPI2   = new JLabel("[ppi]");
        lblPPI2.setForeground(Color.gray);
        
        // pnlCM places the cutmark checkbox, the weight label, the weight field and the "[pt]"
        // unit in one row of their own, so they occupy a single row of the outer panel.
        JPanel          pnlCM   = new JPanel(new GridBagLayout());
        pnlCM.setOpaque(false);
        LGUtil.addComp(mchbPSCutmarks, pnlCM, 0, 0, 1, 1, 0, 0,
                0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 0.0,
                0.0);
        LGUtil.addComp(mlblCutmarkWeight, pnlCM, 1, 0, 1, 1, 0, 0,
                    0, new Insets(0, 7, 0, 0), GridBagConstraints.LINE_START, 0.0,
                    0.0);
        LGUtil.addComp(mtfCutmarkWeight, pnlCM, 2, 0, 1, 1, 0, 0,
                0, new Insets(0, 3, 0, 0), GridBagConstraints.LINE_START, 0.0,
                0.0);
        LGUtil.addComp(lblPT, pnlCM, 3, 0, 1, 1, 0, 0,
                0, new Insets(0, 3, 0, 0), GridBagConstraints.LINE_START, 1.0,
                0.0);
        
        // pnlPR keeps the page-range checkbox and its field on one line.
        JPanel          pnlPR   = new JPanel(new GridBagLayout());
        pnlPR.setOpaque(false);
        LGUtil.addComp(mchbPSPageRange, pnlPR, 0, 0, 1, 1, 0, 0,
                0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 0.0,
                0.0);
        LGUtil.addComp(mtfPageRange, pnlPR, 1, 0, 1, 1, 0, 0,
                    0, new Insets(0, 7, 0, 0), GridBagConstraints.LINE_START, 1.0,
                    0.0);
        
        // pnlRES uses two rows (bitmap at y 0, gradient at y 1) that share columns, so both
        // resolution fields and their "[ppi]" labels line up vertically.
        JPanel          pnlRES   = new JPanel(new GridBagLayout());
        pnlRES.setOpaque(false);
        LGUtil.addComp(mchbPSBitmapResolution, pnlRES, 0, 0, 1, 1, 0, 0,
                0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 0.0,
                0.0);
        LGUtil.addComp(mtfBitmapResolution, pnlRES, 1, 0, 1, 1, 0, 0,
                    0, new Insets(0, 7, 0, 0), GridBagConstraints.LINE_START, 0.0,
                    0.0);
        LGUtil.addComp(lblPPI, pnlRES, 2, 0, 1, 1, 0, 0,
                0, new Insets(0, 3, 0, 0), GridBagConstraints.LINE_START, 1.0,
                0.0);
        LGUtil.addComp(mchbPSGradientResolution, pnlRES, 0, 1, 1, 1, 0, 0,
                0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 0.0,
                0.0);
        LGUtil.addComp(mtfGradientResolution, pnlRES, 1, 1, 1, 1, 0, 0,
                    0, new Insets(0, 7, 0, 0), GridBagConstraints.LINE_START, 0.0,
                    0.0);
        LGUtil.addComp(lblPPI2, pnlRES, 2, 1, 1, 1, 0, 0,
                0, new Insets(0, 3, 0, 0), GridBagConstraints.LINE_START, 1.0,
                0.0);
        
        //----------------------------------------------------------------------
        iRow = 0;
        // The level label and combo share row 0, because iRow is post-incremented only on the
        // combo, after which each later control takes the next row.
        LGUtil.addComp(lblLevel, mpnlPostscriptOptions, 0, iRow, 1, 1, 0, 0,
                0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_END, 0.0,
                0.0);
        LGUtil.addComp(mcmbPostscriptLevel, mpnlPostscriptOptions, 1, iRow++, 1, 1, 0, 0,
                0, new Insets(5, 5, 0, 0), GridBagConstraints.LINE_START, 1.0,
                0.0);
        LGUtil.addComp(mchbPSPageInfo, mpnlPostscriptOptions, 0, iRow++, 2, 1, 0, 0,
                0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_START, 1.0,
                0.0);
        LGUtil.addComp(mchbPSColorBars, mpnlPostscriptOptions, 0, iRow++, 2, 1, 0, 0,
                0, new Insets(3, 0, 0, 0), GridBagConstraints.LINE_START, 1.0,
                0.0);
        LGUtil.addComp(mchbPSRegistrationMarks, mpnlPostscriptOptions, 0, iRow++, 2, 1, 0, 0,
                0, new Insets(3, 0, 0, 0), GridBagConstraints.LINE_START, 1.0,
                0.0);
        LGUtil.addComp(pnlCM, mpnlPostscriptOptions, 0, iRow++, 2, 1, 0, 0,
                0, new Insets(3, 0, 0, 0), GridBagConstraints.LINE_START, 1.0,
                0.0);
        LGUtil.addComp(mchbPSSimulateOverprint, mpnlPostscriptOptions, 0, iRow++, 2, 1, 0, 0,
                0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_START, 1.0,
                0.0);
        LGUtil.addComp(pnlPR, mpnlPostscriptOptions, 0, iRow++, 2, 1, 0, 0,
                0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_START, 1.0,
                0.0);
        LGUtil.addComp(pnlRES, mpnlPostscriptOptions, 0, iRow++, 2, 1, 0, 0,
                0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_START, 1.0,
                0.0);

        //----------------------------------------------------------------------
        // Listeners
        //----------------------------------------------------------------------
        mcmbPostscriptLevel.addActionListener(mlistener);
        // Every control that changes a stored value reports to the inherited mlistener. Checkboxes
        // and the combo report through action events; text fields report through their documents,
        // so each keystroke counts as a change.
        mchbPSPageInfo.addActionListener(mlistener);
        mchbPSColorBars.addActionListener(mlistener);
        mchbPSRegistrationMarks.addActionListener(mlistener);
        mchbPSCutmarks.addActionListener(mlistener);
        mtfCutmarkWeight.getDocument().addDocumentListener(mlistener);
        mchbPSSimulateOverprint.addActionListener(mlistener);
        mchbPSPageRange.addActionListener(mlistener);
        mtfPageRange.getDocument().addDocumentListener(mlistener);
        mchbPSBitmapResolution.addActionListener(mlistener);
        mtfBitmapResolution.getDocument().addDocumentListener(mlistener);
        mchbPSGradientResolution.addActionListener(mlistener);
        mtfGradientResolution.getDocument().addDocumentListener(mlistener);

    }
    
    @Override
    protected void updateState() {
    
        // Both the label and the field follow the cutmarks checkbox, so the weight row reads as
        // inactive as a whole.
        mlblCutmarkWeight.setEnabled(mchbPSCutmarks.isSelected());
        mtfCutmarkWeight.setEnabled(mchbPSCutmarks.isSelected());
        
        mtfPageRange.setEnabled(mchbPSPageRange.isSelected());

        mtfBitmapResolution.setEnabled(mchbPSBitmapResolution.isSelected());
        mtfGradientResolution.setEnabled(mchbPSGradientResolution.isSelected());

        // The superclass update runs after this pane's own enable states are set.
        super.updateState();
    }
    
    @Override
    protected void updateValues() {
        // getSelectedItem is never null here, because the combo always holds "2" or "3" and
        // selects the first item on its own.
        setProp("createEPS.ps.level", mcmbPostscriptLevel.getSelectedItem().toString());
        setProp("createEPS.ps.pageInformation",     mchbPSPageInfo.isSelected() ? "true" : "false");
        setProp("createEPS.ps.colorbars",           mchbPSColorBars.isSelected() ? "true" : "false");
        setProp("createEPS.ps.registrationMarks",   mchbPSRegistrationMarks.isSelected() ? "true" : "false");
        setProp("createEPS.ps.cutmarks",            mchbPSCutmarks.isSelected() ? "true" : "false");
        // When cutmarks are off, the weight is stored as "0.125" whatever the field holds, so a
        // disabled field never writes a blank or stale weight.
        setProp("createEPS.ps.cutmarksWeight",      mchbPSCutmarks.isSelected() ? mtfCutmarkWeight.getText() : "0.125");
        setProp("createEPS.ps.simulateOverprint",   mchbPSSimulateOverprint.isSelected() ? "true" : "false");
        // An unticked page range is stored as an empty string rather than as a separate flag.
        // valuesUpdated relies on this and treats an empty range as unticked.
        setProp("createEPS.ps.pageRange",           mchbPSPageRange.isSelected() ? mtfPageRange.getText() : "");
        setProp("createEPS.ps.bitmapResolution",    mchbPSBitmapResolution.isSelected() ? "true" : "false");
        // Unlike the cutmark weight, the resolution values are written from the field even when
        // their checkbox is off, so the last typed text is always stored.
        setProp("createEPS.ps.bitmapResolutionValue",    mtfBitmapResolution.getText());
        setProp("createEPS.ps.gradientResolution",  mchbPSGradientResolution.isSelected() ? "true" : "false");
        setProp("createEPS.ps.gradientResolutionValue",    mtfGradientResolution.getText());
        
        super.updateValues();
    }
    
    @Override
    protected void valuesUpdated() {
    
        // A null or empty level becomes "2". A stored level other than "2" or "3" leaves the
        // current selection unchanged, because a non-editable JComboBox ignores setSelectedItem
        // for an object that is not in its list.
        mcmbPostscriptLevel.setSelectedItem(getProp("createEPS.ps.level") != null && getProp("createEPS.ps.level").length() >= 1 ? getProp("createEPS.ps.level") : "2"); 
        // Any value other than the exact string "true", including null, "TRUE" or "yes", leaves
        // the box unticked.
        mchbPSPageInfo.setSelected("true".equals(getProp("createEPS.ps.pageInformation")));
        mchbPSColorBars.setSelected("true".equals(getProp("createEPS.ps.colorbars")));
        mchbPSRegistrationMarks.setSelected("true".equals(getProp("createEPS.ps.registrationMarks")));
        // Each checkbox is set before its text field, because the field lines below read
        // isSelected to choose between the stored value and a default. AbstractButton.setSelected
        // fires no ActionEvent, so alUpdate does not run from these calls.
        mchbPSCutmarks.setSelected("true".equals(getProp("createEPS.ps.cutmarks")));
        // An absent or empty weight shows as "0.125", matching the value updateValues stores when
        // cutmarks are off.
        mtfCutmarkWeight.setText(getProp("createEPS.ps.cutmarksWeight") != null && getProp("createEPS.ps.cutmarksWeight").length() >= 1 ? "" + getProp("createEPS.ps.cutmarksWeight") : "0.125");
        mchbPSSimulateOverprint.setSelected("true".equals(getProp("createEPS.ps.simulateOverprint")));
        // The page-range tick is derived from the range text itself. For example, a stored "3-5"
        // ticks the box and shows "3-5", while a stored "" or null unticks it.
        mchbPSPageRange.setSelected(getProp("createEPS.ps.pageRange") != null && getProp("createEPS.ps.pageRange").length() > 0);
        // An unticked range shows "1-1000" as a starting suggestion. updateValues would still
        // store "" until the box is ticked.
        mtfPageRange.setText(mchbPSPageRange.isSelected() ? getProp("createEPS.ps.pageRange") : "1-1000");
        mchbPSBitmapResolution.setSelected("true".equals(getProp("createEPS.ps.bitmapResolution")));
        // When the box is unticked, the field shows "1200" even though updateValues stored the
        // field text. A value typed while the box was unticked is therefore replaced on the next
        // load.
        mtfBitmapResolution.setText(mchbPSBitmapResolution.isSelected() ? getProp("createEPS.ps.bitmapResolutionValue") : "1200");
        mchbPSGradientResolution.setSelected("true".equals(getProp("createEPS.ps.gradientResolution")));
        // This follows the same rule as the bitmap field: the stored gradient value is used only
        // when its flag is "true", and "360" is shown otherwise.
        mtfGradientResolution.setText(mchbPSGradientResolution.isSelected() ? getProp("createEPS.ps.gradientResolutionValue") : "360");
        
        // The superclass refresh runs last, after every control here reflects the loaded
        // properties.
        super.valuesUpdated();
    }
}
