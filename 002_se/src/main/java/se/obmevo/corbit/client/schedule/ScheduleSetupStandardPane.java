/*
 * Lets the user pick a ScheduleTask in a combo box and edit its details in an interval pane beside
 * it, of which only the pane matching the choice is visible. Loading a model hands it to the
 * matching interval pane and selects its task in the combo, while saving writes the combo value
 * into the model and lets the matching pane fill in its own fields. All child controls are built
 * lazily by their getters. A change of the combo value, or of any interval pane's latest-change
 * time, fires the inherited invalidation listener, and combo changes also re-run updateType to
 * switch visibility.
 */
package se.obmevo.corbit.client.schedule;

import com.pelbera.fx.ASetupPane;
import com.pelbera.fx.BComboBox;
import com.pelbera.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.ListCell;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;

import se.obmevo.corbit.common.ScheduleModel;
import se.obmevo.corbit.common.ScheduleTask;

public class ScheduleSetupStandardPane extends ASetupPane<ScheduleModel> {

	/**
	 * Filled by the constructor before the combo exists, so the combo copies it once as its items;
	 * list order is display order, and the first entry is the fallback selection in
	 * dataModelChanged.
	 */
	private List<ScheduleTask>							msetTaskAvailable;

	private GridPane												mpnlSetup;

	private BComboBox<ScheduleTask>					mcmbType;

	private StackPane												mpnlSetupContainer;

	private ScheduleIntervalSecondSetupPane	mpnlSecond;
	private ScheduleIntervalHourSetupPane		mpnlHour;
	private ScheduleIntervalDaySetupPane		mpnlDay;
	private ScheduleIntervalWeekSetupPane		mpnlWeek;

	public ScheduleSetupStandardPane() {
		// The default offers NONE plus the four interval tasks but not AUTOMATED.
		this(ScheduleTask.NONE, ScheduleTask.SECONDLY, ScheduleTask.HOURLY, ScheduleTask.DAILY, ScheduleTask.WEEKLY);
	}

	/**
	 * Each argument becomes one combo item, so a duplicate task shows twice. Loading a model whose
	 * task is not listed reads the first item, so at least one task must be passed.
	 */
	public ScheduleSetupStandardPane(ScheduleTask... scheduleTasks) {
		for (ScheduleTask task : scheduleTasks) {
			getAvailableTasks().add(task);
		}

		getStyleClass().add("schedule-setup");
		getStyleClass().add("standard");

		getChildren().add(getPaneMainGrid());

		// The combo has no value yet, so this call hides every interval pane.
		updateType();
	}

	/**
	 * Detaches the model from all four panes, not only the selected one.
	 */
	protected void clearImpl() {
		getPaneIntervalSecondSetup().setDataModel(null);
		getPaneIntervalHourSetup().setDataModel(null);
		getPaneIntervalDaySetup().setDataModel(null);
		getPaneIntervalWeekSetup().setDataModel(null);
	}

	@Override
	public boolean checkCanSave() {
		// NONE and AUTOMATED need no further input, so they always pass; each interval task defers
		// to its own pane.
		switch (getComboType().getValue()) {
		case NONE:
			return true;
		case SECONDLY:
			return getPaneIntervalSecondSetup().canSave();
		case HOURLY:
			return getPaneIntervalHourSetup().canSave();
		case DAILY:
			return getPaneIntervalDaySetup().canSave();
		case WEEKLY:
			return getPaneIntervalWeekSetup().canSave();
		case AUTOMATED:
			return true;
		default:
			return true;
		}
	}

	private ListCell<ScheduleTask> createTypeCell() {
		return new ListCell<ScheduleTask>() {

			@Override
			protected void updateItem(ScheduleTask item, boolean fEmpty) {
				super.updateItem(item, fEmpty);

				// Empty cells keep the blank text set by super; NONE and any task without its own
				// case get the no-schedule label.
				if (!fEmpty) {
					switch (item) {
					case SECONDLY:
						setText(TextUtil.get("intervalSecond"));
						break;
					case HOURLY:
						setText(TextUtil.get("intervalHour"));
						break;
					case DAILY:
						setText(TextUtil.get("intervalDay"));
						break;
					case WEEKLY:
						setText(TextUtil.get("intervalWeek"));
						break;
					case AUTOMATED:
						setText(TextUtil.get("automatedScan"));
						break;
					default:
						setText(TextUtil.get("noStandardSchedule"));
						break;
					}
				}
			}
		};
	}

	@Override
	protected void dataModelChanged(ScheduleModel model) {
		if (model == null) {
			return;
		}

		// Only the four interval tasks reach a pane; the other panes keep whatever model they held
		// before.
		switch (model.getScheduleTask()) {
		case SECONDLY:
			getPaneIntervalSecondSetup().setDataModel(model);
			break;
		case HOURLY:
			getPaneIntervalHourSetup().setDataModel(model);
			break;
		case DAILY:
			getPaneIntervalDaySetup().setDataModel(model);
			break;
		case WEEKLY:
			getPaneIntervalWeekSetup().setDataModel(model);
			break;
		default:
			break;
		}

		// For example, with the default constructor a model holding AUTOMATED is not listed, so
		// the combo falls back to item 0, NONE.
		if (getAvailableTasks().contains(model.getScheduleTask())) {
			getComboType().setValue(model.getScheduleTask());
		} else {
			getComboType().setValue(getComboType().getItems().get(0));
		}

		// Switches visibility even when setValue left the value unchanged and so fired no
		// listener.
		updateType();
	}

	private List<ScheduleTask> getAvailableTasks() {
		if (msetTaskAvailable == null) {
			msetTaskAvailable = new ArrayList<>();
		}
		return msetTaskAvailable;
	}

	private BComboBox<ScheduleTask> getComboType() {
		if (mcmbType == null) {
			mcmbType = new BComboBox<>();
			mcmbType.setCellFactory((param) -> {
				return createTypeCell();
			});
			mcmbType.setButtonCell(createTypeCell());
			mcmbType.getItems().addAll(getAvailableTasks());
			mcmbType.valueProperty().addListener(getInvalidationListener());

			// Runs alongside the inherited listener, so each selection change both marks the pane
			// changed and swaps the visible interval pane.
			mcmbType.valueProperty().addListener((input) -> {
				updateType();
			});
		}
		return mcmbType;
	}

	private ScheduleIntervalDaySetupPane getPaneIntervalDaySetup() {
		if (mpnlDay == null) {
			mpnlDay = new ScheduleIntervalDaySetupPane();
			// Edits inside the day pane reach this pane's invalidation listener; the other three
			// getters wire their panes the same way.
			mpnlDay.latestChangeTimeProperty().addListener(getInvalidationListener());
		}
		return mpnlDay;
	}

	private ScheduleIntervalHourSetupPane getPaneIntervalHourSetup() {
		if (mpnlHour == null) {
			mpnlHour = new ScheduleIntervalHourSetupPane();
			mpnlHour.latestChangeTimeProperty().addListener(getInvalidationListener());
		}
		return mpnlHour;
	}

	private ScheduleIntervalSecondSetupPane getPaneIntervalSecondSetup() {
		if (mpnlSecond == null) {
			mpnlSecond = new ScheduleIntervalSecondSetupPane();
			mpnlSecond.latestChangeTimeProperty().addListener(getInvalidationListener());
		}
		return mpnlSecond;
	}

	private ScheduleIntervalWeekSetupPane getPaneIntervalWeekSetup() {
		if (mpnlWeek == null) {
			mpnlWeek = new ScheduleIntervalWeekSetupPane();
			mpnlWeek.latestChangeTimeProperty().addListener(getInvalidationListener());
		}
		return mpnlWeek;
	}

	public GridPane getPaneMainGrid() {
		if (mpnlSetup == null) {
			mpnlSetup = new GridPane();
			mpnlSetup.setMaxWidth(Double.MAX_VALUE);
			GridPane.setHgrow(mpnlSetup, Priority.ALWAYS);

			mpnlSetup.setHgap(13);
			mpnlSetup.setVgap(13);

			// Combo in column 0 and interval stack in column 1, both top-aligned so a taller
			// interval pane does not shift the combo down.
			mpnlSetup.add(getComboType(), 0, 0, 1, 1);
			mpnlSetup.add(getPaneSetupContainer(), 1, 0, 1, 1);

			GridPane.setValignment(getComboType(), VPos.TOP);
			GridPane.setValignment(getPaneSetupContainer(), VPos.TOP);
		}
		return mpnlSetup;
	}

	private StackPane getPaneSetupContainer() {
		if (mpnlSetupContainer == null) {
			mpnlSetupContainer = new StackPane();
			// All four panes share one cell and updateType decides which is visible; hidden nodes
			// are still laid out, so the container is sized for the largest pane.
			mpnlSetupContainer.getChildren().addAll(getPaneIntervalWeekSetup(), getPaneIntervalSecondSetup(), getPaneIntervalHourSetup(),
					getPaneIntervalDaySetup());
		}
		return mpnlSetupContainer;
	}

	@Override
	public void saveToBackend(ScheduleModel mod) {

	}

	@Override
	protected void updateToDataModel(ScheduleModel model) {
		// The task is stored even for NONE or AUTOMATED, which leave the interval fields of the
		// model untouched.
		model.setScheduleTask(getComboType().getValue());

		switch (getComboType().getValue()) {
		case SECONDLY:
			getPaneIntervalSecondSetup().updateToDataModel(model);
			break;
		case HOURLY:
			getPaneIntervalHourSetup().updateToDataModel(model);
			break;
		case DAILY:
			getPaneIntervalDaySetup().updateToDataModel(model);
			break;
		case WEEKLY:
			getPaneIntervalWeekSetup().updateToDataModel(model);
			break;
		default:
			break;
		}
	}

	private void updateType() {
		Node nodeSetup = null;

		if (getComboType().getValue() != null) {
			switch (getComboType().getValue()) {
			case SECONDLY:
				nodeSetup = getPaneIntervalSecondSetup();
				break;
			case HOURLY:
				nodeSetup = getPaneIntervalHourSetup();
				break;
			case DAILY:
				nodeSetup = getPaneIntervalDaySetup();
				break;
			case WEEKLY:
				nodeSetup = getPaneIntervalWeekSetup();
				break;
			default:
				break;
			}
		}

		for (Node node : getPaneSetupContainer().getChildren()) {
			// Node does not override equals, so this is an identity test; with nodeSetup null
			// every pane is hidden.
			node.setVisible(node.equals(nodeSetup));
		}
	}

}
