package com.pelbera.layout;

import com.pelbera.util.StringUtil;

import java.io.IOException;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A base class for a single cell of a grid.
 * <p>
 * A cell holds its position in the grid, the alignment of its content and its child components.
 */
public abstract class LayoutGridCellModel extends ALayoutContainerModel {
  private static final long serialVersionUID = 1L;

  /** The grid x position of this cell */
  private transient IntegerProperty mpropGridX;
  /** The grid y position of this cell */
  private transient IntegerProperty mpropGridY;
  /** The alignment of the cell content */
  private transient ObjectProperty<CellAlignment> mpropCellAlignment;

  /**
   * The alignment of the cell content.
   * @return The alignment property
   */
  public ObjectProperty<CellAlignment> cellAlignmentProperty() {
    // Created on first use so a deserialized cell, whose transient property is null, still gets a
    // working property; the default alignment is CENTER.
    if(mpropCellAlignment == null)
      mpropCellAlignment = new SimpleObjectProperty<>(this, "cell alignment", CellAlignment.CENTER);
    return mpropCellAlignment;
  }

  /**
   * Get the alignment of the cell content.
   * @return The alignment of the cell content
   */
  public CellAlignment getCellAlignment() {
    return cellAlignmentProperty().get();
  }

  /**
   * Get the x position of this cell in its layout.
   * @return The x position in the overall grid
   */
  public int getGridPositionX() {
    return gridPositionXProperty().get();
  }

  /**
   * Get the y position of this cell in its layout.
   * @return The y position in the overall grid
   */
  public int getGridPositionY() {
    return gridPositionYProperty().get();
  }

  @Override
  public String getLayoutTypeID() {
    return "gridcell";
  }

  @Override
  protected void getLayoutXMLImpl(Element elRoot) throws IOException {
    Element
      elChildren = null,
      elCmp = null;
    int iIndex = 0;

    // The alignment of cell content
    elRoot.setAttribute("cell-alignment", getCellAlignment().getID());

    // Create the child components, each tagged with its index in the cell
    elChildren = elRoot.getOwnerDocument().createElement("children");
    elRoot.appendChild(elChildren);
    // The running index is written so loading can put each child back at the same position in the
    // list.
    for(ILayoutComponentModel cmp : getLayoutChildren()) {
      elCmp = elRoot.getOwnerDocument().createElement("child");
      // Post-increment writes the current value, so the first child gets "0", the second "1", and
      // so on.
      elCmp.setAttribute("child-index", iIndex++ + "");
      // The child XML may come from another document, so it is adopted into this document before
      // it is appended.
      elCmp.appendChild(elRoot.getOwnerDocument().adoptNode(cmp.getLayoutXML()));
      elChildren.appendChild(elCmp);
    }
    
    // Clean up
    elChildren = null;
    elCmp = null;
  }

  /**
   * Get the x position of this cell in its layout (the property).
   * @return The x position in the overall grid
   */
  public IntegerProperty gridPositionXProperty() {
    // Lazily created like the other properties because the field is transient; an unset position
    // reads as 0.
    if(mpropGridX == null)
      mpropGridX = new SimpleIntegerProperty(this, "grid x position", 0);
    return mpropGridX;
  }

  /**
   * Get the y position of this cell in its layout (the property).
   * @return The y position in the overall grid
   */
  public IntegerProperty gridPositionYProperty() {
    if(mpropGridY == null)
      mpropGridY = new SimpleIntegerProperty(this, "grid y position", 0);
    return mpropGridY;
  }

  /**
   * Set the alignment of the cell content.
   * @param alignment The new cell alignment
   */
  public void setCellAlignment(CellAlignment alignment) {
    cellAlignmentProperty().set(alignment);
  }

  /**
   * Set this cell's x and y position in its layout.
   * @param iX The x position in the layout
   * @param iY The y position in the layout
   * @return The component for the method-chaining pattern
   */
  public LayoutGridCellModel setGridPosition(int iX, int iY) {
    // X is set before Y, so a listener on X sees the old Y for a moment.
    gridPositionXProperty().set(iX);
    gridPositionYProperty().set(iY);
    return this;
  }

  @Override
  protected void setLayoutXMLImpl(Element elRoot) throws XPathExpressionException, IllegalArgumentException {
    NodeList
      lstChildren = null;
    Element elChild = null;
    ILayoutComponentModel mod = null;
    int
      iCM = 0,
      iChild = 0;

    // Clear before setting
    clearLayout();

    // The alignment of the cell content
    setCellAlignment(elRoot == null ? CellAlignment.CENTER : CellAlignment.parse(elRoot.getAttribute("cell-alignment")));

    // Create the child components
    lstChildren = elRoot == null ? null : (NodeList)StringUtil.getXPathResult(elRoot, "./children/child", null, XPathConstants.NODESET);
    iCM = lstChildren == null ? 0 : lstChildren.getLength();
    for(iChild = 0; iChild < iCM; iChild++) {
      elChild = (Element)lstChildren.item(iChild);
      // Create child component
      try {
        // Only the first element under each child wrapper is read as the component.
        mod = LayoutUtil.formatLayoutComponent((Element)StringUtil.getXPathResult(elChild, "./*[1]", null, XPathConstants.NODE));
        if(mod != null)
          getLayoutChildren().add(Math.min(Integer.parseInt(elChild.getAttribute("child-index")), getLayoutChildren().size()), mod);
      }
      catch(InstantiationException exc) {
        // A child that cannot be created is skipped after its stack trace is printed, and loading
        // goes on with the rest.
        exc.printStackTrace();
      }
      catch(IllegalAccessException exc) {
        exc.printStackTrace();
      }
      catch(IOException exc) {
        exc.printStackTrace();
      }
    }
    
    // Clean up
    lstChildren = null;
    elChild = null;
    mod = null;
  }

  @Override
  public String toString() {
    return super.toString() + " [Position " + gridPositionXProperty().get() + ", " + gridPositionYProperty().get() + "]";
  }
}
