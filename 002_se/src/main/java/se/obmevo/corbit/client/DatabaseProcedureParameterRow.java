/*
 * Edits one stored-procedure parameter as a row of controls kept in step with a
 * DatabaseProcedureParameterModel. Setting the model pushes its fields into the combos and text
 * fields. Each control's listener writes its new value back into whichever model is current and
 * also notifies the pane's invalidation listener. The type combo and the value-type combo decide
 * which of the date-format, input and output fields sit in the grid, removing them or re-adding
 * them at row indices fixed when the grid is first built. Every control is created lazily by its
 * getter, so code reaches controls through the getters, since the fields stay null until then.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.AChangePane;
import com.pelbera.fx.IRowItem;
import com.pelbera.util.TextUtil;

import javafx.application.Platform;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import org.controlsfx.control.textfield.CustomTextField;

import se.obmevo.corbit.common.DatabaseParameterPlacementType;
import se.obmevo.corbit.common.DatabaseParameterType;
import se.obmevo.corbit.common.DatabaseParameterValueType;
import se.obmevo.corbit.common.DatabaseProcedureParameterModel;
import se.obmevo.fx.control.MacroTextField;

public class DatabaseProcedureParameterRow extends AChangePane implements IRowItem {
	private ObjectProperty<DatabaseProcedureParameterModel> mpropModel;
	private IntegerProperty mpropIndex;
	private ObjectProperty<Node> mpropDisplay;
	/**
	 * Grid rows for the optional fields. They stay 0 until getPaneTypeContainer builds the grid,
	 * which sets them to 1, 2 and 3.
	 */
	private int ROW_INDEX_DATE_FORMAT = 0;
	private int ROW_INDEX_INPUT = 0;
	private int ROW_INDEX_OUTPUT = 0;
	private DatabaseParameterTypeComboBox mcmbType;
	private GridPane mpnlTypeContainer;
	private DatabaseParameterValueTypeComboBox mcmbValue;
	private DatabaseParameterPlacementComboBox mcmbPlacement;
	private CustomTextField mtfPlacement;
	private CustomTextField mtfDateFormat;
	private MacroTextField mtfInputValue;
	private CustomTextField mtfOutputValue;

	/**
	 * Adds the type combo before the grid. Building the grid also creates the value and placement
	 * combos and fixes the ROW_INDEX values that the listeners later reuse.
	 */
	public DatabaseProcedureParameterRow() {
		super();
		HBox h = new HBox();
		h.setSpacing(8);
		h.getStyleClass().addAll("database-parameter-row", "procedure");
		h.getChildren().addAll(getComboType(), getPaneTypeContainer());
		this.getChildren().add(h);
	}

	/**
	 * The model property starts with a fresh model, so a non-null mod is a change and its listener
	 * fills the controls from mod.
	 */
	public DatabaseProcedureParameterRow(DatabaseProcedureParameterModel mod) {
		this();
		this.modelProperty().set(mod);
	}

	/**
	 * Resets the controls to INPUT, VARCHAR and INDEX with empty text. Because each control's
	 * listener writes back, the current model receives these defaults too.
	 */
	protected void clearImpl() {
		this.getComboType().setValue(DatabaseParameterType.INPUT);
		this.getComboValue().setValue(DatabaseParameterValueType.VARCHAR);
		this.getComboPlacement().setValue(DatabaseParameterPlacementType.INDEX);
		this.getTextFieldPlacement().clear();
		this.getTextFieldDateFormat().clear();
		this.getTextFieldInputValue().clear();
		this.getTextFieldOutputValue().clear();
	}

	/**
	 * Lazily created property whose value is this row itself, serving as the node that shows the
	 * row.
	 */
	public ObjectProperty<Node> displayProperty() {
		if (this.mpropDisplay == null) {
			this.mpropDisplay = new SimpleObjectProperty<>(this, "display", this);
		}
		return this.mpropDisplay;
	}

	private DatabaseParameterPlacementComboBox getComboPlacement() {
		if (this.mcmbPlacement == null) {
			this.mcmbPlacement = new DatabaseParameterPlacementComboBox();
			this.mcmbPlacement.valueProperty().addListener(this.getInvalidationListener());
			// Mirrors the chosen placement into the model; with no model the choice stays only in
			// the combo.
			this.mcmbPlacement.valueProperty().addListener((o, oldV, newV) -> {
				if (this.getModel() != null) {
					this.getModel().setPlacementType(newV);
				}
			});
		}
		return this.mcmbPlacement;
	}

	private DatabaseParameterTypeComboBox getComboType() {
		if (this.mcmbType == null) {
			this.mcmbType = new DatabaseParameterTypeComboBox();
			this.mcmbType.valueProperty().addListener(this.getInvalidationListener());
			// Copies the type into the model, then shows or hides the output and input fields
			// according to hasOutput and hasInput. A null type hides both.
			this.mcmbType.valueProperty().addListener((o, oldV, newV) -> {
				if (this.getModel() != null) {
					this.getModel().setParameterType(newV);
				}
				// These grid updates run later on the FX thread, so just after a type change the
				// grid still shows the previous fields. The parent check keeps a field from being
				// added to the grid a second time.
				Platform.runLater(() -> {
					if ((newV != null) && newV.hasOutput()) {
						if (this.getTextFieldOutputValue().getParent() == null) {
							this.getPaneTypeContainer().add(this.getTextFieldOutputValue(), 0, this.ROW_INDEX_OUTPUT, 3, 1);
						}
					} else {
						this.getPaneTypeContainer().getChildren().remove(this.getTextFieldOutputValue());
					}
				});
				Platform.runLater(() -> {
					if ((newV != null) && newV.hasInput()) {
						if (this.getTextFieldInputValue().getParent() == null) {
							this.getPaneTypeContainer().add(this.getTextFieldInputValue(), 0, this.ROW_INDEX_INPUT, 3, 1);
						}
					} else {
						this.getPaneTypeContainer().getChildren().remove(this.getTextFieldInputValue());
					}
				});
			});
		}
		return this.mcmbType;
	}

	private DatabaseParameterValueTypeComboBox getComboValue() {
		if (this.mcmbValue == null) {
			this.mcmbValue = new DatabaseParameterValueTypeComboBox();
			this.mcmbValue.valueProperty().addListener(this.getInvalidationListener());
			// Unlike the type combo, this listener changes the grid at once. DATE shows the
			// date-format field across two columns at ROW_INDEX_DATE_FORMAT; any other value, null
			// included, removes it.
			this.mcmbValue.valueProperty().addListener((o, oldV, newV) -> {
				if (this.getModel() != null) {
					this.getModel().setValueType(newV);
				}
				if (DatabaseParameterValueType.DATE.equals(newV)) {
					if (this.getTextFieldDateFormat().getParent() == null) {
						this.getPaneTypeContainer().add(this.getTextFieldDateFormat(), 0, this.ROW_INDEX_DATE_FORMAT, 2, 1);
					}
				} else {
					this.getPaneTypeContainer().getChildren().remove(this.getTextFieldDateFormat());
				}
				// NULL hides the input field. Any other value re-adds it at ROW_INDEX_INPUT across
				// three columns if it is not already in the grid.
				if (DatabaseParameterValueType.NULL.equals(newV)) {
					this.getPaneTypeContainer().getChildren().remove(this.getTextFieldInputValue());
				} else if (this.getTextFieldInputValue().getParent() == null) {
					this.getPaneTypeContainer().add(this.getTextFieldInputValue(), 0, this.ROW_INDEX_INPUT, 3, 1);
				}
			});
		}
		return this.mcmbValue;
	}

	@Override
	public int getIndex() {
		return this.indexProperty().get();
	}

	public DatabaseProcedureParameterModel getModel() {
		return this.modelProperty().get();
	}

	/**
	 * Builds the grid once. Row 0 holds the value combo, the placement combo and the placement
	 * field, then date format, input and output each take their own row. iRow counts 0, 1, 2, 3,
	 * so the stored indices become 1, 2 and 3.
	 */
	private GridPane getPaneTypeContainer() {
		if (this.mpnlTypeContainer == null) {
			this.mpnlTypeContainer = new GridPane();
			this.mpnlTypeContainer.setHgap(8);
			this.mpnlTypeContainer.setVgap(8);
			this.mpnlTypeContainer.getStyleClass().add("type-container");
			HBox.setHgrow(this.mpnlTypeContainer, Priority.ALWAYS);

			int iRow = 0;
			this.mpnlTypeContainer.add(this.getComboValue(), 0, iRow, 1, 1);
			this.mpnlTypeContainer.add(this.getComboPlacement(), 1, iRow, 1, 1);
			// This left margin of 8 adds to the grid's hgap of 8 between the value and placement
			// combos.
			GridPane.setMargin(this.getComboPlacement(), new Insets(0, 0, 0, 8));
			this.mpnlTypeContainer.add(this.getTextFieldPlacement(), 2, iRow++, 1, 1);
			this.ROW_INDEX_DATE_FORMAT = iRow;
			this.mpnlTypeContainer.add(this.getTextFieldDateFormat(), 0, iRow++, 2, 1);
			this.ROW_INDEX_INPUT = iRow;
			this.mpnlTypeContainer.add(this.getTextFieldInputValue(), 0, iRow++, 3, 1);
			this.ROW_INDEX_OUTPUT = iRow;
			this.mpnlTypeContainer.add(this.getTextFieldOutputValue(), 0, iRow++, 3, 1);
		}
		return this.mpnlTypeContainer;
	}

	private CustomTextField getTextFieldDateFormat() {
		if (this.mtfDateFormat == null) {
			this.mtfDateFormat = new CustomTextField();
			Label lblDateFormat = new Label(TextUtil.get("dateFormat"));
			lblDateFormat.getStyleClass().add("label-unit");
			this.mtfDateFormat.setLeft(lblDateFormat);
			this.mtfDateFormat.textProperty().addListener(this.getInvalidationListener());
			this.mtfDateFormat.textProperty().addListener((o, oldV, newV) -> {
				if (this.getModel() != null) {
					this.getModel().setDateFormat(newV);
				}
			});
		}
		return this.mtfDateFormat;
	}

	private MacroTextField getTextFieldInputValue() {
		if (this.mtfInputValue == null) {
			// The input field offers macros from the client's full macro list. It fills and grows
			// horizontally so it stretches across its three columns.
			this.mtfInputValue = new MacroTextField(CorbitClientUtil.getMacroListFull());
			GridPane.setFillWidth(this.mtfInputValue, true);
			GridPane.setHgrow(this.mtfInputValue, Priority.ALWAYS);
			this.mtfInputValue.setPromptText(TextUtil.get("prompt-databaseParameterInputValue"));
			this.mtfInputValue.textProperty().addListener(this.getInvalidationListener());
			this.mtfInputValue.textProperty().addListener((o, oldV, newV) -> {
				if (this.getModel() != null) {
					this.getModel().setInputValue(newV);
				}
			});
		}
		return this.mtfInputValue;
	}

	private CustomTextField getTextFieldOutputValue() {
		if (this.mtfOutputValue == null) {
			this.mtfOutputValue = new CustomTextField();
			// The output field is labelled with the bucket-key text, and its text goes into the
			// model's output value.
			Label lblOutputValue = new Label(TextUtil.get("bucketKey"));
			lblOutputValue.getStyleClass().add("label-unit");
			this.mtfOutputValue.setLeft(lblOutputValue);
			GridPane.setFillWidth(this.mtfOutputValue, true);
			GridPane.setHgrow(this.mtfOutputValue, Priority.ALWAYS);
			this.mtfOutputValue.setPromptText(TextUtil.get("prompt-databaseParameterOutputValue"));
			this.mtfOutputValue.textProperty().addListener(this.getInvalidationListener());
			this.mtfOutputValue.textProperty().addListener((o, oldV, newV) -> {
				if (this.getModel() != null) {
					this.getModel().setOutputValue(newV);
				}
			});
		}
		return this.mtfOutputValue;
	}

	private CustomTextField getTextFieldPlacement() {
		if (this.mtfPlacement == null) {
			this.mtfPlacement = new CustomTextField();
			this.mtfPlacement.setPromptText(TextUtil.get("prompt-databasePlacementValue"));
			this.mtfPlacement.textProperty().addListener(this.getInvalidationListener());
			this.mtfPlacement.textProperty().addListener((o, oldV, newV) -> {
				if (this.getModel() != null) {
					this.getModel().setPlacementValue(newV);
				}
			});
		}
		return this.mtfPlacement;
	}

	@Override
	public IntegerProperty indexProperty() {
		if (this.mpropIndex == null) {
			this.mpropIndex = new SimpleIntegerProperty(this, "index");
		}
		return this.mpropIndex;
	}

	private ObjectProperty<DatabaseProcedureParameterModel> modelProperty() {
		if (this.mpropModel == null) {
			// Starts with an empty model so control edits have a target until another model is
			// set. A change listener does not fire for this initial value, so the controls are not
			// filled from it.
			this.mpropModel = new SimpleObjectProperty<>(this, "model", new DatabaseProcedureParameterModel());
			this.mpropModel.addListener((o, oldV, newV) -> {
				// A null model leaves the controls as they are. Setting each control fires its own
				// listener, which writes the same value back into newV, already the property's
				// value. The combo changes also update which fields the grid shows.
				if (newV != null) {
					this.getComboType().setValue(newV.getParameterType());
					this.getComboValue().setValue(newV.getValueType());
					this.getComboPlacement().setValue(newV.getPlacementType());
					this.getTextFieldPlacement().setText(newV.getPlacementValue());
					this.getTextFieldDateFormat().setText(newV.getDateFormat());
					this.getTextFieldInputValue().setText(newV.getInputValue());
					this.getTextFieldOutputValue().setText(newV.getOutputValue());
				}
			});
		}
		return this.mpropModel;
	}

	public void setIndex(int iIndex) {
		this.indexProperty().set(iIndex);
	}

	public void setModel(DatabaseProcedureParameterModel mod) {
		// A bound JavaFX property rejects set, so any binding is dropped first. Setting the same
		// model instance fires no change and leaves the controls untouched.
		this.modelProperty().unbind();
		this.modelProperty().set(mod);
	}

}
