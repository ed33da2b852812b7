package se.obmevo.ui;

/**
 * A Swing progress bar with a circular UI delegate.
 */
public class LCircleProgressBar extends javax.swing.JProgressBar {
	private static final long serialVersionUID = 1L;
	
	// Class ID.
	private static final String uiClassID = "LCircularProgressBarUI";

	public LCircleProgressBar() {
			
		// Paint percentage.
		setStringPainted(true);
	}
	
	/**
	 * Get UI class ID.
	 */
	public String getUIClassID() {
		return LCircleProgressBar.uiClassID;
	}
}
