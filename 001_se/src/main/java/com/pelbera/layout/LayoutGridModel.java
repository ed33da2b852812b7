/*
 * A grid container whose children are cells created by the subclass for each (row, column)
 * position. The row and column counts are integer properties whose listeners add or remove whole
 * rows or columns of cells when they change, so setting a count is what builds the grid. The
 * public setters clamp the counts to at least 1. Writing XML stores the grid size, the spacing and
 * one cell element per cell with its indices and its own XML. Reading resizes the grid, then loads
 * or clears each cell from its matching element.
 */
package com.pelbera.layout;

import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ObservableValue;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;

public abstract class LayoutGridModel extends ALayoutContainerModel {

	/**
	 * Serialization ID.
	 */
	private static final long serialVersionUID = 1L;

	private transient IntegerProperty mpropCols;
	private transient IntegerProperty mpropRows;
	
	private transient DoubleProperty mpropSpacingX;
	private transient DoubleProperty mpropSpacingY;

	public LayoutGridModel() {
		// Defaults to a 1x1 grid.
		this(1, 1);
	}

	public LayoutGridModel(int iRows, int iCols) {
		// Both counts start at 0, so setRows adds no cells because there are no columns yet.
		// setCols then fills each row. For 2x3, setCols adds columns 0, 1 and 2 with 2 cells each,
		// giving 6 cells.
		setRows(iRows);
		setCols(iCols);
	}

	/**
	 * Adds one cell for every existing row at column iCol. Cells are appended to the end of the
	 * child list, so list order is not row-major after the grid grows.
	 */
	private void addColumn(int iCol) {
		int iM = getRows();
		for(int iRow=0;iRow<iM;iRow++) {
			getLayoutChildren().add(createCell(iRow, iCol));
		}
	}

	private void addRow(int iRow) {
		int iM = getCols();
		for(int iCol=0;iCol<iM;iCol++) {
			getLayoutChildren().add(createCell(iRow, iCol));
		}
	}

	public IntegerProperty columnCountProperty() {
		if(mpropCols == null) {
			mpropCols = new SimpleIntegerProperty(this, "column count", 0);
			// Shrinking removes the highest columns first: 5 to 3 removes column 4, then column 3.
			// Growing appends new indices: 2 to 4 adds columns 2 and 3.
			mpropCols.addListener((observable, oldValue, newValue)->{
				if(newValue.intValue() < oldValue.intValue()) {
					int iM = oldValue.intValue() - newValue.intValue();
					for(int i=0;i<iM;i++) {
						removeColumn(oldValue.intValue() - 1 - i);
					}
				} else if(newValue.intValue() > oldValue.intValue()) {
					int iM = newValue.intValue() - oldValue.intValue();
					for(int i=0;i<iM;i++) {
						addColumn(oldValue.intValue() + i);
					}
				}
			});
		}
		return mpropCols;
	}

	/**
	 * The returned cell must report gridPositionY as iRow and gridPositionX as iCol, since getCell
	 * and removeCells match on those values.
	 */
	protected abstract LayoutGridCellModel createCell(int iRow, int iCol);

	/**
	 * Linear scan in which X is the column and Y is the row. Returns null when no cell matches.
	 */
	public LayoutGridCellModel getCell(int iRow, int iCol) {
		LayoutGridCellModel cell = null;
		for(ILayoutComponentModel cellTmp : getLayoutChildren()) {
			if(cellTmp instanceof LayoutGridCellModel) {
				if(((LayoutGridCellModel)cellTmp).getGridPositionX() == iCol && ((LayoutGridCellModel)cellTmp).getGridPositionY() == iRow) {
					cell = (LayoutGridCellModel)cellTmp;
					break;
				}
			}
		}
		return cell;
	}

	public int getCols() {
		return columnCountProperty().get();
	}


	@Override
	public String getLayoutTypeID() {
		return "grid";
	}
	
	
	@Override
	protected void getLayoutXMLImpl(Element elRoot) throws IOException {
		Element elData = null;
		ILayoutComponentModel cell;
		elRoot.setAttribute("rows", getRows() + "");
		elRoot.setAttribute("cols", getCols() + "");
		elRoot.setAttribute("spacing-x", getSpacingX() + "");
		elRoot.setAttribute("spacing-y", getSpacingY() + "");
		for(Iterator<ILayoutComponentModel> it = getLayoutChildren().iterator(); it.hasNext(); ) {
			cell = it.next();
			if(cell instanceof LayoutGridCellModel) {
				elData = elRoot.getOwnerDocument().createElement("cell");
				elRoot.appendChild(elData);
				
				elData.setAttribute("row-index", ((LayoutGridCellModel)cell).getGridPositionY() + "");
				elData.setAttribute("col-index", ((LayoutGridCellModel)cell).getGridPositionX() + "");
				// adoptNode moves the cell's element into elRoot's document, since appendChild
				// rejects nodes owned by another document.
				elData.appendChild(elRoot.getOwnerDocument().adoptNode(cell.getLayoutXML()));
			}
		}
		elData = null;
	}

	public int getRows() {
		return rowCountProperty().get();
	}

	public double getSpacingX() {
		return spacingXProperty().get();
	}

	public double getSpacingY() {
		return spacingYProperty().get();
	}

	@Override
	public boolean hasStaticContent() {
		return true;
	}

	/**
	 * -1 acts as a wildcard: removeCells(-1, 2) removes every cell in column 2. Matches are
	 * collected first so the list is not changed during iteration.
	 */
	private void removeCells(int iRow, int iCol) {
		List<LayoutGridCellModel> lstRemove = new ArrayList<LayoutGridCellModel>();
		for(ILayoutComponentModel cellTmp : getLayoutChildren()) {
			if(cellTmp instanceof LayoutGridCellModel) {
				if(iRow == -1 || ((LayoutGridCellModel)cellTmp).getGridPositionY() == iRow) {
					if(iCol == -1 || ((LayoutGridCellModel)cellTmp).getGridPositionX() == iCol) {
						lstRemove.add((LayoutGridCellModel)cellTmp);
					}
				}
			}
		}
		getLayoutChildren().removeAll(lstRemove);
	}

	private void removeColumn(int iCol) {
		removeCells(-1, iCol);
	}

	private void removeRow(int iRow) {
		removeCells(iRow, -1);
	}
	
	public IntegerProperty rowCountProperty() {
		if(mpropRows == null) {
			mpropRows = new SimpleIntegerProperty(this, "row count", 0);
			// Works like the column listener: shrinking removes the highest rows first, and
			// growing adds rows at the new indices using the current column count.
			mpropRows.addListener((observable, oldValue, newValue)->{
				if(newValue.intValue() < oldValue.intValue()) {
					int iM = oldValue.intValue() - newValue.intValue();
					for(int i=0;i<iM;i++) {
						removeRow(oldValue.intValue() - 1 - i);
					}
				} else if(newValue.intValue() > oldValue.intValue()) {
					int iM = newValue.intValue() - oldValue.intValue();
					for(int i=0;i<iM;i++) {
						addRow(oldValue.intValue() + i);
					}
				}
			});
		}
		return mpropRows;
	}

	public void setCols(int iCount) {
		// Values of 0 or less become 1.
		columnCountProperty().set(Math.max(1, iCount));
	}
	
	@Override
	protected void setLayoutXMLImpl(Element elRoot) throws XPathExpressionException, IllegalArgumentException {
		LayoutGridCellModel cell;
		Element elRootChild;
		int iRows = elRoot == null ? 1 : Integer.parseInt(elRoot.getAttribute("rows"));
		int iCols = elRoot == null ? 1 : Integer.parseInt(elRoot.getAttribute("cols"));
		double dSpaceX = getSpacingX();
		double dSpaceY = getSpacingY();
		try {
			dSpaceX = elRoot == null ? 5.0 : Double.parseDouble(elRoot.getAttribute("spacing-x"));
		} catch (Exception e) {}
		try {
			dSpaceY = elRoot == null ? 5.0 : Double.parseDouble(elRoot.getAttribute("spacing-y"));
		} catch (Exception e) {}
		// Setting the property directly bypasses the clamp and drops every cell, so the grid is
		// rebuilt from fresh cells. Example: a 2x2 grid loading 3x1 first drops to 0 cells.
		// setRows(3) with 2 columns makes 6 cells, and setCols(1) removes column 1, leaving 3.
		rowCountProperty().set(0);
		setRows(iRows);
		setCols(iCols);
		setSpacingX(dSpaceX);
		setSpacingY(dSpaceY);
		elRootChild = null;
		for(int iR=0;iR< iRows;iR++) {
			for(int iC=0;iC<iCols;iC++) {
				// Selects the first child element of the cell element with matching indices. A
				// cell with no such element is cleared, so no content from before the load
				// survives.
				elRootChild = (Element)StringUtil.getXPathResult(elRoot, 
						"./cell[@row-index='" + iR + "' and @col-index='" + iC + "']/*[1]", 
						null, XPathConstants.NODE);
				cell = getCell(iR, iC);
				if(cell != null) {
					if(elRootChild != null) {
						cell.setLayoutXML(elRootChild);
					} else {
						cell.clearLayout();
					}
				}
			}
		}
		elRootChild = null;
	}

	public void setRows(int iCount) {
		rowCountProperty().set(Math.max(1, iCount));
	}

	public void setSpacingX(double dSpace) {
		spacingXProperty().set(dSpace);
	}

	public void setSpacingY(double dSpace) {
		spacingYProperty().set(dSpace);
	}

	public DoubleProperty spacingXProperty() {
		if(mpropSpacingX == null) {
			// Both spacings default to 5.0, the same value used when the root element is null.
			mpropSpacingX = new SimpleDoubleProperty(this, "x spacing", 5.0);
		}
		return mpropSpacingX;
	}

	public DoubleProperty spacingYProperty() {
		if(mpropSpacingY == null) {
			mpropSpacingY = new SimpleDoubleProperty(this, "y spacing", 5.0);
		}
		return mpropSpacingY;
	}

}
