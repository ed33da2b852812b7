/*
 * Swing border that draws a rounded outline in a given colour and stroke width. It paints
 * everything outside that outline with the parent's background, so the corners blend into the
 * parent. The constructor works out the stroke, corner arc and insets once, and paintBorder only
 * reads them.
 */
package se.obmevo.ui.border;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.border.AbstractBorder;

public class RoundedShadowBorder extends AbstractBorder {
	private static final long serialVersionUID = 1L;

	public RoundedShadowBorder(Color color) {
		this(color, 1, 8);
	}

	public RoundedShadowBorder(Color color, int strokeThickness, int shadowSize) {
		miThickness = strokeThickness;
		miArc = shadowSize;
		mclr = color;
		mStroke = new BasicStroke(strokeThickness);
		// Half the stroke, rounded down by integer division: thickness 1 gives 0 and thickness 4
		// gives 2.
		mStrokePad = strokeThickness / 2;
		mhints =
			new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// The insets make room for the arc plus half the stroke: the defaults (1, 8) give 8 on
		// every side, and thickness 4 with size 8 gives 10.
		int pad = shadowSize + mStrokePad;
		mInsets = new Insets(pad, pad, pad, pad);
	}

	public Insets getBorderInsets(Component c) {
		return mInsets;
	}

	public Insets getBorderInsets(Component c, Insets insets) {
		// Ignores the Insets passed in and returns the border's own shared instance, so callers
		// must not change it.
		return getBorderInsets(c);
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Graphics2D g2 = (Graphics2D) g;

		int bottomLineY = height - miThickness;

		// The rectangle is shifted by half the stroke and shrunk by the full thickness in width
		// and height, which keeps the stroke inside the painted area.
		RoundRectangle2D.Double bubble = new RoundRectangle2D.Double(x + mStrokePad, y
			+ mStrokePad, width - miThickness, bottomLineY, miArc, miArc);

		Area area = new Area(bubble);

		g2.setRenderingHints(mhints);

		Component parent = c.getParent();
		if (parent != null) {
			// Covers the whole component from its own origin, not from x and y. Everything outside
			// the rounded shape is then painted in the parent's background.
			Rectangle rect = new Rectangle(0, 0, c.getWidth(), c.getHeight());
			Area borderRegion = new Area(rect);
			borderRegion.subtract(area);
			g2.setColor(parent.getBackground());
			g2.fill(borderRegion);
		}

		g2.setColor(mclr);
		g2.setStroke(mStroke);

		g2.draw(area);
	}

	/**
	 * These starting values are always overwritten, because field initializers run before the
	 * constructor body.
	 */
	private int miThickness = 4;
	private int miArc = 8;
	private Insets mInsets = null;
	private BasicStroke mStroke = null;
	private int mStrokePad;
	private Color mclr;
	RenderingHints mhints;
}
