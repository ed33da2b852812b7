/*
 * Tree that renders cells with LTreeRenderer and adds its own handling for mouse presses beside a
 * row. A press is mapped to the nearest row; when it falls outside that row's bounds, a plain
 * press makes that row the only selection, while Meta on OS X or Control on Windows toggles it in
 * or out of the selection. Presses inside the bounds are left to JTree's own handling. Row stripe
 * colours are read from UIManager when the tree is created.
 */
package se.obmevo.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import se.obmevo.core.LUtil;

public class LTree extends JTree
{
    public LTree(final DefaultTreeModel mod)
    {
        super(mod);
        setCellRenderer(new LTreeRenderer());
        addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent evt)
            {
                TreePath path = getClosestPathForLocation(evt.getX(), evt.getY());
                Rectangle rect = getPathBounds(path);
                // For example, a press in the blank space to the right of a short label, at that
                // row's height, still selects the row; a press on the label itself is not handled
                // here.
                if (rect != null && !rect.contains(evt.getPoint()))
                {
                    if (!(LUtil.isMetaDown() && LUtil.OSX) && !(LUtil.isControlDown() && LUtil.WIN))
                    {
                        getSelectionModel().setSelectionPath(path);
                    }
                    else
                    {
                        if (getSelectionModel().isPathSelected(path))
                        {
                            getSelectionModel().removeSelectionPath(path);
                        }
                        else
                        {
                            getSelectionModel().addSelectionPath(path);
                        }
                    }
                }
            }
        });
    }


    /**
     * Rows 0, 2, 4 get the App.color.oddRow colour and rows 1, 3, 5 the even-row colour; either is
     * null when the look and feel has no such key.
     */
    public Color getBackground(int iRow)
    {
        return (iRow % 2 == 0) ? mclrOddRow : mclrEvenRow;
    }


    @Override
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
    }

    private Color mclrOddRow = UIManager.getColor("App.color.oddRow");
    private Color mclrEvenRow = UIManager.getColor("App.color.evenRow");
    private static final long serialVersionUID = 1L;
}


/* EOF */
