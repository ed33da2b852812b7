/*
 * Shows the settings of an hourly schedule: an interval in hours next to a unit label.
 * dataModelChanged shows the model's interval only for an HOURLY model, and shows 1 otherwise.
 * clearImpl resets the field to 1, and checkCanSave accepts only a positive integer.
 * updateToDataModel writes the parsed interval into the model.
 */
package se.obmevo.corbit.client.schedule;

import com.pelbera.fx.ASetupPane;
import com.pelbera.util.TextUtil;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;

import se.obmevo.corbit.common.ScheduleModel;
import se.obmevo.corbit.common.ScheduleTask;

/**
 * Setup pane for schedules based on hour schedule
 */
public class ScheduleIntervalHourSetupPane extends ASetupPane<ScheduleModel> {
	// ---------------------------------------------------------
	// Constructor
	// ---------------------------------------------------------
	public ScheduleIntervalHourSetupPane() {
		super();

		// The setup HBox is the pane's only child.
		setAlignment(Pos.BASELINE_LEFT);
		getChildren().add(getPaneSetup());
	}

	// ---------------------------------------------------------
	// Clear
	// ---------------------------------------------------------
	@Override
	protected void clearImpl() {
		// Clearing restores the same default of 1 hour that a null or non-hourly model shows.
		getTextFieldValue().setText("1");
	}

	// ---------------------------------------------------------
	// Check can save
	// ---------------------------------------------------------
	@Override
	public boolean checkCanSave() {
		try {
			// Empty or non-integer text throws and is reported as not saveable; "0" and negative
			// numbers parse but are refused too.
			final int iValue = Integer.parseInt(getTextFieldValue().getText());

			if (iValue > 0) {
				return true;
			}

			return false;
		} catch (final Exception e) {
			return false;
		}
	}

	// ---------------------------------------------------------
	// Update from datamodel
	// ---------------------------------------------------------
	@Override
	protected void dataModelChanged(ScheduleModel mod) {
		// A null model or any task type other than HOURLY shows the default of 1.
		getTextFieldValue().setText(
			(mod != null && mod.getScheduleTask() == ScheduleTask.HOURLY) ? ""
				+ mod.getInterval() : "1");
	}

	/**
	 * Nothing is stored here; values only move between the field and the model.
	 */
	@Override
	public void saveToBackend(ScheduleModel dataModel) {
	}

	// ---------------------------------------------------------
	// Label unit
	// ---------------------------------------------------------
	private Label mlblUnit;

	/**
	 * Lazily created unit label, text looked up from the "hour_s" key.
	 */
	protected Label getLabelUnit() {
		if (mlblUnit == null) {
			mlblUnit = new Label(TextUtil.get("hour_s"));
		}
		return mlblUnit;
	}

	// ---------------------------------------------------------
	// Pane Setup
	// ---------------------------------------------------------
	private HBox mpnlSetup;

	protected HBox getPaneSetup() {
		if (mpnlSetup == null) {
			mpnlSetup = new HBox();
			mpnlSetup.setSpacing(8);
			mpnlSetup.setAlignment(Pos.BASELINE_LEFT);
			// Each interval pane has its own style class, so CSS can style this one apart from the
			// others.
			mpnlSetup.getStyleClass().addAll(new String[] { "schedule-setup-hour" });
			mpnlSetup.getChildren().addAll(new Node[] { getTextFieldValue(), getLabelUnit() });
		}
		return mpnlSetup;
	}

	// ---------------------------------------------------------
	// Text field value
	// ---------------------------------------------------------
	private TextField mtfValue;

	protected TextField getTextFieldValue() {
		if (mtfValue == null) {
			mtfValue = new TextField();
			// Each text change is reported to the base class's invalidation listener.
			mtfValue.textProperty().addListener(getInvalidationListener());
		}
		return mtfValue;
	}

	// ---------------------------------------------------------
	// Update to data model
	// ---------------------------------------------------------
	@Override
	protected void updateToDataModel(ScheduleModel mod) {
		if (mod != null) {
			try {
				// Text that does not parse is ignored, so the model keeps its previous interval
				// instead of the call failing.
				mod.setInterval(Integer.parseInt(getTextFieldValue().getText()));
			} catch (final Exception e) {
			}
		}
	}
}
