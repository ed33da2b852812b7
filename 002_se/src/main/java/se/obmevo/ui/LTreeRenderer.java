/*
 * Tree cell renderer that stripes row backgrounds with the App.color.oddRow and App.color.evenRow
 * colours from UIManager; the same instance is returned for every cell.
 */
package se.obmevo.ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

public class LTreeRenderer extends DefaultTreeCellRenderer
{
    public LTreeRenderer()
    {
        this(true);
    }


    public LTreeRenderer(boolean fSelectionVisible)
    {
        // False makes selected rows take stripe colours as well.
        mfSelectionVisible = fSelectionVisible;
    }


    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object objValue, boolean fSelected,
        boolean fExpanded, boolean fLeaf, int iRow, boolean fFocus)
    {
        super.getTreeCellRendererComponent(tree, objValue, fSelected, fExpanded, fLeaf, iRow, fFocus);
        // Row 2 of an unselected cell gets the odd-row colour and row 3 the even-row colour;
        // selected rows keep the superclass colour unless selection display is off.
        if (!fSelected || !mfSelectionVisible)
        {
            setBackground((iRow % 2 == 0) ? mclrOddRow : mclrEvenRow);
        }
        return this;
    }

    private Color mclrOddRow = UIManager.getColor("App.color.oddRow");
    private Color mclrEvenRow = UIManager.getColor("App.color.evenRow");
    private boolean mfSelectionVisible;
    private static final long serialVersionUID = 1L;
}


/* EOF */
