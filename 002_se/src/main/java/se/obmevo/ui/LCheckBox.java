package se.obmevo.ui;

/**
 * A Swing check box.
 */
public class LCheckBox extends javax.swing.JCheckBox {
	/**
	 * Serial version uid.
	 */
	private static final long serialVersionUID = 1;

	/**
	 * Empty constructor.
	 */
	public LCheckBox() {
		this.setOpaque(false);
	}

	/**
	 * Constructor.
	 */
	public LCheckBox(String strText) {
		super(strText);
		
		this.setOpaque(false);
	}
}
