/*
 * Button whose setIcon also sets the same image as its pressed icon and a disabled icon derived
 * from it by LGUtil, keeping both in step.
 */
package se.obmevo.ui;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

public class LButton extends JButton
{
	private static final long serialVersionUID = 1L;

	public LButton()
	{
		super ();
	}

	public LButton(Action action)
	{
		super (action);
	}

	public LButton(Icon icon)
	{
		super (icon);
	}

	public LButton(String text)
	{
		super (text);
	}

	public LButton(String text, Icon icon)
	{
		super (text, icon);
	}

	public void setIcon(Icon icon)
	{
		super.setIcon(icon);
		setDisabledIcon(LGUtil.getDisabledIcon(this, icon));
		setPressedIcon(icon);
	}
}
