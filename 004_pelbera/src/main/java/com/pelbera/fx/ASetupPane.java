/*
 * Edits a data model in two versions, an original and an editing copy. Setting the editing model
 * refills the controls through the subclass's dataModelChanged while listeners are switched off.
 * Each fireChange writes the controls back into the editing model and marks the pane dirty. save
 * merges the edited copy into the original before handing it to saveToBackend. The dirty flag is
 * cleared on save and whenever a new model pair is set.
 */
package com.pelbera.fx;

import com.pelbera.IComparableSetupModel;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.layout.GridPane;

public abstract class ASetupPane<T extends IComparableSetupModel<?>> extends AChangePane {
	private StringProperty mpropWindowTitle;
	private BooleanProperty mpropDirty;
	private ObjectProperty<T> mpropEditingDataModel;
	private ObjectProperty<T> mpropOriginalDataModel;
	private ObjectProperty<Node> mpropDialogBottom;
	
	public ASetupPane() {
		this.getStyleClass().add("setup-container");
		setMaxHeight(Double.MAX_VALUE);
		setMaxWidth(Double.MAX_VALUE);
		GridPane.setFillWidth(this, true);
		GridPane.setFillHeight(this, true);
		
		// sceneCreated runs each time the pane is attached to a scene, including re-attachment,
		// but not when the pane is removed and newValue is null.
		sceneProperty().addListener((observable, oldValue, newValue) -> {
			if( newValue != null ) {
				sceneCreated();
				if( newValue.getWindow() != null )
					newValue.getWindow().setOnShown( evt-> Platform.runLater(()->{
					}));
			}
		});
	}
	
	private final void dataModelChanged() {
		// Clearing and refilling run while the pane is silent and with the inherited listeners
		// off. They are switched back on afterwards, and the compulsory listener, if set, is fired
		// once at the end rather than for every field.
		setSilent(true);
		getInvalidationListener().setEnabled(false);
		
		clear();
		
		if( mlistenerCompulsory != null )
			mlistenerCompulsory.setEnabled(false);
		
		// The editing model takes precedence and the original is the fallback; when both are null
		// the controls stay cleared.
		if( getEditingDataModel() != null )
			dataModelChanged(getEditingDataModel());
		else if( getOriginalDataModel() != null )
			dataModelChanged(getOriginalDataModel());
		
		getInvalidationListener().setEnabled(true);
		
		if( mlistenerCompulsory != null ) {
			mlistenerCompulsory.setEnabled(true);
			fireCompulsoryChange();
		}
		
		setSilent(false);
	}
	
	protected abstract void dataModelChanged(T dataModel);
	
	public ObjectProperty<T> editingDataModelProperty() {
		if( mpropEditingDataModel == null ) {
			mpropEditingDataModel = new SimpleObjectProperty<>(this, "Editing data model");
			// Each set to a different value, including null, clears and refills the controls.
			mpropEditingDataModel.addListener((observable, oldValue, newValue)->{dataModelChanged();});
		}
		
		return mpropEditingDataModel;
	}

	public ObjectProperty<Node> dialogBottomProperty() {
		if(mpropDialogBottom == null)
			mpropDialogBottom = new SimpleObjectProperty<>(this, "dialog bottom", null);

		return mpropDialogBottom;
	}

	public BooleanProperty dirtyProperty() {
		if( mpropDirty == null )
			mpropDirty = new SimpleBooleanProperty(this, "Dirty", false);
		
		return mpropDirty;
	}

	@Override
	public void fireChange() {
		// Marks the pane dirty first, then writes the controls into the editing model with the
		// invalidation listener off. The finally block turns it back on even if updateToDataModel
		// throws. With no editing model nothing is written, but the pane still becomes dirty.
		setDirty(true);
		getInvalidationListener().setEnabled(false);
		
		try{
			if( getEditingDataModel() != null )
				updateToDataModel(getEditingDataModel());
		} finally { getInvalidationListener().setEnabled(true); }
		
		super.fireChange();
	}

	public T getEditingDataModel() {
		return editingDataModelProperty().get();
	}
	
	public T getOriginalDataModel() {
		return originalDataModelProperty().get();
	}

	public boolean isDirty() {
		return dirtyProperty().get();
	}

	public ObjectProperty<T> originalDataModelProperty() {
		if( mpropOriginalDataModel == null )
			mpropOriginalDataModel = new SimpleObjectProperty<>(this, "Original data model");
		
		return mpropOriginalDataModel;
	}

	public final void save() {
		getInvalidationListener().setEnabled(false);
		
		// Merging needs both models; with no original, the editing model itself goes to
		// saveToBackend.
		if( getOriginalDataModel() != null && getEditingDataModel() != null )
			getOriginalDataModel().mergeEdited(getEditingDataModel());
		
		if( getOriginalDataModel() != null )
			saveToBackend(getOriginalDataModel());
		else
			saveToBackend(getEditingDataModel());
		
		setDirty(false);
		getInvalidationListener().setEnabled(true);
	}
	
	public abstract void saveToBackend(T dataModel); 
	
	/**
	 * Sets the original data model and edits an editable copy of it.
	 * @param dataOriginal
	 */
	public void setDataModel(Object dataOriginal) {		
		// Example: passing a model m sets m as the original and m.createEditableCopy() as the
		// editing model; passing null sets both to null.
		setDataModel((T)dataOriginal, (T)(dataOriginal == null ? null : ((IComparableSetupModel)dataOriginal).createEditableCopy()));
	}
	
	public void setDataModel(T dataOriginal, T dataEditing){
		originalDataModelProperty().set(dataOriginal);
		// Without a separate copy the original is edited in place. The original is set first, so
		// the refill triggered by this set already sees the new original.
		editingDataModelProperty().set(dataEditing == null ? dataOriginal : dataEditing);
		setDirty(false);
	}
	
	protected void setDirty(boolean fDirty){
		dirtyProperty().set(fDirty);
	}
	
	protected void sceneCreated() { }
	
	protected abstract void updateToDataModel(T dataToUpdate);

	public StringProperty windowTitleProperty() {
		if( mpropWindowTitle == null )
			mpropWindowTitle = new SimpleStringProperty(this, "Window Title", "");
		
		return mpropWindowTitle;
	}
}
