package se.obmevo.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

public abstract class AbstractSorterTableModel extends DefaultTableModel
													implements LSSorterModel {

	private static final long serialVersionUID = 1L;

	public AbstractSorterTableModel() {
		super();
	}
	
	public AbstractSorterTableModel(Object[] columnNames, int rowCount) {
		super(columnNames,rowCount);
	}
	
	/**
	 * Returns a comparable value at the specified position
	 */
	public Comparable<?> getComparableValueAt(JTable tbl, int row, int col) {
	    String comparable = "";
	    TableCellRenderer rend = tbl.getCellRenderer(row, col);
	    Component cmp = rend.getTableCellRendererComponent(
	                        tbl,
	                        tbl.getValueAt(row, col),
	                        false,
	                        false,
	                        row,
	                        col);
    	
	    try {
	        // Sorting compares the rendered text, lower-cased, through reflection on getText;
	        // renderers without it leave an empty string.
	        comparable = ((String) cmp.getClass().getMethod("getText").invoke(cmp)).toLowerCase();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	
	    rend = null; cmp = null;
    	return comparable;
	}
	
	/**
	* Returns the index of the column with sorting information
	*/
	public int getSortingIndex() {
		return this.miSortIndex;
	}
	
	/**
	* Returns the current sorting mode of the table
	*/
	public int getSortingMode() {
		return this.miSortMode;
	}
	
	/**
	* Sort rows of the table according to the specified criteria
	*/
	public void sort(int col, int mode, JTable tbl) {
		// All sorts on this instance share one lock object.
		synchronized(SORT_SYNC) {
		
			String comp1 = null;
		    String comp2 = null;
		   	boolean fChanged = false;
		   	int iRes = 0;
		    miSortMode = mode;
		    miSortIndex = col;
		    
			// An insertion-style pass: each row moves before the first earlier row it should
			// precede, giving O(n²) renderer calls.
			for (int row = 0, iRM = this.getRowCount(); row < iRM; row++) {
				comp1 = (String) getComparableValueAt(tbl, row, col);
				// A cast failure is possible if a subclass returns a non-String comparable.
				if (comp1 == null) continue;
				for (int row2 = 0; row2 < row; row2++) {
					comp2 = (String) getComparableValueAt(tbl, row2, col);
					if (comp2 == null) continue;
					iRes = comp1.compareTo(comp2);
					if ((mode == LSSorterModel.ASCENDING && iRes < 0)
							|| (mode == LSSorterModel.DESCENDING && iRes > 0)) {
						// Check if the row was selected
						boolean fSelected = tbl.isRowSelected(row);
						// Selection is cleared and restored so it follows the moved row.
						if (fSelected)
							tbl.removeRowSelectionInterval(row, row);
						// Move the rows
						this.moveRow(row, row, row2);
						fChanged = true;
						if (fSelected)
							tbl.addRowSelectionInterval(row2,row2);
						break;
					}
				}
			}
			if (fChanged)
				this.fireTableDataChanged();
			
			comp1 = null; comp2 = null;
			
		}

	}
	
	/** Protected data. */
    protected String SORT_SYNC = "syncSort";
    protected int miSortIndex = 0;
    /**
     * -1 means no sort has been set yet.
     */
    protected int miSortMode = -1;

}
