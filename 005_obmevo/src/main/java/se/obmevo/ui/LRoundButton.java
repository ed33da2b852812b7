package se.obmevo.ui;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Small round icon button, such as the add and remove buttons of a dynamic row.
 */
public class LRoundButton extends JButton
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param icon icon
	 */
	public LRoundButton(Icon icon)
	{
		super(icon);
		setFocusable(false);
		putClientProperty("JButton.buttonType", "roundRect");
	}
}
