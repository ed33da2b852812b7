/*
 * Modal dialog where the user enters contact details for a certified PDF: name, company, street
 * address, phone, fax, email and a free message. Every label, button text and the title comes from
 * abstract getters that a subclass supplies. The constructor stores the owning pane and builds the
 * fields. setUserInfo then fills them from a model and getUserInfo reads them back. OK passes a
 * fresh model to the pane's setUserInfo, which updates its label and marks it changed. Cancel
 * closes without touching the pane. The text getters run inside this class's constructor, so
 * subclass implementations cannot rely on the subclass's own instance fields, which are not yet
 * initialized.
 */
package se.obmevo.external.pitstop.ui.deprecated.cop;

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
 * An abstract dialog used to enter the user info for a certified PDF. The subclass provides the
 * texts shown by the dialog.
 */
public abstract class APitStopCertifiedUserInfoDialog extends LDialog {
    private static final long serialVersionUID = 1L;

    /**
     * Pane that receives the entered info when OK is pressed. It is assigned before createGUI
     * runs, and the OK listener reads it at click time.
     */
    private APitStopCertifiedUserInfoPane mpnl;

    /**
     * The input fields are created in createGUI, so they stay null until the constructor has
     * called it; getUserInfo and setUserInfo depend on that.
     */
    private JTextField mtfName;
    private JTextField mtfCompany;
    private JTextField mtfStreet;
    private JTextField mtfCity;
    private JTextField mtfState;
    private JTextField mtfCountry;
    private JTextField mtfPostalCode;
    private JTextField mtfPhone;
    private JTextField mtfFax;
    private JTextField mtfEmail;
    private JTextArea  mtaMessage;

    /**
     * Creates an instance of this class.
     *
     * @param frm The parent frame.
     * @param pnl The parent pane.
     */
    public APitStopCertifiedUserInfoDialog(JFrame frm, APitStopCertifiedUserInfoPane pnl) {
        super(frm, true);

        // This runs during construction, so a subclass's getTextUserInfo executes before that
        // subclass's field initializers.
        setTitle(getTextUserInfo());

        mpnl = pnl;

        // The components must exist before pack computes the preferred size. Locating happens
        // after pack so that centering on the pane uses the final size.
        createGUI();
        pack();
        setLocationRelativeTo(pnl);
    }


    /**
     * Closes and disposes this dialog.
     */
    @Override
    public void closeWindow() {
        // Hiding first and then disposing releases the window resources. Both buttons end in this
        // call.
        setVisible(false);
        dispose();
    }


    /**
     * Creates and adds the GUI interface to this dialog.
     */
    protected void createGUI() {

        // Create the main panel.
        JPanel pnlMain = new JPanel();
        pnlMain.setBorder(new EmptyBorder(0, 0, 0, 0));
        pnlMain.setLayout(new GridBagLayout());

        // Create the content.
        JPanel pnlContent = new JPanel(new GridBagLayout());
        JLabel lblName = new JLabel(getTextName());
        // The 35 columns set each field's preferred width, and therefore the dialog's packed
        // width.
        mtfName = new JTextField(35);
        JLabel lblCompany = new JLabel(getTextCompany());
        mtfCompany = new JTextField(35);
        JLabel lblStreet = new JLabel(getTextStreet());
        mtfStreet = new JTextField(35);
        JLabel lblCity = new JLabel(getTextCity());
        mtfCity = new JTextField(35);
        JLabel lblState = new JLabel(getTextState());
        mtfState = new JTextField(35);
        JLabel lblCountry = new JLabel(getTextCountry());
        mtfCountry = new JTextField(35);
        JLabel lblPostalCode = new JLabel(getTextPostalCode());
        mtfPostalCode = new JTextField(35);
        JLabel lblPhone = new JLabel(getTextPhone());
        mtfPhone = new JTextField(35);
        JLabel lblFax = new JLabel(getTextFax());
        mtfFax = new JTextField(35);
        JLabel lblEmail = new JLabel(getTextEmail());
        mtfEmail = new JTextField(35);
        JLabel lblComment = new JLabel(getTextComment());
        // Five rows by 35 columns sets the visible size of the message box. The scroll pane lets
        // longer text scroll instead of growing the dialog.
        mtaMessage = new JTextArea(5, 35);
        LScrollPane scroll = new LScrollPane(mtaMessage);

        // Each label goes in column 0 and its field in column 1 on the same row, and iRow advances
        // only after the field. For example, name is row 0, company is row 1 and email ends up on
        // row 9.
        int iRow = 0;
        // Labels are anchored LINE_END so they right-align against their field, with no fill and
        // the 0.0 values. Fields fill BOTH with the 1.0 values, so extra space goes to column 1.
        LGUtil.addComp(lblName, pnlContent, 0, iRow, 1, 1, 0, 0, 0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_END, 0.0, 0.0);
        LGUtil.addComp(mtfName, pnlContent, 1, iRow++, 1, 1, GridBagConstraints.BOTH, 0, 0, new Insets(5, 5, 0, 0), GridBagConstraints.LINE_START, 1.0, 1.0);
        LGUtil.addComp(lblCompany, pnlContent, 0, iRow, 1, 1, 0, 0, 0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_END, 0.0, 0.0);
        LGUtil.addComp(mtfCompany, pnlContent, 1, iRow++, 1, 1, GridBagConstraints.BOTH, 0, 0, new Insets(5, 5, 0, 0), GridBagConstraints.LINE_START, 1.0, 1.0);
        LGUtil.addComp(lblStreet, pnlContent, 0, iRow, 1, 1, 0, 0, 0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_END, 0.0, 0.0);
        LGUtil.addComp(mtfStreet, pnlContent, 1, iRow++, 1, 1, GridBagConstraints.BOTH, 0, 0, new Insets(5, 5, 0, 0), GridBagConstraints.LINE_START, 1.0, 1.0);
        LGUtil.addComp(lblCity, pnlContent, 0, iRow, 1, 1, 0, 0, 0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_END, 0.0, 0.0);
        LGUtil.addComp(mtfCity, pnlContent, 1, iRow++, 1, 1, GridBagConstraints.BOTH, 0, 0, new Insets(5, 5, 0, 0), GridBagConstraints.LINE_START, 1.0, 1.0);
        LGUtil.addComp(lblState, pnlContent, 0, iRow, 1, 1, 0, 0, 0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_END, 0.0, 0.0);
        LGUtil.addComp(mtfState, pnlContent, 1, iRow++, 1, 1, GridBagConstraints.BOTH, 0, 0, new Insets(5, 5, 0, 0), GridBagConstraints.LINE_START, 1.0, 1.0);
        LGUtil.addComp(lblCountry, pnlContent, 0, iRow, 1, 1, 0, 0, 0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_END, 0.0, 0.0);
        LGUtil.addComp(mtfCountry, pnlContent, 1, iRow++, 1, 1, GridBagConstraints.BOTH, 0, 0, new Insets(5, 5, 0, 0), GridBagConstraints.LINE_START, 1.0, 1.0);
        LGUtil.addComp(lblPostalCode, pnlContent, 0, iRow, 1, 1, 0, 0, 0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_END, 0.0, 0.0);
        LGUtil.addComp(mtfPostalCode, pnlContent, 1, iRow++, 1, 1, GridBagConstraints.BOTH, 0, 0, new Insets(5, 5, 0, 0), GridBagConstraints.LINE_START, 1.0, 1.0);
        LGUtil.addComp(lblPhone, pnlContent, 0, iRow, 1, 1, 0, 0, 0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_END, 0.0, 0.0);
        LGUtil.addComp(mtfPhone, pnlContent, 1, iRow++, 1, 1, GridBagConstraints.BOTH, 0, 0, new Insets(5, 5, 0, 0), GridBagConstraints.LINE_START, 1.0, 1.0);
        LGUtil.addComp(lblFax, pnlContent, 0, iRow, 1, 1, 0, 0, 0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_END, 0.0, 0.0);
        LGUtil.addComp(mtfFax, pnlContent, 1, iRow++, 1, 1, GridBagConstraints.BOTH, 0, 0, new Insets(5, 5, 0, 0), GridBagConstraints.LINE_START, 1.0, 1.0);
        LGUtil.addComp(lblEmail, pnlContent, 0, iRow, 1, 1, 0, 0, 0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_END, 0.0, 0.0);
        LGUtil.addComp(mtfEmail, pnlContent, 1, iRow++, 1, 1, GridBagConstraints.BOTH, 0, 0, new Insets(5, 5, 0, 0), GridBagConstraints.LINE_START, 1.0, 1.0);
        // Unlike the fields above, the comment label takes a whole row by itself (row 10). The
        // message scroll pane then sits on row 11, starting at column 0 and spanning both columns.
        LGUtil.addComp(lblComment, pnlContent, 0, iRow++, 1, 1, 0, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_END, 0.0, 0.0);
        LGUtil.addComp(scroll, pnlContent, 0, iRow++, 2, 1, GridBagConstraints.BOTH, 0, 0, new Insets(5, 5, 0, 0), GridBagConstraints.LINE_START, 1.0, 1.0);

        // Create the buttons panel.
        JButton btnCancel = new JButton(getTextCancel()); // I18N.
        btnCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Cancel skips mpnl.setUserInfo, so the pane keeps its previous model and its
                // changed flag is not set.
                closeWindow();
            }
        });

        JButton   btnOk  = new JButton(getTextOk()); // I18N.
        btnOk.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // getUserInfo builds a new model from the current field texts. The pane stores it,
                // shows its info string in the label and marks itself changed.
                mpnl.setUserInfo(getUserInfo());
                closeWindow();
            }
        });

        DialogBottomPane pnlBottom = new DialogBottomPane();
        pnlBottom.setLayout(new GridBagLayout());
        // Cancel carries the 1.0 horizontal value with a LINE_END anchor, so it absorbs the spare
        // width and pushes both buttons to the right edge, with OK last in column 1.
        LGUtil.addComp(btnCancel, pnlBottom, 0, 0, 1, 1, 0, 0, 0, new Insets(13, 13, 13, 0), GridBagConstraints.LINE_END, 1.0, 0.0);
        LGUtil.addComp(btnOk, pnlBottom, 1, 0, 1, 1, 0, 0, 0, new Insets(13, 13, 13, 13), GridBagConstraints.LINE_END, 0.0, 0.0);

        // Add the content and buttons panel to the main panel.
        LGUtil.addComp(pnlContent, pnlMain, 0, 1, 1, 1, GridBagConstraints.BOTH, 0, 0, new Insets(34, 34, 0, 34), GridBagConstraints.CENTER, 1.0, 1.0);
        // The content occupies row 1 and the buttons row 2. The bottom pane fills only
        // horizontally and has a 0.0 vertical value, so extra height goes to the content.
        LGUtil.addComp(pnlBottom, pnlMain, 0, 2, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(13, 0, 0, 0), GridBagConstraints.PAGE_END, 1.0, 0.0);

        // Add the main panel to the dialog.
        setContentPane(pnlMain);

        // Add default button to this dialog.
        getRootPane().setDefaultButton(btnOk);
    }


    // I18N
    protected abstract String getTextCancel();
    /**
     * These getters are all called from createGUI during construction and must return the display
     * text for their label or button.
     */
    protected abstract String getTextCity();
    protected abstract String getTextComment();
    protected abstract String getTextCompany();
    protected abstract String getTextCountry();
    protected abstract String getTextFax();
    protected abstract String getTextEmail();
    protected abstract String getTextName();
    protected abstract String getTextOk();
    protected abstract String getTextPhone();
    protected abstract String getTextPostalCode();
    protected abstract String getTextState();
    protected abstract String getTextStreet();
    protected abstract String getTextUserInfo();


    /**
     * Collects and returns the Certified PDF user information.
     *
     * @return Returns the user information.
     */
    public PitStopCertifiedUserInfoModel getUserInfo() {
        // A new model is created on every call, so the caller gets an object independent of later
        // edits. No field is validated, and an empty field yields an empty string.
        PitStopCertifiedUserInfoModel modUser = new PitStopCertifiedUserInfoModel();

        modUser.setCity(mtfCity.getText());
        modUser.setCompany(mtfCompany.getText());
        modUser.setCountry(mtfCountry.getText());
        modUser.setEmail(mtfEmail.getText());
        modUser.setFax(mtfFax.getText());
        modUser.setMessage(mtaMessage.getText());
        modUser.setName(mtfName.getText());
        modUser.setPhone(mtfPhone.getText());
        modUser.setPostalCode(mtfPostalCode.getText());
        modUser.setState(mtfState.getText());
        modUser.setStreet(mtfStreet.getText());

        return modUser;
    }


    /**
     * Sets the Certified PDF user information.
     *
     * @param modUser The user information, can be null.
     */
    public void setUserInfo(PitStopCertifiedUserInfoModel modUser) {
        // A null model clears every field to the empty string. Otherwise each field takes the
        // matching getter's value, and the message area is filled the same way.
        mtfCity.setText(modUser == null ? "" : modUser.getCity());
        mtfCompany.setText(modUser == null ? "" : modUser.getCompany());
        mtfCountry.setText(modUser == null ? "" : modUser.getCountry());
        mtfEmail.setText(modUser == null ? "" : modUser.getEmail());
        mtfFax.setText(modUser == null ? "" : modUser.getFax());
        mtaMessage.setText(modUser == null ? "" : modUser.getMessage());
        mtfName.setText(modUser == null ? "" : modUser.getName());
        mtfPhone.setText(modUser == null ? "" : modUser.getPhone());
        mtfPostalCode.setText(modUser == null ? "" : modUser.getPostalCode());
        mtfState.setText(modUser == null ? "" : modUser.getState());
        mtfStreet.setText(modUser == null ? "" : modUser.getStreet());
    }


}
