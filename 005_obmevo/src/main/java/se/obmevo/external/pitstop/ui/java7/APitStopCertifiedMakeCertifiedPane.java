/*
 * Builds the make-certified certification form and converts it to and from XML text kept in a
 * setup map under "PitStopPreflight.Certification.makeCertifiedXML". getData fills a fresh
 * PitStopCertifiedMakeCertifiedModel from the keep-profile and full-save checkboxes, the user-info
 * pane and the session-comment pane, and stores its getXML result; setData parses that entry back
 * into the same controls only when the map's type is "MakeCertified". Unlike the keep-unchanged
 * form, the checkboxes here are independent: full save is enabled and disabled together with the
 * rest of the pane.
 */
package se.obmevo.external.pitstop.ui.java7;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Map;

import javax.swing.JLabel;

import se.obmevo.external.pitstop.PitStopCertifiedMakeCertifiedModel;
import se.obmevo.external.pitstop.ui.PitStopCertifiedSessionCommentPane;
import se.obmevo.ui.LCheckBox;
import se.obmevo.ui.LGUtil;

public abstract class APitStopCertifiedMakeCertifiedPane extends APitStopChangePane {

    private static final long serialVersionUID = 1L;

    private LCheckBox mchbKeepCertifiedProfile;
    private LCheckBox mchbPerformFullSave;

    private JLabel mlblUserInfo;
    private APitStopCertifiedUserInfoPane mpnlUserInfo;

    private JLabel mlblSessionComment;
    private PitStopCertifiedSessionCommentPane mpnlSessionComment;

    /**
     * Creates a new APitStopCertifiedMakeCertifiedPane object.
     */
    public APitStopCertifiedMakeCertifiedPane() {
        // iRow counts layout rows; the user-info label call leaves it unchanged, so the label and
        // the user-info pane share a row, and only the session-comment pane is indented by a left
        // inset of 34.
        int iRow = 0;
        setLayout(new GridBagLayout());

        LGUtil.addComp(getFieldKeepCertifiedProfile(), this, 0, iRow++, 2, 1, GridBagConstraints.NONE, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);
        LGUtil.addComp(getFieldPerformFullSave(), this, 0, iRow++, 2, 1, GridBagConstraints.NONE, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);

        LGUtil.addComp(getLabelUserInfo(), this, 0, iRow, 1, 1, GridBagConstraints.NONE, 0, 0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_START, 0.0, 0.0);
        LGUtil.addComp(getFieldUserInfo(), this, 1, iRow++, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(5, 5, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);

        LGUtil.addComp(getLabelSessionComment(), this, 0, iRow++, 2, 1, GridBagConstraints.NONE, 0, 0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_START, 0.0, 0.0);
        LGUtil.addComp(getFieldSessionComment(), this, 0, iRow++, 2, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(5, 34, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);
    }

    /**
     * Invoked from this class's constructor through getFieldUserInfo, before a subclass
     * constructor body has run.
     */
    protected abstract APitStopCertifiedUserInfoPane createUserInfoPane();

    public void getData(final Map<String, String> mapSetup) {
        PitStopCertifiedMakeCertifiedModel mod = new PitStopCertifiedMakeCertifiedModel();
        mod.setKeepCertificationProfile(getFieldKeepCertifiedProfile().isSelected());
        // Full save is enabled or disabled only through setEnabled, so a tick on a disabled pane
        // is written as false, while an enabled pane writes the tick as it stands.
        mod.setPerformFullSave(getFieldPerformFullSave().isEnabled() && getFieldPerformFullSave().isSelected());
        mod.setUserInfo(getFieldUserInfo().getUserInfo());
        mod.setSessionComment(getFieldSessionComment().getComment());
        mapSetup.put("PitStopPreflight.Certification.makeCertifiedXML", mod.getXML());
        mod = null;
    }

    /**
     * Within this class the checkbox is wired only to the change listener; no other control here
     * depends on it.
     */
    protected LCheckBox getFieldKeepCertifiedProfile() {
        if (mchbKeepCertifiedProfile == null) {
            mchbKeepCertifiedProfile = new LCheckBox(getTextKeepOriginalCertifiedProfile());
            mchbKeepCertifiedProfile.addActionListener(getChangeListener());

        }
        return mchbKeepCertifiedProfile;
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

    protected APitStopCertifiedUserInfoPane getFieldUserInfo() {
        if (mpnlUserInfo == null) {
            mpnlUserInfo = createUserInfoPane();
            mpnlUserInfo.addChangeListener(getChangeListener());
        }
        return mpnlUserInfo;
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

    protected abstract String getTextKeepOriginalCertifiedProfile();

    protected abstract String getTextPerformCertifiedFullSave();

    protected abstract String getTextUserInfo();

    /**
     * A null map, or any type other than "MakeCertified", leaves the controls as they were. A
     * failure in setXML or while applying the model is caught and ends the remaining assignments,
     * so later controls keep their earlier values.
     */
    public void setData(final Map<String, String> mapSetup) {
        PitStopCertifiedMakeCertifiedModel mod = new PitStopCertifiedMakeCertifiedModel();
        if (mapSetup != null && "MakeCertified".equals(mapSetup.get("PitStopPreflight.Certification.type"))) {
            try {
                mod.setXML(mapSetup.get("PitStopPreflight.Certification.makeCertifiedXML"));
                getFieldKeepCertifiedProfile().setSelected(mod.getKeepCertificationProfile());
                getFieldPerformFullSave().setSelected(mod.getPerformFullSave());
                getFieldUserInfo().setUserInfo(mod.getUserInfo());
                getFieldSessionComment().setComment(mod.getSessionComment());
            } catch (Exception e) {}
        }
        mod = null;
    }

    /**
     * Every control, including full save, follows f directly, so re-enabling the pane also
     * re-enables full save whatever the keep-profile checkbox shows.
     */
    public void setEnabled(final boolean f) {
        super.setEnabled(f);
        getFieldKeepCertifiedProfile().setEnabled(f);
        getFieldPerformFullSave().setEnabled(f);
        getLabelUserInfo().setEnabled(f);
        getFieldUserInfo().setEnabled(f);
        getLabelSessionComment().setEnabled(f);
        getFieldSessionComment().setEnabled(f);
    }
}
