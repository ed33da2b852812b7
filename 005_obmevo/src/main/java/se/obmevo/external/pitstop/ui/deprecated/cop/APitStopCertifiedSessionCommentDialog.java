/*
 * A dialog for typing a session comment. OK copies the text into the
 * PitStopCertifiedSessionCommentPane given at construction and closes; Cancel closes without
 * writing back. All labels and the title come from subclass text methods. The constructor builds
 * the GUI, so setComment can be called on any constructed instance.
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
import javax.swing.border.EmptyBorder;

import se.obmevo.ui.DialogBottomPane;
import se.obmevo.ui.LDialog;
import se.obmevo.ui.LGUtil;
import se.obmevo.ui.LScrollPane;

public abstract class APitStopCertifiedSessionCommentDialog extends LDialog {

    private static final long serialVersionUID = 1L;

    private PitStopCertifiedSessionCommentPane mpnl;

    private JTextArea mtaComment;

    public APitStopCertifiedSessionCommentDialog(JFrame frm, PitStopCertifiedSessionCommentPane pnl) {
        // Passes the owner frame and true to LDialog.
        super(frm, true);

        setTitle(getTextSessionComment());

        mpnl = pnl;

        // The GUI is built before pack so the size fits the content, and the dialog is then placed
        // relative to the pane that opened it.
        createGUI();
        pack();
        setLocationRelativeTo(pnl);
    }

    /**
     * Both buttons close through here, hiding and then disposing the window.
     */
    @Override
    public void closeWindow() {
        setVisible(false);
        dispose();
    }

    protected void createGUI() {
        JPanel pnlMain = new JPanel();
        pnlMain.setBorder(new EmptyBorder(0, 0, 0, 0));
        pnlMain.setLayout(new GridBagLayout());

        JPanel pnlContent = new JPanel(new GridBagLayout());

        JLabel lblComment = new JLabel(getTextComment());
        // Sized for 5 rows by 35 columns, and wrapped in a scroll pane for longer text.
        mtaComment = new JTextArea(5, 35);
        LScrollPane scroll = new LScrollPane(mtaComment);

        LGUtil.addComp(lblComment, pnlContent, 0, 0, 1, 1, 0, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 0.0, 0.0);
        LGUtil.addComp(scroll, pnlContent, 0, 1, 1, 1, GridBagConstraints.BOTH, 0, 0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_START, 1.0, 1.0);

        JButton btnCancel = new JButton(getTextCancel());
        btnCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                closeWindow();
            }
        });

        JButton btnOk = new JButton(getTextOk());
        btnOk.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // The pane receives the raw text, which may be empty.
                mpnl.setComment(mtaComment.getText());
                closeWindow();
            }
        });

        DialogBottomPane pnlBottom = new DialogBottomPane();
        pnlBottom.setLayout(new GridBagLayout());
        // Cancel's weight of 1.0 takes the spare width, pushing both buttons to the trailing edge
        // with OK last.
        LGUtil.addComp(btnCancel, pnlBottom, 0, 0, 1, 1, 0, 0, 0, new Insets(13, 13, 13, 0), GridBagConstraints.LINE_END, 1.0, 0.0);
        LGUtil.addComp(btnOk, pnlBottom, 1, 0, 1, 1, 0, 0, 0, new Insets(13, 13, 13, 13), GridBagConstraints.LINE_END, 0.0, 0.0);

        LGUtil.addComp(pnlContent, pnlMain, 0, 1, 1, 1, GridBagConstraints.BOTH, 0, 0, new Insets(34, 34, 0, 34), GridBagConstraints.CENTER, 1.0, 1.0);
        LGUtil.addComp(pnlBottom, pnlMain, 0, 2, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(13, 0, 0, 0), GridBagConstraints.PAGE_END, 1.0, 0.0);

        setContentPane(pnlMain);
        // OK is the root pane's default button.
        getRootPane().setDefaultButton(btnOk);
    }

    protected abstract String getTextCancel();

    protected abstract String getTextComment();

    protected abstract String getTextSessionComment();

    protected abstract String getTextOk();

    /**
     * Null becomes an empty string, so the text area never receives null.
     */
    public void setComment(String strComment) {
        mtaComment.setText((strComment == null)? "" : strComment);
    }
}
