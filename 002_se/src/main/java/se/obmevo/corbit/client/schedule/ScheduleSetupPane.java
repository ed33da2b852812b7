/*
 * A JavaFX form that edits a ScheduleModel through a standard sub-pane and an additional sub-pane,
 * each under a headline, above a cancel and save button row. Setting the schedule pushes the model
 * into both sub-panes, and each sub-pane's latest-change-time property is wired to the base
 * class's invalidation listener. fireChange re-checks whether saving is allowed before passing the
 * change on. Save makes both sub-panes save and then signals editing done, while
 * getUpdatedSchedule writes both sub-panes back into the same model. Child controls are built
 * lazily on the first getter call and cached.
 */
package se.obmevo.corbit.client.schedule;

import com.pelbera.fx.AChangePane;
import com.pelbera.fx.PelberaBorderPane;
import com.pelbera.util.TextUtil;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import se.obmevo.corbit.common.ScheduleModel;

public class ScheduleSetupPane extends AChangePane
{
	/**
	 * Stays null until scheduleProperty() first runs and attaches the listener that feeds the
	 * sub-panes, so read it through that method rather than directly.
	 */
	public ObjectProperty<ScheduleModel> mpropSchedule;

	private Label mlblStandard;
	private ScheduleSetupStandardPane mpnlStandard;

	private Label mlblAdditional;
	private ScheduleSetupAdditionalPane mpnlAdditional;

	private HBox mpnlButton;
	private Button mbtnSave;

	private Button mbtnCancel;

	public ScheduleSetupPane()
	{
		super();
		getStyleClass().add("schedule-setup-container");

		VBox pnlInput = new VBox();
		pnlInput.setSpacing(13.0);
		pnlInput.getStyleClass().add("input");

		pnlInput.getChildren().add(getLabelStandard());
		pnlInput.getChildren().add(getTabStandard());

		pnlInput.getChildren().add(getLabelAdditional());
		pnlInput.getChildren().add(getTabAdditional());

		PelberaBorderPane pnl = new PelberaBorderPane();
		pnl.getStyleClass().add("main");

		pnl.setCenter(pnlInput);
		pnl.setBottom(getPaneButton());

		getChildren().add(pnl);
	}

	/**
	 * Only the sub-panes are cleared; the schedule property keeps its current model.
	 */
	protected void clearImpl()
	{
		getTabStandard().clear();
		getTabAdditional().clear();
	}

	@Override
	public void fireChange()
	{
		// The button state is refreshed before the base class notifies, so anything reacting to
		// the change sees the current enabled state.
		updateSaveState();
		super.fireChange();
	}

	protected Button getButtonCancel()
	{
		if (mbtnCancel == null)
		{
			mbtnCancel = new Button();
			mbtnCancel = new Button(TextUtil.get("cancel"));
			mbtnCancel.setOnAction((evt) -> {
				fireEditingCancel();
			});
		}
		return mbtnCancel;
	}

	protected Button getButtonSave()
	{
		if (mbtnSave == null)
		{
			mbtnSave = new Button(TextUtil.get("save"));
			// Starts disabled and is only re-enabled by updateSaveState, which runs when a change
			// is fired.
			mbtnSave.setDisable(true);
			mbtnSave.setOnAction((evt) -> {
				// Both sub-panes save before editing-done fires, so handlers of that event see the
				// saved data.
				getTabStandard().save();
				getTabAdditional().save();
				fireEditingDone();
			});
		}
		return mbtnSave;
	}

	protected Label getLabelAdditional()
	{
		if (mlblAdditional == null)
		{
			mlblAdditional = new Label(TextUtil.get("additionalSetup"));
			mlblAdditional.getStyleClass().addAll("headline");
		}
		return mlblAdditional;
	}

	protected Label getLabelStandard()
	{
		if (mlblStandard == null)
		{
			mlblStandard = new Label(TextUtil.get("standardSetup"));
			mlblStandard.getStyleClass().addAll("headline");
		}
		return mlblStandard;
	}

	protected HBox getPaneButton()
	{
		if (mpnlButton == null)
		{
			mpnlButton = new HBox();
			mpnlButton.setAlignment(Pos.BASELINE_RIGHT);

			mpnlButton.getStyleClass().addAll("button-container");

			mpnlButton.getChildren().addAll(getButtonCancel(), getButtonSave());
		}
		return mpnlButton;
	}

	public ScheduleModel getSchedule()
	{
		return scheduleProperty().get();
	}

	protected ScheduleSetupAdditionalPane getTabAdditional()
	{
		if (mpnlAdditional == null)
		{
			mpnlAdditional = new ScheduleSetupAdditionalPane();
			// Each change in this time value reaches the base class's invalidation listener.
			mpnlAdditional.latestChangeTimeProperty().addListener(getInvalidationListener());
		}
		return mpnlAdditional;
	}

	protected ScheduleSetupStandardPane getTabStandard()
	{
		if (mpnlStandard == null)
		{
			mpnlStandard = new ScheduleSetupStandardPane();
			mpnlStandard.latestChangeTimeProperty().addListener(getInvalidationListener());
		}
		return mpnlStandard;
	}

	public ScheduleModel getUpdatedSchedule()
	{
		// Both sub-panes write into the same model instance, and that instance is returned rather
		// than a copy.
		getTabStandard().updateToDataModel(getSchedule());
		getTabAdditional().updateToDataModel(getSchedule());
		return getSchedule();
	}

	public ObjectProperty<ScheduleModel> scheduleProperty()
	{
		if (mpropSchedule == null)
		{
			mpropSchedule = new SimpleObjectProperty<ScheduleModel>(this, "schedule");

			// A change listener runs only when the new value differs from the old one, so setting
			// the current model again does not reload the sub-panes.
			mpropSchedule.addListener((observable, oldValue, newValue) -> {
				getTabStandard().setDataModel(newValue);
				getTabAdditional().setDataModel(newValue);
			});
		}
		return mpropSchedule;
	}

	public void setSchedule(ScheduleModel mod)
	{
		scheduleProperty().set(mod);
	}

	private void updateSaveState()
	{
		// Saving is allowed only when both sub-panes report canSave, so one false result from
		// either disables the button.
		getButtonSave().setDisable(!getTabStandard().canSave() || !getTabAdditional().canSave());
	}
}
