/*
 * A label that draws its image icon scaled by a zoom factor, centred horizontally at the top, and
 * can mark regions on it. When setDifferences gets a non-empty list of shapes, the icon is drawn
 * as a cached grey copy and each shape is filled in translucent red, in icon coordinates scaled by
 * the same zoom. setIcon records the unscaled icon size and drops the grey cache; getPreferredSize
 * uses that size.
 */
package se.obmevo.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.util.List;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class RatioIcon extends JLabel {

    private static final long serialVersionUID = 1L;

    @Override
    public void addNotify() {
        super.addNotify();
    }

    /**
     * Returns the live rectangle that paintComponent rewrites on every paint, so it holds the
     * bounds from the last paint.
     */
    public Rectangle getIconBounds() {
        return mrectImage;
    }

    public Dimension getIconSize() {
        return mdimIcon;
    }

    private Image getGrayImage() {
        if (mimgGray == null) {
            ImageFilter filter = new GrayFilter(true, 50);
            // The cast requires the current icon to be an ImageIcon; GrayFilter(true, 50)
            // brightens and greys it by 50 percent, and the result stays cached until setIcon
            // clears it.
            ImageProducer producer = new FilteredImageSource(((ImageIcon) getIcon()).getImage().getSource(), filter);
            mimgGray = Toolkit.getDefaultToolkit().createImage(producer);
            filter = null;
            producer = null;
        }
        return mimgGray;
    }

    public Dimension getPreferredSize() {
        Dimension dim = super.getPreferredSize();
        // Swaps the icon's natural size for its zoomed size: a super width of 120 with a 100-wide
        // icon at zoom 1.5 gives 120 - 100 + 150 = 170.
        dim.width -= getIconSize().width;
        dim.width += (int) (getIconSize().width * getZoom());
        dim.height -= getIconSize().height;
        dim.height += (int) (getIconSize().height * getZoom());
        return dim;
    }

    public double getZoom() {
        return mdZoom;
    }

    public void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        if (getIcon() != null) {
            int iW = getIcon().getIconWidth();
            int iH = getIcon().getIconHeight();
            double dZoom = 1d;

            dZoom = 1d;
            iW = (int) (iW * dZoom * getZoom());
            iH = (int) (iH * dZoom * getZoom());

            getIconBounds().x = (getWidth() - iW) / 2;
            getIconBounds().y = 0;
            getIconBounds().width = iW;
            getIconBounds().height = iH;
            if (mlstDiff != null) {
                g2.drawImage(getGrayImage(), getIconBounds().x, getIconBounds().y, getIconBounds().width, getIconBounds().height, null);
                g2.setColor(new Color(255, 50, 50, 80));
                // Moving the origin to the icon's left edge and scaling by the zoom lets shapes be
                // given in unscaled icon pixels; the inverse scale and translate afterwards
                // restore the graphics state.
                g2.translate((getWidth() - iW) / 2, 0);
                g2.scale(dZoom * getZoom(), dZoom * getZoom());
                int iM = mlstDiff.size();
                for (int i = 0; i < iM; i++) {
                    g2.fill(mlstDiff.get(i));
                }
                g2.scale(1 / (dZoom * getZoom()), 1 / (dZoom * getZoom()));
                g2.translate(-(getWidth() - iW) / 2, 0);
            } else {
                g2.drawImage(((ImageIcon) getIcon()).getImage(), getIconBounds().x, getIconBounds().y, getIconBounds().width, getIconBounds().height, null);
            }
        }
    }

    public void setDifferences(List<Shape> lstDiff) {
        // An empty list counts as no differences; a non-empty one builds the grey image at once so
        // the next paint need not.
        if ((lstDiff != null) && (lstDiff.size() > 0)) {
            mlstDiff = lstDiff;
            getGrayImage();
        } else {
            mlstDiff = null;
        }
        repaint();
    }

    public void setIcon(Icon icon) {
        mdimIcon = icon == null ? new Dimension(0, 0) : new Dimension(icon.getIconWidth(), icon.getIconHeight());
        mimgGray = null;
        super.setIcon(icon);
    }

    public void setZoom(double dZoom) {
        mdZoom = dZoom;
        revalidate();
        repaint();
    }

    private List<Shape>      mlstDiff;
    private Image            mimgGray;
    private Dimension        mdimIcon = new Dimension(0, 0);
    private double           mdZoom   = 1d;
    private Rectangle        mrectImage = new Rectangle(0, 0, 0, 0);

}
