/*
 * Wraps a five-row, fifteen-column text area in a scroll pane that fills this pane, and reports
 * each document edit to the change listener. setComment and getComment write and read its text,
 * and setEnabled passes the enabled state down to the area.
 */
package se.obmevo.external.pitstop.ui.deprecated.cop;

import java.awt.BorderLayout;

/**
 * Panel to fill in a comment for a certified session.
 * 
 */
public class PitStopCertifiedSessionCommentPane
	extends se.obmevo.ui.AChangePane
{

	private static final long serialVersionUID = 1L;

	private javax.swing.JTextArea mtaComment;

	public PitStopCertifiedSessionCommentPane()
	{
		this.setOpaque(false);
		
		mtaComment = new javax.swing.JTextArea(5, 15);
		mtaComment.getDocument().addDocumentListener(this.getChangeListener());
		se.obmevo.ui.LScrollPane s = new se.obmevo.ui.LScrollPane(mtaComment);
		this.setLayout(new java.awt.BorderLayout());
		this.add(s, BorderLayout.CENTER);
	}

	public String getComment()
	{
		return mtaComment.getText();
	}

	public void setComment(String strComment)
	{
		mtaComment.setText(strComment);
	}

	public void setEnabled(boolean f)
	{
		super.setEnabled(f);
		mtaComment.setEnabled(f);
	}
}
