/*
 * Shows the settings of a weekly schedule: one row with an interval in weeks, "at" and a start
 * time, and under it a grid of seven day toggles with their day labels. Toggle i pairs with day
 * label i, built from Monday to Sunday, and the model's selected-days array uses the same order.
 * dataModelChanged copies a WEEKLY model into the fields, clearImpl restores defaults,
 * checkCanSave requires a positive interval, and updateToDataModel writes the interval, time and a
 * new seven-entry day array back. Text and toggle changes all report to the base class's
 * invalidation listener.
 */
package se.obmevo.corbit.client.schedule;

import com.pelbera.fx.ASetupPane;
import com.pelbera.fx.BToggleSwitch;
import com.pelbera.fx.PelberaFXUtil;
import com.pelbera.fx.TimeTextField;
import com.pelbera.util.TextUtil;

import java.util.Calendar;

import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextAlignment;

import se.obmevo.corbit.common.ScheduleModel;
import se.obmevo.corbit.common.ScheduleTask;

/**
 * Setup pane for schedules based on WEEk schedule
 */
public class ScheduleIntervalWeekSetupPane extends ASetupPane<ScheduleModel> {
	// ---------------------------------------------------------
	// Constructor
	// ---------------------------------------------------------
	public ScheduleIntervalWeekSetupPane() {
		super();

		setAlignment(Pos.BASELINE_LEFT);
		// The VBox built by getPaneSetup is the pane's only child.
		getChildren().add(getPaneSetup());
	}

	// ---------------------------------------------------------
	// Clear
	// ---------------------------------------------------------
	@Override
	protected void clearImpl() {
		// Defaults: every 1 week at 12:00.
		getTextFieldValue().setText("1");
		getTextFieldTime().setText("12:00");

		// Indices 0 to 5 are Monday to Saturday in getLabelDay's order, so after clearing every
		// day except Sunday is selected.
		final int iM = 7;
		for (int i = 0; i < iM; i++) {
			getToggleDay(i).setSelected(i < 6);
		}

	}

	// ---------------------------------------------------------
	// Check can save
	// ---------------------------------------------------------
	@Override
	public boolean checkCanSave() {
		try {
			// Empty or non-integer text throws and counts as not saveable; zero and negative
			// intervals parse but are refused.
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
		// A null or non-weekly model changes nothing, so the fields keep whatever they showed
		// before rather than going back to defaults.
		if (mod != null && mod.getScheduleTask() == ScheduleTask.WEEKLY) {
			getTextFieldValue().setText(mod.getInterval() + "");
			// Hour and minute are padded to two digits, so 7 and 0 give "07:00".
			getTextFieldTime().setText(
				(mod.getStartTimeHour() < 10 ? "0" : "")
						+ mod.getStartTimeHour() + ":"
						+ (mod.getStartTimeMin() < 10 ? "0" : "")
						+ mod.getStartTimeMin());
			int iM = 7;

			for (int i = 0; i < iM; i++) {
				// Reads entries 0 to 6 of the model's selected-days array, so that array must hold
				// at least seven values, with Monday at index 0.
				getToggleDay(i).setSelected(mod.getSelectedDays()[i]);
			}
		}
	}

	/**
	 * Nothing is stored here; values only move between the fields and the model.
	 */
	@Override
	public void saveToBackend(ScheduleModel mod) {
	}

	// ---------------------------------------------------------
	// Label - at
	// ---------------------------------------------------------
	private Label mlblAt;

	protected Label getLabelAt() {
		if (mlblAt == null) {
			mlblAt = new Label(TextUtil.get("at"));
		}
		return mlblAt;
	}

	// ---------------------------------------------------------
	// Days - labels
	// ---------------------------------------------------------
	private Label[] mrglblDay;

	/**
	 * The first call builds all seven labels, Monday first; an index outside 0 to 6 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	protected Label getLabelDay(int iIndex) {
		if (mrglblDay == null) {
			mrglblDay = new Label[] {
					PelberaFXUtil.createDayLabel(Calendar.MONDAY),
					PelberaFXUtil.createDayLabel(Calendar.TUESDAY),
					PelberaFXUtil.createDayLabel(Calendar.WEDNESDAY),
					PelberaFXUtil.createDayLabel(Calendar.THURSDAY),
					PelberaFXUtil.createDayLabel(Calendar.FRIDAY),
					PelberaFXUtil.createDayLabel(Calendar.SATURDAY),
					PelberaFXUtil.createDayLabel(Calendar.SUNDAY) };

			for (int i = 0; i < mrglblDay.length; i++) {
				mrglblDay[i].setTextAlignment(TextAlignment.CENTER);
			}
		}
		return mrglblDay[iIndex];
	}

	// ---------------------------------------------------------
	// Label unit
	// ---------------------------------------------------------
	private Label mlblUnit;

	protected Label getLabelUnit() {
		if (mlblUnit == null) {
			// Unit label, text looked up from the "week_s" key.
			mlblUnit = new Label(TextUtil.get("week_s"));
		}
		return mlblUnit;
	}

	// ---------------------------------------------------------
	// Pane Setup
	// ---------------------------------------------------------
	private VBox mpnlSetup;

	protected VBox getPaneSetup() {
		if (mpnlSetup == null) {
			final HBox pnlR1 = new HBox();
			pnlR1.setSpacing(8);
			pnlR1.setAlignment(Pos.BASELINE_LEFT);
			pnlR1.getChildren().addAll(new Node[] { getTextFieldValue(), getLabelUnit() });
			pnlR1.getChildren().addAll(new Node[] { getLabelAt(), getTextFieldTime() });
			// A 13 px left margin, on top of the 8 px spacing, sets the "at" part apart from the
			// interval.
			HBox.setMargin(getLabelAt(), new Insets(0,0,0,13));

			final GridPane pnlR2 = new GridPane();
			pnlR2.setHgap(13);
			pnlR2.setVgap(8);
			pnlR2.setAlignment(Pos.BASELINE_CENTER);
			int iM = 7;

			// Day i goes in column i, with its toggle in row 0 and its label in row 1, both
			// centred so each label lines up under its switch.
			for (int i = 0; i < iM; i++) {
				pnlR2.add(getToggleDay(i), i, 0);
				pnlR2.add(getLabelDay(i), i, 1);

				GridPane.setHalignment(getToggleDay(i), HPos.CENTER);
				GridPane.setHalignment(getLabelDay(i), HPos.CENTER);
			}

			mpnlSetup = new VBox();
			// 21 px of vertical space separates the interval row from the day grid.
			mpnlSetup.setSpacing(21);
			mpnlSetup.setAlignment(Pos.CENTER);
			mpnlSetup.getStyleClass().addAll(new String[] { "schedule-setup-week" });
			mpnlSetup.getChildren().addAll(new Node[] { pnlR1, pnlR2 });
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

	protected TextField getTextFieldValue() {
		if (mtfValue == null) {
			mtfValue = new TextField();
			mtfValue.textProperty().addListener(getInvalidationListener());
		}
		return mtfValue;
	}

	// ---------------------------------------------------------
	// Toggle - day
	// ---------------------------------------------------------
	private BToggleSwitch[] mrgtoggleDay;

	/**
	 * The first call builds all seven switches and attaches the invalidation listener to each; the
	 * index must be 0 to 6.
	 */
	protected BToggleSwitch getToggleDay(int iIndex) {
		if (mrgtoggleDay == null) {
			mrgtoggleDay = new BToggleSwitch[] { new BToggleSwitch(),
					new BToggleSwitch(), new BToggleSwitch(),
					new BToggleSwitch(), new BToggleSwitch(),
					new BToggleSwitch(), new BToggleSwitch(), };

			int iM = mrgtoggleDay.length;

			for (int i = 0; i < iM; i++) {
				mrgtoggleDay[i].selectedProperty().addListener(
					getInvalidationListener());
			}
		}
		return mrgtoggleDay[iIndex];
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
			mod.setStartTime(getTextFieldTime().getHours(),
				getTextFieldTime().getMinutes());
			// A new array is built on each call, so the model does not share it with this pane;
			// entry i is toggle i, with Monday at 0.
			final boolean[] rgf = new boolean[7];
			int iM = 7;

			for (int i = 0; i < iM; i++) {
				rgf[i] = getToggleDay(i).isSelected();
			}

			mod.setSelectedDays(rgf);
		}
	}
}
