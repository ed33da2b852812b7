/*
 * Builds the settings panel for exporting PDF pages as images and keeps its widgets in step with
 * string properties keyed under saveAsImg. The parent pane calls createGUI to build the widgets.
 * valuesUpdated fills them from stored properties, updateValues writes them back, and updateState
 * enables or hides widgets to match the current choices. Each override ends by calling the super
 * method, so the shared result-file options are handled too. Resolution and pixel dimensions are
 * mutually exclusive, and the selected index of the format combo decides which compression
 * controls are shown and which compression table is used.
 */
package se.obmevo.external.pdftoolbox.action.ui;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import se.obmevo.core.LUtil;
import se.obmevo.external.pdftoolbox.CallasSetupModel;
import se.obmevo.external.pdftoolbox.action.SaveAsImgModel;
import se.obmevo.external.pdftoolbox.ui.AbstractResultFileSetupPane;
import se.obmevo.ui.LGUtil;

public class SaveAsImgPane extends ActionPDFToolboxPane {
    private static final long serialVersionUID = 1L;
    /**
     * Holds every image option under the localized imageOptions name. getInternalSettingPanels
     * hands it to the caller as one settings panel.
     */
    private JPanel mpnlImageOptions;
    private JRadioButton mrbtnResolution;
    private JTextField mtfResolution;
    private JRadioButton mrbtnDimension;
    private JLabel mlblWidth;
    private JTextField mtfWidth;
    private JLabel mlblHeight;
    private JTextField mtfHeight;            
    /**
     * Its selected index picks the entry in SaveAsImgModel.FORMAT_VALUE. Index 0 shows the JPEG
     * format and compression rows, and index 3 shows the TIFF compression row.
     */
    private JComboBox mcmbFormat;
    private JLabel mlblJpgFormat;
    private JComboBox mcmbJpgFormat;
    private JLabel mlblJpgCompression;        
    private JComboBox mcmbJpgCompression;        
    private JLabel mlblTiffCompression;        
    private JComboBox mcmbTiffCompression;        
    private JCheckBox mchbSimulateOverprint;
    private JCheckBox mchbPageRange;
    private JTextField mtfPageRange;
    
    /**
     * Passes null as the second result-setup class, so this pane supplies only the primary result
     * setup.
     */
    public SaveAsImgPane(Class<? extends AbstractResultFileSetupPane> clsResultSetup, String strSetupVisibleOptions) throws InstantiationException, IllegalAccessException {
        super(clsResultSetup, null, strSetupVisibleOptions);
    }

    @Override
    protected CallasSetupModel createDefaultModel() {
        return new SaveAsImgModel();
    }

    @Override
    protected void createGUI(Class<? extends AbstractResultFileSetupPane> clsResultSetup, Class<? extends AbstractResultFileSetupPane> clsReportResultSetup, String strSetupVisibleOptions) {
        int iRow = 0;
        // Shared listener that re-runs updateState when a radio button, the format combo or the
        // page-range checkbox changes. Dependent widgets are enabled or shown at once, not on the
        // next load.
        ActionListener alUpdate = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                updateState();
            }
        };
        
        mpnlImageOptions = new JPanel(new GridBagLayout());
        mpnlImageOptions.setName(LUtil.getString("imageOptions"));
        mpnlImageOptions.setOpaque(false);
        
        mrbtnResolution = new JRadioButton(LUtil.getString("imageResolution"));
        mrbtnResolution.addActionListener(alUpdate);
        mtfResolution = new JTextField(5);
        JLabel lblPPI = new JLabel("[ppi]");
        lblPPI.setForeground(Color.gray);
                    
        mrbtnDimension = new JRadioButton(LUtil.getString("dimensions"));
        mrbtnDimension.addActionListener(alUpdate);
        mlblWidth = new JLabel(LUtil.getString("width"));
        mtfWidth = new JTextField(5);
        JLabel lblPX1 = new JLabel("[px]");
        lblPX1.setForeground(Color.gray);
        mlblHeight = new JLabel(LUtil.getString("height"));
        mtfHeight = new JTextField(5);
        JLabel lblPX2 = new JLabel("[px]");
        lblPX2.setForeground(Color.gray);
            
        // Grouping the two radio buttons makes selecting one clear the other. updateValues relies
        // on this to write only one of resolution or dimension.
        ButtonGroup btngrpR = new ButtonGroup();
        btngrpR.add(mrbtnResolution);
        btngrpR.add(mrbtnDimension);
                    
        JLabel lblFormat = new JLabel(LUtil.getString("imageFormat"));
        mcmbFormat = new JComboBox(SaveAsImgModel.FORMAT_TEXT);
        mcmbFormat.addActionListener(alUpdate);
        
        mlblJpgFormat = new JLabel(LUtil.getString("jpegFormat"));
        mcmbJpgFormat = new JComboBox(SaveAsImgModel.JPEG_FORMAT_TEXT);
        
        mlblJpgCompression = new JLabel(LUtil.getString("compressionLevel"));
        mcmbJpgCompression = new JComboBox(SaveAsImgModel.JPEG_COMPRESSION_TEXT);
        
        mlblTiffCompression = new JLabel(LUtil.getString("compressionLevel"));
       	mcmbTiffCompression = new JComboBox(SaveAsImgModel.TIFF_COMPRESSION_TEXT);
        
        mchbSimulateOverprint = new JCheckBox(LUtil.getString("simulateOverprint"));
        
        mchbPageRange = new JCheckBox(LUtil.getString("limitToPageRange"));
        mchbPageRange.addActionListener(alUpdate);
        mtfPageRange = new JTextField(8);
                
                
        iRow = 0;
        // --- Image Resolution ---
        JPanel pnlRes = new JPanel(new GridBagLayout());
        pnlRes.setOpaque(false);
        // The resolution field and its ppi unit sit in a nested panel. The unit label's weight of
        // 1.0 takes the spare width, so the field stays at the left edge.
        LGUtil.addComp(mtfResolution, pnlRes, 0, 0, 1, 1, 0, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 0.0, 0.0);
        LGUtil.addComp(lblPPI, pnlRes, 1, 0, 1, 1, 0, 0, 0, new Insets(0, 3, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);
        
        // --- Image Dimensions ---
        JPanel pnlDimension = new JPanel(new GridBagLayout());
        pnlDimension.setOpaque(false);
        // Width and height start at grid column 1 and share columns 2 and 3, so both fields and
        // both px labels line up vertically.
        LGUtil.addComp(mlblWidth, pnlDimension, 1, 0, 1, 1, 0, 0, 0, new Insets(0, 7, 0, 0), GridBagConstraints.LINE_START, 0.0, 0.0);
        LGUtil.addComp(mtfWidth, pnlDimension, 2, 0, 1, 1, 0, 0, 0, new Insets(0, 3, 0, 0), GridBagConstraints.LINE_START, 0.0, 0.0);
        LGUtil.addComp(lblPX1, pnlDimension, 3, 0, 1, 1, 0, 0, 0, new Insets(0, 3, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);
        LGUtil.addComp(mlblHeight, pnlDimension, 1, 1, 1, 1, 0, 0, 0, new Insets(3, 7, 0, 0), GridBagConstraints.LINE_START, 0.0, 0.0);
        LGUtil.addComp(mtfHeight, pnlDimension, 2, 1, 1, 1, 0, 0, 0, new Insets(3, 3, 0, 0), GridBagConstraints.LINE_START, 0.0, 0.0);
        LGUtil.addComp(lblPX2, pnlDimension, 3, 1, 1, 1, 0, 0, 0, new Insets(3, 3, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);
        
        // Each second-column addComp uses iRow++, so the radio button or label and its field share
        // one row before the row counter moves on.
        LGUtil.addComp(mrbtnResolution, mpnlImageOptions, 0, iRow, 1, 1, 0, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 0.0, 0.0);
        LGUtil.addComp(pnlRes, mpnlImageOptions, 1, iRow++, 1, 1, 0, 0, 0, new Insets(0, 6, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);
        // FIRST_LINE_START pins the dimension radio button to the top of its cell, level with the
        // width row rather than centred on the two-row panel.
        LGUtil.addComp(mrbtnDimension, mpnlImageOptions, 0, iRow, 1, 1, 0, 0, 0, new Insets(6, 0, 0, 0), GridBagConstraints.FIRST_LINE_START, 0.0, 0.0);
        LGUtil.addComp(pnlDimension, mpnlImageOptions, 1, iRow++, 1, 1, 0, 0, 0, new Insets(6, 6, 0, 0), GridBagConstraints.FIRST_LINE_START, 1.0, 0.0);
        LGUtil.addComp(lblFormat, mpnlImageOptions, 0, iRow, 1, 1, 0, 0, 0, new Insets(6, 0, 0, 0), GridBagConstraints.LINE_END, 0.0, 0.0);
        LGUtil.addComp(mcmbFormat, mpnlImageOptions, 1, iRow++, 1, 1, 0, 0, 0, new Insets(6, 6, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);
        LGUtil.addComp(mlblJpgFormat, mpnlImageOptions, 0, iRow, 1, 1, 0, 0, 0, new Insets(6, 0, 0, 0), GridBagConstraints.LINE_END, 0.0, 0.0);
        LGUtil.addComp(mcmbJpgFormat, mpnlImageOptions, 1, iRow++, 1, 1, 0, 0, 0, new Insets(6, 6, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);
        LGUtil.addComp(mlblJpgCompression, mpnlImageOptions, 0, iRow, 1, 1, 0, 0, 0, new Insets(6, 0, 0, 0), GridBagConstraints.LINE_END, 0.0, 0.0);
        LGUtil.addComp(mcmbJpgCompression, mpnlImageOptions, 1, iRow++, 1, 1, 0, 0, 0, new Insets(6, 6, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);
        LGUtil.addComp(mlblTiffCompression, mpnlImageOptions, 0, iRow, 1, 1, 0, 0, 0, new Insets(6, 0, 0, 0), GridBagConstraints.LINE_END, 0.0, 0.0);
        LGUtil.addComp(mcmbTiffCompression, mpnlImageOptions, 1, iRow++, 1, 1, 0, 0, 0, new Insets(6, 6, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);
        // The overprint checkbox spans both columns and advances the row on its own.
        LGUtil.addComp(mchbSimulateOverprint, mpnlImageOptions, 0, iRow++, 2, 1, 0, 0, 0, new Insets(6, 0, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);
        LGUtil.addComp(mchbPageRange, mpnlImageOptions, 0, iRow, 1, 1, 0, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 0.0, 0.0);
        LGUtil.addComp(mtfPageRange, mpnlImageOptions, 1, iRow++, 1, 1, 0, 0, 0, new Insets(6, 6, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);

        // --- Listener ---    
        mrbtnResolution.addActionListener(mlistener);
        mtfResolution.getDocument().addDocumentListener(mlistener);
        mrbtnDimension.addActionListener(mlistener);
        mtfWidth.getDocument().addDocumentListener(mlistener);
        mtfHeight.getDocument().addDocumentListener(mlistener);
        mcmbFormat.addActionListener(mlistener);
        mcmbJpgFormat.addActionListener(mlistener);
        mcmbJpgCompression.addActionListener(mlistener);
        mcmbTiffCompression.addActionListener(mlistener);
        mchbSimulateOverprint.addActionListener(mlistener);
        mchbPageRange.addActionListener(mlistener);
        mtfPageRange.getDocument().addDocumentListener(mlistener);
    }
    
    /**
     * Adds the image-options panel ahead of any panels the parent contributes.
     */
    public void getInternalSettingPanels(List<JComponent> panels) {
        panels.add(mpnlImageOptions);
        super.getInternalSettingPanels(panels);
    }

    /**
     * Only enables, disables, shows or hides widgets and writes no properties. Hidden combos keep
     * their selection, so switching back to index 0 brings back the earlier JPEG choices.
     */
    protected void updateState() {
        mtfResolution.setEnabled(mrbtnResolution.isSelected());
        mlblWidth.setEnabled(mrbtnDimension.isSelected());
        mtfWidth.setEnabled(mrbtnDimension.isSelected());
        mlblHeight.setEnabled(mrbtnDimension.isSelected());
        mtfHeight.setEnabled(mrbtnDimension.isSelected());
        mlblJpgFormat.setVisible(mcmbFormat.getSelectedIndex() == 0);
        mcmbJpgFormat.setVisible(mcmbFormat.getSelectedIndex() == 0);
        mlblJpgCompression.setVisible(mcmbFormat.getSelectedIndex() == 0);
        mcmbJpgCompression.setVisible(mcmbFormat.getSelectedIndex() == 0);
        mlblTiffCompression.setVisible(mcmbFormat.getSelectedIndex() == 3);
        mcmbTiffCompression.setVisible(mcmbFormat.getSelectedIndex() == 3);
        mtfPageRange.setEnabled(mchbPageRange.isSelected());

        super.updateState();
    }

    /**
     * The unselected sizing mode is written as an empty string, so only one of resolution and
     * dimension is non-empty. For example, width 800 and height 600 become saveAsImg.dimension
     * 800x600, and resolution becomes empty.
     */
    protected void updateValues() {
        setProp("saveAsImg.resolution", mrbtnResolution.isSelected() ? mtfResolution.getText() : "");
        setProp("saveAsImg.dimension", mrbtnDimension.isSelected() ? (mtfWidth.getText()+"x"+mtfHeight.getText()) : "");
        setProp("saveAsImg.imageFormat", SaveAsImgModel.FORMAT_VALUE[mcmbFormat.getSelectedIndex()]);
        // saveAsImg.compression is shared. It takes a JPEG value for format index 0 and a TIFF
        // value for index 3, and for every other format it is blank, as is jpegFormat.
        if (mcmbFormat.getSelectedIndex() == 0) {
            setProp("saveAsImg.jpegFormat", SaveAsImgModel.JPEG_FORMAT_VALUE[mcmbJpgFormat.getSelectedIndex()]);
            setProp("saveAsImg.compression", SaveAsImgModel.JPEG_COMPRESSION_VALUE[mcmbJpgCompression.getSelectedIndex()]);
        } else if (mcmbFormat.getSelectedIndex() == 3) {
            setProp("saveAsImg.jpegFormat", "");
            setProp("saveAsImg.compression", SaveAsImgModel.TIFF_COMPRESSION_VALUE[mcmbTiffCompression.getSelectedIndex()]);
        } else {
            setProp("saveAsImg.jpegFormat", "");
            setProp("saveAsImg.compression", "");
        }
        setProp("saveAsImg.simulateOverprint", mchbSimulateOverprint.isSelected() ? "true" : "false");
        setProp("saveAsImg.pageRange", mchbPageRange.isSelected() ? mtfPageRange.getText() : "");
        
        super.updateValues();
    }

    /**
     * Loads the widgets from the properties, applying a default wherever a key is absent, empty or
     * matches no table entry.
     */
    protected void valuesUpdated() {
        String strTmp = null;

        // The resolution radio is chosen when resolution is unset or non-empty, or when dimension
        // is empty. With nothing stored, the pane falls back to resolution mode with 72 ppi.
        mrbtnResolution.setSelected(getProp("saveAsImg.resolution") == null || getProp("saveAsImg.resolution").length() > 0 || getProp("saveAsImg.dimension").length() <= 0);
        mtfResolution.setText(getProp("saveAsImg.resolution") != null && getProp("saveAsImg.resolution").length() >= 1 ? getProp("saveAsImg.resolution") : "72");
        mrbtnDimension.setSelected(getProp("saveAsImg.dimension") != null && getProp("saveAsImg.dimension").length() > 0);
        // Splits the stored dimension at the first x, so 800x600 gives width 800 and height 600,
        // and an empty value leaves both fields blank.
        mtfWidth.setText(getProp("saveAsImg.dimension") != null && getProp("saveAsImg.dimension").length() >= 1 ? getProp("saveAsImg.dimension").substring(0, getProp("saveAsImg.dimension").indexOf("x")) : "");
        mtfHeight.setText(getProp("saveAsImg.dimension") != null && getProp("saveAsImg.dimension").length() >= 1 ? getProp("saveAsImg.dimension").substring(getProp("saveAsImg.dimension").indexOf("x")+1) : "");
        // Index 0 stays selected when the stored format matches no entry in FORMAT_VALUE.
        mcmbFormat.setSelectedIndex(0);
        strTmp = getProp("saveAsImg.imageFormat");
        final int iM =  SaveAsImgModel.FORMAT_VALUE.length;
        for (int i = 0; i < iM; i++) {
            if (SaveAsImgModel.FORMAT_VALUE[i].equals(strTmp)) {
                mcmbFormat.setSelectedIndex(i);
                break;
            }
        }
        mcmbJpgFormat.setSelectedIndex(0);
        strTmp = getProp("saveAsImg.jpegFormat");
        final int iM1 =  SaveAsImgModel.JPEG_FORMAT_VALUE.length;
        for (int i = 0; i < iM1; i++) {
            if (SaveAsImgModel.JPEG_FORMAT_VALUE[i].equals(strTmp)) {
                mcmbJpgFormat.setSelectedIndex(i);
                break;
            }
        }
        // Both compression lookups read the same key. A stored JPEG value leaves the TIFF combo at
        // its default index 1 unless the TIFF table also holds that value, and a TIFF value
        // likewise leaves the JPEG combo at index 2.
        mcmbJpgCompression.setSelectedIndex(2);
        strTmp = getProp("saveAsImg.compression");
        final int iM2 =  SaveAsImgModel.JPEG_COMPRESSION_VALUE.length;
        for (int i = 0; i < iM2; i++) {
            if (SaveAsImgModel.JPEG_COMPRESSION_VALUE[i].equals(strTmp)) {
                mcmbJpgCompression.setSelectedIndex(i);
                break;
            }
        }
        mcmbTiffCompression.setSelectedIndex(1);
        strTmp = getProp("saveAsImg.compression");
        final int iM3 =  SaveAsImgModel.TIFF_COMPRESSION_VALUE.length;
        for (int i = 0; i < iM3; i++) {
            if (SaveAsImgModel.TIFF_COMPRESSION_VALUE[i].equals(strTmp)) {
                mcmbTiffCompression.setSelectedIndex(i);
                break;
            }
        }
        // Only the exact string true checks the overprint box. A null or any other text leaves it
        // clear.
        mchbSimulateOverprint.setSelected("true".equals(getProp("saveAsImg.simulateOverprint")));
        mchbPageRange.setSelected(getProp("saveAsImg.pageRange") != null && getProp("saveAsImg.pageRange").length() > 0);
        // With no stored range, the checkbox stays clear and the field is pre-filled with 1-1000
        // so a range is ready once the box is ticked.
        mtfPageRange.setText(mchbPageRange.isSelected() ? getProp("saveAsImg.pageRange") : "1-1000");
        super.valuesUpdated();
    }   
}
