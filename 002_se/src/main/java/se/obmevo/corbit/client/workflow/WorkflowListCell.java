/*
 * Renders one workflow model as a list row with a state box, a title, an activity line and a
 * statistics pane whose count labels are bound to the model's counters. The hover content holds a
 * toggle button plus edit and clear buttons, and the toggle sends a start or stop request through
 * ServerBridge based on the last state applied. Each child node is created lazily by its getter
 * and reused when the cell shows another item, so updateItemImpl first unbinds the old counters
 * and then rebinds and reapplies state for the new item.
 */
package se.obmevo.corbit.client.workflow;

import com.pelbera.util.TextUtil;

import javafx.css.PseudoClass;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import se.obmevo.corbit.client.ADefaultListCell;
import se.obmevo.corbit.client.ServerBridge;
import se.obmevo.corbit.common.AWorkflowModel;
import se.obmevo.corbit.common.StationRunningState;

public class WorkflowListCell extends ADefaultListCell<AWorkflowModel>
{
	private Label				mlblActivityStatus;

	private WorkflowStatePane	mpnlStatistics;
	/**
	 * Last state applied by setState. toggleState reads it to choose start or stop, and it stays
	 * null until the first item update.
	 */
	private StationRunningState	mState;

	private StackPane			mpnlStateContainer;
	private Region				mpnlState;
	private Button				mbtnToggleState;

	public WorkflowListCell()
	{
		super();
		// Only the title line is shown; the activity label below it takes the place of the
		// subtitle.
		getPaneTitleSubtitle().subtitleVisibleProperty().set(false);
	}

	@Override
	protected Node initHoverContent()
	{
		HBox pnl = new HBox();
		pnl.setAlignment(Pos.CENTER_RIGHT);
		pnl.setFillHeight(true);
		pnl.getChildren().addAll(getButtonToggleState(), getEditButton(), getClearButton());
		// Giving all three buttons ALWAYS growth makes them share the row width, and their maximum
		// sizes let them stretch to fill it.
		HBox.setHgrow(getButtonToggleState(), Priority.ALWAYS);
		HBox.setHgrow(getEditButton(), Priority.ALWAYS);
		HBox.setHgrow(getClearButton(), Priority.ALWAYS);
		return pnl;
	}

	@Override
	protected Pane initMainContainer()
	{
		HBox pnl = new HBox();
		pnl.getStyleClass().add("cell-renderer");

		VBox pData = new VBox();
		pData.getStyleClass().addAll("data");
		pData.getChildren().addAll(getPaneTitleSubtitle(), getLabelActivityStatus());

		pnl.getChildren().addAll(getStateContainer(), pData, getPaneStatistics());
		HBox.setHgrow(pData, Priority.ALWAYS);
		return pnl;
	}

	/**
	 * Builds the text from the running state alone. STARTING shows whole seconds, truncated, so a
	 * time to start of 4500 ms reads as 4. A state outside the four cases yields an empty string.
	 */
	protected String getActivityText(AWorkflowModel data)
	{
		StringBuffer text = new StringBuffer();
		switch(data.getRunningState())
		{
			case STOPPED:
				text.append(TextUtil.get("stopped"));
				break;
			case STARTING:
				text.append(TextUtil.get("startingIn_X_seconds", Integer.toString((int) (data.getTimeToStart()/1000))));
				break;
			case RUNNING:
				text.append(TextUtil.get("running"));
				break;
			case STOPPING:
				text.append(TextUtil.get("stopping"));
				break;
		}
		return text.toString();
	}

	public Button getButtonToggleState()
	{
		if(mbtnToggleState==null)
		{
			mbtnToggleState = new Button();
			mbtnToggleState.getStyleClass().addAll("station-toggle-state", "flat-button");
			mbtnToggleState.setMaxHeight(Double.MAX_VALUE);
			mbtnToggleState.setMaxWidth(Double.MAX_VALUE);
			mbtnToggleState.setOnAction(e -> toggleState());
		}

		return mbtnToggleState;
	}

	private Label getLabelActivityStatus()
	{
		if(mlblActivityStatus==null)
		{
			mlblActivityStatus = new Label();
			mlblActivityStatus.getStyleClass().add("status");
		}
		return mlblActivityStatus;
	}

	private WorkflowStatePane getPaneStatistics()
	{
		if(mpnlStatistics==null)
		{
			mpnlStatistics = new WorkflowStatePane();
		}
		return mpnlStatistics;
	}

	public StackPane getStateContainer()
	{
		if(mpnlStateContainer==null)
		{
			mpnlStateContainer = new StackPane();
			mpnlStateContainer.getStyleClass().addAll("state-container");
			mpnlStateContainer.getChildren().add(getStatePane());
		}

		return mpnlStateContainer;
	}

	public Region getStatePane()
	{
		if(mpnlState==null)
		{
			mpnlState = new Region();
			// Unbounded maximum size lets the plain region fill its stack pane, so the CSS
			// state-box styling covers the whole container.
			mpnlState.setMaxHeight(Double.MAX_VALUE);
			mpnlState.setMaxWidth(Double.MAX_VALUE);
			mpnlState.getStyleClass().addAll("state-box");
		}
		return mpnlState;
	}

	/**
	 * Returns early when the state is unchanged. Otherwise it clears the pseudo-class of every
	 * StationRunningState on both the state box and the toggle button, then sets only the new one,
	 * so CSS sees exactly one active state. STARTING and RUNNING label the button as stop, while
	 * STOPPED and STOPPING label it as start.
	 */
	protected void setState(StationRunningState state)
	{
		if(state==mState)
		{
			return;
		}

		mState = state;
		String strStateText = "";

		boolean fRunning = false;

		for(StationRunningState stateTmp : StationRunningState.values())
		{
			getStatePane().pseudoClassStateChanged(PseudoClass.getPseudoClass(stateTmp.getValue()), false);
			getButtonToggleState().pseudoClassStateChanged(PseudoClass.getPseudoClass(stateTmp.getValue()), false);
		}

		getStatePane().pseudoClassStateChanged(PseudoClass.getPseudoClass(state.getValue()), true);
		getButtonToggleState().pseudoClassStateChanged(PseudoClass.getPseudoClass(state.getValue()), true);

		switch(state)
		{
			case STOPPED:
				strStateText = TextUtil.get("stateStopped");
				break;
			case STARTING:
				fRunning = true;
				strStateText = TextUtil.get("stateStaring");
				break;
			case RUNNING:
				fRunning = true;
				strStateText = TextUtil.get("stateRunning");
				break;
			case STOPPING:
				strStateText = TextUtil.get("stateStopping");
				break;
		}

		getButtonToggleState().setText(fRunning ? TextUtil.get("stopWorkflow") : TextUtil.get("startWorkflow"));
	}

	/**
	 * Maps the stored state to a request. STOPPED and STOPPING send run=true, and STARTING and
	 * RUNNING send run=false, always for the item this cell currently shows.
	 */
	private void toggleState()
	{
		boolean fRun = false;

		switch(mState)
		{
			case STOPPED:
				fRun = true;
				break;
			case STARTING:
				break;
			case RUNNING:
				break;
			case STOPPING:
				fRun = true;
				break;
		}
		ServerBridge.getCommonInstance().doSetWorkflowRunning(getItem(), fRun);
	}

	@Override
	protected void updateItemImpl(AWorkflowModel item)
	{
		// The base update runs first, before the statistics bindings are moved to the new item.
		super.updateItemImpl(item);

		// The cell is reused for other items, so the bindings to the previous item's counters are
		// dropped before binding to this one.
		getPaneStatistics().getLabelCountQueue().textProperty().unbind();
		getPaneStatistics().getLabelCountProcessing().textProperty().unbind();
		getPaneStatistics().getLabelCountError().textProperty().unbind();
		getPaneStatistics().getLabelCountOk().textProperty().unbind();
		getPaneStatistics().getLabelCountIgnored().textProperty().unbind();

		// Set once, not bound, so the text (including the STARTING countdown) only changes on the
		// next item update.
		getLabelActivityStatus().setText(getActivityText(item));

		getPaneStatistics().getLabelCountQueue().textProperty().bind(item.queueCountProperty().asString());
		getPaneStatistics().getLabelCountProcessing().textProperty().bind(item.processingCountProperty().asString());
		getPaneStatistics().getLabelCountError().textProperty().bind(item.handledErrorCountProperty().asString());
		getPaneStatistics().getLabelCountOk().textProperty().bind(item.handledOkCountProperty().asString());
		getPaneStatistics().getLabelCountIgnored().textProperty().bind(item.handledIgnoredCountProperty().asString());

		// Applied last, so the pseudo-classes and button text follow the new item. The equality
		// check inside skips this work when consecutive items share a state.
		setState(item.getRunningState());
	}
}
