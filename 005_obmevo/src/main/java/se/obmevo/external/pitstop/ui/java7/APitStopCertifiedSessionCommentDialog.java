/*
 * Builds a dialog for editing a single free-text comment and returns the result to the
 * PitStopCertifiedSessionCommentPane it was created for. Each widget is created lazily by its
 * getter and cached in a field. The constructor's call to getPaneMain therefore builds the whole
 * component tree, and later getter calls return those same instances. Subclasses supply only the
 * four display strings. setComment fills the text area, and the OK button copies the text back to
 * the pane, then hides and disposes the dialog.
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
import javax.swing.border.EmptyBorder;

import se.obmevo.external.pitstop.ui.PitStopCertifiedSessionCommentPane;
import se.obmevo.ui.DialogBottomPane;
import se.obmevo.ui.LDialog;
import se.obmevo.ui.LGUtil;
import se.obmevo.ui.LScrollPane;

public abstract class APitStopCertifiedSessionCommentDialog extends LDialog {

   
   private static final long serialVersionUID = 1L;

   /**
    * Receives the edited comment when OK is pressed. It is assigned once in the constructor and
    * read only through getParentInfoPane, when the OK handler runs.
    */
   private PitStopCertifiedSessionCommentPane mpnl;

   private JPanel mpnlMain;

   private JPanel mpnlInput;

   private JLabel mlblComment;

   private JTextArea mtaComment;

   private DialogBottomPane mpnlButton;

   private JButton mbtnCancel;

   private JButton mbtnOk;

   /**
    * Constructor.
    * 
    * @param frm
    * @param pane
    */
   public APitStopCertifiedSessionCommentDialog(JFrame frm, PitStopCertifiedSessionCommentPane pane) {
      super(frm, true);
      // getTextSessionComment runs here, before any subclass field initializers have run, so an
      // implementation must not rely on its own instance fields.
      setTitle(getTextSessionComment());
      mpnl = pane;
      setContentPane(getPaneMain());
      // getButtonOk caches its button, so this is the same instance that getPaneMain already
      // placed in the button pane. It becomes the root pane's default button.
      getRootPane().setDefaultButton(getButtonOk());
      pack();
      // This call comes after pack so that positioning uses the dialog's final size.
      setLocationRelativeTo(pane);
   }

@Override
public void closeWindow() {
	   setVisible(false);
	   // dispose releases the window's native resources. The cached components stay referenced by
	   // their fields.
	   dispose();
}

   protected JButton getButtonCancel() {
      if (mbtnCancel == null) {
         mbtnCancel = new JButton(getTextCancel());
         mbtnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
               // Cancel only closes the dialog and never touches the parent pane, so the pane
               // keeps its previous comment.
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
            // Copies the text area's current text, which may be empty, to the parent pane before
            // closing. The pane therefore holds the edit even though the dialog is disposed
            // immediately afterwards.
            public void actionPerformed(java.awt.event.ActionEvent evt) {

               // Set comment.
               getParentInfoPane().setComment(getFieldComment().getText());
               closeWindow();
            }
         });
      }
      return (mbtnOk);
   }
   
   protected JTextArea getFieldComment() {
      if (mtaComment == null) {
    	  // Five rows by 35 columns sets only the preferred size used by pack. Longer text scrolls
    	  // inside the scroll pane added in getPaneInput.
    	  mtaComment = new JTextArea(5, 35);
      }
      return (mtaComment);
   }

   protected JLabel getLabelComment() {
      if (mlblComment == null) {
         mlblComment = new JLabel(getTextComment());
      }
      return (mlblComment);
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
         // Cancel sits in column 0 and OK in column 1, and both are anchored to the line end.
         // Cancel has no right inset, so the 13-pixel gap between the buttons comes from OK's left
         // inset.
         LGUtil.addComp(getButtonCancel(), mpnlButton, 0, 0, 1, 1, 0, 0, 0, new Insets(13,
            13, 13, 0), GridBagConstraints.LINE_END, 1.0, 0.0);
         LGUtil.addComp(getButtonOk(), mpnlButton, 1, 0, 1, 1, 0, 0, 0, new Insets(13,
            13, 13, 13), GridBagConstraints.LINE_END, 0.0, 0.0);
      }
      return (mpnlButton);
   }

   /**
     * Returns the panel with the comment input.
     * 
     * @return
     */
   protected JPanel getPaneInput() {

      if (mpnlInput == null) {
         int iRow = 0;
         mpnlInput = new JPanel(new GridBagLayout());
         // iRow is post-incremented, so the label goes in row 0 and the scroll pane in row 1. The
         // final value of 2 is never read.
         LGUtil.addComp(getLabelComment(), mpnlInput, 0, iRow++, 1, 1, 0, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_END, 0.0, 0.0);
         LScrollPane scroll = new LScrollPane(getFieldComment());
         // The scroll pane spans two columns and fills both ways, so it grows with the dialog.
         // getFieldComment still returns the bare text area, which is what getText and setText act
         // on.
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
         // Rows start at 1, leaving row 0 empty. The input pane gets 34-pixel insets on the top
         // and sides, and the button pane sits below it in row 2.
         LGUtil.addComp(getPaneInput(), mpnlMain, 0, 1, 1, 1, GridBagConstraints.BOTH,
            0, 0, new Insets(34, 34, 0, 34), GridBagConstraints.CENTER, 1.0, 1.0);
         LGUtil.addComp(getPaneButton(), mpnlMain, 0, 2, 1, 1, GridBagConstraints.HORIZONTAL,
            0, 0, new Insets(13, 0, 0, 0), GridBagConstraints.PAGE_END, 1.0, 0.0);
      }
      return (mpnlMain);
   }

   private PitStopCertifiedSessionCommentPane getParentInfoPane() {
      return (mpnl);
   }
   /**
    * Returns the cancel-button text.
    * 
    * @return
    */
   protected abstract String getTextCancel();
   
   /**
    * Returns the comment text.
    * 
    * @return
    */
   protected abstract String getTextComment();
   
   protected abstract String getTextSessionComment();

   /**
    * Returns the ok-button text.
    * 
    * @return
    */
   protected abstract String getTextOk();
	  
   /**
    * Sets the comment to display.
    * 
    * @param strComment
    */
   public void setComment(String strComment) {
      // A null comment clears the text area, so the dialog never shows the previous text.
      getFieldComment().setText(strComment == null ? "" : strComment);
   }



}
