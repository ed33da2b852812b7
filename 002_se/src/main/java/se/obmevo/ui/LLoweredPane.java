package se.obmevo.ui;

import java.awt.Color;

import javax.swing.JPanel;

/**
 * Panel with a lowered look.
 */ 
public class LLoweredPane extends JPanel {

	private static final long serialVersionUID = 1L;
	
    /** The UI ClassID */
    private static final String uiClassID = "LLoweredPaneUI";

	private Color mclrTone;
	private Color mclrTone2;
	private String mstrTitle;
	

	/**
	 * Constructor
	 */	
	public LLoweredPane() {
		super();
		// Not opaque, so whatever lies behind shows through wherever the UI delegate does not
		// paint.
		setOpaque(false);
	}
	
	
	/**
	 * Constructor
	 *
	 * @param strTitle The pane title
	 */
	public LLoweredPane(String strTitle) {
		this();
		setTitle(strTitle);
	}
	
	/**

	 * @return The tone color (if defined)
	 */
	public Color getColorTone() {
		return mclrTone;
	}
	
	/**

	 * @return The tone color #2 (if defined)
	 */
	public Color getColorTone2() {
		return mclrTone2;
	}
	
	/**
	 * @return The title or empty, never null
	 */
	public String getTitle() {
		return mstrTitle == null ? "" : mstrTitle;
	}
	 
	/**
	 * @see javax.swing.JComponent#getUIClassID()
	 */
	 public String getUIClassID() {
		// The look and feel must map this ID to a UI delegate class.
		return uiClassID;
	}

	/**
	 * Either colour may be null; the pane repaints so the new tones show at once.
	 */
	public void setColorTone(Color clr1, Color clr2) {
		mclrTone = clr1;
		mclrTone2 = clr2;
		repaint();
	}
	
	/**
	 * Sets the look' title
	 * 
	 * @param strTitle
	 */
	public void setTitle(String strTitle) {
		mstrTitle = strTitle;
		repaint();
	}
}
