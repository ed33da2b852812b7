/*
 * Draws a narrow toolbar divider as two layered, translucent black vertical gradients. Its width
 * is fixed by the constructor argument and its height is left to the layout. getPreferredSize
 * reports that width, and paintComponent fills whatever bounds the layout then assigns.
 */
package se.obmevo.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * A separator with a fixed preferred width for use between toolbar items.
 */
public class ToolbarSeparator extends JComponent {

    private static final long serialVersionUID = 1L;

    // //////////////////////////////////////////////////////////////////////////
    // Construction
    // //////////////////////////////////////////////////////////////////////////

    /**
     * Creates a toolbar separator
     * 
     * @param iPreferredWidth The preferred width of this separator
     */
    public ToolbarSeparator(final int iPreferredWidth) {
        miPreferredWidth = iPreferredWidth;
    }

    // //////////////////////////////////////////////////////////////////////////
    // Public methods
    // //////////////////////////////////////////////////////////////////////////

    /**
     * The preferred size with the width given in the constructor.
     * 
     * @see java.awt.Component#getPreferredSize()
     */
    @Override
    public Dimension getPreferredSize() {
        Dimension dim = super.getPreferredSize();
        // Only the width is replaced; the height stays as the superclass computes it.
        dim.width = miPreferredWidth;

        return dim;
    }

    /**
     * Paints the separator gradients.
     */
    @Override
    public void paintComponent(final Graphics g) {
        super.paintComponent(g);

        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // The first layer darkens from transparent at the top to alpha 20 at 20 pixels above the
        // bottom, then fades out again below that; with a height of 60 the peak is at y = 40.
        g2.setPaint(new GradientPaint(0.0f, 0.0f, new Color(0, 0, 0, 0), 0.0f, getHeight() - 20,
                new Color(0, 0, 0, 20)));
        g2.fillRect(0, 0, getWidth(), getHeight() - 20);
        g2.setPaint(new GradientPaint(0.0f, getHeight() - 20, new Color(0, 0, 0, 20), 0.0f, getHeight(),
                new Color(0, 0, 0, 0)));
        g2.fillRect(0, getHeight() - 20, getWidth(), getHeight());

        // The second, stronger layer peaks at alpha 60 at half the height (y = 30 for a height of
        // 60) and is one pixel narrower, so the rightmost column gets only the first layer.
        g2.setPaint(new GradientPaint(0.0f, 0.0f, new Color(0, 0, 0, 0), 0.0f, getHeight() / 2, new Color(0, 0,
                0, 60)));
        g2.fillRect(0, 0, getWidth() - 1, getHeight() / 2);
        g2.setPaint(new GradientPaint(0.0f, getHeight() / 2, new Color(0, 0, 0, 60), 0.0f, getHeight(),
                new Color(0, 0, 0, 0)));
        g2.fillRect(0, getHeight() / 2, getWidth() - 1, getHeight());
    }

    // //////////////////////////////////////////////////////////////////////////
    // Ivars
    // //////////////////////////////////////////////////////////////////////////

    private int miPreferredWidth;
}
