package se.obmevo.table;

import javax.swing.JTable;

public interface LSSorterModel {

	/**
	 * Sorting mode. Constant.
	 */
	int NONE = 0;

	/**
	 * Sorting mode. Constant.
	 */
	int ASCENDING  = 1;

	/**
	 * Sorting mode. Constant.
	 */
	int DESCENDING = 2;

	/**
	 * Returns the index of the column with sorting information
	 */
	int getSortingIndex();

	/**
	 * Returns the current sorting mode of the table
	 */
	int getSortingMode();

	/**
	 * Sort rows of the table according to the specified criteria
	 */
	void sort(int col, int mode, JTable tbl);

}
