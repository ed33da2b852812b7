/*
 * Label aligned to the leading edge, with its text placed before any icon.
 */
package se.obmevo.ui;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class InputLabel extends JLabel
{
	private static final long serialVersionUID = 1L;

	public InputLabel()
	{
		this ("");
	}

	public InputLabel(String strText)
	{
		super (strText);
		setHorizontalAlignment(SwingConstants.LEADING);
		setHorizontalTextPosition(SwingConstants.LEADING);
	}
}
