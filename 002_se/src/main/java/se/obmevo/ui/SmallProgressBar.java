/*
 * Draws a thin rounded bar, 100 by 5 pixels by preference, whose dark fill covers the share of the
 * width given by the progress value. setProgress stores that value and repaints. While progress is
 * zero or below, nothing at all is painted.
 */
package se.obmevo.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

public class SmallProgressBar extends LPanel {

	private static final long serialVersionUID = 1L;

	public SmallProgressBar() {

		// not opaque
		setOpaque(false);
		setProgress(0.0);
	}

	public int getArc() {

		return ARC;
	}

	public Dimension getPreferredSize() {

		return new Dimension(100, HEIGHT);
	}

	public double getProgress() {

		return mdProgress;
	}

	/**
	 * Renders the progress bar
	 * 
	 * @param g
	 *            The drawing context
	 */
	public void paintComponent(final Graphics g) {

		Graphics2D g2 = (Graphics2D) g;

		super.paintComponent(g);

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		// The light background and border are skipped as well, so a zero bar is fully transparent.
		if (getProgress() > 0.0) {

			g2.setColor(new Color(192, 192, 192));
			g2.fillRoundRect(0, 0, getWidth(), getHeight(), getArc(), getArc());

			g2.setColor(new Color(156, 156, 156));
			g2.drawRoundRect(0, 0, getWidth(), getHeight(), getArc(), getArc());

			g2.setColor(new Color(82, 82, 82));
			// The fill width is truncated to an int: a width of 100 and a progress of 0.375 give
			// 37 pixels.
			g2.fillRoundRect(0, 0, (int) (getWidth() * getProgress()),
					getHeight(), getArc(), getArc());
		}

		g2 = null;
	}

	public void setProgress(final double dProgress) {

		mdProgress = dProgress;
		repaint();
	}

	private double mdProgress = 0.0;

	private static final int ARC = 3;

	private static final int HEIGHT = 5;

}
