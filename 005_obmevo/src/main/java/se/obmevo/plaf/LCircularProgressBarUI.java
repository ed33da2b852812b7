/*
 * Paints a progress bar as a ring whose filled part grows clockwise from the top as the value
 * rises. installDefaults loads the border, colours, font and ring thickness from UIManager keys,
 * and both paint and getPreferredSize size the ring by that thickness, so installDefaults must run
 * first. The ring is a pie arc with a centred circle cut out of it.
 */
package se.obmevo.plaf;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;

import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicProgressBarUI;

/**
 * This is a circular progress bar UI.
 *
 */
public class LCircularProgressBarUI extends BasicProgressBarUI
{
    private static final int DEFAULT_CELL_COUNT = 36;
    private int          miCellCount;
    private static final int DEFAULT_CELL_LENGTH = 8;
    /**
     * Thickness of the ring in pixels; paint cuts the inner circle this far inside the outer edge.
     */
    private int          miCellLength;

    public static ComponentUI createUI(final JComponent c)
    {
        return new LCircularProgressBarUI();
    }

    /**
     * Lowers the HSB brightness by fraction, clamped at zero, and keeps the alpha; brightness 0.5
     * with fraction 0.2 gives 0.3.
     */
    public static Color darker(final Color color, final double fraction)
    {
        float[] hsb
            = Color.RGBtoHSB(color.getRed(), color.getGreen(),
                             color.getBlue(), null);
        Color clr = Color.getHSBColor(hsb[0], hsb[1],
                (float)Math.max(0.0, hsb[2] - fraction));
        return new Color(clr.getRed(), clr.getGreen(), clr.getBlue(),
                color.getAlpha());
    }

    public Dimension getPreferredSize(final JComponent c)
    {
    	// A square that fits the percentage text and the ring.
        int iDiameter = c.getFontMetrics (c.getFont()).stringWidth("100%");
        // If "100%" is 30 pixels wide and the ring is 8, the side is 30 + 16 + 16 = 62, leaving 8
        // pixels between text and ring on each side.
        iDiameter += 16 + 2 * miCellLength;
        return new Dimension(iDiameter,iDiameter);
    }

    protected void installDefaults()
    {
        super.installDefaults();

        LookAndFeel.installBorder(progressBar, "LCircularProgressBar.border");
        LookAndFeel.installColorsAndFont(progressBar,
                                         "LCircularProgressBar.background",
                                         "LCircularProgressBar.foreground",
                                         "LCircularProgressBar.font");

        miCellCount = UIManager.getInt("LCircularProgressBar.cellCount");

        // UIManager.getInt yields 0 when the key is missing or not an Integer, so zero falls back
        // to the default.
        if(miCellCount == 0)
        {
            miCellCount = DEFAULT_CELL_COUNT;
        }

        miCellLength = UIManager.getInt("LCircularProgressBar.cellLength");

        if(miCellLength == 0)
        {
            miCellLength = DEFAULT_CELL_LENGTH;
        }
    }

    /**
     * This paints the progress bar.
     * 
     * @param g  The graphics context.
     * @param c  The component.
     */
    public void paint(final Graphics g, final JComponent c)
    {
        Insets b = progressBar.getInsets(); // area for border
        int barRectWidth = progressBar.getWidth() - (b.right + b.left);
        int barRectHeight = progressBar.getHeight() - (b.top + b.bottom);

        if((barRectWidth <= 0) || (barRectHeight <= 0))
        {
            return;
        }

        double cx = b.left + barRectWidth * 0.5;	// Center
        double cy = b.top + barRectHeight * 0.5;

        // The ring fits the smaller side: a 100 by 60 area gives diameter 60 and radius 30, and a
        // thickness of 8 leaves an inner radius of 22.
        double diameter = Math.min(barRectWidth, barRectHeight);
        double radius = diameter * 0.5;
        double textRadius = radius - miCellLength;
        
        // Works on a copy so the antialias hint does not leak into the caller's graphics; the copy
        // is disposed at the end.
        Graphics2D g2 = (Graphics2D)g.create();

        double degree = 0;

        Shape inner = null,	// Create a circle
              outer = null;
        Area area = null;

        // Antialias.
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);

        degree = 360 * progressBar.getPercentComplete();
        inner = new Ellipse2D.Double(cx - textRadius, cy - textRadius,
                                     textRadius * 2, textRadius * 2);
        // Arc2D angles run counterclockwise, so starting at 90 - degree with extent degree fills
        // from the top clockwise; at 25 percent, degree is 90 and the wedge spans 0 to 90, the top
        // right quarter.
        outer = new Arc2D.Double(cx - radius, cy - radius, diameter,
                                 diameter, 90 - degree, degree, Arc2D.PIE);
        area = new Area(outer);
        area.subtract(new Area(inner));

        g2.setPaint(progressBar.getForeground());
        g2.setColor(progressBar.getForeground());
        g2.fill(area);

        if (progressBar.isStringPainted())
        {
        	// b is the insets of the progress bar.
        	paintString(g2, b.left,b.top,barRectWidth,barRectHeight, 0, b);
        }

        g2.dispose();
    }
    
    
}
