package com.pelbera.layout;

import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;

/**
 * A base class for a grid.
 */
public abstract class LayoutGridModel extends ALayoutContainerModel {
  private static final long serialVersionUID = 1L;

  // Properties

  /** The number of columns in the grid */
  private transient IntegerProperty mpropCols;
  /** The number of rows in the grid */
  private transient IntegerProperty mpropRows;
  /** Horizontal spacing between cells */
  private transient DoubleProperty mpropSpacingX;
  /** Vertical spacing between cells */
  private transient DoubleProperty mpropSpacingY;

  // Constructor

  public LayoutGridModel() {
    this(1, 1);
  }

  /**
   * Rows are set before columns. The row listener fills each new row with getCols() cells, which
   * is still 0 here, so the column change is what actually creates the cells. For example, (2, 3)
   * makes 2 rows with no cells, then adds 3 columns of 2 cells each, for 6 cells.
   */
  public LayoutGridModel(int iRows, int iCols) {
    setRows(iRows);
    setCols(iCols);
  }

  // Methods

  /**
   * Add a column.
   * @param iCol The index where the column should be added
   */
  private void addColumn(int iCol) {
    int
      iRow = 0,
      iM = getRows();
    
    // Fill the column
    for(iRow = 0; iRow < iM; iRow++) {
      // The cell is appended to the end of the child list, not inserted at iCol; cells are found
      // later by their stored position, not by list order.
      getLayoutChildren().add(createCell(iRow, iCol));
    }
  }

  /**
   * Add a row.
   * @param iRow The index where the row should be added
   */
  private void addRow(int iRow) {
    int
      iCol = 0,
      iM = getCols();
    
    // Fill the row
    for(iCol = 0; iCol < iM; iCol++) {
      // Each new row gets one cell for every current column, so a grid with 0 columns adds no
      // cells here.
      getLayoutChildren().add(createCell(iRow, iCol));
    }
  }

  /**
   * The number of columns in the grid.
   * @return The number of columns in the grid
   */
  public IntegerProperty columnCountProperty() {
    if(mpropCols == null) {
      mpropCols = new SimpleIntegerProperty(this, "column count", 0);
      // Resizing is driven by this listener, so any set() on the property, including a binding,
      // adds or removes whole columns.
      mpropCols.addListener((observable, oldV, newV) -> {
        int iIteration = 0, iM = 0;

        // Smaller
        if(newV.intValue() < oldV.intValue()) {
          // For all the columns that don't exist anymore
          iM = oldV.intValue() - newV.intValue();
          for(iIteration = 0; iIteration < iM; iIteration++) {
            // Remove dead nodes
            removeColumn((oldV.intValue() - 1) - iIteration);
          }
        }
        // Larger
        else if(newV.intValue() > oldV.intValue()) {
          // For all the columns that didn't exist until now
          iM = newV.intValue() - oldV.intValue();
          for(iIteration = 0; iIteration < iM; iIteration++) {
            // Add cells
            addColumn(oldV.intValue() + iIteration);
          }
        }
        // Same: do nothing
      });
    }
    return mpropCols;
  }

  /**
   * Creates a cell for this grid.
   * @param iRow The index of the row for the cell
   * @param iCol The index of the column for the cell
   * @return The cell for the position
   */
  protected abstract LayoutGridCellModel createCell(int iRow, int iCol);

  /**
   * Gets the cell at (X, Y).
   * @param iRow The index of the row for the cell
   * @param iCol The index of the column for the cell
   * @return The cell at (X, Y)
   */
  public LayoutGridCellModel getCell(int iRow, int iCol) {
    // Returns null when no cell has the given position. Note the swap: a cell's grid X is the
    // column and its grid Y is the row.
    LayoutGridCellModel cell = null;

    // Go through all children and find the one with the correct coordinates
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

  /**
   * The number of columns in the grid.
   * @return The number of columns in the grid
   */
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

    // The number of rows and columns in the grid
    elRoot.setAttribute("rows", getRows() + "");
    elRoot.setAttribute("cols", getCols() + "");
    // The spacing properties
    elRoot.setAttribute("spacing-x", getSpacingX() + "");
    elRoot.setAttribute("spacing-y", getSpacingY() + "");

    // The contents of the grid cells
    // Create the components
    for(ILayoutComponentModel cell : getLayoutChildren()) {
      if(cell instanceof LayoutGridCellModel) {
        elData = elRoot.getOwnerDocument().createElement("cell");
        elRoot.appendChild(elData);
        // Each cell is saved with its row and column, so loading finds it by position, not by
        // document order.
        elData.setAttribute("row-index", ((LayoutGridCellModel)cell).getGridPositionY() + "");
        elData.setAttribute("col-index", ((LayoutGridCellModel)cell).getGridPositionX() + "");
        // The returned Element is adopted into this document before it is appended
        elData.appendChild(elRoot.getOwnerDocument().adoptNode(cell.getLayoutXML()));
      }
    }

    // Clean up
    elData = null;
  }

  /**
   * The number of rows in the grid.
   * @return The number of rows in the grid
   */
  public int getRows() {
    return rowCountProperty().get();
  }

  /**
   * The horizontal space between cells in the grid.
   * @return The horizontal space between cells
   */
  public double getSpacingX() {
    return spacingXProperty().get();
  }

  /**
   * The vertical space between cells in the grid.
   * @return The vertical space between cells
   */
  public double getSpacingY() {
    return spacingYProperty().get();
  }

  @Override
  public boolean hasStaticContent() {
    return true;
  }

  /**
   * Remove cell(s).
   * @param iRow The row where the cells should be removed (-1 for any)
   * @param iCol The column where the cells should be removed (-1 for any)
   */
  private void removeCells(int iRow, int iCol) {
    // Matches are collected first and removed afterwards, so the child list is not changed while
    // it is being iterated.
    List<LayoutGridCellModel> lstRemove = new ArrayList<>();

    // Find all the matching cells
    for(ILayoutComponentModel cellTmp : getLayoutChildren()) {
      if(cellTmp instanceof LayoutGridCellModel) {
        // An index of -1 matches any value on that axis.
        if((iRow == -1 || ((LayoutGridCellModel)cellTmp).getGridPositionY() == iRow) && (iCol == -1 || ((LayoutGridCellModel)cellTmp).getGridPositionX() == iCol))
          lstRemove.add((LayoutGridCellModel)cellTmp);
      }
    }

    // Remove all the cells
    getLayoutChildren().removeAll(lstRemove);
  }

  /**
   * Remove a column.
   * @param iCol The index of the column that should be removed
   */
  private void removeColumn(int iCol) {
    removeCells(-1, iCol);
  }

  /**
   * Remove a row.
   * @param iRow The index of the row that should be removed
   */
  private void removeRow(int iRow) {
    removeCells(iRow, -1);
  }

  /**
   * The number of rows in the grid.
   * @return The number of rows in the grid
   */
  public IntegerProperty rowCountProperty() {
    if(mpropRows == null) {
      // Changing this property either adds or removes cells for the row
      mpropRows = new SimpleIntegerProperty(this, "row count", 0);
      mpropRows.addListener((observable, oldV, newV) -> {
        int iIteration = 0, iM = 0;

        // Smaller
        if(newV.intValue() < oldV.intValue()) {
          // For all the rows that don't exist anymore
          iM = oldV.intValue() - newV.intValue();
          for(iIteration = 0; iIteration < iM; iIteration++) {
            // Remove dead nodes
            removeRow((oldV.intValue() - 1) - iIteration);
          }
        }
        // Larger
        else if(newV.intValue() > oldV.intValue()) {
          // For all the rows that didn't exist until now
          iM = newV.intValue() - oldV.intValue();
          for(iIteration = 0; iIteration < iM; iIteration++) {
            // Add cells
            addRow(oldV.intValue() + iIteration);
          }
        }
        // Same: do nothing
      });
    }
    return mpropRows;
  }

  /**
   * Set the number of columns in the grid.
   * @param iCount The number of columns in the grid
   */
  public void setCols(int iCount) {
    // Values below 1 are raised to 1, so the grid always keeps at least one column.
    columnCountProperty().set(Math.max(1, iCount));
  }

  @Override
  protected void setLayoutXMLImpl(Element elRoot) throws XPathExpressionException, IllegalArgumentException {
    LayoutGridCellModel cell = null;
    Element elRootChild = null;
    int
      iRows = elRoot == null ? 1 : Integer.parseInt(elRoot.getAttribute("rows")),
      iCols = elRoot == null ? 1 : Integer.parseInt(elRoot.getAttribute("cols")),
      iR = 0,
      iC = 0;
    double
      dSpaceX = getSpacingX(),
      dSpaceY = getSpacingY();

    // The spacing properties
    try {
      // A null root gives a spacing of 5. A bad or missing attribute is ignored and keeps the
      // current spacing.
      dSpaceX = elRoot == null ? 5 : Double.parseDouble(elRoot.getAttribute("spacing-x"));
    }
    catch(Exception exc) {}
    try {
      dSpaceY = elRoot == null ? 5 : Double.parseDouble(elRoot.getAttribute("spacing-y"));
    }
    catch(Exception exc) {}

    // (Re-)Add the cells
    rowCountProperty().set(0);
    // The number of rows and columns in the grid
    setRows(iRows);
    setCols(iCols);
    setSpacingX(dSpaceX);
    setSpacingY(dSpaceY);

    // The contents of the grid cells
    for(iR = 0; iR < iRows; iR++) {
      for(iC = 0; iC < iCols; iC++) {
        // Retrieve the cell's data, if any
        elRootChild = (Element)StringUtil.getXPathResult(elRoot, "./cell[@row-index='" + iR + "' and @col-index='" + iC + "']/*[1]", null, XPathConstants.NODE);
        
        // Set the cell's data, or clear it
        cell = getCell(iR, iC);
        if(cell != null) {
          if(elRootChild != null)
            cell.setLayoutXML(elRootChild);
          else
            cell.clearLayout();
        }
      }
    }

    // Clean up
    elRootChild = null;
  }

  /**
   * Set the number of rows in the grid.
   * @param iCount The number of rows in the grid
   */
  public void setRows(int iCount) {
    // Values below 1 are raised to 1, so the grid always keeps at least one row.
    rowCountProperty().set(Math.max(1, iCount));
  }

  /**
   * Set the horizontal space between cells in the grid.
   * @param dSpace The horizontal space between cells
   */
  public void setSpacingX(double dSpace) {
    spacingXProperty().set(dSpace);
  }

  /**
   * Set the vertical space between cells in the grid.
   * @param dSpace The vertical space between cells
   */
  public void setSpacingY(double dSpace) {
    spacingYProperty().set(dSpace);
  }

  /**
   * Horizontal spacing between cells.
   * @return The property for horizontal spacing
   */
  public DoubleProperty spacingXProperty() {
    if(mpropSpacingX == null)
      mpropSpacingX = new SimpleDoubleProperty(this, "x spacing", 5);
    return mpropSpacingX;
  }

  /**
   * Vertical spacing between cells.
   * @return The property for vertical spacing
   */
  public DoubleProperty spacingYProperty() {
    if(mpropSpacingY == null)
      mpropSpacingY = new SimpleDoubleProperty(this, "y spacing", 5);
    return mpropSpacingY;
  }
}
