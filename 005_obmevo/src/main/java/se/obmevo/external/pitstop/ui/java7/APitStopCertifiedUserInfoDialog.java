/*
 * Builds a dialog for editing a user record of ten single-line fields plus a multi-line comment,
 * and returns the result to the APitStopCertifiedUserInfoPane it was created for. Like the session
 * comment dialog, it creates every label, field and panel lazily in its getter and caches it. The
 * constructor's call to getPaneMain therefore builds the whole form, and later calls reach the
 * same widgets. Data moves in two directions. setUserInfo copies a PitStopCertifiedUserInfoModel
 * into the fields. When OK is pressed, getUserInfo copies the fields into a new model, which is
 * passed to the parent pane's setUserInfo before the dialog is disposed. Subclasses supply all
 * display strings through the abstract getText methods.
 */
package se.obmevo.external.pitstop.ui.java7;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import se.obmevo.external.pitstop.PitStopCertifiedUserInfoModel;
import se.obmevo.ui.DialogBottomPane;
import se.obmevo.ui.LDialog;
import se.obmevo.ui.LGUtil;
import se.obmevo.ui.LScrollPane;

/**
 * Dialog to edit Pit Stop-user-data.
 * 
 */
public abstract class APitStopCertifiedUserInfoDialog extends LDialog {

   private static final long serialVersionUID = 1L;

   /**
    * The pane that receives the edited model on OK. It is set once in the constructor and reached
    * only through getParentInfoPane.
    */
   private APitStopCertifiedUserInfoPane mpnl;

   private JPanel mpnlMain;

   private JPanel mpnlInput;

   private DialogBottomPane mpnlButton;

   private JLabel mlblName;

   private JTextField mtfName;

   private JTextField mtfCompany;

   private JLabel mlblCompany;

   private JTextField mtfStreet;

   private JTextField mtfCity;

   private JTextField mtfState;

   private JTextField mtfCountry;

   private JTextField mtfPostalCode;

   private JTextField mtfPhone;

   private JTextField mtfFax;

   private JTextField mtfEmail;

   private JTextArea mtaComment;

   private JLabel mlblStreet;

   private JLabel mlblCity;

   private JLabel mlblState;

   private JLabel mlblCountry;

   private JLabel mlblPostalCode;

   private JLabel mlblPhone;

   private JLabel mlblFax;

   private JLabel mlblEmail;

   private JLabel mlblComment;

   private JButton mbtnCancel;

   private JButton mbtnOk;

   /**
    * Constructor.
    * 
    * @param frm
    * @param pane
    */
   public APitStopCertifiedUserInfoDialog(JFrame frm, APitStopCertifiedUserInfoPane pane) {
      super(frm, true);
      // getTextUserInfo runs before subclass field initializers, and the getters reached through
      // getPaneMain call every other getText method during construction too. None of these
      // implementations may depend on subclass instance fields.
      setTitle(getTextUserInfo());
      mpnl = pane;
      setContentPane(getPaneMain());
      // getButtonOk caches its button, so the default button is the same OK instance that the
      // button pane already shows.
      getRootPane().setDefaultButton(getButtonOk());
      pack();
      // This call comes after pack so that the dialog is centred using its final size.
      setLocationRelativeTo(pane);
   }

@Override
public void closeWindow() {
	   setVisible(false);
	   // Hiding and then disposing the dialog releases its native window. The field widgets keep
	   // their text for as long as this object is referenced.
	   dispose();
}

   protected JButton getButtonCancel() {
      if (mbtnCancel == null) {
         mbtnCancel = new JButton(getTextCancel());
         mbtnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
               // Cancel closes the dialog without calling the parent pane, so the pane's stored
               // model and label remain unchanged.
               closeWindow();
            }
         });
      }
      return (mbtnCancel);
   }

   /**
    * Returns the ok-button.
    * 
    * @return
    */
   protected JButton getButtonOk() {
      if (mbtnOk == null) {
         mbtnOk = new JButton(getTextOk());
         mbtnOk.addActionListener(new ActionListener() {
            // getUserInfo builds a new model from the current field text. The pane therefore
            // stores a fresh object rather than the one passed to setUserInfo, and it receives the
            // model before closeWindow disposes the dialog.
            public void actionPerformed(java.awt.event.ActionEvent evt) {

               // Set user data.
               getParentInfoPane().setUserInfo(getUserInfo());
               closeWindow();
            }
         });
      }
      return (mbtnOk);
   }

   protected JTextField getFieldCity() {
      if (mtfCity == null) {
         // Each single-line field is 35 columns wide, matching the comment area's 35 columns, so
         // pack gives the form columns of similar preferred width.
         mtfCity = new JTextField(35);
      }
      return (mtfCity);
   }

   protected JTextArea getFieldComment() {
      if (mtaComment == null) {
    	  // The comment area is five rows by 35 columns. Its text maps to the model's message
    	  // property, not to a property named comment.
    	  mtaComment = new JTextArea(5, 35);
      }
      return (mtaComment);
   }

   protected JTextField getFieldCompany() {
      if (mtfCompany == null) {
         mtfCompany = new JTextField(35);
      }
      return (mtfCompany);
   }

   protected JTextField getFieldCountry() {
      if (mtfCountry == null) {
         mtfCountry = new JTextField(35);
      }
      return (mtfCountry);
   }

   protected JTextField getFieldFax() {
      if (mtfFax == null) {
         mtfFax = new JTextField(35);
      }
      return (mtfFax);
   }

   protected JTextField getFieldEmail() {
      if (mtfEmail == null) {
         mtfEmail = new JTextField(35);
      }
      return (mtfEmail);
   }

   protected JTextField getFieldName() {
      if (mtfName == null) {
         mtfName = new JTextField(35);
      }
      return (mtfName);
   }

   protected JTextField getFieldPhone() {
      if (mtfPhone == null) {
         mtfPhone = new JTextField(35);
      }
      return (mtfPhone);
   }

   protected JTextField getFieldPostalCode() {
      if (mtfPostalCode == null) {
         mtfPostalCode = new JTextField(35);
      }
      return (mtfPostalCode);
   }

   protected JTextField getFieldState() {
      if (mtfState == null) {
         mtfState = new JTextField(35);
      }
      return (mtfState);
   }

   protected JTextField getFieldStreet() {
      if (mtfStreet == null) {
         mtfStreet = new JTextField(35);
      }
      return (mtfStreet);
   }

   protected JLabel getLabelCity() {
      if (mlblCity == null) {
         // Each label takes its text from the matching abstract getText method the first time it
         // is requested, so the subclass string is read only once per dialog.
         mlblCity = new JLabel(getTextCity());
      }
      return (mlblCity);
   }

   protected JLabel getLabelComment() {
      if (mlblComment == null) {
         mlblComment = new JLabel(getTextComment());
      }
      return (mlblComment);
   }

   protected JLabel getLabelCompany() {
      if (mlblCompany == null) {
         mlblCompany = new JLabel(getTextCompany());
      }
      return (mlblCompany);
   }

   protected JLabel getLabelCountry() {
      if (mlblCountry == null) {
         mlblCountry = new JLabel(getTextCountry());
      }
      return (mlblCountry);
   }

   protected JLabel getLabelFax() {
      if (mlblFax == null) {
         mlblFax = new JLabel(getTextFax());
      }
      return (mlblFax);
   }

   protected JLabel getLabelEmail() {
      if (mlblEmail == null) {
         mlblEmail = new JLabel(getTextEmail());
      }
      return (mlblEmail);
   }

   protected JLabel getLabelName() {
      if (mlblName == null) {
         mlblName = new JLabel(getTextName());
      }
      return (mlblName);
   }

   protected JLabel getLabelPhone() {
      if (mlblPhone == null) {
         mlblPhone = new JLabel(getTextPhone());
      }
      return (mlblPhone);
   }

   protected JLabel getLabelPostalCode() {
      if (mlblPostalCode == null) {
         mlblPostalCode = new JLabel(getTextPostalCode());
      }
      return (mlblPostalCode);
   }

   protected JLabel getLabelState() {
      if (mlblState == null) {
         mlblState = new JLabel(getTextState());
      }
      return (mlblState);
   }

   protected JLabel getLabelStreet() {
      if (mlblStreet == null) {
         mlblStreet = new JLabel(getTextStreet());
      }
      return (mlblStreet);
   }

   /**
    * Returns a pane with the cancel- and ok-buttons.
    * 
    * @return
    */
   protected DialogBottomPane getPaneButton() {
      if (mpnlButton == null) {
         mpnlButton = new DialogBottomPane();
         mpnlButton.setLayout(new GridBagLayout());
         // Cancel is placed in column 0 and OK in column 1, both anchored to the line end. Cancel
         // has no right inset, so OK's 13-pixel left inset forms the gap between them.
         LGUtil.addComp(getButtonCancel(), mpnlButton, 0, 0, 1, 1, 0, 0, 0, new Insets(13,
            13, 13, 0), GridBagConstraints.LINE_END, 1.0, 0.0);
         LGUtil.addComp(getButtonOk(), mpnlButton, 1, 0, 1, 1, 0, 0, 0, new Insets(13,
            13, 13, 13), GridBagConstraints.LINE_END, 0.0, 0.0);
      }
      return (mpnlButton);
   }

   /**
     * Returns the panel with all user-data.
     * 
     * @return
     */
   protected JPanel getPaneInput() {

      if (mpnlInput == null) {
         // Each label call passes iRow unchanged, and only the following field call
         // post-increments it. A label and its field therefore share one row. For example, name is
         // row 0, company row 1, and so on up to email at row 9. To insert a row, add a label call
         // with plain iRow followed by a field call with iRow++.
         int iRow = 0;
         mpnlInput = new JPanel(new GridBagLayout());
         // The first row has a top inset of 0, while every later row uses 8, which puts an 8-pixel
         // vertical gap between rows.
         LGUtil.addComp(getLabelName(), mpnlInput, 0, iRow, 1, 1, 0, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_END, 0.0, 0.0);

         // Fields go in column 1 with an 8-pixel left inset, which separates them from their
         // labels in column 0.
         LGUtil.addComp(getFieldName(), mpnlInput, 1, iRow++, 1, 1, GridBagConstraints.BOTH, 0, 0, new Insets(0, 8, 0, 0), GridBagConstraints.LINE_START, 1.0, 1.0);

         LGUtil.addComp(getLabelCompany(), mpnlInput, 0, iRow, 1, 1, 0, 0, 0, new Insets(8, 0, 0, 0), GridBagConstraints.LINE_END, 0.0, 0.0);

         LGUtil.addComp(getFieldCompany(), mpnlInput, 1, iRow++, 1, 1, GridBagConstraints.BOTH, 0, 0, new Insets(8, 8, 0, 0), GridBagConstraints.LINE_START, 1.0, 1.0);

         LGUtil.addComp(getLabelStreet(), mpnlInput, 0, iRow, 1, 1, 0, 0, 0, new Insets(8, 0, 0, 0), GridBagConstraints.LINE_END, 0.0, 0.0);

         LGUtil.addComp(getFieldStreet(), mpnlInput, 1, iRow++, 1, 1, GridBagConstraints.BOTH, 0, 0, new Insets(8, 8, 0, 0), GridBagConstraints.LINE_START, 1.0, 1.0);

         LGUtil.addComp(getLabelCity(), mpnlInput, 0, iRow, 1, 1, 0, 0, 0, new Insets(8, 0, 0, 0), GridBagConstraints.LINE_END, 0.0, 0.0);

         LGUtil.addComp(getFieldCity(), mpnlInput, 1, iRow++, 1, 1, GridBagConstraints.BOTH, 0, 0, new Insets(8, 8, 0, 0), GridBagConstraints.LINE_START, 1.0, 1.0);

         LGUtil.addComp(getLabelState(), mpnlInput, 0, iRow, 1, 1, 0, 0, 0, new Insets(8, 0, 0, 0), GridBagConstraints.LINE_END, 0.0, 0.0);

         LGUtil.addComp(getFieldState(), mpnlInput, 1, iRow++, 1, 1, GridBagConstraints.BOTH, 0, 0, new Insets(8, 8, 0, 0), GridBagConstraints.LINE_START, 1.0, 1.0);

         LGUtil.addComp(getLabelCountry(), mpnlInput, 0, iRow, 1, 1, 0, 0, 0, new Insets(8, 0, 0, 0), GridBagConstraints.LINE_END, 0.0, 0.0);

         LGUtil.addComp(getFieldCountry(), mpnlInput, 1, iRow++, 1, 1, GridBagConstraints.BOTH, 0, 0, new Insets(8, 8, 0, 0), GridBagConstraints.LINE_START, 1.0, 1.0);

         LGUtil.addComp(getLabelPostalCode(), mpnlInput, 0, iRow, 1, 1, 0, 0, 0, new Insets(8, 0, 0, 0), GridBagConstraints.LINE_END, 0.0, 0.0);

         LGUtil.addComp(getFieldPostalCode(), mpnlInput, 1, iRow++, 1, 1, GridBagConstraints.BOTH, 0, 0, new Insets(8, 8, 0, 0), GridBagConstraints.LINE_START, 1.0, 1.0);

         LGUtil.addComp(getLabelPhone(), mpnlInput, 0, iRow, 1, 1, 0, 0, 0, new Insets(8, 0, 0, 0), GridBagConstraints.LINE_END, 0.0, 0.0);

         LGUtil.addComp(getFieldPhone(), mpnlInput, 1, iRow++, 1, 1, GridBagConstraints.BOTH, 0, 0, new Insets(8, 8, 0, 0), GridBagConstraints.LINE_START, 1.0, 1.0);

         LGUtil.addComp(getLabelFax(), mpnlInput, 0, iRow, 1, 1, 0, 0, 0, new Insets(8, 0, 0, 0), GridBagConstraints.LINE_END, 0.0, 0.0);

         LGUtil.addComp(getFieldFax(), mpnlInput, 1, iRow++, 1, 1, GridBagConstraints.BOTH, 0, 0, new Insets(8, 8, 0, 0), GridBagConstraints.LINE_START, 1.0, 1.0);

         LGUtil.addComp(getLabelEmail(), mpnlInput, 0, iRow, 1, 1, 0, 0, 0, new Insets(8, 0, 0, 0), GridBagConstraints.LINE_END, 0.0, 0.0);

         LGUtil.addComp(getFieldEmail(), mpnlInput, 1, iRow++, 1, 1, GridBagConstraints.BOTH, 0, 0, new Insets(8, 8, 0, 0), GridBagConstraints.LINE_START, 1.0, 1.0);

         // Unlike the other labels, the comment label increments iRow itself, taking row 10 alone,
         // so the comment area starts on the row below.
         LGUtil.addComp(getLabelComment(), mpnlInput, 0, iRow++, 1, 1, 0, 0, 0, new Insets(8, 0, 0, 0), GridBagConstraints.LINE_END, 0.0, 0.0);
         LScrollPane scroll = new LScrollPane(getFieldComment());
         // The scroll pane goes in row 11 and spans both columns, so the comment area is as wide
         // as label and field together. Its top inset is 0, which keeps it directly under its
         // label.
         LGUtil.addComp(scroll, mpnlInput, 0, iRow++, 2, 1, GridBagConstraints.BOTH, 0, 0, new Insets(0, 8, 0, 0), GridBagConstraints.LINE_START, 1.0, 1.0);
       
      }
      return (mpnlInput);
   }

   /**
    * Returns the panel with the input and the buttons.
    * 
    * @return
    */
   protected JPanel getPaneMain() {
      if (mpnlMain == null) {
         mpnlMain = new JPanel();
         mpnlMain.setBorder(new EmptyBorder(0, 0, 0, 0));
         mpnlMain.setLayout(new GridBagLayout());
         // Row 0 is left empty. The input pane sits in row 1 with 34-pixel insets on the top and
         // sides, and the button pane is in row 2 with a 13-pixel gap above it.
         LGUtil.addComp(getPaneInput(), mpnlMain, 0, 1, 1, 1, GridBagConstraints.BOTH,
            0, 0, new Insets(34, 34, 0, 34), GridBagConstraints.CENTER, 1.0, 1.0);
         LGUtil.addComp(getPaneButton(), mpnlMain, 0, 2, 1, 1, GridBagConstraints.HORIZONTAL,
            0, 0, new Insets(13, 0, 0, 0), GridBagConstraints.PAGE_END, 1.0, 0.0);
      }
      return (mpnlMain);
   }

   private APitStopCertifiedUserInfoPane getParentInfoPane() {
      // The pane is read only here and only at OK time, so its value is the one fixed by the
      // constructor.
      return (mpnl);
   }

   /**
    * Returns the cancel-button text.
    * 
    * @return
    */
   protected abstract String getTextCancel();

   /**
    * Returns the city text.
    * 
    * @return
    */
   protected abstract String getTextCity();

   /**
    * Returns the comment text.
    * 
    * @return
    */
   protected abstract String getTextComment();

   /**
    * Returns the company text.
    * 
    * @return
    */
   protected abstract String getTextCompany();

   /**
    * Returns the country text.
    * 
    * @return
    */
   protected abstract String getTextCountry();

   /**
    * Returns the fax text.
    * 
    * @return
    */
   protected abstract String getTextFax();

   /**
    * Returns the email text.
    * 
    * @return
    */
   protected abstract String getTextEmail();

   /**
    * Returns the name text.
    * 
    * @return
    */
   protected abstract String getTextName();

   /**
    * Returns the ok-button text.
    * 
    * @return
    */
   protected abstract String getTextOk();

   /**
    * Returns the phone text.
    * 
    * @return
    */
   protected abstract String getTextPhone();

   /**
    * Returns the postal code text.
    * 
    * @return
    */
   protected abstract String getTextPostalCode();

   /**
    * Returns the state text.
    * 
    * @return
    */
   protected abstract String getTextState();

   /**
    * Returns the street text.
    * 
    * @return
    */
   protected abstract String getTextStreet();

   /**
    * Returns the user-info text.
    * 
    * @return
    */
   protected abstract String getTextUserInfo();

   /**
    * Gets the user-data currently set.
    * 
    * @return
    */
   public PitStopCertifiedUserInfoModel getUserInfo() {
      // Builds a new model on each call from the fields' current text. Empty fields produce empty
      // strings, so the method never returns null and never reuses an earlier model.
      PitStopCertifiedUserInfoModel modUser = new PitStopCertifiedUserInfoModel();
      modUser.setCity(getFieldCity().getText());
      modUser.setCompany(getFieldCompany().getText());
      modUser.setCountry(getFieldCountry().getText());
      modUser.setEmail(getFieldEmail().getText());
      modUser.setFax(getFieldFax().getText());
      // The comment area's text is stored as the model's message.
      modUser.setMessage(getFieldComment().getText());
      modUser.setName(getFieldName().getText());
      modUser.setPhone(getFieldPhone().getText());
      modUser.setPostalCode(getFieldPostalCode().getText());
      modUser.setState(getFieldState().getText());
      modUser.setStreet(getFieldStreet().getText());
      return (modUser);
   }

   /**
    * Sets the user-data to display.
    * 
    * @param modUser
    */
   public void setUserInfo(PitStopCertifiedUserInfoModel modUser) {
      // A null model clears all eleven widgets. Otherwise each widget gets the matching model
      // property, with message going into the comment area, as the reverse of getUserInfo.
      getFieldCity().setText(modUser == null ? "" : modUser.getCity());
      getFieldCompany().setText(modUser == null ? "" : modUser.getCompany());
      getFieldCountry().setText(modUser == null ? "" : modUser.getCountry());
      getFieldEmail().setText(modUser == null ? "" : modUser.getEmail());
      getFieldFax().setText(modUser == null ? "" : modUser.getFax());
      getFieldComment().setText(modUser == null ? "" : modUser.getMessage());
      getFieldName().setText(modUser == null ? "" : modUser.getName());
      getFieldPhone().setText(modUser == null ? "" : modUser.getPhone());
      getFieldPostalCode().setText(modUser == null ? "" : modUser.getPostalCode());
      getFieldState().setText(modUser == null ? "" : modUser.getState());
      getFieldStreet().setText(modUser == null ? "" : modUser.getStreet());
   }

}
