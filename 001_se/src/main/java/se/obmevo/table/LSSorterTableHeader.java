package se.obmevo.table;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Level;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import se.obmevo.core.LUtil;

public class LSSorterTableHeader extends JTableHeader {

	private static final long serialVersionUID = 1L;
	
	/** Reference to the underlying table. */
	protected JTable mtbl;
	
	/** Whether a mouse release may trigger sorting. */
    private boolean mfSortEnabled;

    /**
	 * Constructor
	 */
	public LSSorterTableHeader(JTable tbl) {
		super(tbl.getColumnModel());
		this.mtbl = tbl;
		// Add an listener for clearing sorting status
	    mtbl.addPropertyChangeListener(
	        "sortingCleared",
	        new PropertyChangeListener() {
	            public void propertyChange(PropertyChangeEvent evt) {
	                clearSorting();
	            }    
	        }
	    );
	}

	/**
	 * Clear sorting information
	 */
	public void clearSorting() {
		LSSorterModel mod = (LSSorterModel) mtbl.getModel();
		mod.sort(0,LSSorterModel.NONE, mtbl);
		this.repaint();
	}
	
	/**
	* Processes the {@link MouseEvent}.
	* @param event The event.
	*/
	public void processMouseEvent(MouseEvent event) {
		// A sort needs a press followed by a release without a drag or move in between.
		if (event.getID() == MouseEvent.MOUSE_PRESSED && !event.isConsumed() && !event.isPopupTrigger())
			mfSortEnabled = true;
		if (mfSortEnabled && !event.isConsumed()
				&& event.getID() == MouseEvent.MOUSE_RELEASED
				&& !event.isPopupTrigger()) {
			TableColumnModel modCol = this.getColumnModel();
			// A release outside any column gives -1, which is still passed to sort.
			int index = modCol.getColumnIndexAtX(event.getX());
			this.toggleSorting(index);	
		}
		super.processMouseEvent(event);
	}

	/**
	* Processes the {@link MouseEvent}.
	* @param evt The event.
	*/
	public void processMouseMotionEvent(MouseEvent evt) {
	    // A drag, such as resizing or moving a column, cancels the pending sort click.
	    if (evt.getID() == MouseEvent.MOUSE_DRAGGED)
	        mfSortEnabled = false;
	    if (evt.getID() == MouseEvent.MOUSE_MOVED) {
	        TableColumnModel modCol = this.getTable().getColumnModel();
	        int index = modCol.getColumnIndexAtX(evt.getX());
	        // The tooltip shows the full header text for the column under the pointer.
	        setToolTipText(index >= 0 ? modCol.getColumn(index).getHeaderValue().toString() : null);
	        mfSortEnabled = false;
	    }
	    super.processMouseMotionEvent(evt);
	}

	/**
	 *  Toggles sorting at the specified column.
	 */
	protected synchronized void toggleSorting(int col) {
		LSSorterModel mod = (LSSorterModel) mtbl.getModel();
		int index = mod.getSortingIndex();
		int mode = mod.getSortingMode();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// Clicking the sorted column again toggles between ascending and descending; another
		// column starts ascending.
		if (index == col) {
			if (mode == LSSorterModel.ASCENDING)
				mode = LSSorterModel.DESCENDING;
			else
				mode = LSSorterModel.ASCENDING;
		}
		else {
			index = col;
			mode = LSSorterModel.ASCENDING;
		}
		try {
			mod.sort(col, mode, mtbl);
		}
		catch (Exception e) {
            LUtil.log(Level.WARNING, "Could not sort table for column " + col , e);
		}
		this.repaint();
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		mod = null;
	}

	/**
	 * Paints the header's decorations
	 */
	public void paintComponent(Graphics graphics) {
		// Draw header component
         try{
			 super.paintComponent(graphics);
		 }catch(Exception e){
			 LUtil.log(Level.WARNING,"Could not paint table header");
		 }
		// Draw the custom sorting arrows
		final int xPoints[] = new int[3];
		final int yPoints[] = new int[3];
		final LSSorterModel modTable = (LSSorterModel) mtbl.getModel();
		final int sortIndex = modTable.getSortingIndex();
		final int sortMode = modTable.getSortingMode();
		// The arrow is drawn at the right edge of the header cell for the sorted column.
		final Rectangle cellRect =  sortIndex ==  -1 ? null : this.getHeaderRect(sortIndex);
		final Graphics2D graphics2D = (Graphics2D) graphics;
		if( cellRect != null ) {
			// Turn on anti-aliasing
			graphics2D.setRenderingHint(
				RenderingHints.KEY_ANTIALIASING, 
				RenderingHints.VALUE_ANTIALIAS_ON
				);
			switch (sortMode) {
				case LSSorterModel.ASCENDING :
					// Ascending is a downward-pointing triangle 8 pixels wide from y 4 to 10,
					// about 4 to 12 pixels from the cell's right edge.
					xPoints[0] = cellRect.x + cellRect.width - 12;
					yPoints[0] = 4;
					xPoints[1] = cellRect.x + cellRect.width - 4;
					yPoints[1] = 4;
					xPoints[2] = cellRect.x + cellRect.width - 8;
					yPoints[2] = 10;
					graphics2D.setColor(Color.darkGray);
					graphics2D.fillPolygon(xPoints, yPoints, 3);
				break;
				case LSSorterModel.DESCENDING :
					// Descending flips the triangle to point upward.
					xPoints[0] = cellRect.x + cellRect.width - 12;
					yPoints[0] = 10;
					xPoints[1] = cellRect.x + cellRect.width - 4;
					yPoints[1] = 10;
					xPoints[2] = cellRect.x + cellRect.width - 8;
					yPoints[2] = 4;
					graphics2D.setColor(Color.darkGray);
					graphics2D.fillPolygon(xPoints, yPoints, 3);
				break;
				default:
					//nothing to paint.
				break;
			}
		}
		return;
	}
	
}
