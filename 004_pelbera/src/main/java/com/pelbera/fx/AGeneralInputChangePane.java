/*
 * Lays out a list of labeled input nodes as a two-column grid, with the label in column 0 and the
 * input in column 1. The grid is rebuilt whenever the list changes or an entry's fix value
 * changes. Entries with a non-null fix value are left out, and rows are numbered only over the
 * entries shown, so no gaps appear. Text fields created here report edits to the inherited
 * invalidation listener, which is switched off while a value is written from code.
 */
package com.pelbera.fx;

import com.pelbera.KeyValuePair;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.GridPane;

import org.controlsfx.control.textfield.CustomTextField;

public class AGeneralInputChangePane extends AChangePane {
	private GridPane mpnlContent;
	private ObservableList<LabeledInputNode> mlstInput;
	
	private InvalidationListener mlistenerUpdateContent;
	
	public AGeneralInputChangePane() {
		// Building the grid runs the first updateContent, which calls getInput and so installs the
		// list listener before any input can be added.
		getChildren().add(getGridContent());
	}
	
	@Override
	protected void clearImpl() {
		// Each entry clears itself through the clear function it was built with; for text-field
		// entries this sets the text to the empty string.
		for( LabeledInputNode liData : getInput() )
			liData.clear();
	}
	
	protected CustomTextField createTextField(String strPrompt) {
		CustomTextField tf = new CustomTextField();
		
		tf.setPrefColumnCount(45);
		tf.setPromptText(strPrompt);
		tf.setTooltip(new Tooltip(tf.getPromptText()));
		
		// Every text edit reaches the inherited invalidation listener; the setter in
		// createTextFieldInput turns that listener off around its own setText.
		tf.textProperty().addListener(getInvalidationListener());
		
		return tf;
	}
	
	protected LabeledInputNode createTextFieldInput(String strID, String strLabel, String strPrompt) {
		return new LabeledInputNode(strID, strLabel, createTextField(strPrompt),
				node->{ ((CustomTextField)node).setText(""); return null; },
				node->((CustomTextField)node).getText(),
				pair->{
					// The setter receives the text field as key and the new text as value, and the
					// listener is off only for the duration of that setText.
					KeyValuePair kvp = (KeyValuePair)pair;
					getInvalidationListener().setEnabled(false);
					((CustomTextField)kvp.getKey()).setText(kvp.getValue());
					getInvalidationListener().setEnabled(true);
					return null;
				});
	}
	
	protected GridPane getGridContent() {
		if( mpnlContent == null ) {
			mpnlContent = new GridPane();
			mpnlContent.setHgap(8);
			mpnlContent.setVgap(8);
			mpnlContent.getStyleClass().add("content");
			
			updateContent();
		}
		
		return mpnlContent;
	}
	
	public ObservableList<LabeledInputNode> getInput() {
		if( mlstInput == null ) {
			mlstInput = FXCollections.observableArrayList();
			
			mlstInput.addListener(new ListChangeListener<LabeledInputNode> () {
				@Override
				public void onChanged(Change<? extends LabeledInputNode> c) {
					// One Change can hold several sub-changes; each added entry gets the shared
					// listener on its fix value and each removed entry loses it, so a removed
					// entry no longer triggers rebuilds.
					while( c.next() ) {
						for( LabeledInputNode child : c.getAddedSubList() )
							child.fixValueProperty().addListener(getListenerUpdateContent());
						for( LabeledInputNode child : c.getRemoved() )
							child.fixValueProperty().removeListener(getListenerUpdateContent());
					}
					// Runs once per Change, after all sub-changes are handled, and rebuilds the
					// whole grid.
					updateContent();
				}});
		}
		
		return mlstInput;
	}
	
	/**
	 * Returns the first entry whose ID equals strID, or null when none matches.
	 */
	public LabeledInputNode getInputField( String strID ) {
		for( LabeledInputNode data : getInput() ) 
			if( data.getID().equals(strID) )
				return data;
		
		return null;
	}
	
	/**
	 * A single shared instance is kept so that removeListener in getInput finds the same object
	 * that addListener received.
	 */
	private InvalidationListener getListenerUpdateContent() {
		if( mlistenerUpdateContent == null ) {
			mlistenerUpdateContent = new InvalidationListener() {
				@Override
				public void invalidated(Observable observable) {
					updateContent();
				}};
		}
		return mlistenerUpdateContent;
	}
	
	protected void updateContent() {
		// Example: with entries A (no fix value), B (fix value set) and C (no label), A goes to
		// row 0 with its label, B is skipped, and C's input goes to row 1 with column 0 left
		// empty.
		getGridContent().getChildren().clear();
		
		int iRow = 0;
		
		for( LabeledInputNode data : getInput() ) 
			if( data.getFixValue() == null ) {
				if( data.getLabel() != null )
					getGridContent().add(data.getLabel(),0,iRow,1,1); 
				getGridContent().add(data.getInputNode(),1,iRow++,1,1);
			}
	}
}
