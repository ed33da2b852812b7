/*
 * Shows the settings of a daily schedule on one line: an interval in days, a unit label, "at" and
 * a start time. dataModelChanged fills the fields from a DAILY model. clearImpl resets them to 1
 * day at 12:00. checkCanSave accepts only a positive whole number of days. updateToDataModel
 * writes the interval and the time field's hours and minutes into the model. Every text change is
 * reported to the base class's invalidation listener.
 */
package se.obmevo.corbit.client.schedule;

import com.pelbera.fx.ASetupPane;
import com.pelbera.fx.TimeTextField;
import com.pelbera.util.TextUtil;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;

import se.obmevo.corbit.common.ScheduleModel;
import se.obmevo.corbit.common.ScheduleTask;

/**
 * Setup pane for schedules based on DAY schedule
 */
public class ScheduleIntervalDaySetupPane extends ASetupPane<ScheduleModel> {
	// ---------------------------------------------------------
	// Constructor
	// ---------------------------------------------------------
	public ScheduleIntervalDaySetupPane() {
		super();

		// The setup HBox built by getPaneSetup is the pane's only child.
		setAlignment(Pos.BASELINE_LEFT);
		getChildren().add(getPaneSetup());
	}

	// ---------------------------------------------------------
	// Clear
	// ---------------------------------------------------------
	@Override
	protected void clearImpl() {
		// These are the same defaults that dataModelChanged shows for a null or non-daily model.
		getTextFieldValue().setText("1");
		getTextFieldTime().setText("12:00");
	}

	// ---------------------------------------------------------
	// Check can save
	// ---------------------------------------------------------
	@Override
	public boolean checkCanSave() {
		// Integer.parseInt throws on empty text, decimals or spaces, and that case is reported as
		// not saveable; "0" and "-3" parse but fail the positive test, while "2" returns true.
		try {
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
		// Values are only taken from a DAILY model; any other task type or null shows the defaults
		// of 1 day at 12:00. Hour and minute are zero-padded to two digits, so 9 and 5 give "09:05".
		getTextFieldValue().setText(
			(mod != null && mod.getScheduleTask() == ScheduleTask.DAILY) ? ""
				+ mod.getInterval() : "1");
		getTextFieldTime().setText(
			(mod != null && mod.getScheduleTask() == ScheduleTask.DAILY) ? ""
				+ (mod.getStartTimeHour() < 10 ? "0" : "") + mod.getStartTimeHour() + ":"
				+ (mod.getStartTimeMin() < 10 ? "0" : "") + mod.getStartTimeMin()
				: "12:00");
	}

	/**
	 * Nothing is stored here; this pane only moves values between its fields and the model.
	 */
	@Override
	public void saveToBackend(ScheduleModel dataModel) {
	}

	// ---------------------------------------------------------
	// Label at
	// ---------------------------------------------------------
	private Label mlblAt;

	/**
	 * Lazily created "at" label placed between the unit and the time field.
	 */
	protected Label getLabelAt() {
		if (mlblAt == null) {
			mlblAt = new Label(TextUtil.get("at"));
		}
		return mlblAt;
	}

	// ---------------------------------------------------------
	// Label unit
	// ---------------------------------------------------------
	private Label mlblUnit;

	/**
	 * Lazily created unit label, text looked up from the "day_s" key.
	 */
	protected Label getLabelUnit() {
		if (mlblUnit == null) {
			mlblUnit = new Label(TextUtil.get("day_s"));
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
			mpnlSetup.getStyleClass().addAll(new String[] { "schedule-setup-day" });
			// The children are ordered value, unit, "at", time, giving a line such as "2 days at
			// 09:30".
			mpnlSetup.getChildren().addAll(new Node[] { getTextFieldValue(), getLabelUnit() });
			mpnlSetup.getChildren().addAll(new Node[] { getLabelAt(), getTextFieldTime() });
			
			// A 21 px left margin, on top of the 8 px spacing, sets the "at" part apart from the
			// interval.
			HBox.setMargin(getLabelAt(), new Insets(0,0,0,21));
		}
		return mpnlSetup;
	}

	// ---------------------------------------------------------
	// Text field time
	// ---------------------------------------------------------
	private TimeTextField mtfTime;

	protected TimeTextField getTextFieldTime() {
		if (mtfTime == null) {
			// The time field starts at 12:00, the same value that clearImpl restores.
			mtfTime = new TimeTextField("12:00");
			mtfTime.textProperty().addListener(getInvalidationListener());
		}
		return mtfTime;
	}

	// ---------------------------------------------------------
	// Text field value
	// ---------------------------------------------------------
	private TextField mtfValue;

	/**
	 * Interval field; its text is parsed by checkCanSave and updateToDataModel.
	 */
	protected TextField getTextFieldValue() {
		if (mtfValue == null) {
			mtfValue = new TextField();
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
			// This parse has no catch, so text that is not an integer throws NumberFormatException
			// to the caller.
			mod.setInterval(Integer.parseInt(getTextFieldValue().getText()));
			// Hours and minutes come from the TimeTextField's own reading of its text.
			mod.setStartTime(getTextFieldTime().getHours(), getTextFieldTime().getMinutes());
		}
	}
}
