/*
 * Shows a user record as a single label with a change button beside it, and opens a
 * subclass-created APitStopCertifiedUserInfoDialog to edit the record. The pane holds the current
 * PitStopCertifiedUserInfoModel. Clicking the button seeds the dialog with that model. On OK, the
 * dialog calls setUserInfo back on this pane, which stores the model, refreshes the label and
 * marks the pane changed.
 */
package se.obmevo.external.pitstop.ui.java7;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import se.obmevo.external.pitstop.PitStopCertifiedUserInfoModel;
import se.obmevo.ui.AChangePane;

public abstract class APitStopCertifiedUserInfoPane extends AChangePane {

  

   private static final long serialVersionUID = 1L;

   /** Holds the user-label. */
   private JLabel mlblUser;

   /** Holds the edit-button. */
   private JButton mbtnChangeInfo;

   /** Holds current user-data. */
   private PitStopCertifiedUserInfoModel mmodUser;

   /**
    * Constructor.
    */
   public APitStopCertifiedUserInfoPane() {
      setLayout(new BorderLayout());
      // The label sits at the line start and the button at the line end, so extra width goes to
      // neither.
      add(getLabelUser(), BorderLayout.BEFORE_LINE_BEGINS);
      add(getButtonChangeInfo(), BorderLayout.AFTER_LINE_ENDS);
   }

   /**
    * Method called when user has pressed button.
    */
   private void changeUserInfo() {
      // The nearest JFrame above the parent becomes the dialog's owner, and this pane is passed so
      // that the dialog can call setUserInfo on it when OK is pressed.
      APitStopCertifiedUserInfoDialog dlgComment = createUserInfoDialog((JFrame)SwingUtilities.getAncestorOfClass(JFrame.class,
         getParent()), this);
      // Seeds the dialog with the current model. A null model, which is the state before
      // setUserInfo is first called, leaves every dialog field empty.
      dlgComment.setUserInfo(getUserInfo());
      dlgComment.setLocationRelativeTo(this);
      dlgComment.setVisible(true);
   }

   protected abstract APitStopCertifiedUserInfoDialog createUserInfoDialog(JFrame frm, APitStopCertifiedUserInfoPane pane);

   protected JButton getButtonChangeInfo() {
      if (mbtnChangeInfo == null) {
         mbtnChangeInfo = new JButton(getTextChange());
         mbtnChangeInfo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
               changeUserInfo();
            }
         });
      }
      return (mbtnChangeInfo);
   }

   protected JLabel getLabelUser() {
      if (mlblUser == null) {
         mlblUser = new JLabel();
      }
      return (mlblUser);
   }

   /**
    * Returns button text.
    * 
    * @return
    */
   protected abstract String getTextChange();

   /**
    * Gets the user-data set in the pane.
    * 
    * @return
    */
   public PitStopCertifiedUserInfoModel getUserInfo() {
      return (mmodUser);
   }

   /*
    * (non-Javadoc)
    * @see se.obmevo.ui.AChangePane#setEnabled(boolean)
    */
   @Override
   public void setEnabled(boolean bEnabled) {
      // Disabling a Swing container does not disable its children, so the label and button are
      // switched explicitly.
      super.setEnabled(bEnabled);
      getLabelUser().setEnabled(bEnabled);
      getButtonChangeInfo().setEnabled(bEnabled);
   }

   /**
    * Sets the user-info model to display.
    * 
    * @param modUser
    */
   public void setUserInfo(PitStopCertifiedUserInfoModel modUser) {
      mmodUser = modUser;
      // toInfoString supplies the one-line summary. A null model blanks the label.
      getLabelUser().setText(modUser == null ? "" : modUser.toInfoString());
      // The pane is marked changed on every call, including calls with null or an unchanged model.
      setChanged(true);
   }
}
