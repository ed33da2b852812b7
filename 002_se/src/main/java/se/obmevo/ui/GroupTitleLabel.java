/*
 * Draws a section title as a label in a bold font two points larger than the default, underlined
 * by a one-pixel bottom border in the label's foreground color.
 */
package se.obmevo.ui;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.border.MatteBorder;

public class GroupTitleLabel extends JLabel
{
	private static final long serialVersionUID = 1L;

	public GroupTitleLabel()
	{
		setFont(getFont().deriveFont(Font.BOLD, getFont().getSize() + 2));
		updateBorder();
	}

	public GroupTitleLabel(Icon icon)
	{
		this ();
		setIcon(icon);
	}

	public GroupTitleLabel(String strText)
	{
		this ();
		setText(strText);
	}
@Override
public void setForeground(Color clr)
{
	super.setForeground(clr);
	// Rebuilds the border so the underline keeps the same color as the text after every color
	// change.
	updateBorder();
}

////////////////////////////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////// Private Area ///////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////////////////////////

private void updateBorder()
{
	setBorder(new MatteBorder (0, 0, 1, 0, getForeground()));
}
}
