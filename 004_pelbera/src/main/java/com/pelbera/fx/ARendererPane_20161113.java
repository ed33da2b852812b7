/*
 * Base pane for rendering one data model, held in a lazily created property. It also has a
 * selected CSS pseudo-class and a clear-button pane that asks the subclass to delete the renderer
 * when clicked. Subclasses react to a model swap by overriding dataModelChanged, which receives
 * both the previous and the new model.
 */
package com.pelbera.fx;

import java.lang.ref.WeakReference;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.css.PseudoClass;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;

public abstract class ARendererPane_20161113<T> extends StackPane {
	private static final PseudoClass PSEUDO_CLASS_SELECTED = PseudoClass.getPseudoClass("selected");
	private ObjectProperty<T> mpropDataModel;
	private ObjectProperty<Button> mpropEditButton;
	
	private StackPane mpnlClear;
	private Region mbtnClear;
	
	public ARendererPane_20161113() {
		getStyleClass().add("renderer-container");
	}
	
	/**
	 * Empty hook, called after each invalidation of the data-model property with the previously
	 * seen and the current value.
	 */
	protected void dataModelChanged(T oldValue, T newValue) {
	}
	
	public ObjectProperty<T> dataModelProperty() {
		if( mpropDataModel == null ) {
			mpropDataModel = new SimpleObjectProperty<>(this, "Data Model");
			
			InvalidationListener dataObserver = new InvalidationListener() {
				// The last seen model is held only weakly, so oldValue is null if that model has
				// since been collected. The initializer runs after mpropDataModel is assigned, so
				// getDataModel returns null here without recursing.
				private WeakReference<T> weakDataRef = new WeakReference<>(getDataModel());

				@Override
				public void invalidated(Observable observable) {
					T oldValue = weakDataRef.get();
					// Reading the value also revalidates the property; an invalidation listener is
					// notified again only after such a read, so this re-arms it for the next set.
					T newValue = getDataModel();
					weakDataRef = new WeakReference<>(newValue);
					dataModelChanged(oldValue, newValue);
				}
			};
			
			mpropDataModel.addListener(dataObserver);
		}
		
		return mpropDataModel;
	}
	
	protected abstract void deleteRenderer();

	public ObjectProperty<Button> editButtonProperty() {
		if(mpropEditButton == null) {
			mpropEditButton = new SimpleObjectProperty<>(this, "Edit Button");
		}
		return mpropEditButton;
	}

	private Region getClearButton() {
		if( mbtnClear == null ) {
			mbtnClear = new Region();
			mbtnClear.getStyleClass().addAll("graphic");
		}
		
		return mbtnClear;
	}
	
	public T getDataModel() {
		return dataModelProperty().get();
	}
	
	public StackPane getPaneClearButton() {
		if( mpnlClear == null ) {
			mpnlClear = new StackPane(getClearButton());
			mpnlClear.getStyleClass().addAll("clear-button");
			mpnlClear.setOpacity(1);
			
			mpnlClear.setCursor(Cursor.DEFAULT);
			// Clicking anywhere on this pane, not only on the graphic, calls the subclass's
			// deleteRenderer.
			mpnlClear.setOnMouseClicked(e->deleteRenderer());
		}
		
		return mpnlClear;
	}

	public boolean isSelected() {
		// Selection is kept only as pseudo-class state, with no separate field; setSelected
		// switches it on or off.
		return getPseudoClassStates().contains(PSEUDO_CLASS_SELECTED);
	}
	
	public void setDataModel(T data) {
		dataModelProperty().set(data);
	}
	
	public void setSelected(boolean fSelected) {
		pseudoClassStateChanged(PSEUDO_CLASS_SELECTED, fSelected);
	}
}
