/*
 * Shows the settings of a schedule counted in seconds: an interval field next to a unit label,
 * with a default of 10. Unlike the day, hour and week panes, dataModelChanged does not check the
 * task type, so any non-null model's interval is shown. checkCanSave accepts only a positive
 * integer. updateToDataModel writes the parsed value into the model and skips text that does not
 * parse.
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

/**
 * Setup pane for schedules based on second schedule
 */
public class ScheduleIntervalSecondSetupPane extends
		ASetupPane<ScheduleModel> {
	public ScheduleIntervalSecondSetupPane() {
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
		// Clearing restores 10 seconds, the same value a null model shows.
		getTextFieldValue().setText("10");
	}

	// ---------------------------------------------------------
	// Check can save
	// ---------------------------------------------------------
	@Override
	public boolean checkCanSave() {
		try {
			// Empty or non-integer text throws and counts as not saveable; zero and negative
			// values parse but are refused.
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
		// Any non-null model is used whatever its schedule task, so its interval is shown as it
		// stands.
		getTextFieldValue().setText(
			mod == null ? "10" : "" + mod.getInterval());
	}

	// ---------------------------------------------------------
	// Label unit
	// ---------------------------------------------------------
	private Label mlblUnit;

	protected Label getLabelUnit() {
		if (mlblUnit == null) {
			// Unit label, text looked up from the "second_s" key.
			mlblUnit = new Label(TextUtil.get("second_s"));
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
			mpnlSetup.getStyleClass().addAll(new String[] { "schedule-setup-second" });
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

	/**
	 * Nothing is stored here; values only move between the field and the model.
	 */
	@Override
	public void saveToBackend(ScheduleModel dataModel) {
	}

	// ---------------------------------------------------------
	// Update to data model
	// ---------------------------------------------------------
	@Override
	protected void updateToDataModel(ScheduleModel mod) {
		if (mod != null) {
			// The -1 is never written: setInterval runs only after a successful parse, so bad text
			// leaves the model's interval unchanged.
			int i = -1;
			try {
				i = Integer.parseInt(getTextFieldValue().getText());
				mod.setInterval(i);
			} catch (final Exception e) {
			}
		}
	}
}
