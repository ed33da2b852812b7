/*
 * Implements a grid-cell container with X and Y grid positions and a cell alignment, which default
 * to 0, 0 and CENTER. Writing to XML stores the alignment as an attribute and wraps each child's
 * XML in a child element numbered by list position. Reading clears the cell, restores the
 * alignment and rebuilds each child through LayoutUtil.formatLayoutComponent, inserting it at its
 * recorded index.
 */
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

public abstract class LayoutGridCellModel extends ALayoutContainerModel {

	private static final long serialVersionUID = 1L;

	private transient IntegerProperty mpropGridX;
	private transient IntegerProperty mpropGridY;
	private transient ObjectProperty<CellAlignment> mpropCellAlignment;

	public LayoutGridCellModel() {
		super();
	}

	public ObjectProperty<CellAlignment> cellAlignmentProperty() {
		if(mpropCellAlignment == null)
			mpropCellAlignment = new SimpleObjectProperty<>(this, "cell alignment", CellAlignment.CENTER);
		return(mpropCellAlignment);
	}

	public CellAlignment getCellAlignment() {
		return(cellAlignmentProperty().get());
	}

	public int getGridPositionX() {
		return(gridPositionXProperty().get());
	}

	public int getGridPositionY() {
		return(gridPositionYProperty().get());
	}

	@Override
	public String getLayoutTypeID() {
		return("gridcell");
	}

	@Override
	protected void getLayoutXMLImpl(Element elRoot) throws IOException {
		Element elChildren = null;
		Element elCmp = null;
		int iIndex = 0;

		// The alignment must be non-null here, because getID is called on it.
		elRoot.setAttribute("cell-alignment", this.getCellAlignment().getID());

		elChildren = elRoot.getOwnerDocument().createElement("children");
		elRoot.appendChild(elChildren);
		// Children are numbered 0, 1, 2 in list order; adoptNode moves each child's element into
		// this document before it is appended.
		for(ILayoutComponentModel cmp:this.getLayoutChildren()) {
			elCmp = elRoot.getOwnerDocument().createElement("child");
			elCmp.setAttribute("child-index", Integer.toString(iIndex++));
			elCmp.appendChild(elRoot.getOwnerDocument().adoptNode(cmp.getLayoutXML()));
			elChildren.appendChild(elCmp);
		}
		elChildren = null;
		elCmp = null;
	}

	public IntegerProperty gridPositionXProperty() {
		if(mpropGridX == null)
			mpropGridX = new SimpleIntegerProperty(this, "grid x position", 0);
		return(mpropGridX);
	}

	public IntegerProperty gridPositionYProperty() {
		if(mpropGridY == null)
			mpropGridY = new SimpleIntegerProperty(this, "grid y position", 0);
		return(mpropGridY);
	}

	public void setCellAlignment(CellAlignment alignment) {
		cellAlignmentProperty().set(alignment);
	}

	/**
	 * Returns this so calls can be chained.
	 */
	public LayoutGridCellModel setGridPosition(int iX, int iY) {
		gridPositionXProperty().set(iX);
		gridPositionYProperty().set(iY);
		return(this);
	}

	@Override
	protected void setLayoutXMLImpl(Element elRoot) throws XPathExpressionException, IllegalArgumentException {
		NodeList lstChildren = null;
		Element elChild = null;
		ILayoutComponentModel mod = null;

		// Clearing runs the children listener, which detaches the previous children before new
		// ones are added.
		this.clearLayout();
		// A null root resets the alignment to CENTER and leaves the cell empty.
		setCellAlignment(elRoot == null ? CellAlignment.CENTER : CellAlignment.parse(elRoot.getAttribute("cell-alignment")));
		lstChildren = elRoot == null ? null : (NodeList)StringUtil.getXPathResult(elRoot, "./children/child", null, XPathConstants.NODESET);

		int iCM = lstChildren == null ? 0 : lstChildren.getLength();
		for(int iChild = 0; iChild < iCM; iChild++) {
			elChild = (Element)lstChildren.item(iChild);
			try {
				// The first element inside each child wrapper describes the component; if building
				// one child throws, the error is printed and the remaining children still load.
				mod = LayoutUtil.formatLayoutComponent((Element)StringUtil.getXPathResult(elChild, "./*[1]", null, XPathConstants.NODE));
				if(mod != null)
					this.getLayoutChildren().add(Math.min(Integer.parseInt(elChild.getAttribute("child-index")), this.getLayoutChildren().size()), mod);
			}
			catch(InstantiationException | IllegalAccessException | IOException e) {
				e.printStackTrace();
			}
		}
		lstChildren = null;
		elChild = null;
		mod = null;
	}

	@Override
	public String toString() {
		return(super.toString() + " [Position " + gridPositionXProperty().get() + ", " + gridPositionYProperty().get() + "]");
	}
}
