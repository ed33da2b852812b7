package se.obmevo.ui;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.ScrollPaneConstants;

public class LHorizontalScrollPane extends LScrollPane {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Constructor
	 */
	public LHorizontalScrollPane() {
		this(null);
	}

	/**
	 * Constructor
	 *
	 * @param cmp
	 */
	public LHorizontalScrollPane(JComponent cmp) {
		super(cmp, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	}
	
	/**
	 * Retreive correct preferred size of scroll pane
	 * 
     * @return The preferred size of the scroll pane
	 */
    @Override
	public Dimension getPreferredSize() {
		Dimension dim = super.getPreferredSize();
		if (getViewport().getView() != null) {
			// Height is that of the view, plus the horizontal scroll bar when shown, since
			// vertical scrolling is off and the pane must fit its content.
			dim.height = getViewport().getView().getPreferredSize().height;
			if (getHorizontalScrollBar().isVisible()) {
				dim.height += getHorizontalScrollBar().getHeight();
			}
		}
		return dim;
	}


}
