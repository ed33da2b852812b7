package com.pelbera.fx;

import com.pelbera.IComparableSetupModel;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.layout.GridPane;

/**
 * Base pane for editing a setup model. It holds an original model and an editing model, tracks a
 * dirty flag, and pushes control changes into the editing model through updateToDataModel.
 */
public abstract class ASetupPane<T extends IComparableSetupModel<?>> extends AChangePane {

	private ObjectProperty<Node> dialogBottomProperty;
	private BooleanProperty dirtyProperty;
	private ObjectProperty<T> editingDataModelProperty;
	private ObjectProperty<T> originalDataModelProperty;
	private StringProperty mpropWindowTitle;

	public ASetupPane() {
		getStyleClass().add("setup-container");
		setMaxHeight(Double.MAX_VALUE);
		setMaxWidth(Double.MAX_VALUE);
		GridPane.setFillWidth(this, true);
		GridPane.setFillHeight(this, true);

		sceneProperty().addListener((ChangeListener<Scene>) (observable, oldValue, newValue) -> {
			if (newValue != null) {
				sceneCreated();
				if (newValue.getWindow() != null) {
					newValue.getWindow().setOnShown(evt -> Platform.runLater(() -> {
					}));
				}
			}
		});
	}

	/**
	 * Replays the current model into the controls. The invalidation and compulsory listeners are
	 * switched off while that happens, because filling the controls would otherwise count as user
	 * edits and mark the pane dirty. The editing model wins over the original. If both are null,
	 * the pane is only cleared.
	 */
	private final void dataModelChanged() {
		/*
		 * Listener might be activated, if compulsory changes. Should disable that and
		 * reinitialize that afterwards.
		 */
		this.setSilent(true);
		// This must be disabled before clear(), because clearing the controls fires invalidations
		// as well.
		getInvalidationListener().setEnabled(false);
		this.clear();
		if (mlistenerCompulsory != null)
			mlistenerCompulsory.setEnabled(false);

		/*
		 * set new data model.
		 */
		if (getEditingDataModel() != null) {
			dataModelChanged(getEditingDataModel());
		} else if (getOriginalDataModel() != null) {
			dataModelChanged(getOriginalDataModel());
		}

		// The listeners are re-enabled only after the controls hold the new model. The compulsory
		// check is then fired once so that its state matches the loaded values.
		getInvalidationListener().setEnabled(true);
		if (mlistenerCompulsory != null) {
			mlistenerCompulsory.setEnabled(true);
			fireCompulsoryChange();
		}
		this.setSilent(false);
	}

	/**
	 * Sets the model for this stage
	 *
	 * @param dataNew The model
	 */
	protected abstract void dataModelChanged(T dataNew);

	/**
	 * Property of type {@link Object}. <br>
	 * Getter: {@link #getEditingDataModel} <br>
	 *
	 * @propertyType {@link ObjectProperty}&lt;T&gt;
	 * @propertyDescription Property for the data model.
	 * @defaultValue "Editing data model"
	 */
	public ObjectProperty<T> editingDataModelProperty() {
		if (editingDataModelProperty == null) {
			editingDataModelProperty = new SimpleObjectProperty<>(this, "Editing data model");
			// Every replacement of the editing model, including one set to null, reloads the
			// controls through dataModelChanged().
			editingDataModelProperty.addListener((ChangeListener<T>) (observable, oldValue, newValue) -> dataModelChanged());
		}
		return editingDataModelProperty;
	}

	/**
	 * Property of type {@link Node}. <br>
	 * 
	 * @propertyType {@link ObjectProperty}&lt;Node&gt;
	 * @propertyDescription Property leading to a bottom content for an embedding
	 *                      dialog.
	 * @defaultValue "dialog bottom"
	 */
	public ObjectProperty<Node> dialogBottomProperty() {
		if (dialogBottomProperty == null) {
			dialogBottomProperty = new SimpleObjectProperty<Node>(this, "dialog bottom", null);
		}
		return dialogBottomProperty;
	}

	/**
	 * Property of type {@link Boolean}. <br>
	 * Getter: {@link #isDirty} <br>
	 *
	 * @propertyType {@link BooleanProperty}
	 * @propertyDescription Dirty. Changed content.
	 * @defaultValue "Dirty"
	 */
	public BooleanProperty dirtyProperty() {
		if (dirtyProperty == null) {
			dirtyProperty = new SimpleBooleanProperty(this, "Dirty", false);
		}
		return dirtyProperty;
	}

	/**
	 * <p>
	 * Override this method in order to react on changes. Don't forget to call
	 * super.fireChange() though!
	 * </p>
	 * <p>
	 * This method is called whenever something changes. This means that the content
	 * of {@link #getEditingDataModel()} would change.
	 * </p>
	 */
	@Override
	public void fireChange() {
		/*
		 * Dirty the stage.
		 */
		setDirty(true);

		/*
		 * Update data.
		 */
		getInvalidationListener().setEnabled(false);
		// The finally block re-enables the invalidation listener even if updateToDataModel throws.
		// Without it, later edits would go unnoticed.
		try {
			if (getEditingDataModel() != null)
				updateToDataModel(getEditingDataModel());
		} finally {
			getInvalidationListener().setEnabled(true);
		}

		// This runs after the model update, so listeners of the parent class see the editing model
		// already synchronized.
		super.fireChange();
	}

	/**
	 * Property of type {@link Object}. <br>
	 * Getter: {@link #getEditingDataModel} <br>
	 *
	 * @return The {@link #editingDataModelProperty() editingDataModel}
	 */
	public T getEditingDataModel() {
		return editingDataModelProperty().get();
	}

	/**
	 * Property of type {@link Object}. <br>
	 * Getter: {@link #getOriginalDataModel} <br>
	 * 
	 * @return The {@link #originalDataModelProperty() originalDataModel}
	 */
	public T getOriginalDataModel() {
		return originalDataModelProperty().get();
	}

	/**
	 * Property of type {@link Boolean}. <br>
	 * Getter: {@link #isDirty} <br>
	 *
	 * @return Whether there are any unsaved changes.
	 */
	public boolean isDirty() {
		return dirtyProperty().get();
	}

	/**
	 * Property of type {@link Object}. <br>
	 * Getter: {@link #getOriginalDataModel} <br>
	 * 
	 * @propertyType {@link ObjectProperty}
	 * @propertyDescription Property for the original data model.
	 * @defaultValue "Original data model"
	 */
	public ObjectProperty<T> originalDataModelProperty() {
		if (originalDataModelProperty == null) {
			originalDataModelProperty = new SimpleObjectProperty<>(this, "Original data model");
		}
		return originalDataModelProperty;
	}

	/**
	 * <p>
	 * Do save all changes.
	 * </p>
	 * <p>
	 * This method merges the edited model into the original one, calls the
	 * abstract method {@link #saveToBackend(IComparableSetupModel)} and sets the
	 * flag that it is not dirty anymore.
	 * </p>
	 */
	public final void save() {
		// This is not wrapped in try/finally. If mergeEdited or saveToBackend throws, the
		// invalidation listener stays disabled and the pane stays dirty.
		getInvalidationListener().setEnabled(false);
		/*
		 * Take data models.
		 */
		if (getOriginalDataModel() != null && !getOriginalDataModel().equals(getEditingDataModel())) {
			// Merging is skipped when the two models are equal. This also covers the case where
			// the original itself was used as the editing model (see setDataModel with a null
			// dataEditing).
			getOriginalDataModel().mergeEdited(getEditingDataModel());
		}

		/*
		 * Save data models
		 */
		if (getOriginalDataModel() != null)
			saveToBackend(getOriginalDataModel());
		else
			saveToBackend(getEditingDataModel());

		/*
		 * Set clean state.
		 */
		// TODO Should this be called automatically?
		setDirty(false);
		getInvalidationListener().setEnabled(true);
	}

	/**
	 * Notifies that save had been called. This method should do the actual work
	 * such as writing to Backend in order to persist all changes.
	 * 
	 * @param dataNew The model to be saved.
	 */
	public abstract void saveToBackend(T dataNew);

	/**
	 * Sets the data model
	 *
	 * @param dataOriginal The model
	 */
	@SuppressWarnings("unchecked")
	// IComparableSetupModel should be of type T
	public void setDataModel(Object dataOriginal) {
		// The editing model is a copy made by createEditableCopy(), so edits do not touch the
		// original until save() merges them. A null argument clears both models.
		setDataModel((T) dataOriginal,
				(T) (dataOriginal == null ? null : ((IComparableSetupModel<?>) dataOriginal).createEditableCopy()));
	}

	/**
	 * Sets the data model
	 *
	 * @param dataOriginal The model
	 * @param dataEditing  Editable model. Can be null which triggers an automatic
	 *                     solution.
	 */
	public void setDataModel(T dataOriginal, T dataEditing) {
		// The original is set first, so that the change listener on the editing model can fall
		// back to it when the editing model is null.
		originalDataModelProperty().set(dataOriginal);
		// With no editable copy, the original itself becomes the editing model and edits go
		// straight into it. Setting it triggers dataModelChanged() unless the value equals the
		// current one.
		editingDataModelProperty().set(dataEditing == null ? dataOriginal : dataEditing);

		// This comes after the models are set, because loading them must not leave the pane dirty.
		setDirty(false);
	}

	protected void setDirty(boolean fDirty) {
		dirtyProperty().set(fDirty);
	}

	/**
	 * Hook called each time the pane gets a non-null scene, which can happen more than once if it
	 * is re-parented.
	 */
	protected void sceneCreated() {

	}

	/**
	 * Once changes might have happened, this method might be called in order to
	 * synchronize everything with the content of {@link #getEditingDataModel()}.
	 * 
	 * @param dataEditing Current data model to work with.
	 */
	protected abstract void updateToDataModel(T dataEditing);

	/**
	 * Title of the window. This is rather used for a window inside a dialog.
	 * 
	 * @propertyType {@link StringProperty}
	 * @propertyDescription Title of a dialog shell.
	 * @defaultValue ""
	 */
	public StringProperty windowTitleProperty() {
		if (mpropWindowTitle == null) {
			mpropWindowTitle = new SimpleStringProperty(this, "Window Title", "");
		}
		return mpropWindowTitle;
	}
}
