/*
 * Label whose color is read from the look and feel on every getForeground call, using
 * InfoKey.foreground with Label.foreground as fallback, so setForeground does not change it.
 */
package se.obmevo.ui;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.UIManager;

public class InfoKeyLabel extends JLabel
{
	private static final long serialVersionUID = 1L;

	public InfoKeyLabel(String strText)
	{
		super (strText);
	}

	public Color getForeground()
	{
		return (UIManager.getColor("InfoKey.foreground") == null) ? UIManager.getColor("Label.foreground") : UIManager.getColor("InfoKey.foreground");
	}

	public void updateUI()
	{
		super.updateUI();
		setForeground(getForeground());
		setFont((UIManager.getFont("InfoKey.font") == null) ? getFont() : UIManager.getFont("InfoKey.font"));
	}
}
