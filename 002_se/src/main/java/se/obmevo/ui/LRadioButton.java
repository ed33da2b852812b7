package se.obmevo.ui;

import javax.swing.JRadioButton;

/**
 * A radio button that is not opaque, so the background of its parent shows through.
 */
public class LRadioButton extends JRadioButton
{
	private static final long serialVersionUID = 1L;

	/**
	 * A default constructor
	 */
	public LRadioButton()
	{
		super();
		setOpaque(false);
	};

	/**
	 * A constructor based on a string
	 */
	public LRadioButton(String text)
	{
		super(text);
		setOpaque(false);
	};
}
