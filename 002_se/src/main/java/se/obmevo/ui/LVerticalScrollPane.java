/*
 * Scroll pane that never scrolls horizontally and sizes its preferred width to fit the whole view,
 * scrolling vertically when needed.
 */
package se.obmevo.ui;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.ScrollPaneConstants;

public class LVerticalScrollPane extends LScrollPane
{
    public LVerticalScrollPane()
    {
        this(null);
    }

    public LVerticalScrollPane(JComponent cmp)
    {
        super(cmp, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    }


    @Override
    public Dimension getPreferredSize()
    {
        // Height comes from the superclass; width is the view's preferred width plus the vertical
        // bar when shown, e.g. a 300 px view and a 15 px bar give 315.
        Dimension dim = super.getPreferredSize();
        if (getViewport().getView() != null)
        {
            dim.width = getViewport().getView().getPreferredSize().width;
            if (getVerticalScrollBar().isVisible())
            {
                dim.width += getVerticalScrollBar().getWidth();
            }
        }
        return dim;
    }

    private static final long serialVersionUID = 1L;
}


/* EOF */
