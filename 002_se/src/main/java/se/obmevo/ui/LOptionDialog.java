/*
 * Builds a document-modal dialog that shows a caller-supplied component beside an optional
 * message-type icon, above a row of buttons chosen by a button-set code. Each button is an action
 * carrying its own type; clicking one stores that type and hides the dialog, and the caller reads
 * it with getValue. Subclasses provide the button texts. The button pane is built once and reused,
 * including for choosing the default button.
 */
package se.obmevo.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.border.EmptyBorder;

/**
 * LOptionDialog base class.
 */
public abstract class LOptionDialog extends LDialog {

	/**
	 * init runs inside this constructor, so the subclass text getters are called before the
	 * subclass's own fields are initialized.
	 */
	public LOptionDialog(Frame frm, JComponent cmpMain, Component cmpRelative, String strTitle, int iType, int iButtonTypes, int iDefaultOption, boolean fFill) {
		super(frm, strTitle, ModalityType.DOCUMENT_MODAL);
		mcmpMain = cmpMain;
		init(cmpRelative, strTitle, getIcon(iType), iButtonTypes, iDefaultOption, fFill);
	}

	public LOptionDialog(Dialog dlg, JComponent cmpMain, Component cmpRelative, String strTitle, int iType, int iButtonTypes, int iDefaultOption, boolean fFill) {
		super(dlg, strTitle, ModalityType.DOCUMENT_MODAL);
		mcmpMain = cmpMain;
		init(cmpRelative, strTitle, getIcon(iType), iButtonTypes, iDefaultOption, fFill);
	}
	
	public void closeDialog() {
		setVisible(false);
	}

	private int getButtonTypes() {
		return miButtonTypes;
	}

	private Icon getIcon(int iType) {
		// Any other type, such as JOptionPane.PLAIN_MESSAGE, returns null, and no icon column is
		// added.
		Icon icon = null;
		switch (iType) {
		case JOptionPane.ERROR_MESSAGE:
			icon = LGUtil.getIcon("OptionPane.errorIcon");
			break;
		case JOptionPane.INFORMATION_MESSAGE:
			icon = LGUtil.getIcon("OptionPane.informationIcon");
			break;
		case JOptionPane.WARNING_MESSAGE:
			icon = LGUtil.getIcon("OptionPane.warningIcon");
			break;
		case JOptionPane.QUESTION_MESSAGE:
			icon = LGUtil.getIcon("OptionPane.questionIcon");
			break;
		default:
			break;
		}
		return icon;
	}

	protected JComponent getMainComponent() {
		return mcmpMain;
	}

	private DialogButtonPane getPaneButton() {
		// Built on the first call and cached, so init's later call to find the default button gets
		// the same pane. A code that matches no case passes a null action array.
		if (mpnlButton == null) {
			Action[] rgAction = null;
			// Button values: 0 = ok, 1 = cancel, 2 = apply, 3 = revert
			switch (getButtonTypes()) {
			case DialogButtonPane.OK:
				rgAction = new Action[] { new ButtonListener(getTextButtonOk(), DialogButtonPane.BUTTON_OK) };
				break;
			case DialogButtonPane.OK_CANCEL:
				rgAction = new Action[] { new ButtonListener(getTextButtonOk(), DialogButtonPane.BUTTON_OK), new ButtonListener(getTextButtonCancel(), DialogButtonPane.BUTTON_CANCEL) };
				break;
			case DialogButtonPane.OK_CANCEL_APPLY:
				rgAction = new Action[] { new ButtonListener(getTextButtonOk(), DialogButtonPane.BUTTON_OK), new ButtonListener(getTextButtonCancel(), DialogButtonPane.BUTTON_CANCEL),
						new ButtonListener(getTextButtonApply(), DialogButtonPane.BUTTON_APPLY) };
				break;
			case DialogButtonPane.REVERT_OK:
				rgAction = new Action[] { new ButtonListener(getTextButtonRevert(), DialogButtonPane.BUTTON_REVERT), new ButtonListener(getTextButtonOk(), DialogButtonPane.BUTTON_OK) };
				break;
			default:
				break;
			}
			mpnlButton = new DialogButtonPane(getButtonTypes(), rgAction);
			rgAction = null;
		}
		return mpnlButton;
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension dim = super.getPreferredSize();
		Dimension dimMax = Toolkit.getDefaultToolkit().getScreenSize();

		// Keeps the dialog 50 px smaller than the screen each way: content 2000 px tall on a 1080
		// px screen gives 1030.
		dim.width = Math.min(dim.width, dimMax.width - 50);
		dim.height = Math.min(dim.height, dimMax.height - 50);
		dimMax = null;
		return dim;
	}

	/**
	 * Return the apply button text.
	 */
	protected abstract String getTextButtonApply();

	/**
	 * Return the cancel button text.
	 */
	protected abstract String getTextButtonCancel();

	/**
	 * Return the ok button text.
	 */
	protected abstract String getTextButtonOk();

	/**
	 * Return the revert button text.
	 */
	protected abstract String getTextButtonRevert();
	
	/**
	 * Returns the type of the last button clicked, or 1 if none was.
	 */
	public int getValue() {
		return miButton;
	}

	private void init(Component cmpRelative, String strTitle, Icon icon, int iButtonTypes, int iDefaultOption, boolean fFill) {
		setTitle(strTitle == null ? "" : strTitle);
		miButtonTypes = iButtonTypes;
		LPanel pnlMC = new LPanel();
		pnlMC.setLayout(new BorderLayout(21, 21));
		
		// Outer and inner BorderLayouts with 21 and 13 px gaps hold the icon column, the main
		// component and the buttons.
		LPanel pnlMCC = new LPanel(new BorderLayout(13, 13));
		// Place icon + main panel
		if (icon != null) {
			LPanel pnlMCW = new LPanel(new BorderLayout(13, 13));
			pnlMCW.setBorder(new EmptyBorder(21, 21, 0, 0));
			// The icon sits at the top of a west column, so it stays top-aligned however tall the
			// content is.
			pnlMCW.add(new JLabel(icon), "North");
			pnlMC.add(pnlMCW, "West");
		}
		
		LPanel pnlMCM = new LPanel(new BorderLayout(13, 13));
		pnlMCM.setBorder(new EmptyBorder(21, 21, 0, 21));
		// With fFill the component stretches in Center; otherwise it stays at its preferred height
		// in North.
		pnlMCM.add(getMainComponent(), fFill ? "Center" : "North");
		pnlMCC.add(pnlMCM, "Center");
		pnlMCC.add(getPaneButton(), "South");
		pnlMC.add(pnlMCC, "Center");
		
		setContentPane(pnlMC);
		// pack must come before setLocationRelativeTo so the dialog is centred using its final
		// size.
		pack();
		setLocationRelativeTo(cmpRelative);
		// iDefaultOption is looked up through the cached button pane, so Enter triggers that
		// button.
		getRootPane().setDefaultButton(getPaneButton().getButton(iDefaultOption));
	}

	public void setValue(int iButtonType) {
		miButton = iButtonType;
	}
	
	private class ButtonListener extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ButtonListener(String strText, int iButtonType) {
			super(strText);
			// The type is kept as an action property so actionPerformed can read it back without a
			// separate field.
			putValue("buttonType", new Integer(iButtonType));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The stored value is set before the dialog hides, so the caller sees it once
			// setVisible returns.
			setValue((Integer) getValue("buttonType"));
			closeDialog();
		}
	}
	
	private static final long serialVersionUID = 1L;

	private DialogButtonPane mpnlButton;

	private JComponent mcmpMain;

	private int miButtonTypes;
	private int miButton = 1;
}
