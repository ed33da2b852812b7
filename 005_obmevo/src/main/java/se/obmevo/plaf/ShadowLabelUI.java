/*
 * Paints labels with an optional shadow copy of the text one pixel below, using colours taken from
 * UIManager on install. The label must be an LShadowLabel: paintEnabledText always casts to it,
 * and installDefaults does when a shadow colour is set.
 */
package se.obmevo.plaf;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicLabelUI;

import se.obmevo.ui.LShadowLabel;

/**
 * LUI for the shadow labels.
 *
 */
public class ShadowLabelUI extends BasicLabelUI
{
	public static ComponentUI createUI(final JComponent c)
    {
        return new ShadowLabelUI();
    }

    protected void paintEnabledText(final JLabel l, final Graphics g, final String s,
                                    final int textX,
                                    final int textY)
    {
        // A null shadow colour paints the text alone.
        if (((LShadowLabel)l).getShadow() != null)
        {
            g.setColor(((LShadowLabel)l).getShadow());
            g.drawString(s, textX, textY + 1);
        }

        g.setColor(l.getForeground());
        g.drawString(s, textX, textY);
    }

    protected void installDefaults(final JLabel c)
    {
        super.installDefaults(c);

        // Each colour is applied only when its key is set, so otherwise the label keeps its own
        // colour.
        if (UIManager.getColor("LShadowLabel.foreground") != null)
        {
            c.setForeground(UIManager.getColor("LShadowLabel.foreground"));
        }

        if (UIManager.getColor("LShadowLabel.shadow") != null)
        {
            ((LShadowLabel)c).setShadow(UIManager.getColor("LShadowLabel.shadow"));
        }
    }

}
