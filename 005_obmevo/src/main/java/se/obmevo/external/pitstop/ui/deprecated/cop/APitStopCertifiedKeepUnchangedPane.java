/*
 * Edits the options used when a PDF's certified status is kept: set a certified profile, do a full
 * save, user info and a session comment. Values move to and from XML through
 * PitStopCertifiedKeepUnchangedModel. The full-save box depends on the profile box: updateState
 * enables it only when this pane is enabled and the profile box is ticked. getXML reports a full
 * save only when that box is both enabled and ticked. Every editor forwards its edits to the
 * shared change listener.
 */
package se.obmevo.external.pitstop.ui.deprecated.cop;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

import se.obmevo.external.pitstop.PitStopCertifiedKeepUnchangedModel;
import se.obmevo.ui.AChangePane;
import se.obmevo.ui.LCheckBox;
import se.obmevo.ui.LGUtil;

public abstract class APitStopCertifiedKeepUnchangedPane extends AChangePane {

    private static final long serialVersionUID = 1L;

    private JLabel mlblIfCertified;

    private LCheckBox mchbSetCertifiedProfile;
    private LCheckBox mchbPerformFullSave;
    private JLabel mlblUserInfo;
    private APitStopCertifiedUserInfoPane mpnlUserInfo;
    private JLabel mlblSessionComment;
    private PitStopCertifiedSessionCommentPane mpnlSessionComment;

    public APitStopCertifiedKeepUnchangedPane() {
        super();

        setOpaque(false);

        // Registered only on the profile box, the one control that gates the full-save box.
        ActionListener listenerUpdate = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                updateState();
            }
        };

        mlblIfCertified = new JLabel(getTextIfOriginalPDFIsCertified());

        mchbSetCertifiedProfile = new LCheckBox(getTextSetCertifiedProfile());
        mchbSetCertifiedProfile.addActionListener(getChangeListener());
        mchbSetCertifiedProfile.addActionListener(listenerUpdate);

        mchbPerformFullSave = new LCheckBox(getTextPerformCertifiedFullSave());
        mchbPerformFullSave.addActionListener(getChangeListener());

        mlblUserInfo = new JLabel(getTextUserInfo());
        mpnlUserInfo = createUserInfoPane();
        mpnlUserInfo.addChangeListener(getChangeListener());

        mlblSessionComment = new JLabel(getTextAddSessionComment());
        mpnlSessionComment = new PitStopCertifiedSessionCommentPane();
        mpnlSessionComment.addChangeListener(getChangeListener());

        // The user-info label and pane share one row, so iRow is bumped only after the second of
        // them. This gives rows 0 to 5 in all.
        int iRow = 0;
        setLayout(new GridBagLayout());
        LGUtil.addComp(mlblIfCertified, this, 0, iRow++, 2, 1, 0, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);
        LGUtil.addComp(mchbSetCertifiedProfile, this, 0, iRow++, 2, 1, 0, 0, 0, new Insets(2, 34, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);
        LGUtil.addComp(mchbPerformFullSave, this, 0, iRow++, 2, 1, 0, 0, 0, new Insets(2, 34, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);

        LGUtil.addComp(mlblUserInfo, this, 0, iRow, 1, 1, 0, 0, 0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_START, 0.0, 0.0);
        LGUtil.addComp(mpnlUserInfo, this, 1, iRow++, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(5, 5, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);

        LGUtil.addComp(mlblSessionComment, this, 0, iRow++, 2, 1, 0, 0, 0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_START, 0.0, 0.0);
        LGUtil.addComp(mpnlSessionComment, this, 0, iRow++, 2, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(5, 34, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);

        // Sets the full-save box's starting enabled state from the initial profile box.
        updateState();
    }

    protected abstract APitStopCertifiedUserInfoPane createUserInfoPane();

    protected abstract String getTextAddSessionComment();

    protected abstract String getTextIfOriginalPDFIsCertified();

    protected abstract String getTextPerformCertifiedFullSave();

    protected abstract String getTextSetCertifiedProfile();

    protected abstract String getTextUserInfo();

    public String getXML() {
        PitStopCertifiedKeepUnchangedModel mod = new PitStopCertifiedKeepUnchangedModel();
        String strXML = null;

        mod.setChangeCertificationProfile(mchbSetCertifiedProfile.isSelected());
        // A disabled box counts as false even when ticked, e.g. profile unticked with full save
        // ticked gives false.
        mod.setPerformFullSave(mchbPerformFullSave.isEnabled() && mchbPerformFullSave.isSelected());
        mod.setUserInfo(mpnlUserInfo.getUserInfo());
        mod.setSessionComment(mpnlSessionComment.getComment());

        strXML = mod.getXML();

        mod = null;

        return strXML;
    }

    /**
     * The full-save box is not set from f directly; updateState derives it from f and the profile
     * box. When f is false it becomes disabled.
     */
    @Override
    public void setEnabled(boolean f) {
        super.setEnabled(f);
        mlblIfCertified.setEnabled(f);
        mchbSetCertifiedProfile.setEnabled(f);
        mlblUserInfo.setEnabled(f);
        mpnlUserInfo.setEnabled(f);
        mlblSessionComment.setEnabled(f);
        mpnlSessionComment.setEnabled(f);
        updateState();
    }

    /**
     * If the model throws partway, fields assigned before the failure keep their new values and
     * later ones keep their old values. The exception is dropped.
     */
    public void setXML(String strXML) {
        PitStopCertifiedKeepUnchangedModel mod = new PitStopCertifiedKeepUnchangedModel();
        try {
            mod.setXML(strXML);
            mchbSetCertifiedProfile.setSelected(mod.getChangeCertificationProfile());
            mchbPerformFullSave.setSelected(mod.getPerformFullSave());
            mpnlUserInfo.setUserInfo(mod.getUserInfo());
            mpnlSessionComment.setComment(mod.getSessionComment());
        } catch (Exception e) {
        }

        // Runs even after a failed parse, so the full-save box always matches the profile box.
        updateState();

        mod = null;
    }

    /**
     * The full-save box is enabled only when this pane is enabled and the profile box is ticked.
     */
    private void updateState() {
        mchbPerformFullSave.setEnabled(super.isEnabled() && mchbSetCertifiedProfile.isSelected());
    }

}
