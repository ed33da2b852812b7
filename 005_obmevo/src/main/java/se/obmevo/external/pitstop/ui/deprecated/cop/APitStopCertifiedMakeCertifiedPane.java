/*
 * Edits the options used when a PDF is made certified: keep the original certified profile, do a
 * full save, user info and a session comment. Values move to and from XML through
 * PitStopCertifiedMakeCertifiedModel. No check box here gates another, so the full-save box's
 * enabled state follows only setEnabled. Every editor forwards its edits to the shared change
 * listener.
 */
package se.obmevo.external.pitstop.ui.deprecated.cop;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;

import se.obmevo.external.pitstop.PitStopCertifiedMakeCertifiedModel;
import se.obmevo.ui.AChangePane;
import se.obmevo.ui.LCheckBox;
import se.obmevo.ui.LGUtil;

public abstract class APitStopCertifiedMakeCertifiedPane extends AChangePane {

    private static final long serialVersionUID = 1L;

    private LCheckBox mchbKeepCertifiedProfile;
    private LCheckBox mchbPerformFullSave;
    private JLabel mlblUserInfo;
    private APitStopCertifiedUserInfoPane mpnlUserInfo;
    private JLabel mlblSessionComment;
    private PitStopCertifiedSessionCommentPane mpnlSessionComment;

    public APitStopCertifiedMakeCertifiedPane() {
        super();

        setOpaque(false);

        mchbKeepCertifiedProfile = new LCheckBox(getTextKeepOriginalCertifiedProfile());
        mchbKeepCertifiedProfile.addActionListener(getChangeListener());

        mchbPerformFullSave = new LCheckBox(getTextPerformCertifiedFullSave());
        mchbPerformFullSave.addActionListener(getChangeListener());

        mlblUserInfo = new JLabel(getTextUserInfo());
        mpnlUserInfo = createUserInfoPane();
        mpnlUserInfo.addChangeListener(getChangeListener());

        mlblSessionComment = new JLabel(getTextAddSessionComment());
        mpnlSessionComment = new PitStopCertifiedSessionCommentPane();
        mpnlSessionComment.addChangeListener(getChangeListener());

        // The user-info label and pane share a row, so iRow is bumped only after the pane. This
        // gives rows 0 to 4.
        int iRow = 0;
        setLayout(new GridBagLayout());
        LGUtil.addComp(mchbKeepCertifiedProfile, this, 0, iRow++, 2, 1, 0, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);
        LGUtil.addComp(mchbPerformFullSave, this, 0, iRow++, 2, 1, 0, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);

        LGUtil.addComp(mlblUserInfo, this, 0, iRow, 1, 1, 0, 0, 0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_START, 0.0, 0.0);
        LGUtil.addComp(mpnlUserInfo, this, 1, iRow++, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(5, 5, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);

        LGUtil.addComp(mlblSessionComment, this, 0, iRow++, 2, 1, 0, 0, 0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_START, 0.0, 0.0);
        LGUtil.addComp(mpnlSessionComment, this, 0, iRow++, 2, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(5, 34, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);
    }

    protected abstract APitStopCertifiedUserInfoPane createUserInfoPane();

    protected abstract String getTextAddSessionComment();

    protected abstract String getTextKeepOriginalCertifiedProfile();

    protected abstract String getTextPerformCertifiedFullSave();

    protected abstract String getTextUserInfo();

    public String getXML() {
        PitStopCertifiedMakeCertifiedModel mod = new PitStopCertifiedMakeCertifiedModel();
        String strXML = null;

        mod.setKeepCertificationProfile(mchbKeepCertifiedProfile.isSelected());
        // When this pane is disabled the full-save box is disabled too, so it reports false even
        // if ticked.
        mod.setPerformFullSave(mchbPerformFullSave.isEnabled() && mchbPerformFullSave.isSelected());
        mod.setUserInfo(mpnlUserInfo.getUserInfo());
        mod.setSessionComment(mpnlSessionComment.getComment());

        strXML = mod.getXML();

        mod = null;

        return strXML;
    }

    @Override
    public void setEnabled(boolean f) {
        super.setEnabled(f);
        mchbKeepCertifiedProfile.setEnabled(f);
        // The full-save box follows f directly here, with no dependency on the profile box.
        mchbPerformFullSave.setEnabled(f);
        mlblUserInfo.setEnabled(f);
        mpnlUserInfo.setEnabled(f);
        mlblSessionComment.setEnabled(f);
        mpnlSessionComment.setEnabled(f);
    }

    /**
     * If the model throws partway, earlier fields take the new values and later ones keep their
     * old values. The exception is dropped.
     */
    public void setXML(String strXML) {
        PitStopCertifiedMakeCertifiedModel mod = new PitStopCertifiedMakeCertifiedModel();
        try {
            mod.setXML(strXML);
            mchbKeepCertifiedProfile.setSelected(mod.getKeepCertificationProfile());
            mchbPerformFullSave.setSelected(mod.getPerformFullSave());
            mpnlUserInfo.setUserInfo(mod.getUserInfo());
            mpnlSessionComment.setComment(mod.getSessionComment());
        } catch (Exception e) {
        }

        mod = null;
    }

}
