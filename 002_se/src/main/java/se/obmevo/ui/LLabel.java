package se.obmevo.ui;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * Improved version of a label
 */
public class LLabel extends JLabel {

	private static final long serialVersionUID = 1L;

/**
	 * Constructor
	 *
	 */
	public LLabel() {
	}

	/**
	 * @param text
	 */
	public LLabel(String text) {
		super(text);
	}

	/**
	 * @param image
	 */
	public LLabel(Icon image) {
		super(image);
	}

	/**
	 * @param text
	 * @param horizontalAlignment
	 */
	public LLabel(String text, int horizontalAlignment) {
		super(text, horizontalAlignment);
	}

	/**
	 * @param image
	 * @param horizontalAlignment
	 */
	public LLabel(Icon image, int horizontalAlignment) {
		super(image, horizontalAlignment);
	}

	/**
	 * @param text
	 * @param icon
	 * @param horizontalAlignment
	 */
	public LLabel(String text, Icon icon, int horizontalAlignment) {
		super(text, icon, horizontalAlignment);
	}

	/**
	 * @see javax.swing.JLabel#setIcon(javax.swing.Icon)
	 */
	@Override
    public void setIcon(Icon icon) {
		super.setIcon(icon);
		// The disabled icon is recomputed from each new icon, so it always matches the current
		// one; it is not kept from an earlier icon.
		setDisabledIcon(LGUtil.getDisabledIcon(this, icon));
	}

}
