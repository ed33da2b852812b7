/*
 * Paints a non-opaque panel background as two stacked vertical gradients with a one-pixel line
 * along the bottom edge, using five colors read from UIManager. updateUI fills the color fields
 * and paintComponent only reads them, so after a look-and-feel change the new colors appear once
 * updateUI has run again.
 */
package se.obmevo.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Background pane for toolbar.
 * <p>
 * Colors are taken from UIManager (keys "App.color.bg.toolbarFrame" and "App.color.bg.toolbar1" to
 * "App.color.bg.toolbar4"), falling back to "Panel.background".
 */
public class ToolbarPane extends JPanel {

    private static final long serialVersionUID = 1L;

    // Colors for toolbar
    protected Color mclrFrame;
    /**
     * mclr1 and mclr2 are the start and end of the top half's gradient, mclr3 and mclr4 those of
     * the lower half. None of the fields has an initializer: the JPanel constructor already calls
     * updateUI, which assigns them, and an initializer would run after that and reset them.
     */
    protected Color mclr1;
    protected Color mclr2;
    protected Color mclr3;
    protected Color mclr4;

    // //////////////////////////////////////////////////////////////////////////
    // Construction
    // //////////////////////////////////////////////////////////////////////////

    /**
     * Constructor
     */
    public ToolbarPane() {
        // Because the pane is not opaque, the superclass fills no plain background, so the
        // gradients below make up the whole fill.
        setOpaque(false);
    }

    // //////////////////////////////////////////////////////////////////////////
    // Public methods, modifiers
    // //////////////////////////////////////////////////////////////////////////

    /**
     * Paint with two gradients and a bottom frame line
     */
    @Override
    public void paintComponent(final Graphics g) {
        super.paintComponent(g);

        Graphics2D g2 = (Graphics2D) g;

        Dimension dim = getSize();
        int iW = dim.width;
        int iH = dim.height;

        // Paint background
        g2.setPaint(new GradientPaint(0.0f, 0.0f, mclr1, 0.0f, iH / 2, mclr2));
        g2.fillRect(0, 0, iW, iH / 2);

        // Integer division splits the height between the two gradients: with iH = 41 the top
        // gradient covers rows 0 to 19 and this one starts at row 20.
        g2.setPaint(new GradientPaint(0.0f, iH / 2, mclr3, 0.0f, iH, mclr4));
        g2.fillRect(0, iH / 2, iW, iH);

        // Frame
        g2.setColor(mclrFrame);
        // The frame line sits on the last pixel row, iH - 1; with iH = 41 that is row 40.
        g2.drawLine(0, iH - 1, iW, iH - 1);

        dim = null;
    }

    /**
     * @see javax.swing.JComponent#updateUI()
     */
    @Override
    public void updateUI() {
        mclrFrame = UIManager.getColor("App.color.bg.toolbarFrame");
        mclr1 = UIManager.getColor("App.color.bg.toolbar1");
        mclr2 = UIManager.getColor("App.color.bg.toolbar2");
        mclr3 = UIManager.getColor("App.color.bg.toolbar3");
        mclr4 = UIManager.getColor("App.color.bg.toolbar4");

        // Each missing key falls back on its own, so a theme may define only some of the five
        // colors.
        if (mclrFrame == null) {
            mclrFrame = UIManager.getColor("Panel.background");
        }
        if (mclr1 == null) {
            mclr1 = UIManager.getColor("Panel.background");
        }
        if (mclr2 == null) {
            mclr2 = UIManager.getColor("Panel.background");
        }
        if (mclr3 == null) {
            mclr3 = UIManager.getColor("Panel.background");
        }
        if (mclr4 == null) {
            mclr4 = UIManager.getColor("Panel.background");
        }

        // The colors are read before super.updateUI installs the new UI delegate.
        super.updateUI();
    }
}
