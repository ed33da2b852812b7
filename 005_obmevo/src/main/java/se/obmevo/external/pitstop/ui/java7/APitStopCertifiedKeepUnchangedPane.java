/*
 * Builds the keep-unchanged certification form and converts it to and from XML text kept in a
 * setup map. getData fills a PitStopCertifiedKeepUnchangedModel from the checkboxes, user-info
 * pane and session-comment pane and stores its getXML result under
 * "PitStopPreflight.Certification.keepUnchangedXML"; setData parses that entry back only when the
 * map's type is "KeepStatusUnchanged". The full-save checkbox depends on the set-certified
 * checkbox: updateState, run from the constructor, setData, setEnabled and each set-certified
 * click, enables it only while this pane is enabled and set-certified is ticked.
 */
package se.obmevo.external.pitstop.ui.java7;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JLabel;

import se.obmevo.external.pitstop.PitStopCertifiedKeepUnchangedModel;
import se.obmevo.external.pitstop.ui.PitStopCertifiedSessionCommentPane;
import se.obmevo.ui.LCheckBox;
import se.obmevo.ui.LGUtil;

public abstract class APitStopCertifiedKeepUnchangedPane extends APitStopChangePane {

    private static final long serialVersionUID = 1L;

    private JLabel mlblIfCertified;
    private LCheckBox mchbSetCertifiedProfile;
    private LCheckBox mchbPerformFullSave;

    private JLabel mlblUserInfo;
    private APitStopCertifiedUserInfoPane mpnlUserInfo;

    private JLabel mlblSessionComment;
    private PitStopCertifiedSessionCommentPane mpnlSessionComment;

    /**
     * Creates a new APitStopCertifiedKeepUnchangedPane object.
     */
    public APitStopCertifiedKeepUnchangedPane() {
        // iRow counts layout rows; the user-info label call does not advance it, so the label and
        // the user-info pane share one row, with the pane in the next column.
        int iRow = 0;
        setLayout(new GridBagLayout());

        LGUtil.addComp(getLabelCertified(), this, 0, iRow++, 2, 1, GridBagConstraints.NONE, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);
        // The two checkboxes and the session-comment pane get a left inset of 34, indenting them
        // relative to the labels.
        LGUtil.addComp(getFieldSetCertified(), this, 0, iRow++, 2, 1, GridBagConstraints.NONE, 0, 0, new Insets(2, 34, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);
        LGUtil.addComp(getFieldPerformFullSave(), this, 0, iRow++, 2, 1, GridBagConstraints.NONE, 0, 0, new Insets(2, 34, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);

        LGUtil.addComp(getLabelUserInfo(), this, 0, iRow, 1, 1, GridBagConstraints.NONE, 0, 0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_START, 0.0, 0.0);
        LGUtil.addComp(getFieldUserInfo(), this, 1, iRow++, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(5, 5, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);

        LGUtil.addComp(getLabelSessionComment(), this, 0, iRow++, 2, 1, GridBagConstraints.NONE, 0, 0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_START, 0.0, 0.0);
        LGUtil.addComp(getFieldSessionComment(), this, 0, iRow++, 2, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(5, 34, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);

        updateState();
    }

    protected abstract APitStopCertifiedUserInfoPane createUserInfoPane();

    public void getData(final Map<String, String> mapSetup) {
        PitStopCertifiedKeepUnchangedModel mod = new PitStopCertifiedKeepUnchangedModel();
        mod.setChangeCertificationProfile(getFieldSetCertified().isSelected());
        // Full save counts only while its checkbox is enabled, so a tick left over after
        // set-certified was cleared is written as false. Example: set-certified unticked and full
        // save ticked gives performFullSave false.
        mod.setPerformFullSave(getFieldPerformFullSave().isEnabled() && getFieldPerformFullSave().isSelected());
        mod.setUserInfo(getFieldUserInfo().getUserInfo());
        mod.setSessionComment(getFieldSessionComment().getComment());

        mapSetup.put("PitStopPreflight.Certification.keepUnchangedXML", mod.getXML());
        mod = null;
    }

    protected LCheckBox getFieldPerformFullSave() {
        if (mchbPerformFullSave == null) {
            mchbPerformFullSave = new LCheckBox(getTextPerformCertifiedFullSave());
            mchbPerformFullSave.addActionListener(getChangeListener());
        }
        return mchbPerformFullSave;
    }

    protected PitStopCertifiedSessionCommentPane getFieldSessionComment() {
        if (mpnlSessionComment == null) {
            mpnlSessionComment = new PitStopCertifiedSessionCommentPane();
            mpnlSessionComment.addChangeListener(getChangeListener());
        }
        return mpnlSessionComment;
    }

    protected LCheckBox getFieldSetCertified() {
        if (mchbSetCertifiedProfile == null) {
            mchbSetCertifiedProfile = new LCheckBox(getTextSetCertifiedProfile());
            mchbSetCertifiedProfile.addActionListener(getChangeListener());
            // Re-evaluates whether full save may be used each time set-certified is clicked.
            mchbSetCertifiedProfile.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent evt) {
                    updateState();
                }
            });
        }
        return mchbSetCertifiedProfile;
    }

    protected APitStopCertifiedUserInfoPane getFieldUserInfo() {
        if (mpnlUserInfo == null) {
            mpnlUserInfo = createUserInfoPane();
            mpnlUserInfo.addChangeListener(getChangeListener());
        }
        return mpnlUserInfo;
    }

    protected JLabel getLabelCertified() {
        if (mlblIfCertified == null) {
            mlblIfCertified = new JLabel(getTextIfOriginalPDFIsCertified());
        }
        return mlblIfCertified;
    }

    protected JLabel getLabelSessionComment() {
        if (mlblSessionComment == null) {
            mlblSessionComment = new JLabel(getTextAddSessionComment());
        }
        return mlblSessionComment;
    }

    protected JLabel getLabelUserInfo() {
        if (mlblUserInfo == null) {
            mlblUserInfo = new JLabel(getTextUserInfo());
        }
        return mlblUserInfo;
    }

    protected abstract String getTextAddSessionComment();

    protected abstract String getTextIfOriginalPDFIsCertified();

    protected abstract String getTextPerformCertifiedFullSave();

    protected abstract String getTextSetCertifiedProfile();

    protected abstract String getTextUserInfo();

    /**
     * A null map, or a type other than "KeepStatusUnchanged", leaves every field as it is. An
     * exception from setXML or from applying the model is caught and stops the remaining
     * assignments, so fields after the failing step keep their earlier values; updateState still
     * runs afterwards.
     */
    public void setData(final Map<String, String> mapSetup) {
        PitStopCertifiedKeepUnchangedModel mod = new PitStopCertifiedKeepUnchangedModel();
        if (mapSetup != null && "KeepStatusUnchanged".equals(mapSetup.get("PitStopPreflight.Certification.type"))) {
            try {
                mod.setXML(mapSetup.get("PitStopPreflight.Certification.keepUnchangedXML"));
                getFieldSetCertified().setSelected(mod.getChangeCertificationProfile());
                getFieldPerformFullSave().setSelected(mod.getPerformFullSave());
                getFieldUserInfo().setUserInfo(mod.getUserInfo());
                getFieldSessionComment().setComment(mod.getSessionComment());
            } catch (Exception e) {}
            updateState();
        }
        mod = null;
    }

    /**
     * The full-save checkbox is not set directly; updateState derives its enabled state from this
     * pane's enabled state and the set-certified tick, so disabling the pane also disables it.
     */
    public void setEnabled(final boolean f) {
        super.setEnabled(f);
        getLabelCertified().setEnabled(f);
        getFieldSetCertified().setEnabled(f);
        getLabelUserInfo().setEnabled(f);
        getFieldUserInfo().setEnabled(f);
        getLabelSessionComment().setEnabled(f);
        getFieldSessionComment().setEnabled(f);
        updateState();
    }

    /**
     * Calls super.isEnabled(), so an isEnabled override in a subclass does not change the outcome.
     */
    private void updateState() {
        getFieldPerformFullSave().setEnabled(super.isEnabled() && getFieldSetCertified().isSelected());
    }
}
