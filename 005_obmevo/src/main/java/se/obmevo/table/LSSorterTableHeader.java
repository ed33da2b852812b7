/*
 * Sorts the table's model by the clicked header column and draws a small triangle marking the
 * sorted column and its direction. A press that is not a popup trigger arms a flag, and any drag
 * or plain move disarms it, so only a release that follows an unmoved press calls toggleSorting
 * with the column under the pointer. The sorted column index and mode are kept in the table's
 * model, which must be an LSSorterModel; toggling and painting both read them from there. A
 * "sortingCleared" property change on the table resets sorting through clearSorting.
 */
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

/**
 * Sorting table header that marks tables which one sorting criteria to sort by.
 */
public class LSSorterTableHeader extends JTableHeader {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Default constructor.
	 * @param tbl the table for which to allow sorting
	 */
	public LSSorterTableHeader(JTable tbl) {
		super(tbl.getColumnModel());
		mtbl = tbl;
		mtbl.addPropertyChangeListener("sortingCleared", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				clearSorting();				
			}
		});
	}
	
	protected JTable mtbl;
	

	/**
	 * Reset the sorting if any sorting have previously been made.
	 *
	 */
	public void clearSorting() {
		LSSorterModel mod;

		mod = (LSSorterModel) mtbl.getModel();
		// Column 0 with mode 0 stands for "unsorted"; paintComponent draws no arrow for mode 0,
		// since it handles only modes 1 and 2.
		mod.sort(0, 0, mtbl);
		
	}
	

	@Override
	public void processMouseEvent(MouseEvent event) {

		if (event.getID() == java.awt.event.MouseEvent.MOUSE_PRESSED 
				&& !event.isConsumed() 
				&& !event.isPopupTrigger())
			mfSortEnabled = true;
		
		// The flag is set only by a non-popup press and cleared by drags and moves, so releasing
		// after dragging a column to a new place does not sort.
		if (mfSortEnabled == true
				&& !event.isConsumed()
				&& event.getID() == java.awt.event.MouseEvent.MOUSE_RELEASED) {
			
			if (!event.isPopupTrigger())
				toggleSorting(getColumnModel().getColumnIndexAtX(event.getX()));
		}		
		super.processMouseEvent(event);
	}

	
	@Override
	public void processMouseMotionEvent(MouseEvent evt) {

		if (evt.getID() == java.awt.event.MouseEvent.MOUSE_DRAGGED)
			mfSortEnabled = false;
		
		if (evt.getID() == MouseEvent.MOUSE_MOVED) {
		
			TableColumnModel mod;
			int iIndex;
			
			mod = getTable().getColumnModel();
			iIndex = mod.getColumnIndexAtX(evt.getX());
			// The tooltip shows the header value of the column under the pointer. It is cleared to
			// null when getColumnIndexAtX returns -1, which happens past the last column.
			setToolTipText((iIndex >= 0) ? mod.getColumn(iIndex).getHeaderValue().toString() : null);
			mfSortEnabled = false;
		}
		
		super.processMouseMotionEvent(evt);
	}

	
	@Override
	public void paintComponent(Graphics g) {

		// A failure in the standard header painting is logged and painting goes on, so the sort
		// arrow is still drawn.
		try {
			super.paintComponent(g);
		} catch (Exception e) {
			LUtil.log(Level.WARNING, "Could not paint table header");
		}
		int rgiX[] = new int[3];
		int rgiY[] = new int[3];
		Rectangle rect;
		LSSorterModel mod;
		int iSortingIndex, iSortingMode;
		Graphics2D g2;
		
		mod = (LSSorterModel) mtbl.getModel();
		iSortingIndex = mod.getSortingIndex();
		iSortingMode = mod.getSortingMode();
		// An index of -1 means no sorted column, so there is no rectangle and no arrow is drawn.
		rect = iSortingIndex == -1 ? null : getHeaderRect(iSortingIndex);
		g2 = (Graphics2D) g;
		
		if (rect != null) {
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			
			// Mode 1 draws a triangle pointing down and mode 2 one pointing up, in the top right
			// of the header cell. For example, a cell with x=100 and width=80 gives mode 1 the
			// points (168,4), (176,4) and (172,10). Any other mode draws nothing.
			switch (iSortingMode) {
			case 1:
				rgiX[0] = rect.x + rect.width - 12;
				rgiY[0] = 4;
				rgiX[1] = rect.x + rect.width - 4;
				rgiY[1] = 4;
				rgiX[2] = rect.x + rect.width - 8;
				rgiY[2] = 10;
				
				g2.setColor(Color.darkGray);
				g2.fillPolygon(rgiX, rgiY, 3);
				break;
				
			case 2:
				rgiX[0] = rect.x + rect.width - 12;
				rgiY[0] = 10;
				rgiX[1] = rect.x + rect.width - 4;
				rgiY[1] = 10;
				rgiX[2] = rect.x + rect.width - 8;
				rgiY[2] = 4;
				
				g2.setColor(Color.darkGray);
				g2.fillPolygon(rgiX, rgiY, 3);
				break;
			}
		}
		rgiX = rgiY = null;
		mod = null;
		rect = null;
		g2 = null;
	}
	

	/**
	 * Sort the table by a specific column and show the result on the table. If the same column was sorted
	 * last time the order will be reversed, otherwise the column is sorted in ascending order.
	 * @param iCol index of the column to sort by
	 */
	protected synchronized void toggleSorting(int iCol) {

		LSSorterModel mod;
		int iSortingIndex, iSortingMode;
		
		mod = (LSSorterModel) mtbl.getModel();
		iSortingIndex = mod.getSortingIndex();
		iSortingMode = mod.getSortingMode();

		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// Clicking the sorted column again flips mode 1 to 2 and any other mode to 1, so after
		// clearing, mode 0 becomes 1. A different column always starts at mode 1, ascending.
		if (iSortingIndex == iCol)
			iSortingMode = (iSortingMode == 1) ? 2 : 1;
		else {
			iSortingIndex = iCol;
			iSortingMode = 1;
		}
		try {
			// Sort failures are only logged, so control always reaches the line that restores the
			// default cursor.
			mod.sort(iCol, iSortingMode, mtbl);
		} catch (Exception e) {
			LUtil.log(Level.WARNING, "Could not sort table for column " + iCol, e);
		}
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		mod = null;
	}
	
	
	/**
	 * True between a non-popup press and the next drag or move; only while it is true does a
	 * release trigger sorting.
	 */
	private boolean mfSortEnabled;	
}
