/*
 * Three radio buttons choose how a PDF's certification is handled: make uncertified, make
 * certified or keep the status unchanged. A detail pane below holds the options for the last two.
 * Any selection change calls updateState, which passes the chosen type name to the detail pane,
 * and also fires the shared change listener. getXML joins the type name and the detail pane's XML
 * through PitStopUtil. setXML parses that form back into a map with "type" and "extraSetupXML"
 * keys and restores both parts.
 */
package se.obmevo.external.pitstop.ui.deprecated.cop;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathExpressionException;

import se.obmevo.external.pitstop.PitStopUtil;
import se.obmevo.ui.AChangePane;
import se.obmevo.ui.LGUtil;
import se.obmevo.ui.LRadioButton;

public abstract class APitStopCertificationSetupPane extends AChangePane {

    private static final long serialVersionUID = 1L;

    private LRadioButton mrbtnMakeUncertified;
    private LRadioButton mrbtnMakeCertified;
    private LRadioButton mrbtnKeepUnchanged;
    private APitStopCertificationDetailSetupPane mpnlExtraSetup;

    public APitStopCertificationSetupPane() {
        super();

        setOpaque(false);

        // Shared by all three buttons, so any selection change re-syncs the detail pane.
        ActionListener listenerUpdate = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                updateState();
            }
        };

        mrbtnMakeUncertified = new LRadioButton(getTextPDFCertificationMakeUncertified());
        mrbtnMakeUncertified.addActionListener(listenerUpdate);
        mrbtnMakeUncertified.addActionListener(getChangeListener());

        mrbtnMakeCertified = new LRadioButton(getTextPDFCertificationMakeCertified());
        mrbtnMakeCertified.addActionListener(listenerUpdate);
        mrbtnMakeCertified.addActionListener(getChangeListener());

        mrbtnKeepUnchanged = new LRadioButton(getTextPDFCertificationKeepUnchanged());
        mrbtnKeepUnchanged.addActionListener(listenerUpdate);
        mrbtnKeepUnchanged.addActionListener(getChangeListener());

        // The group keeps at most one button selected, which the if/else chains in getXML and
        // updateState rely on.
        ButtonGroup btngrp = new ButtonGroup();
        btngrp.add(mrbtnMakeUncertified);
        btngrp.add(mrbtnMakeCertified);
        btngrp.add(mrbtnKeepUnchanged);

        mpnlExtraSetup = createCertificationDetailSetupPane();
        mpnlExtraSetup.addChangeListener(getChangeListener());

        setLayout(new GridBagLayout());

        // Rows 0 to 2 hold the buttons. Row 3 holds the detail pane, the only child given
        // GridBagConstraints.BOTH and a second weight of 1.0.
        LGUtil.addComp(mrbtnMakeUncertified, this, 0,0,1,1,   0, 0, 0,   new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);
        LGUtil.addComp(mrbtnMakeCertified, this,   0,1,1,1,   0, 0, 0,   new Insets(2, 0, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);
        LGUtil.addComp(mrbtnKeepUnchanged, this,   0,2,1,1,   0, 0, 0,   new Insets(2, 0, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);
        LGUtil.addComp(mpnlExtraSetup, this,       0,3,1,1,   GridBagConstraints.BOTH, 0, 0,   new Insets(5, 0, 0, 0), GridBagConstraints.LINE_START, 1.0, 1.0);


        // With null, setXML selects "make uncertified", runs updateState and passes null to the
        // detail pane. Any exception is dropped, so construction still finishes.
        try {
            setXML(null);
        } catch (Exception e) {
        }
    }

    protected abstract APitStopCertificationDetailSetupPane createCertificationDetailSetupPane();

    protected abstract String getTextPDFCertificationKeepUnchanged();

    protected abstract String getTextPDFCertificationMakeCertified();

    protected abstract String getTextPDFCertificationMakeUncertified();

    /**
     * "MakeUncertified" sends no extra setup, so its value stays null. If no button is selected,
     * both type and extra setup reach the formatter as null.
     */
    public String getXML() {
        String strXML = null;

        String strType = null;
        String strExtraSetup = null;
        if (mrbtnMakeUncertified.isSelected()) {
            strType = "MakeUncertified";
        } else if (mrbtnMakeCertified.isSelected()) {
            strType = "MakeCertified";
            strExtraSetup = mpnlExtraSetup.getXML();
        } else if (mrbtnKeepUnchanged.isSelected()) {
            strType = "KeepStatusUnchanged";
            strExtraSetup = mpnlExtraSetup.getXML();
        }

        strXML = PitStopUtil.formatPDFCertificationSetup(strType, strExtraSetup);

        strType = null;
        strExtraSetup = null;

        return strXML;
    }

    @Override
    public void setEnabled(boolean f) {
        super.setEnabled(f);

        mrbtnMakeUncertified.setEnabled(f);
        mrbtnMakeCertified.setEnabled(f);
        mrbtnKeepUnchanged.setEnabled(f);
        mpnlExtraSetup.setEnabled(f);
    }

    /**
     * Null or empty input selects "make uncertified" and leaves strExtraSetup null. A parsed type
     * matching none of the three names leaves the button selection as it was.
     */
    public void setXML(String strXML) throws NullPointerException, XPathExpressionException, IOException, IllegalArgumentException, TransformerException {
        Map<String,String> mapCertificationSetup = null;
        String strType = null;
        String strExtraSetup = null;

        if (strXML == null || strXML.length() < 1) {
            mrbtnMakeUncertified.setSelected(true);
        } else {
            mapCertificationSetup = PitStopUtil.parsePDFCertificationSetup(strXML);
            strType = mapCertificationSetup.get("type");
            strExtraSetup = mapCertificationSetup.get("extraSetupXML");
            if ("MakeUncertified".equals(strType)) {
                mrbtnMakeUncertified.setSelected(true);
            } else if ("MakeCertified".equals(strType)) {
                mrbtnMakeCertified.setSelected(true);
            } else if ("KeepStatusUnchanged".equals(strType)) {
                mrbtnKeepUnchanged.setSelected(true);
            }
        }

        // updateState runs before the detail pane's setXML, so the right sub-pane is attached
        // first. The detail pane then loads the extra setup into both of its sub-panes.
        updateState();
        mpnlExtraSetup.setXML(strExtraSetup);

        mapCertificationSetup = null;
        strType = null;
        strExtraSetup = null;
    }

    /**
     * Defaults to "MakeUncertified" unless one of the other two buttons is selected. So with no
     * selection it still sends a type, unlike getXML, which yields a null type.
     */
    private void updateState() {
        String strType = "MakeUncertified";
        if (mrbtnMakeCertified.isSelected()) {
            strType = "MakeCertified";
        } else if (mrbtnKeepUnchanged.isSelected()) {
            strType = "KeepStatusUnchanged";
        }
        mpnlExtraSetup.setType(strType);
    }

}
