/*
 * Builds an editor panel where the user picks an AdResa web-service method in a combo box and
 * fills in that method's parameters in a panel below it, which is rebuilt whenever the selection
 * changes. Parameter edits are kept as XML strings in a map keyed by method name, so each method's
 * setup survives switching away and back. importData and exportData move the selected method ID
 * and its setup string to and from a caller's map under two fixed keys. Subclasses supply the
 * combo box, the GET_RESA restriction class and every text. The nested pane edits the nine
 * SET_INFO fields and converts them to and from XML through AdresaWebService.
 */
package se.obmevo.external.adresa.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathExpressionException;

import se.obmevo.external.adresa.AdResaMethod;
import se.obmevo.external.adresa.AdresaWebService;
import se.obmevo.ui.AChangePane;
import se.obmevo.ui.LGUtil;
import se.obmevo.ui.LMacroTextField;
import se.obmevo.ui.LScrollPane;

/**
 * Reports its own changes through fireStateChanged whenever a parameter sub-pane changes, and also
 * passes combo actions to the inherited change listener.
 */
public abstract class AAdresaCallSetupPane extends AChangePane
{
    private static final long serialVersionUID = 1L;
    private JLabel mlblMethodName;
    private AAdresaMethodComboBox mcmbMethod;
    /**
     * Emptied and refilled by methodUpdate each time the selected method changes, so it only ever
     * holds the current method's components.
     */
    private JPanel mpnlMethodSetup;
    /**
     * Wrapper around the GET_RESA parameter pane with a caption and a scroll area; built once and
     * re-added on each switch back to GET_RESA.
     */
    private JPanel mpnlSearchResa;
    private AdResaSearchParameterPane mpnlGetResaSearchParameter;
    private AdResaSetInfoParameterPane mpnlSetInfoSearchParameter;
    /**
     * Setup XML per method name. Sub-pane edits write into it, insertSetupForMethod reads from it,
     * and importData clears it.
     */
    private Map<String, String> mmapTempSetup;

    /**
     * createGUI calls the abstract createMethodComboBox and getTextMethod from here, so subclass
     * implementations run before the subclass's own field initialisers and must not depend on
     * them.
     */
    public AAdresaCallSetupPane()
    {
        createGUI();
    }

    /**
     * Called only once, lazily from getComboMethod, during construction.
     */
    protected abstract AAdresaMethodComboBox createMethodComboBox();

    protected void createGUI()
    {
        int iRow = 0;
        setLayout(new GridBagLayout());

        iRow = 0;
        LGUtil.addComp(getLabelMethodName(), this, 0, iRow, 1, 1, 0, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 0, 0);
        // The row counter advances after the combo, so the setup pane lands on the row below the
        // label and combo.
        LGUtil.addComp(getComboMethod(), this, 1, iRow++, 1, 1, 0, 0, 0, new Insets(0, 5, 0, 0), GridBagConstraints.LINE_START, 1, 0);
        LGUtil.addComp(getPaneMethodSetup(), this, 1, iRow++, 1, 1, GridBagConstraints.BOTH, 0, 0, new Insets(13, 0, 0, 0), GridBagConstraints.LINE_START, 1, 1);
    }

    /**
     * To serialize data to map set values.
     * @param mapData
     */
    public void exportData(Map<String, String> mapData)
    {
        // Reads the combo's current selection rather than a stored ID, so the exported ID always
        // matches what is displayed.
        String strMethodID = this.getComboMethod().getSelectedMethod().getMethodName();
        mapData.put("AdresaWebService.methodID", strMethodID);
        // Exports only the selected method's cached setup; setups cached for other methods are
        // dropped. If nothing was recorded for it, an empty string is written instead of null.
        mapData.put("AdresaWebService.methodSetup", getTempSetup().containsKey(strMethodID) ? getTempSetup().get(strMethodID) : "");
        strMethodID = null;
    }

    protected AAdresaMethodComboBox getComboMethod()
    {
        if (mcmbMethod == null)
        {
            mcmbMethod = createMethodComboBox();
            // Registered first so a selection change marks the pane as changed; the second
            // listener then rebuilds the setup panel for the new method.
            mcmbMethod.addActionListener(this.getChangeListener());
            mcmbMethod.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    methodUpdate();
                }
            });
        }
        return mcmbMethod;
    }

    protected JLabel getLabelMethodName()
    {
        if (mlblMethodName == null)
        {
            mlblMethodName = new JLabel(getTextMethod());
        }
        return mlblMethodName;
    }

    protected JPanel getPaneMethodSetup()
    {
        if (mpnlMethodSetup == null)
        {
            mpnlMethodSetup = new JPanel(new GridBagLayout());
        }
        return mpnlMethodSetup;
    }

    /**
     * Parameter edit pane for GET_RESA.
     * @return Parameter edit pane.
     */
    private AdResaSearchParameterPane getPaneGetResaSearchParameters()
    {
        if (mpnlGetResaSearchParameter == null)
        {
            // The restriction class comes from the subclass and is fixed for this pane's lifetime,
            // because the pane is created only once.
            mpnlGetResaSearchParameter = new AdResaSearchParameterPane(getParameterRestrictionClassGetResa());
            mpnlGetResaSearchParameter.addChangeListener(new ChangeListener()
            {
                @Override
                public void stateChanged(ChangeEvent e)
                {
                    // The key is the method selected at the moment of the edit; this pane is only
                    // shown while GET_RESA is selected, so in normal use that is GET_RESA's name.
                    getTempSetup().put(getComboMethod().getSelectedMethod().getMethodName(), getPaneGetResaSearchParameters().getXML());
                    fireStateChanged();
                }
            });
        }
        return mpnlGetResaSearchParameter;
    }

    private JPanel getPaneSearchResa()
    {
        if (mpnlSearchResa == null)
        {
            mpnlSearchResa = new JPanel(new GridBagLayout());
            JLabel lblParameterIn = new JLabel(getTextParameters());
            LScrollPane scrollParameterIn = new LScrollPane(getPaneGetResaSearchParameters());
            // Removing the border and opacity lets the parameter pane show the parent panel's
            // background instead of a framed, painted viewport.
            scrollParameterIn.setBorder(null);
            scrollParameterIn.setOpaque(false);
            scrollParameterIn.getViewport().setOpaque(false);
            LGUtil.addComp(lblParameterIn, mpnlSearchResa, 0, 0, 1, 1, 0, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 0, 0);
            LGUtil.addComp(scrollParameterIn, mpnlSearchResa, 0, 1, 1, 1, GridBagConstraints.BOTH, 0, 0, new Insets(5, 13, 0, 13), GridBagConstraints.LINE_START, 1, 1);
        }
        return mpnlSearchResa;
    }

    private AdResaSetInfoParameterPane getPaneSetInfoSearchParameters()
    {
        if (mpnlSetInfoSearchParameter == null)
        {
            // Unlike the GET_RESA pane, it takes no restriction class; its nine fields are fixed
            // by the nested class.
            mpnlSetInfoSearchParameter = new AdResaSetInfoParameterPane();
            mpnlSetInfoSearchParameter.addChangeListener(new ChangeListener()
            {
                @Override
                public void stateChanged(ChangeEvent e)
                {
                    // Keeps the cached SET_INFO XML in step with every edit, so switching methods
                    // and back, or calling exportData, sees the latest values.
                    getTempSetup().put(getComboMethod().getSelectedMethod().getMethodName(), getPaneSetInfoSearchParameters().getXML());
                    fireStateChanged();
                }
            });
        }
        return mpnlSetInfoSearchParameter;
    }

    protected abstract Class<? extends AAdresaInParameterRestriction> getParameterRestrictionClassGetResa();

    private Map<String, String> getTempSetup()
    {
        if (mmapTempSetup == null)
        {
            mmapTempSetup = new HashMap<String, String>();
        }
        return mmapTempSetup;
    }

    /**
     * Texts supplied by the subclass. Field label texts are read once, when each label is first
     * built, while the three info texts are read every time their method is shown.
     */
    protected abstract String getTextAccroche();

    protected abstract String getTextCommandeId();

    protected abstract String getTextEpreuve();

    protected abstract String getTextFileName();

    protected abstract String getTextFileURL();

    protected abstract String getTextGetEditionInfo();

    protected abstract String getTextGetParutionInfo();

    protected abstract String getTextGetTitreInfo();

    protected abstract String getTextInsertionId();

    protected abstract String getTextMethod();

    protected abstract String getTextParameters();

    protected abstract String getTextRepasse();

    protected abstract String getTextTraficNum();

    protected abstract String getTextTraficNumOld();

    /**
     * To load data from map get values.
     * @param mapData
     */
    public void importData(Map<String, String> mapData)
    {
        // A null map or a missing key passes an empty ID to the combo; what the combo selects then
        // is decided by setSelectedMethodID.
        getComboMethod().setSelectedMethodID(mapData != null && mapData.containsKey("AdresaWebService.methodID") ? mapData.get("AdresaWebService.methodID") : "");

        // Clearing first discards setups cached from earlier edits or loads, so after import the
        // map holds exactly one entry.
        getTempSetup().clear();
        // The setup is filed under the method the combo actually has selected after the call
        // above, which is the key insertSetupForMethod and exportData later read.
        getTempSetup().put(getComboMethod().getSelectedMethod().getMethodName(), mapData != null && mapData.containsKey("AdresaWebService.methodSetup") ? mapData.get("AdresaWebService.methodSetup") : "");
        // Rebuilding here is what pushes the freshly stored setup into the sub-pane, since the
        // panes only read the map when they are inserted.
        methodUpdate();
    }

    /**
     * Switches on the method value. Info methods get a new label each call, GET_RESA and SET_INFO
     * reuse one cached pane refilled from the map, and any value without a case leaves pnlParent
     * empty.
     */
    protected void insertSetupForMethod(JPanel pnlParent, AdResaMethod method)
    {
        switch(method)
        {
        case GET_EDITION:
            JLabel lblInfoEdition = new JLabel(getTextGetEditionInfo());
            LGUtil.addComp(lblInfoEdition, pnlParent, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.FIRST_LINE_START, 1, 1);
            break;
        case GET_PARUTION:
            JLabel lblInfoParution = new JLabel(getTextGetParutionInfo());
            LGUtil.addComp(lblInfoParution, pnlParent, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.FIRST_LINE_START, 1, 1);
            break;
        case GET_RESA:
            try
            {
                // The lookup yields null when nothing was stored for GET_RESA. An IOException from
                // loading is ignored, so the pane is still shown with whatever values it held.
                getPaneGetResaSearchParameters().setXML(getTempSetup().get(AdResaMethod.GET_RESA.getMethodName()));
            }
            catch (IOException e)
            {
            }
            LGUtil.addComp(getPaneSearchResa(), pnlParent, 0, 0, 1, 1, GridBagConstraints.BOTH, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.FIRST_LINE_START, 1, 1);
            break;
        case GET_TITRE:
            JLabel lblInfoTitre = new JLabel(getTextGetTitreInfo());
            LGUtil.addComp(lblInfoTitre, pnlParent, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.FIRST_LINE_START, 1, 1);
            break;
        case SET_INFO:
            // No try block is needed here because the nested setXML catches parse failures itself
            // and blanks all nine fields.
            getPaneSetInfoSearchParameters().setXML(getTempSetup().get(AdResaMethod.SET_INFO.getMethodName()));
            LGUtil.addComp(getPaneSetInfoSearchParameters(), pnlParent, 0, 0, 1, 1, GridBagConstraints.BOTH, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.FIRST_LINE_START, 1, 1);
            break;
        }
    }

    private void methodUpdate()
    {
        // removeAll must run before the insert. Otherwise the cached sub-panes and new labels
        // would pile up in the same grid cell on every switch.
        getPaneMethodSetup().removeAll();
        insertSetupForMethod(getPaneMethodSetup(), getComboMethod().getSelectedMethod());
        // revalidate and repaint are queued to run after the current event handler returns.
        // Without them the removed components stay painted and the new ones are not laid out.
        SwingUtilities.invokeLater(() -> {
            getPaneMethodSetup().revalidate();
            getPaneMethodSetup().repaint();
        });
    }

    public void setSingleMethod(AdResaMethod method)
    {
        // Hides the chooser but still selects through the combo, so exportData keeps reporting
        // this method because it reads the combo's selection.
        getLabelMethodName().setVisible(false);
        getComboMethod().setVisible(false);
        getComboMethod().setSelectedMethodID(method.getMethodName());
    }

    /**
     * An inner, non-static class, so its labels can read the enclosing pane's abstract texts
     * through AAdresaCallSetupPane.this.
     */
    public class AdResaSetInfoParameterPane extends AChangePane
    {
        private static final long serialVersionUID = 1L;
        private JLabel mlblCommandeId;
        private LMacroTextField mtfCommandeId;
        private JLabel mlblInsertionId;
        private LMacroTextField mtfInsertionId;
        private JLabel mlblAccroche;
        private LMacroTextField mtfAccroche;
        private JLabel mlblRepasse;
        private LMacroTextField mtfRepasse;
        private JLabel mlblTraficNum;
        private LMacroTextField mtfTraficNum;
        private JLabel mlblTraficNumOld;
        private LMacroTextField mtfTraficNumOld;
        private JLabel mlblFileName;
        private LMacroTextField mtfFileName;
        private JLabel mlblFileURL;
        private LMacroTextField mtfFileURL;
        private JLabel mlblEpreuve;
        private LMacroTextField mtfEpreuve;

        public AdResaSetInfoParameterPane()
        {
            setLayout(new GridBagLayout());
            int iRow = 0;
            // Rows follow this visual order, which differs from the argument order of
            // formatSetInfoXML. Each row after the first has an 8-pixel top gap, and each field
            // sits 8 pixels right of its label.
            LGUtil.addComp(getLabelCommandeId(), this, 0, iRow, 1, 1, 0, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 0, 0);
            LGUtil.addComp(getInputCommandeId(), this, 1, iRow++, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(0, 8, 0, 0), GridBagConstraints.LINE_START, 1, 0);
            LGUtil.addComp(getLabelInsertionId(), this, 0, iRow, 1, 1, 0, 0, 0, new Insets(8, 0, 0, 0), GridBagConstraints.LINE_START, 0, 0);
            LGUtil.addComp(getInputInsertionId(), this, 1, iRow++, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(8, 8, 0, 0), GridBagConstraints.LINE_START, 1, 0);
            LGUtil.addComp(getLabelRepasse(), this, 0, iRow, 1, 1, 0, 0, 0, new Insets(8, 0, 0, 0), GridBagConstraints.LINE_START, 0, 0);
            LGUtil.addComp(getInputRepasse(), this, 1, iRow++, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(8, 8, 0, 0), GridBagConstraints.LINE_START, 1, 0);
            LGUtil.addComp(getLabelFileName(), this, 0, iRow, 1, 1, 0, 0, 0, new Insets(8, 0, 0, 0), GridBagConstraints.LINE_START, 0, 0);
            LGUtil.addComp(getInputFileName(), this, 1, iRow++, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(8, 8, 0, 0), GridBagConstraints.LINE_START, 1, 0);
            LGUtil.addComp(getLabelFileURL(), this, 0, iRow, 1, 1, 0, 0, 0, new Insets(8, 0, 0, 0), GridBagConstraints.LINE_START, 0, 0);
            LGUtil.addComp(getInputFileURL(), this, 1, iRow++, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(8, 8, 0, 0), GridBagConstraints.LINE_START, 1, 0);
            LGUtil.addComp(getLabelAccroche(), this, 0, iRow, 1, 1, 0, 0, 0, new Insets(8, 0, 0, 0), GridBagConstraints.LINE_START, 0, 0);
            LGUtil.addComp(getInputAccroche(), this, 1, iRow++, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(8, 8, 0, 0), GridBagConstraints.LINE_START, 1, 0);
            LGUtil.addComp(getLabelEpreuve(), this, 0, iRow, 1, 1, 0, 0, 0, new Insets(8, 0, 0, 0), GridBagConstraints.LINE_START, 0, 0);
            LGUtil.addComp(getInputEpreuve(), this, 1, iRow++, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(8, 8, 0, 0), GridBagConstraints.LINE_START, 1, 0);
            LGUtil.addComp(getLabelTraficNum(), this, 0, iRow, 1, 1, 0, 0, 0, new Insets(8, 0, 0, 0), GridBagConstraints.LINE_START, 0, 0);
            LGUtil.addComp(getInputTraficNum(), this, 1, iRow++, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(8, 8, 0, 0), GridBagConstraints.LINE_START, 1, 0);
            LGUtil.addComp(getLabelTraficNumOld(), this, 0, iRow, 1, 1, 0, 0, 0, new Insets(8, 0, 0, 0), GridBagConstraints.LINE_START, 0, 0);
            LGUtil.addComp(getInputTraficNumOld(), this, 1, iRow++, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(8, 8, 0, 0), GridBagConstraints.LINE_START, 1, 0);
        }

        /**
         * Created on first call. Its document reports every insert and remove to this pane's
         * change listener, so typing counts as a change of the pane; the other eight inputs follow
         * the same pattern.
         */
        private LMacroTextField getInputAccroche()
        {
            if (mtfAccroche == null)
            {
                mtfAccroche = new LMacroTextField();
                mtfAccroche.getDocument().addDocumentListener(getChangeListener());
            }
            return mtfAccroche;
        }

        private LMacroTextField getInputCommandeId()
        {
            if (mtfCommandeId == null)
            {
                mtfCommandeId = new LMacroTextField();
                mtfCommandeId.getDocument().addDocumentListener(getChangeListener());
            }
            return mtfCommandeId;
        }

        private LMacroTextField getInputEpreuve()
        {
            if (mtfEpreuve == null)
            {
                mtfEpreuve = new LMacroTextField();
                mtfEpreuve.getDocument().addDocumentListener(getChangeListener());
            }
            return mtfEpreuve;
        }

        private LMacroTextField getInputFileName()
        {
            if (mtfFileName == null)
            {
                mtfFileName = new LMacroTextField();
                mtfFileName.getDocument().addDocumentListener(getChangeListener());
            }
            return mtfFileName;
        }

        private LMacroTextField getInputFileURL()
        {
            if (mtfFileURL == null)
            {
                mtfFileURL = new LMacroTextField();
                mtfFileURL.getDocument().addDocumentListener(getChangeListener());
            }
            return mtfFileURL;
        }

        private LMacroTextField getInputInsertionId()
        {
            if (mtfInsertionId == null)
            {
                mtfInsertionId = new LMacroTextField();
                mtfInsertionId.getDocument().addDocumentListener(getChangeListener());
            }
            return mtfInsertionId;
        }

        private LMacroTextField getInputRepasse()
        {
            if (mtfRepasse == null)
            {
                mtfRepasse = new LMacroTextField();
                mtfRepasse.getDocument().addDocumentListener(getChangeListener());
            }
            return mtfRepasse;
        }

        private LMacroTextField getInputTraficNum()
        {
            if (mtfTraficNum == null)
            {
                mtfTraficNum = new LMacroTextField();
                mtfTraficNum.getDocument().addDocumentListener(getChangeListener());
            }
            return mtfTraficNum;
        }

        private LMacroTextField getInputTraficNumOld()
        {
            if (mtfTraficNumOld == null)
            {
                mtfTraficNumOld = new LMacroTextField();
                mtfTraficNumOld.getDocument().addDocumentListener(getChangeListener());
            }
            return mtfTraficNumOld;
        }

        /**
         * Built once, with text from the enclosing pane's subclass; the other eight labels follow
         * the same pattern.
         */
        private JLabel getLabelAccroche()
        {
            if (mlblAccroche == null)
            {
                mlblAccroche = new JLabel(AAdresaCallSetupPane.this.getTextAccroche());
            }
            return mlblAccroche;
        }

        private JLabel getLabelCommandeId()
        {
            if (mlblCommandeId == null)
            {
                mlblCommandeId = new JLabel(AAdresaCallSetupPane.this.getTextCommandeId());
            }
            return mlblCommandeId;
        }

        private JLabel getLabelEpreuve()
        {
            if (mlblEpreuve == null)
            {
                mlblEpreuve = new JLabel(AAdresaCallSetupPane.this.getTextEpreuve());
            }
            return mlblEpreuve;
        }

        private JLabel getLabelFileName()
        {
            if (mlblFileName == null)
            {
                mlblFileName = new JLabel(AAdresaCallSetupPane.this.getTextFileName());
            }
            return mlblFileName;
        }

        private JLabel getLabelFileURL()
        {
            if (mlblFileURL == null)
            {
                mlblFileURL = new JLabel(AAdresaCallSetupPane.this.getTextFileURL());
            }
            return mlblFileURL;
        }

        private JLabel getLabelInsertionId()
        {
            if (mlblInsertionId == null)
            {
                mlblInsertionId = new JLabel(AAdresaCallSetupPane.this.getTextInsertionId());
            }
            return mlblInsertionId;
        }

        private JLabel getLabelRepasse()
        {
            if (mlblRepasse == null)
            {
                mlblRepasse = new JLabel(AAdresaCallSetupPane.this.getTextRepasse());
            }
            return mlblRepasse;
        }

        private JLabel getLabelTraficNum()
        {
            if (mlblTraficNum == null)
            {
                mlblTraficNum = new JLabel(AAdresaCallSetupPane.this.getTextTraficNum());
            }
            return mlblTraficNum;
        }

        private JLabel getLabelTraficNumOld()
        {
            if (mlblTraficNumOld == null)
            {
                mlblTraficNumOld = new JLabel(AAdresaCallSetupPane.this.getTextTraficNumOld());
            }
            return mlblTraficNumOld;
        }

        public String getXML()
        {
            try
            {
                // Arguments are passed by position in this order: commandeId, insertionId,
                // accroche, traficNum, traficNumOld, repasse, fileName, fileURL, epreuve.
                // Reordering them would swap values in the XML.
                return AdresaWebService.formatSetInfoXML(getInputCommandeId().getText(), getInputInsertionId().getText(), getInputAccroche().getText(), getInputTraficNum().getText(), getInputTraficNumOld().getText(), getInputRepasse().getText(), getInputFileName().getText(), getInputFileURL().getText(), getInputEpreuve().getText());
            }
            catch (TransformerException | IOException e)
            {
                // A failed conversion yields an empty string, so the cached setup for SET_INFO
                // becomes empty rather than the call throwing.
                return "";
            }
        }

        public void setXML(String strXML)
        {
            // Stays null when parsing throws, which makes every field below be set to an empty
            // string.
            Map<String, String> mapSetup = null;
            try
            {
                mapSetup = AdresaWebService.parseSetInfoXML(strXML);
            }
            catch (XPathExpressionException | IllegalArgumentException | IOException e)
            {
            }
            // The keys must match the names parseSetInfoXML puts in its map. A key it leaves out
            // gives null from get, not an empty string.
            getInputCommandeId().setText(mapSetup == null ? "" : mapSetup.get("commandeId"));
            getInputInsertionId().setText(mapSetup == null ? "" : mapSetup.get("insertionId"));
            getInputAccroche().setText(mapSetup == null ? "" : mapSetup.get("accroche"));
            getInputRepasse().setText(mapSetup == null ? "" : mapSetup.get("repasse"));
            getInputTraficNum().setText(mapSetup == null ? "" : mapSetup.get("traficNum"));
            getInputTraficNumOld().setText(mapSetup == null ? "" : mapSetup.get("traficNumOld"));
            getInputFileName().setText(mapSetup == null ? "" : mapSetup.get("fileName"));
            getInputFileURL().setText(mapSetup == null ? "" : mapSetup.get("fileURL"));
            getInputEpreuve().setText(mapSetup == null ? "" : mapSetup.get("epreuve"));
        }
    }
}
