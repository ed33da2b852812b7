package se.obmevo.ui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import se.obmevo.core.LUtil;

/**
 * UnifiedToolbarPane
 * <p>
 * A non-opaque toolbar pane with a bottom border depending on window focus. Dragging the pane moves the window.
 */
public class UnifiedToolbarPane extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     */
    public UnifiedToolbarPane() {
        // super is called because this class's own setOpaque and setBorder ignore every call,
        // which keeps the pane transparent.
        super.setOpaque(false);

        if (LUtil.WIN) {
            // The empty border reserves the space: on Windows only one pixel at the bottom,
            // elsewhere also 3 pixels at top and sides. The visible line comes from getBorder.
            super.setBorder(new EmptyBorder(0, 0, 1, 0));
        } else {
            super.setBorder(new EmptyBorder(3, 3, 1, 3));
        }

        addMouseListener(new MouseAdapter() {

            /* (non-Javadoc)
             * @see java.awt.event.MouseAdapter#mousePressed(java.awt.event.MouseEvent)
             */
            @Override
            public void mousePressed(final MouseEvent evt) {
                // Stored in pane coordinates and only set on a press, so dragging before any press
                // on this pane moves nothing.
                mpntOrigin = evt.getPoint();
            }
        });

        addMouseMotionListener(new MouseMotionListener() {

            /* (non-Javadoc)
             * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
             */
            @Override
            public void mouseDragged(final MouseEvent evt) {
                if (mpntOrigin != null) {
                    // The window moves with the pointer, so the press point stays under the cursor
                    // and each delta is relative to the previous step: press at (10, 5), drag to
                    // (14, 5), and the window moves 4 pixels right.
                    int iDX = evt.getX() - mpntOrigin.x;
                    int iDY = evt.getY() - mpntOrigin.y;

                    moveWindow(iDX, iDY);
                }
            }

            /* (non-Javadoc)
             * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
             */
            @Override
            public void mouseMoved(final MouseEvent evt) {}
        });
    }

    /**
     * The border depends on whether the window is focused; "setBorder(Border border)" is ignored.
     * 
     * @return A bottom line border
     */
    @Override
    public Border getBorder() {
        Window window = SwingUtilities.getWindowAncestor(this);
        // A new border is built on each call: dark grey when the window has focus, lighter
        // otherwise or when there is no window.
        return ((window != null && window.isFocused()) ? (BorderFactory.createMatteBorder(0, 0, 1, 0,
                OS_X_UNIFIED_TOOLBAR_FOCUSED_BOTTOM_COLOR)) : (BorderFactory.createMatteBorder(0, 0, 1, 0,
                OS_X_UNIFIED_TOOLBAR_UNFOCUSED_BORDER_COLOR)));
    }

    private void moveWindow(final int iDX, final int iDY) {
        Window wnd = SwingUtilities.getWindowAncestor(getParent());

        if (wnd != null) {
            // One Point is reused for every drag step; getLocation fills it in place.
            if (mpntSet == null) {
                mpntSet = new Point(0, 0);
            }

            wnd.getLocation(mpntSet);
            mpntSet.x += iDX;
            mpntSet.y += iDY;
            wnd.setLocation(mpntSet);
        }

        wnd = null;
    }

    /**
     * On Windows, paint with colors
     */
    @Override
    public void paintComponent(final Graphics g) {
        super.paintComponent(g);

        // WINDOWS only
        if (LUtil.WIN && mclrWindowsTop != null) {
            // Only on Windows and only after setWindowsBackgroundColors gave a top colour;
            // otherwise the pane stays transparent.
            Graphics2D g2 = (Graphics2D) g;

            int iW = getWidth();
            int iH = getHeight();

            // Paint background
            g2.setPaint(new GradientPaint(0.0f, 0.0f, mclrWindowsTop, 0.0f, iH, mclrWindowsBottom));
            g2.fillRect(0, 0, iW, iH);

            g2 = null;
        }
    }

    /**
     * Override method to ignore all settings.
     * 
     * @see javax.swing.JComponent#setBorder(javax.swing.border.Border)
     */
    @Override
    public void setBorder(final Border border) {}

    /**
     * Override method to ignore all settings.
     * 
     * @see javax.swing.JComponent#setOpaque(boolean)
     */
    @Override
    public void setOpaque(final boolean fOpaque) {}

    /**
     * Use colors for background, only for Windows
     */
    public void setWindowsBackgroundColors(final Color clrTop, final Color clrBottom) {
        mclrWindowsTop = clrTop;
        mclrWindowsBottom = clrBottom;

        // Repaint so the new colours appear without waiting for another change.
        repaint();
    }

    // //////////////////////////////////////////////////////////////////////////
    // Drawing
    // //////////////////////////////////////////////////////////////////////////

    /**
     * The color used for the bottom line of the unified toolbar when the window is focused.
     */
    public static final Color OS_X_UNIFIED_TOOLBAR_FOCUSED_BOTTOM_COLOR = new Color(64, 64, 64);

    /**
     * The color used for the bottom line of the unified toolbar when the window is not focused.
     */
    public static final Color OS_X_UNIFIED_TOOLBAR_UNFOCUSED_BORDER_COLOR = new Color(135, 135, 135);

    // Colors for the Windows background
    private Color mclrWindowsTop; // see setWindowsBackgroundColors
    private Color mclrWindowsBottom; // see setWindowsBackgroundColors

    // Moving
    private Point mpntOrigin;
    private Point mpntSet;
}
