/*
 * Label that takes its color and font from the InfoValue keys each time the look and feel is
 * applied, keeping its current values when a key is unset.
 */
package se.obmevo.ui;

import javax.swing.JLabel;
import javax.swing.UIManager;

public class InfoValueLabel extends JLabel
{
	private static final long serialVersionUID = 1L;

	public InfoValueLabel()
	{
	}

	public InfoValueLabel(String strText)
	{
		super (strText);
	}

	public void updateUI()
	{
		super.updateUI();
		setForeground((UIManager.getColor("InfoValue.foreground") == null) ? getForeground() : UIManager.getColor("InfoValue.foreground"));
		setFont((UIManager.getFont("InfoValue.font") == null) ? getFont() : UIManager.getFont("InfoValue.font"));
	}
}
