package se.obmevo.plaf;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * This is the LUI for the label header.
 *
 */
public class IHeaderLabelUI extends BasicLabelUI
{
    /**
     * The creator.
     * @param c A jcomponent.
     * @return The LUI.
     */
    public static ComponentUI createUI(final JComponent c)
    {
        // The new instance is kept in a local variable, so each label gets its own instance.
        final ComponentUI labelUI = new IHeaderLabelUI();

        // Both branches return the same instance, so the security manager check does not change
        // the result.
        if(System.getSecurityManager() != null)
        {
            return labelUI;
        }
        else
        {
            return labelUI;
        }
    }

    protected void paintEnabledText(final JLabel l, final Graphics g, final String s,
                                          final int         iTextX,
                                          final int         iTextY
    )
    {
        // A light copy one pixel lower is drawn first so the real text sits on top of it as an
        // engraved look.
        g.setColor(new Color(240, 240, 240));
        g.drawString(s, iTextX, iTextY + 1);

        g.setColor(l.getForeground());
        g.drawString(s, iTextX, iTextY);
    }

    protected void installDefaults(final JLabel c)
    {
        super.installDefaults(c);

        // Only a set color replaces the foreground from the base defaults.
        if(UIManager.getColor("LHeaderLabel.foreground") != null)
        {
            c.setForeground(UIManager.getColor("LHeaderLabel.foreground"));
        }

    }

}
