/*
 * A transparent panel that first floods its whole area with the Color stored under the
 * "overlayColor" client property, restores the previous graphics colour, then paints normally.
 */
package se.obmevo.ui;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

public class OverlayPane
	extends JPanel
{
	private static final long serialVersionUID = 1L;

	public OverlayPane(Color clrOverlay)
	{
		putClientProperty("overlayColor", clrOverlay);
		setOpaque(false);
	}
	
	public void paintComponent(Graphics g)
	{
		Color clr = g.getColor();

		g.setColor((Color)getClientProperty("overlayColor"));
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(clr);
		clr = null;
		
		super.paintComponent(g);
	}
}
