/*
 * Builds the settings panel for splitting a PDF, with a page-number digit count and a split
 * command, and syncs it with string properties keyed under splitPDF. createGUI builds the two
 * fields and an info label. valuesUpdated fills the fields from properties, using defaults, and
 * updateValues writes their text back. Each step then defers to the superclass for the shared
 * result-file options.
 */
package se.obmevo.external.pdftoolbox.action.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import se.obmevo.core.LUtil;
import se.obmevo.external.pdftoolbox.CallasSetupModel;
import se.obmevo.external.pdftoolbox.action.SplitPDFModel;
import se.obmevo.external.pdftoolbox.ui.AbstractResultFileSetupPane;
import se.obmevo.ui.LGUtil;

public class SplitPDFPane extends ActionPDFToolboxPane {
    private static final long serialVersionUID = 1L;
	private JPanel mpnlOptions;
    private JTextField mtfPageNumberDigits;
    private JTextField mtfSplitCommand;
   
    /**
     * Passes null as the second result-setup class, as the image-export pane does.
     */
    public SplitPDFPane(Class<? extends AbstractResultFileSetupPane> clsResultSetup, String strSetupVisibleOptions) throws InstantiationException, IllegalAccessException {
        super(clsResultSetup, null, strSetupVisibleOptions);
    }

    protected CallasSetupModel createDefaultModel() {
        return new SplitPDFModel();
    }

    protected void createGUI(Class<? extends AbstractResultFileSetupPane> clsResultSetup, Class<? extends AbstractResultFileSetupPane> clsReportResultSetup, String strSetupVisibleOptions) {
    	int iRow = 0;
    	mpnlOptions = new JPanel(new GridBagLayout());
        mpnlOptions.setOpaque(false);
        mpnlOptions.setName(LUtil.getString("splitOptions"));
        
        JLabel lblPageNumberDigits = new JLabel(LUtil.getString("pageNumberDigits"));
        mtfPageNumberDigits = new JTextField(5);
        
        JLabel lblSplitCommand = new JLabel(LUtil.getString("splitCommand"));
        mtfSplitCommand = new JTextField(10);
        // The info label carries an icon. Its text is aligned with the top of the icon and starts
        // at the leading edge.
        JLabel lblInfoSplitCommand = new JLabel(LUtil.getString("htmlSplitCommandInfo"));
        lblInfoSplitCommand.setIcon(LGUtil.getIcon("App.icon.info"));
        lblInfoSplitCommand.setVerticalTextPosition(SwingConstants.TOP);
        lblInfoSplitCommand.setHorizontalAlignment(SwingConstants.LEADING);
        
        iRow = 0;
        LGUtil.addComp(lblPageNumberDigits, mpnlOptions, 0, iRow, 1, 1, 0, 0, 0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_END, 0.0, 0.0);
        LGUtil.addComp(mtfPageNumberDigits, mpnlOptions, 1, iRow++, 1, 1, 0, 0, 0, new Insets(5, 5, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);
        LGUtil.addComp(lblSplitCommand, mpnlOptions, 0, iRow, 1, 1, 0, 0, 0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_END, 0.0, 0.0);
        LGUtil.addComp(mtfSplitCommand, mpnlOptions, 1, iRow++, 1, 1, 0, 0, 0, new Insets(5, 5, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);        
        // The info label spans both columns and fills with weight 1.0 both ways, so it takes any
        // extra space below the two fields.
        LGUtil.addComp(lblInfoSplitCommand, mpnlOptions, 0, iRow++, 2, 1, GridBagConstraints.BOTH, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.FIRST_LINE_START, 1.0, 1.0);
                
        // Only the two text documents feed mlistener, since the info label never changes.
        mtfPageNumberDigits.getDocument().addDocumentListener(mlistener);
        mtfSplitCommand.getDocument().addDocumentListener(mlistener);
    }
    
    public void getInternalSettingPanels(List<JComponent> panels) {
        panels.add(mpnlOptions);
        super.getInternalSettingPanels(panels);
    }

    /**
     * No widget here depends on another, so only the parent's state update runs.
     */
    protected void updateState() {
        super.updateState();
    }

    protected void updateValues() {
    	// Both values are stored exactly as typed; neither field is parsed here.
    	setProp("splitPDF.pageNumberDigits", mtfPageNumberDigits.getText());
    	setProp("splitPDF.splitCommand", mtfSplitCommand.getText());
    
        super.updateValues();
    }

    protected void valuesUpdated() {
    	// An absent or empty property falls back to 4 digits and the command *1(1), so neither
    	// field is blank after loading.
    	mtfPageNumberDigits.setText(getProp("splitPDF.pageNumberDigits") != null && getProp("splitPDF.pageNumberDigits").length() >= 1 ? getProp("splitPDF.pageNumberDigits") : "4");
    	mtfSplitCommand.setText(getProp("splitPDF.splitCommand") != null && getProp("splitPDF.splitCommand").length() >= 1 ? getProp("splitPDF.splitCommand") : "*1(1)");

    	super.valuesUpdated();
    }   
}
