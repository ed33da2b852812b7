package se.obmevo.plaf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTreeUI;

/**
 * Tree UI delegate whose cells are painted to the right edge of the tree.
 */

public class LSTreeUI extends BasicTreeUI
{
    /**
     * Creates a UI for a JTree.
     *
     * @param cmp the JTree component
     * @return the UI object
     */
    public static ComponentUI createUI(final JComponent cmp)
    {
        return new LSTreeUI();
    }

    protected CellRendererPane createCellRendererPane()
    {
        return new MCellRendererPane();
    }

    
    /**
     * This is the special CellRendererPane.
     */
    public static class MCellRendererPane extends CellRendererPane
    {
      	private static final long serialVersionUID = 1L;

    	/**
    	 * The cell is stretched to the right edge of the parent by giving it the width left from
    	 * x.
    	 */
    	public void paintComponent(final Graphics g, final Component c, final Container p, final int x, final int y, final int w, final int h, final boolean shouldValidate)
        {
            Dimension dim = p.getSize();
            int iW = dim.width - x;
            Color clr = g.getColor();
            // The background color is set and then at once replaced, so the graphics color stays
            // as it was.
            g.setColor(c.getBackground());
            g.setColor(clr);
            super.paintComponent(g, c, p, x, y, iW, h, shouldValidate);
            dim = null;
        }
    
    }
    
    

}
