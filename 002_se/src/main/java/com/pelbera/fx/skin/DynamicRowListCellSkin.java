/*
 * Lays out one DynamicRowList cell: the cell's graphic sits in a StackPane, and optional add and
 * delete round buttons sit at its right edge. Listeners on the graphic, empty state, button flags
 * and index call updateChildren. updateChildren rebuilds the button children and keeps
 * miControlButtonsPresent, which the preferred-size methods use. layoutChildren places the buttons
 * from right to left and gives the rest of the width to the container. Button clicks call back
 * into the owning list to insert or remove rows or hand the add off to a delegate.
 */
package com.pelbera.fx.skin;

import com.pelbera.fx.PelberaFXUtil;
import com.pelbera.fx.DynamicRowList;
import com.pelbera.fx.DynamicRowListCell;
import com.pelbera.fx.IRowItem;
import com.pelbera.fx.RoundButton;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.StackPane;

public class DynamicRowListCellSkin<T extends IRowItem> extends SkinBase<DynamicRowListCell<T>> {
	protected static final double GAP = 2;
 
	private double fixedCellSize;
	private boolean fixedCellSizeEnabled;

	private StackPane mpnlContainer;
    
    private RoundButton mbtnAdd;
    private RoundButton mbtnDelete;
   
    /**
     * Number of buttons currently among the children, 0 to 2, set only by updateChildren.
     */
    protected int miControlButtonsPresent;
    /**
     * Height of the last layout pass, used to request a list relayout only when the height
     * changes.
     */
    private double mdLastH = 0;

	public DynamicRowListCellSkin(DynamicRowListCell<T> control) {
    	super(control);
   
        // On every graphic change the container is emptied first, so it holds at most the current
        // graphic.
        control.graphicProperty().addListener(observable -> {
        	getPaneContainer().getChildren().clear();
        	if(control.getGraphic() != null) {
        		getPaneContainer().getChildren().add(control.getGraphic());
        	}
        });
        if(control.getGraphic() != null) {
        	getPaneContainer().getChildren().add(control.getGraphic());
        }
        control.emptyProperty().addListener(observable -> updateChildren());
        control.addButtonPresentProperty().addListener(observable -> updateChildren());
        control.deleteButtonPresentProperty().addListener(observable -> updateChildren());
        control.indexProperty().addListener(observable -> updateChildren());
       
        getChildren().add(getPaneContainer());
        updateChildren();
    }
    
    private void addRow() {
    	DynamicRowList<T> view = getSkinnable().getDynamicListView();
    	if(view != null) {
    		if(view.isAddDelegate()) {
    			view.delegateAdd(getButtonAdd());
    		}else {
    			// The new row goes right after this one: clicking add on row 3 inserts at index 4.
    			view.insertRow(getSkinnable().getIndex() + 1);
    		}
    	}
    	view = null;
    }
    
    protected double computePrefHeight(final double width, final double topInset, final double rightInset, final double bottomInset, final double leftInset) {
    	if(fixedCellSizeEnabled) return fixedCellSize;
    	// The height is the taller of the graphic and a button, the button counting only when at
    	// least one is shown or the cell is empty: the list fills its height with empty cells, and at
    	// 0 px it made hundreds of them.
    	return topInset + Math.max(getPaneContainer().prefHeight(-1), miControlButtonsPresent > 0 || getSkinnable().isEmpty() ? getControlButtonSize() : 0) + bottomInset;
    }
    
    protected double computePrefWidth(final double height, final double topInset, final double rightInset, final double bottomInset, final double leftInset) {
    	double pref = leftInset + rightInset;
    	// Each shown button adds its size plus GAP: two buttons add 2 * (22 + 2) = 48 px to the
    	// container's preferred width.
    	pref += miControlButtonsPresent * (getControlButtonSize() + GAP) + getPaneContainer().prefWidth(-1);
    	return pref;
    }
    
    private void deleteRow() {
    	DynamicRowList<T> view = getSkinnable().getDynamicListView();
    	if(view != null) {
    		// Removes the row at this cell's current index, read at click time.
    		view.removeRow(getSkinnable().getIndex());
       	}
    	view = null;
    }
    
    protected double getControlButtonSize() {
    	return 22;
    }
    
    protected RoundButton getButtonAdd(){
    	if(mbtnAdd == null){
    		mbtnAdd = new RoundButton(22.0f);
    		mbtnAdd.setGraphic(PelberaFXUtil.createCircleIconPane(16,"add"));
    		mbtnAdd.setOnMouseClicked(event -> {
    			addRow();
    		});
    	}
        return mbtnAdd;
    }
    
    protected RoundButton getButtonDelete(){
    	if(mbtnDelete == null){
    		mbtnDelete = new RoundButton(22.0f);
      		mbtnDelete.setGraphic(PelberaFXUtil.createCircleIconPane(16,"delete"));
       		mbtnDelete.setOnMouseClicked(event -> {
    			deleteRow();
    		});
    	}
      	return mbtnDelete;
    }
   
    protected StackPane getPaneContainer(){
    	if(mpnlContainer == null) {
    		mpnlContainer = new StackPane();
     		mpnlContainer.setAlignment(Pos.TOP_LEFT);
     		mpnlContainer.setPadding(new Insets(0.0, 0.0, 0.0, 0.0));
    		mpnlContainer.getStyleClass().addAll("container");
    	}
    	return mpnlContainer;
    }
   
    public boolean isAddButtonPresent() {
		// Besides the add flag on a non-empty cell, a true "hasAddButton" entry in the cell's
		// properties shows the add button even on an empty cell.
		if((getSkinnable().isAddButtonPresent() && !getSkinnable().isEmpty()) || Boolean.TRUE.equals(getSkinnable().getProperties().get("hasAddButton"))) {
			return true;
		}
		return false;
	}
	
    public boolean isDeleteButtonPresent() {
		// Empty cells never show the delete button.
		if((getSkinnable().isDeleteButtonPresent() && !getSkinnable().isEmpty())) {
			return true;
		}
		return false;
	}
   
    @Override
    protected void layoutChildren(final double contentX, final double contentY, final double contentWidth, final double contentHeight) {
    	// Buttons are placed from the right edge leftwards, so add ends up rightmost and delete
    	// sits GAP px to its left.
    	double dX = contentX + contentWidth;
    	double dY = 0;
    	double dW = 0;
    	double dH = 0;
    	
    	if(isAddButtonPresent()) {
    		dW = getControlButtonSize();
    		dH = getControlButtonSize();
    		dX -= dW;
     		// Cells taller than 30 px keep the button at the top; shorter ones centre it: height
     		// 26 gives an offset of (26 - 22) / 2 = 2.
     		dY = (contentHeight > 30) ? contentY : contentY + (contentHeight - dH) / 2;
    		getButtonAdd().resizeRelocate(dX, dY, dW, dH);
    		dX -= GAP;
    	}
    	if(isDeleteButtonPresent() && !getSkinnable().isEmpty()) {
    		dW = getControlButtonSize();
    		dH = getControlButtonSize();
    		dX -= dW;
    		dY = (contentHeight > 30) ? contentY : contentY + (contentHeight - dH) / 2;
    		getButtonDelete().resizeRelocate(dX, dY, dW, dH);
    		dX -= GAP;
    	}
    	dW = dX - contentX;
    	// Width is floored to whole pixels; the container gets all width left of the buttons and
    	// the full height.
    	getPaneContainer().resizeRelocate(contentX, contentY, Math.floor(dW), contentHeight);
    	
    	// cell height changed: let the list view lay out its cells again
    	if(mdLastH != contentHeight) {
        	// Deferred because requesting the list layout during this cell's layout pass may not
        	// take effect; mdLastH stops repeated requests at the same height.
        	Platform.runLater(() ->  {
        			getSkinnable().getListView().requestLayout();
        	});
        	mdLastH = contentHeight;
        }
    }
    
    protected void updateChildren() {
		boolean fAddButton = isAddButtonPresent();
		boolean fDeleteButton = isDeleteButtonPresent();
		miControlButtonsPresent = 0;
		
		// Both buttons are removed before re-adding, so repeated calls never add a button twice.
		getChildren().remove(getButtonDelete());
		getChildren().remove(getButtonAdd());
		
		if(fDeleteButton) {
			miControlButtonsPresent++;
			getChildren().add(getButtonDelete());
		}
		if(fAddButton) {
			miControlButtonsPresent++;
			getChildren().add(getButtonAdd());
		}
	}
}
