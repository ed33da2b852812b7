package se.obmevo.external.pitstop.ui.deprecated.cop;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import se.obmevo.external.pitstop.PitStopCertifiedUserInfoModel;
import se.obmevo.ui.AChangePane;

/**
 * An abstract pane that shows and changes the user information used for a certified PDF.
 */
public abstract class APitStopCertifiedUserInfoPane extends AChangePane {
    private static final long serialVersionUID = 1L;

    private PitStopCertifiedUserInfoModel mmodUser;

    private JLabel  mlblUser;

    private JButton mbtnChangeInfo;

    /**
     * Creates an instance of this class.
     */
    public APitStopCertifiedUserInfoPane() {
        // The pane is not opaque, so the background of its container shows through.
        setOpaque(false);

        // Create the user info label and change user info button, add action listener
        // to the button and add it to the change user info pane.
        mlblUser = new JLabel();
        // getTextChange is called from this constructor, before subclass field initializers have
        // run, so it should return a constant.
        mbtnChangeInfo = new JButton(getTextChange());
        mbtnChangeInfo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                changeUserInfo();
            }
        });
        setLayout(new BorderLayout());
        // The label sits at the leading edge and the button at the trailing edge. These are
        // relative constraints that swap places in right-to-left orientation.
        add(mlblUser, BorderLayout.BEFORE_LINE_BEGINS);
        add(mbtnChangeInfo, BorderLayout.AFTER_LINE_ENDS);
    }


    /**
     * Shows the user info dialog using the current user info.
     */
    private void changeUserInfo() {
        // The owner frame is looked up from the parent, so the pane must already be added under a
        // JFrame for the dialog to have an owner. Otherwise the cast yields null and the dialog
        // has no owner.
        APitStopCertifiedUserInfoDialog dlgComment = createUserInfoDialog((JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, getParent()), this);
        // The fields are filled from the current model, or cleared when it is null, before the
        // modal dialog blocks in setVisible.
        dlgComment.setUserInfo(getUserInfo());
        // This repeats the placement done in the dialog constructor, in case a subclass moved it
        // after construction.
        dlgComment.setLocationRelativeTo(this);
        dlgComment.setVisible(true);
    }


    /**
     * Creates and returns the dialog used by this pane to show and set the currently used user
     * information.
     *
     * @param  frm Parent frame for the dialog.
     * @param  pnl Parent pane for the dialog.
     *
     * @return Returns the dialog.
     */
    protected abstract APitStopCertifiedUserInfoDialog createUserInfoDialog(JFrame frm, APitStopCertifiedUserInfoPane pnl);


    /**
     * Returns the text used by the change user info button.
     *
     * @return Returns the text.
     */
    protected abstract String getTextChange();


    /**
     * Returns the current used user information or null if not set.
     *
     * @return Returns the user information or null.
     */
    public PitStopCertifiedUserInfoModel getUserInfo() {
        return mmodUser;
    }


    /**
     * Sets the enabled state and enables the label and button components.
     */
    @Override
    public void setEnabled(boolean f) {
        // The children are enabled or disabled along with the pane, so the button cannot open the
        // dialog while the pane is disabled.
        super.setEnabled(f);
        mlblUser.setEnabled(f);
        mbtnChangeInfo.setEnabled(f);
    }


    /**
     * Sets the currently used user information. The info is shown in the label and marks this
     * pane as changed.
     *
     * @param modUser The info model, can be null.
     */
    public void setUserInfo(PitStopCertifiedUserInfoModel modUser) {
        // The model is kept as given, not copied, so changes made to it later by the caller also
        // show up through getUserInfo.
        mmodUser = modUser;
        mlblUser.setText(modUser == null ? "" : modUser.toInfoString());
        // The pane is marked as changed on every call, including a null model or the same model
        // set again.
        setChanged(true);
    }

}
