/*
 * Offers three mutually exclusive certification choices as radio buttons and passes the chosen
 * one, as "MakeUncertified", "MakeCertified" or "KeepStatusUnchanged", to a detail pane placed
 * after them. Selecting a button runs updateState, which calls setType on the detail pane so it
 * can show the matching subpane. getData writes the choice under
 * "PitStopPreflight.Certification.type" and then lets the detail pane add its own values; setData
 * goes the other way and then runs updateState itself, because setSelected on a button does not
 * fire its action listeners.
 */
package se.obmevo.external.pitstop.ui.java7;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import se.obmevo.ui.LGUtil;
import se.obmevo.ui.LRadioButton;

public abstract class APitStopCertificationPane extends APitStopChangePane {

    private static final long serialVersionUID = 1L;
    private ActionListener mlistenerUpdateState;
    /**
     * Shared by all three radio buttons, so selecting one clears the others.
     */
    private ButtonGroup mbtngrp;
    private LRadioButton mrbtnMakeUncertified;
    private LRadioButton mrbtnMakeCertified;
    private LRadioButton mrbtnKeepUnchanged;

    private APitStopCertificationDetailSetupPane mpnlExtraSetup;

    /**
     * Creates a new APitStopCertificationPane object.
     */
    public APitStopCertificationPane() {
        // Components are added in the order make-uncertified, make-certified, keep-unchanged,
        // detail pane; only the detail pane uses GridBagConstraints.BOTH, so it alone fills its
        // cell in both directions.
        setLayout(new GridBagLayout());

        LGUtil.addComp(getFieldRadioMakeUncertified(), this, 0, 0, 1, 1, GridBagConstraints.NONE, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);
        LGUtil.addComp(getFieldRadioMakeCertified(), this, 0, 1, 1, 1, GridBagConstraints.NONE, 0, 0, new Insets(2, 0, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);
        LGUtil.addComp(getFieldRadioKeepUnchanged(), this, 0, 2, 1, 1, GridBagConstraints.NONE, 0, 0, new Insets(2, 0, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);

        LGUtil.addComp(getFieldExtra(), this, 0, 3, 1, 1, GridBagConstraints.BOTH, 0, 0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_START, 1.0, 1.0);
    }

    protected abstract APitStopCertificationDetailSetupPane createCertificationDetailSetupPane();

    protected ButtonGroup getButtonGroup() {
        if (mbtngrp == null) {
            mbtngrp = new ButtonGroup();
        }
        return mbtngrp;
    }

    /**
     * If no button is selected yet, as before the first setData, the type key is still put, with a
     * null value.
     */
    public void getData(final Map<String, String> mapSetup) {
        String strType = null;
        if (getFieldRadioMakeUncertified().isSelected()) {
            strType = "MakeUncertified";
        } else if (getFieldRadioMakeCertified().isSelected()) {
            strType = "MakeCertified";
        } else if (getFieldRadioKeepUnchanged().isSelected()) {
            strType = "KeepStatusUnchanged";
        }
        mapSetup.put("PitStopPreflight.Certification.type", strType);
        getFieldExtra().getData(mapSetup);
        strType = null;
    }

    protected APitStopCertificationDetailSetupPane getFieldExtra() {
        if (mpnlExtraSetup == null) {
            mpnlExtraSetup = createCertificationDetailSetupPane();
            mpnlExtraSetup.addChangeListener(getChangeListener());
        }
        return mpnlExtraSetup;
    }

    protected JRadioButton getFieldRadioKeepUnchanged() {
        if (mrbtnKeepUnchanged == null) {
            mrbtnKeepUnchanged = new LRadioButton(getTextPDFCertificationKeepUnchanged());
            getButtonGroup().add(mrbtnKeepUnchanged);
            mrbtnKeepUnchanged.addActionListener(getListenerUpdateState());
            mrbtnKeepUnchanged.addActionListener(getChangeListener());
        }
        return mrbtnKeepUnchanged;
    }

    protected JRadioButton getFieldRadioMakeCertified() {
        if (mrbtnMakeCertified == null) {
            mrbtnMakeCertified = new LRadioButton(getTextPDFCertificationMakeCertified());
            getButtonGroup().add(mrbtnMakeCertified);
            mrbtnMakeCertified.addActionListener(getListenerUpdateState());
            mrbtnMakeCertified.addActionListener(getChangeListener());
        }
        return mrbtnMakeCertified;
    }

    protected JRadioButton getFieldRadioMakeUncertified() {
        if (mrbtnMakeUncertified == null) {
            mrbtnMakeUncertified = new LRadioButton(getTextPDFCertificationMakeUncertified());
            getButtonGroup().add(mrbtnMakeUncertified);
            mrbtnMakeUncertified.addActionListener(getListenerUpdateState());
            mrbtnMakeUncertified.addActionListener(getChangeListener());
        }
        return mrbtnMakeUncertified;
    }

    /**
     * One listener instance, created on first request, is shared by all three buttons.
     */
    private ActionListener getListenerUpdateState() {
        if (mlistenerUpdateState == null) {
            mlistenerUpdateState = new ActionListener() {
                public void actionPerformed(final ActionEvent evt) {
                    updateState();
                }
            };
        }
        return mlistenerUpdateState;
    }

    protected abstract String getTextPDFCertificationKeepUnchanged();

    protected abstract String getTextPDFCertificationMakeCertified();

    protected abstract String getTextPDFCertificationMakeUncertified();

    public void setEnabled(final boolean f) {
        super.setEnabled(f);
        getFieldRadioMakeUncertified().setEnabled(f);
        getFieldRadioMakeCertified().setEnabled(f);
        getFieldRadioKeepUnchanged().setEnabled(f);
        getFieldExtra().setEnabled(f);
    }

    /**
     * The change listener is disabled for the whole fill and re-enabled only at the end. A null
     * map or a missing type key falls back to "MakeUncertified"; make-uncertified is selected
     * first and replaced only on an exact match, so an unknown string such as "Foo" also ends on
     * make-uncertified.
     */
    public void setData(final Map<String, String> mapSetup) {
        String strType = null;
        getChangeListener().setEnabled(false);
        strType = (mapSetup == null || mapSetup.get("PitStopPreflight.Certification.type") == null) ? "MakeUncertified" : mapSetup.get("PitStopPreflight.Certification.type");
        getFieldRadioMakeUncertified().setSelected(true);
        if ("MakeCertified".equals(strType)) {
            getFieldRadioMakeCertified().setSelected(true);
        } else if ("KeepStatusUnchanged".equals(strType)) {
            getFieldRadioKeepUnchanged().setSelected(true);
        }
        // The map, which may be null, reaches the detail pane before updateState, so its subpanes
        // already hold the stored values when setType picks which one to show.
        getFieldExtra().setData(mapSetup);
        updateState();
        getChangeListener().setEnabled(true);
    }

    /**
     * Make-uncertified is the default, used when neither other button is selected.
     */
    private void updateState() {
        String strType = "MakeUncertified";
        if (getFieldRadioMakeCertified().isSelected()) {
            strType = "MakeCertified";
        } else if (getFieldRadioKeepUnchanged().isSelected()) {
            strType = "KeepStatusUnchanged";
        }
        getFieldExtra().setType(strType);
    }
}
