/*
 * Wraps a five-row text area in a scroll pane that fills the panel and exposes its text as a
 * comment. Every edit to the text is reported to the listener from getChangeListener.
 */
package se.obmevo.external.pitstop.ui;

import java.awt.BorderLayout;

import javax.swing.JTextArea;

import se.obmevo.ui.AChangePane;
import se.obmevo.ui.LScrollPane;

public class PitStopCertifiedSessionCommentPane extends AChangePane {

    public PitStopCertifiedSessionCommentPane() {
        super();
        setOpaque(false);
        mtaComment = new JTextArea(5, 15);
        mtaComment.getDocument().addDocumentListener(getChangeListener());
        LScrollPane scroll = new LScrollPane(mtaComment);
        setLayout(new BorderLayout());
        add(scroll, BorderLayout.CENTER);
    }

    public String getComment() {
        return mtaComment.getText();
    }

    public void setComment(String strComment) {
        mtaComment.setText(strComment);
    }

    /**
     * The state is passed on to the text area, because disabling the panel does not disable its
     * child.
     */
    public void setEnabled(boolean f) {
        super.setEnabled(f);
        mtaComment.setEnabled(f);
    }

    private JTextArea mtaComment;
    private static final long serialVersionUID = 1L;
}
