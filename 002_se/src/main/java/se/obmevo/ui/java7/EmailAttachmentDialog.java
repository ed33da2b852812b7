/*
 * Dialog for adding or editing one e-mail attachment, with a path field, a Browse button and a
 * field for a changed name. With no attachment passed, the fields start empty and OK asks the
 * setup pane to add a new attachment. With one passed, the fields are prefilled, and OK writes
 * both values back into that object and tells the pane it changed. Cancel closes without touching
 * the pane or the attachment.
 */
package se.obmevo.ui.java7;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import se.obmevo.core.LUtil;
import se.obmevo.core.email.EmailAttachment;
import se.obmevo.ui.DialogBottomPane;
import se.obmevo.ui.LDialog;
import se.obmevo.ui.LGUtil;
import se.obmevo.ui.LMacroTextField;

public class EmailAttachmentDialog extends LDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Called on OK, so it must not be null by the time OK is pressed.
	 */
	private EmailSetupPane mpnl;
	/**
	 * Null means OK creates a new attachment; otherwise this object is edited in place.
	 */
	private EmailAttachment matt;
	private LMacroTextField mtfPath;
	private LMacroTextField mtfRename;

	/**
	 * Constructor.
	 */
	public EmailAttachmentDialog(Frame frm, final EmailSetupPane pnl, EmailAttachment att) {
		// A fresh Frame serves as the owner when frm is null.
		super(frm == null ? new Frame() : frm, false);
		matt = att;
		this.mpnl = pnl;
		JLabel lblAttachment = new JLabel(LUtil.getString("emailAttachment"));
		mtfPath = new LMacroTextField(25);

		JLabel lblRename = new JLabel(LUtil.getString("nameChange"));
		mtfRename = new LMacroTextField(25);

		if (matt != null) {
			mtfPath.setText(matt.getPath());
			mtfRename.setText(matt.getRename());
		}

		JButton btnBrowse = new JButton(LUtil.getString("browse"));
		btnBrowse.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				String strCurrent = mtfPath.getText();
				// The file chooser starts at the current path only when the field is not empty.
				File file =
					LGUtil.browseForFile((Frame) SwingUtilities.getAncestorOfClass(Frame.class,
						mtfPath.getParent()), mtfPath, LUtil.getString("emailAttachment"),
						strCurrent.length() > 0 ? new File(strCurrent) : null, "");
				if (file != null) {
					// Backslashes become forward slashes, so C:\mail\a.pdf is stored as
					// C:/mail/a.pdf.
					mtfPath.setText(file.getPath().replace('\\', '/'));
				}

				strCurrent = null;
				file = null;
			}
		});

		JButton btnCancel = new JButton(LUtil.getString("cancel"));
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				closeWindow();
			}
		});

		JButton btnOk = new JButton(LUtil.getString("ok"));
		btnOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// Edits reach the pane or the attachment only here; before OK, the text fields
				// hold the only changes.
				if (matt == null) {
					mpnl.addAttachment(mtfPath.getText(), mtfRename.getText());
				} else {
					matt.setPath(mtfPath.getText());
					matt.setRename(mtfRename.getText());
					mpnl.attachmentChanged(matt);
				}
				closeWindow();
			}
		});

		JPanel pnlButton = new DialogBottomPane();
		pnlButton.setLayout(new GridBagLayout());
		LGUtil.addComp(btnCancel, pnlButton, 0, 0, 1, 1, 0, 0, 0, new Insets(13, 0, 13, 0),
			GridBagConstraints.LINE_END, 1.0, 0.0);
		LGUtil.addComp(btnOk, pnlButton, 1, 0, 1, 1, 0, 0, 0, new Insets(13, 5, 13, 13),
			GridBagConstraints.LINE_END, 0.0, 0.0);

		JPanel pnlMain = new JPanel(new GridBagLayout());
		pnlMain.setBorder(new EmptyBorder(21, 0, 0, 0));
		// iRow advances on the last component of each row, giving a path row, a rename row and the
		// button row.
		int iRow = 0;
		LGUtil.addComp(lblAttachment, pnlMain, 0, iRow, 1, 1, 0, 0, 0, new Insets(0, 21, 0, 0),
			GridBagConstraints.LINE_END, 0.0, 0.0);
		LGUtil.addComp(mtfPath, pnlMain, 1, iRow, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0,
			new Insets(0, 5, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);
		LGUtil.addComp(btnBrowse, pnlMain, 2, iRow++, 1, 1, 0, 0, 0, new Insets(0, 5, 0, 21),
			GridBagConstraints.LINE_START, 0.0, 0.0);
		LGUtil.addComp(lblRename, pnlMain, 0, iRow, 1, 1, 0, 0, 0, new Insets(5, 21, 0, 0),
			GridBagConstraints.LINE_END, 0.0, 0.0);
		LGUtil.addComp(mtfRename, pnlMain, 1, iRow++, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0,
			new Insets(5, 5, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);
		// The button pane spans all three columns and is anchored to PAGE_END, the bottom of its
		// cell.
		LGUtil.addComp(pnlButton, pnlMain, 0, iRow++, 3, 1, GridBagConstraints.HORIZONTAL, 0, 0,
			new Insets(13, 0, 0, 0), GridBagConstraints.PAGE_END, 1.0, 1.0);
		setContentPane(pnlMain);
		pack();
		// Makes OK the root pane's default button, so pressing Enter in the dialog confirms.
		getRootPane().setDefaultButton(btnOk);
	}
}
