/*
 * Paints a titled panel with a rounded, sunken box under the title. One UI instance is shared by
 * all panes, so its scratch rectangles and frame colour are shared too. paint first calls layout
 * to clip the title and place it at the top left inside the insets, draws it, then fills the box
 * below with a vertical gradient, darkens its top three pixels and outlines it. A null frame
 * colour falls back to a faint grey.
 */
package se.obmevo.plaf;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;
import javax.swing.text.View;

import se.obmevo.ui.LLoweredPane;

/**
 * This is the LLoweredPane UI implementation.
 *
 */
public class LLoweredPaneUI extends BasicPanelUI
{
	/**
	 * Created on the first createUI call and returned for every later pane.
	 */
	protected static LLoweredPaneUI mui = null;



    public static ComponentUI createUI(final JComponent c)
    {
        if (mui == null)
        {
        	mui = new LLoweredPaneUI();
        }
        return mui;
    }



    public static Color darker(final Color color, final double fraction)
    {
        float[] hsb
                = Color.RGBtoHSB(color.getRed(), color.getGreen(),
                                 color.getBlue(), null);
        Color clr = Color.getHSBColor(hsb[0], hsb[1],
                                           (float) Math.max(0.0, hsb[2] -
                                                            fraction));

        return new Color(clr.getRed(), clr.getGreen(), clr.getBlue(),
                         color.getAlpha());
    }


    /**
     * This will install the UI defaults.
     * @param c The pane.
     */
    protected void installDefaults(final LLoweredPane c)
    {
        super.installDefaults(c);
        mclrFrame = UIManager.getColor("LLoweredPane.frameColor");
        mclrBackground = UIManager.getColor("LLoweredPane.background");
        if (mclrBackground == null)
        {
            mclrBackground = UIManager.getColor("Panel.background");
        }
    }

    /**
     * BasicPanelUI calls this overload while installing, so LLoweredPane instances are handed on
     * to the specific overload; there super.installDefaults resolves to the panel version, so no
     * loop occurs.
     */
    @Override
    protected void installDefaults(final JPanel p)
    {
        if (p instanceof LLoweredPane)
        {
            installDefaults((LLoweredPane) p);
        }
        else
        {
            super.installDefaults(p);
        }
    }



    /**
     * Resets the view rectangle to the pane's inner area and the icon and text rectangles to zero,
     * then lets SwingUtilities clip the title to fit; the clipped text is returned and mrectText
     * is filled for the HTML view.
     */
    private String layout(final LLoweredPane pnl, final FontMetrics fm, final int width, final int height)
    {
        Insets insets = pnl.getInsets(paintViewInsets);

		String text = pnl.getTitle();
        Icon icon = null;

        mrectView.x = insets.left;
        mrectView.y = insets.top;
        mrectView.width  = width - (insets.left + insets.right);
        mrectView.height = height- (insets.top  + insets.bottom);

        mrectIcon.x = mrectIcon.y = mrectIcon.width = mrectIcon.height = 0;
        mrectText.x = mrectText.y = mrectText.width = mrectText.height = 0;

        return SwingUtilities.layoutCompoundLabel(pnl, fm, text, icon,
                10, 0,
                10, 0,
                mrectView,
                mrectIcon,
                mrectText,
                3);
    }


    public void paint(final Graphics g, final JComponent c)
    {
        String strText = ((LLoweredPane)c).getTitle();
        View view = null;

        FontMetrics fm = g.getFontMetrics(g.getFont());

        String clippedText = layout((LLoweredPane)c, fm, c.getWidth(), c.getHeight());

        Color clr = null;

        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                         RenderingHints.VALUE_ANTIALIAS_ON);

        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                                         RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        if (strText != null)
        {
            // A pane with an HTML title carries its view in the "html" client property, and it is
            // painted into the text rectangle from layout.
            view = (View) c.getClientProperty("html");

            if (view != null)
            {
            	view.paint(g, mrectText);
            }
            else
            {
            	int    iTextX = mrectView.x;
				// Plain text starts at the left inset with its baseline one ascent below the top
				// inset.
				int    iTextY = mrectView.y + fm.getAscent();

				if(c.isEnabled())
                {
                    paintEnabledText((LLoweredPane)c, g, clippedText, iTextX, iTextY);
                }
                else
                {
                    paintDisabledText((LLoweredPane)c, g, clippedText, iTextX, iTextY);
                }
            }
        }

        int iX = mrectView.x;
        // The box starts 5 pixels below the title's ascent, or at the top inset when there is no
        // title.
        int iY = mrectView.y + (strText != null && strText.length() > 0 ? fm.getAscent() + 5 : 0);

        // The 1 subtracted leaves room for the frame, since drawRoundRect covers one pixel more
        // than its width and height; with no insets and width 200, iW is 199.
        int iW = mrectView.width - iX - 1;
        int iH = mrectView.height - iY - 1;

        // Background tone of the pane.
        clr = ((LLoweredPane)c).getColorTone();

        if (clr != null)
        {
            ((Graphics2D)g).setPaint(new GradientPaint(iX, iY, clr, iX, iY + iH, ((LLoweredPane)c).getColorTone2()));
            g.fillRoundRect(iX, iY, iW, iH, 8, 8);
        }
        else
        {
            ((Graphics2D)g).setPaint(new GradientPaint(iX, iY, COLOR_BG_1, iX, iY + iH, COLOR_BG_2));
            g.fillRoundRect(iX, iY, iW, iH, 8, 8);
        }

        ((Graphics2D)g).setPaint(new GradientPaint(iX, iY, new Color(20, 20, 20, 60), iX, iY + 3, new Color(20, 20, 20, 0)));
        // The gradient fades from a dark tint to clear over the top 3 pixels and stays clear
        // below, which gives the sunken edge.
        g.fillRoundRect(iX, iY, iW, iH, 8, 8);

        clr = mclrFrame == null ? new Color(20, 20, 20, 30) : mclrFrame;		// Frame

        g.setColor(clr);
        g.drawRoundRect(iX, iY, iW, iH, 8, 8);

        fm = null;
        clippedText = null;
        clr = null;
    }

    protected void paintDisabledText(final LLoweredPane pnl, final Graphics g, final String s,
                                         final int textX,
                                         final int    textY)
    {
        // Disabled text is drawn twice, a brighter copy one pixel down and right, then a darker
        // copy on top, for an etched look.
        Color background = pnl.getBackground();
        g.setColor(background.brighter());
        g.drawString(s, textX + 1, textY + 1);
        g.setColor(background.darker());
        g.drawString(s, textX, textY);
    }

    protected void paintEnabledText(final LLoweredPane pnl, final Graphics g, final String s,
                                          final int         textX,
                                          final int    textY)
    {
        g.setColor(pnl.getForeground());
        g.drawString(s, textX, textY);
    }

    /**
     * Calls paint directly, skipping the background fill that ComponentUI.update does for opaque
     * components.
     */
    public void update(final Graphics g, final JComponent c)
    {
        paint(g, c);
    }




    private static final Color COLOR_BG_1 = new Color(188, 188, 188, 30);
    private static final Color COLOR_BG_2 = new Color(148, 148, 148, 40);

    /**
     * Scratch rectangles overwritten by every layout call; their values hold only until the next
     * pane is painted.
     */
    private Rectangle mrectText = new Rectangle();
    private Rectangle mrectIcon = new Rectangle();
    private Rectangle mrectView = new Rectangle();
    private Insets paintViewInsets = new Insets(0, 0, 0, 0);

    // The colors for this UI.
    protected Color mclrFrame;
    protected Color mclrBackground;

}
