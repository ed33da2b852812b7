/*
 * Label with a small plain font whose UI class ID points the look-and-feel at a delegate
 * registered under "IHeaderLabelUI".
 */
package se.obmevo.ui;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.UIManager;

public class LHeaderLabel extends JLabel {

	private static final long serialVersionUID = 1L;

	private static final String uiClassID = "IHeaderLabelUI";	

    /**
	 * Default constructor
	 *
	 */
	public LHeaderLabel() {
		// Label.font is read from the look-and-feel, so a missing key makes deriveFont throw.
		setFont(UIManager.getFont("Label.font").deriveFont(Font.PLAIN).deriveFont(10f));
	}
	
	/**
	 * Constructor
	 *
	 * @param strText The label text
	 */
	public LHeaderLabel(String strText) {
		this();
		setText(strText);
	}

	/**
	 * @see javax.swing.JComponent#getUIClassID()
	 */
	public String getUIClassID() {
		return uiClassID;
	}
	

}
