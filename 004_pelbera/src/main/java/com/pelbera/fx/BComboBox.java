/*
 * Combo box that carries an unselected pseudo-class while its value is null. Both the dropdown
 * cells and the button cell send their rendering back to updateItemImpl here, which subclasses can
 * override. The button cell also shows a left label whose text follows cellLeftProperty.
 */
package com.pelbera.fx;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.css.PseudoClass;
import javafx.scene.control.ComboBox;

public class BComboBox<T> extends ComboBox<T> {
	private static final PseudoClass PSEUDO_CLASS_UNSELECTED = PseudoClass.getPseudoClass("unselected");
	private StringProperty mpropCellLeftContent;
	
	public BComboBox() {
		valueProperty().addListener((o,oldV,newV)->pseudoClassStateChanged(PSEUDO_CLASS_UNSELECTED, getValue() == null));
		// Sets the initial state, because the listener fires only on later value changes.
		pseudoClassStateChanged(PSEUDO_CLASS_UNSELECTED, getValue() == null);
		
		setCellFactory((view)-> {
			final BListCell<T> cell = new BListCell<>();
			cell.delegateProperty().set(this);
			return cell;
		});
		
		final BListMainButtonCell<T> cell = new BListMainButtonCell<>();
		// The one-way binding means the label text is driven only by cellLeftProperty.
		cell.cellLeftProperty().bind(cellLeftProperty());
		cell.delegateProperty().set(this);
		
		setButtonCell(cell);
	}
	
	public StringProperty cellLeftProperty() {
		if(mpropCellLeftContent == null)
			mpropCellLeftContent = new SimpleStringProperty(this, "cell left content", "");
		return mpropCellLeftContent;
	}
	
	protected void updateItemImpl(BListCell<T> cell, T item, boolean fEmpty) {
		// Dropdown cells return null from getLabel and show text only, while the button cell shows
		// its label as the graphic beside the item text. Empty cells and null items get empty
		// text.
		if(cell.getLabel() != null)
			cell.setGraphic(cell.getLabel());
		cell.setText((fEmpty || item == null ? "" : item.toString()));
	}
}
