/*
 * A pane for choosing an action's source: either a default option or an external file path typed
 * into a macro-aware browse field, laid out in a grid. The radio buttons, text field, toggle group
 * and source-type property are each created on first access. The property's change listener
 * selects the matching radio button, and the group's listener writes the selection back to the
 * property, so either side drives the other. The widgets and the property all feed the inherited
 * invalidation listener, which setSource and setExternalFile switch off while they load values.
 * getSource builds a fresh model from the current type and path.
 */
package se.obmevo.corbit.client.action;

import com.pelbera.fx.AChangePane;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.common.WorkflowActionSourceModel;
import se.obmevo.corbit.common.WorkflowActionSourceType;
import se.obmevo.fx.control.MacroBrowseTextField;

public class ActionSourcePane extends AChangePane {
	//------------------------------------------------------------------------------------//
	//                     	                                                              //
	//  Inits					                                                          //
	//                                                                                    //
	//------------------------------------------------------------------------------------//
	/*
	 * Constructor
	 * @param fShowDefault Show the default radio option
	 * @param fShowExternalFile Show the external file radio option
	 */
	public ActionSourcePane(final boolean fShowDefault, final boolean fShowExternalFile) {
		// common
		getChildren().add(getGrid());

		// The shown options are added to the toggle group before a type is chosen, so selecting a
		// toggle finds it in the group.
		setShowDefault(fShowDefault);
		setShowExternalFile(fShowExternalFile);
		
		// When both options are shown, the external file is chosen first; when neither is shown,
		// the type stays null.
		if (fShowExternalFile) {
			setSourceType(WorkflowActionSourceType.EXTERNAL_FILE);
		} else if (fShowDefault) {
			setSourceType(WorkflowActionSourceType.DEFAULT);
		}
	}

	@Override
	protected void clearImpl() {
		// Selecting the default radio fires the group listener, which sets the type property to
		// DEFAULT.
		getInputExternalFile().setText("");
		getRadioDefault().setSelected(true);
	}

	public StringProperty defaultTextProperty() {
		return getRadioDefault().textProperty();
	}

	public StringProperty externalFilePathProperty() {
		return getInputExternalFile().textProperty();
	}

	public StringProperty externalFileTextProperty() {
		return getRadioExternalFile().textProperty();
	}

	/*
	 * @return External file path in the ui
	 */
	public String getExternalFilePath() {
		return getInputExternalFile().getText();
	}

	/**
	 * The grid is built once, with 21-pixel padding on each side, 13-pixel column gaps and 8-pixel
	 * row gaps.
	 */
	public final GridPane getGrid() {
		if (mpnlGrid == null) {
			mpnlGrid = new GridPane();
			mpnlGrid.setMaxWidth(Double.MAX_VALUE);
			mpnlGrid.setPadding(new Insets(21, 21, 21, 21));
			mpnlGrid.setHgap(13);
			mpnlGrid.setVgap(8);
		}
		return mpnlGrid;
	}

	private MacroBrowseTextField getInputExternalFile() {
		if (mtfExternalFile == null) {
			mtfExternalFile = new MacroBrowseTextField(CorbitClientUtil.getMacroListFull());
			// Every text edit reaches the invalidation listener, so typing a path counts as a
			// change to the pane.
			mtfExternalFile.textProperty().addListener(getInvalidationListener());
			mtfExternalFile.setFileSelector(true);
			GridPane.setHgrow(mtfExternalFile, Priority.ALWAYS);
			mtfExternalFile.setMaxWidth(Double.MAX_VALUE);
		}
		return mtfExternalFile;
	}

	private RadioButton getRadioDefault() {
		if (mrbtnDefault == null) {
			mrbtnDefault = new RadioButton();
			mrbtnDefault.selectedProperty().addListener(getInvalidationListener());

			// keep the button at its own width, aligned left in its cell
			GridPane.setFillWidth(mrbtnDefault, false);
			GridPane.setHalignment(mrbtnDefault, HPos.LEFT);
		}
		return mrbtnDefault;
	}

	private RadioButton getRadioExternalFile() {
		if (mrbtnExternalFile == null) {
			mrbtnExternalFile = new RadioButton();
			mrbtnExternalFile.selectedProperty().addListener(getInvalidationListener());

			// keep the button at its own width, aligned left in its cell
			GridPane.setFillWidth(mrbtnExternalFile, false);
			GridPane.setHalignment(mrbtnExternalFile, HPos.LEFT);
		}
		return mrbtnExternalFile;
	}

	private ToggleGroup getRadioGroup() {
		if (mgroup == null) {
			mgroup = new ToggleGroup();
			// Any state where the default radio is not selected maps to EXTERNAL_FILE, including
			// when no toggle is selected. There is no endless loop back into the property
			// listener: the value written equals the current one, so the change listener does not
			// fire again.
			mgroup.selectedToggleProperty().addListener((InvalidationListener) (observable) -> { sourceTypeProperty().set(getRadioDefault().isSelected() ? WorkflowActionSourceType.DEFAULT : WorkflowActionSourceType.EXTERNAL_FILE); });
		}
		return mgroup;
	}

	/**
	 * @return Source in UI
	 */
	public WorkflowActionSourceModel getSource() {
		// A new model is built on each call from the current type and path, so later edits in the
		// UI do not change a model that was already returned.
		WorkflowActionSourceModel source = new WorkflowActionSourceModel();

		source.setSourceType(getSourceType());
		source.setExternalFilePath(getExternalFilePath());

		return source;
	}

	/*
	 * @return Selected source type
	 */
	public WorkflowActionSourceType getSourceType() {
		return sourceTypeProperty().get();
	}

	/*
	 * @param str Set the external file
	 */
	public void setExternalFile(String str) {
		// The listener is switched off so that loading a path is not reported as a user change,
		// and it is switched back on after the text is set.
		getInvalidationListener().setEnabled(false);

		// Null is shown as an empty field.
		getInputExternalFile().setText(str == null ? "" : str);
		getInvalidationListener().setEnabled(true);
	}

	/**
	 * @param source Set the source in UI
	 */
	public void setSource(WorkflowActionSourceModel source) {
		// Both listeners stay off while the type and path are loaded, so the load does not report
		// intermediate states. A null source falls back to DEFAULT with an empty path.
		getInvalidationListener().setEnabled(false);
		getCompulsoryListener().setEnabled(false);

		// source type
		setSourceType(source == null ? WorkflowActionSourceType.DEFAULT : source.getSourceType());

		// external file path
		setExternalFile(source == null ? "" : source.getExternalFilePath());

		getInvalidationListener().setEnabled(true);
		getCompulsoryListener().setEnabled(true);
		// One compulsory change is fired after loading, so dependents react once to the new state.
		fireCompulsoryChange();
	}

	/*
	 * @param fShow show the default radio option
	 */
	public void setShowDefault(final boolean fShow) {
		// The radio is added only when it has no parent, so repeated show calls do not add it
		// twice; the default option spans both grid columns.
		if (fShow && getRadioDefault().getParent() == null) {
			getGrid().add(getRadioDefault(), 0, INDEX_DEFAULT, 2, 1);
			getRadioGroup().getToggles().add(getRadioDefault());
		} else if (!fShow) {
			// Hiding removes the radio from both the grid and the group; removing one that is
			// absent changes nothing.
			getGrid().getChildren().remove(getRadioDefault());
			getRadioGroup().getToggles().remove(getRadioDefault());
		}
	}

	/*
	 * @param fShow show the external file radio option
	 */
	public void setShowExternalFile(final boolean fShow) {
		if (fShow && getRadioExternalFile().getParent() == null) {
			// The external-file radio sits in column 0 and its text field in column 1 of the same
			// row.
			getGrid().add(getRadioExternalFile(), 0, INDEX_EXTERNAL_FILE, 1, 1);
			getGrid().add(getInputExternalFile(), 1, INDEX_EXTERNAL_FILE, 1, 1);
			getRadioGroup().getToggles().add(getRadioExternalFile());
		} else if (!fShow) {
			getGrid().getChildren().remove(getRadioExternalFile());
			getGrid().getChildren().remove(getInputExternalFile());
			getRadioGroup().getToggles().remove(getRadioExternalFile());
		}
	}

	public void setSourceType(WorkflowActionSourceType type) {
		sourceTypeProperty().set(type);
	}
	public ObjectProperty<WorkflowActionSourceType> sourceTypeProperty() {
		if (mpropSourceType == null) {
			// The property is registered with this pane as its bean, under the name "source type".
			mpropSourceType = new SimpleObjectProperty<WorkflowActionSourceType>(this, "source type");

			// Any value other than EXTERNAL_FILE, null included, selects the default radio.
			mpropSourceType.addListener((ChangeListener<WorkflowActionSourceType>) (observable, oldValue, newValue) -> {
				getRadioGroup().selectToggle(WorkflowActionSourceType.EXTERNAL_FILE == newValue ? getRadioExternalFile() : getRadioDefault());
			});

			// Type changes also reach the invalidation listener, so switching the source marks the
			// pane as changed.
			mpropSourceType.addListener(getInvalidationListener());
		}
		return mpropSourceType;
	}

	//------------------------------------------------------------------------------------//
	//                     	                                                              //
	//  Attributes and data members                                                       //
	//                                                                                    //
	//------------------------------------------------------------------------------------//
	private int INDEX_DEFAULT = 0; // Index in grid for default option
	/**
	 * The grid rows are fixed: the default option uses row 0 and the external-file option uses row
	 * 1.
	 */
	private int INDEX_EXTERNAL_FILE = 1; // Index in grid for external file option

	private ObjectProperty<WorkflowActionSourceType> mpropSourceType; // Source type
	private GridPane mpnlGrid; // Grid

	private ToggleGroup mgroup; // group for the radio buttons
	private RadioButton mrbtnDefault; // Option to use the default source
	private RadioButton mrbtnExternalFile; // Option to use an external file

	private MacroBrowseTextField mtfExternalFile; // Textfield for the potential external file path
}
