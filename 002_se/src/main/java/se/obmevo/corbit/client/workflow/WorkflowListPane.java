/*
 * Shows the workflow models from the workflow manager in a sortable list with a name filter and a
 * control bar for add, edit, delete, start, stop and export. Each row is a WorkflowListCell, and
 * editing opens a WorkflowSetupPane in its own stage built by CorbitClientUtil, whose title
 * follows the setup pane's window title. The start, stop and export buttons act on the current
 * multi-selection. Their disabled states are bindings recomputed from the selection and, for start
 * and stop, from latestChangeTimeProperty. Run requests go to ServerBridge one model at a time.
 */
package se.obmevo.corbit.client.workflow;

import com.pelbera.fx.ASetupListView;
import com.pelbera.fx.ASetupPane;
import com.pelbera.fx.PelberaFXUtil;
import com.pelbera.fx.OkCancelListener;
import com.pelbera.util.TextUtil;

import java.util.function.Predicate;

import javafx.beans.binding.Bindings;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.stage.Stage;
import javafx.util.Callback;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.CorbitTransferNavigatorContent;
import se.obmevo.corbit.client.ServerBridge;
import se.obmevo.corbit.common.AWorkflowModel;

public class WorkflowListPane extends ASetupListView<AWorkflowModel> implements CorbitTransferNavigatorContent
{
	private Button mbtnExport;
	private Button mbtnStartWorkflow;
	private Button mbtnStopWorkflow;

	public WorkflowListPane()
	{
		// The setup-pane factory ignores the model it is given and always returns a fresh
		// WorkflowSetupPane.
		super(CorbitClientUtil.getWorkflowManager().getDataModels(), (mod) -> new WorkflowSetupPane());

		hasControlNodeProperty().set(false);

		// Each entry pairs a translated label shown in the combo with a sort key string.
		getComboSorting().addSortingColumn(TextUtil.get("active"), "station.active");
		getComboSorting().addSortingColumn(TextUtil.get("name"), "station.name");
		getComboSorting().addSortingColumn(TextUtil.get("queue"), "station.queue");
		getComboSorting().addSortingColumn(TextUtil.get("processing"), "station.processing");
		getComboSorting().addSortingColumn(TextUtil.get("handledOk"), "station.handled.ok");
		getComboSorting().addSortingColumn(TextUtil.get("handledError"), "station.handled.error");
		getComboSorting().addSortingColumn(TextUtil.get("handledIgnored"), "station.handled.ignored");

		getStyleClass().addAll("plugin-list", "station-list");

		textAddProperty().set(TextUtil.get("addNew"));
		textSaveProperty().set(TextUtil.get("save"));
		textCancelProperty().set(TextUtil.get("cancel"));
		textEditProperty().set(TextUtil.get("edit"));
		textSetupTitleProperty().set(TextUtil.get("workflowSetup"));
		textSearchProperty().set(TextUtil.get("search"));
		textSortingProperty().set(TextUtil.get("sorting"));
		textSearchPromptProperty().set("");

		setFilterVisible(true, false, true);
	}

	@Override
	protected Callback<ListView<AWorkflowModel>, ListCell<AWorkflowModel>> createCellFactory()
	{
		return new Callback<ListView<AWorkflowModel>, ListCell<AWorkflowModel>>()
		{
			@Override
			public ListCell<AWorkflowModel> call(ListView<AWorkflowModel> param)
			{
				// Both the cell's edit action and a double click that is not a popup trigger open
				// editing for whatever item the cell shows at that moment.
				final WorkflowListCell renderer = new WorkflowListCell();
				renderer.setOnEditAction(e -> startEdit(renderer.getItem(), null));
				renderer.addEventHandler(MouseEvent.MOUSE_CLICKED, evt -> {
					if(evt.getClickCount()==2&&!evt.isPopupTrigger())
					{
						startEdit(renderer.getItem(), null);
					}
				});
				return renderer;
			}
		};
	}

	/**
	 * The type id is ignored. Every new model is a ClientWorkflowModel, and createNewModel
	 * delegates here.
	 */
	@Override
	public AWorkflowModel createDefaultModel(String strTypeID)
	{
		return new ClientWorkflowModel();
	}

	@Override
	protected Node createNodeEmpty()
	{
		return createEmptyLabel(TextUtil.get("noItemCreated"));
	}

	@Override
	protected AWorkflowModel createNewModel(String strTypeID)
	{
		return createDefaultModel(strTypeID);
	}

	/**
	 * The filter text is read once when the predicate is built, not on each test. For null or
	 * empty text this returns null instead of a predicate. The match is a case-insensitive
	 * substring test on the name, so the filter "Inv" matches "Daily invoice".
	 */
	@Override
	protected Predicate<AWorkflowModel> createPredicate()
	{
		final String strText = getTextFieldFilter().getText();
		return strText!=null&&!strText.isEmpty() ? new Predicate<AWorkflowModel>()
		{
			@Override
			public boolean test(AWorkflowModel t)
			{
				String strLowerCaseFilter = strText.toLowerCase();

				if(t.getName().toLowerCase().contains(strLowerCaseFilter))
				{
					return true;
				}
				return false;
			}
		} : null;
	}

	@Override
	protected Scene createSceneForEdit(String strStageUID, ASetupPane<AWorkflowModel> pnlSetup, OkCancelListener listenerOC)
	{
		return CorbitClientUtil.createEditScene(strStageUID, pnlSetup, listenerOC);
	}

	private void exportSelected()
	{
		// The dialog is handed the selection model's selected items list for all currently
		// selected workflows.
		WorkflowExportDialog dlgExport = new WorkflowExportDialog(getPaneList().getSelectionModel().getSelectedItems());
		dlgExport.show();
		dlgExport.toFront();
	}

	@Override
	protected void fillControl(HBox pnl)
	{
		pnl.getChildren().add(getButtonAdd());
		pnl.getChildren().add(getButtonEdit());
		pnl.getChildren().add(getButtonDelete());
		pnl.getChildren().add(getButtonStartWorkflow());
		pnl.getChildren().add(getButtonStopWorkflow());
		pnl.getChildren().add(getButtonExport());
		pnl.getChildren().add(getLabelCount());
		// The count label takes all remaining width, so the buttons stay packed at their preferred
		// sizes.
		HBox.setHgrow(getLabelCount(), Priority.ALWAYS);
	}

	protected Button getButtonExport()
	{
		if(mbtnExport==null)
		{
			mbtnExport = new Button();
			mbtnExport.setText(TextUtil.get("export"));
			mbtnExport.setGraphic(PelberaFXUtil.createIconPane(16, "export"));
			// Disabled while nothing is selected. The binding is recomputed whenever the selected
			// index changes.
			mbtnExport.disableProperty().bind(Bindings.createBooleanBinding(() -> {
				return getPaneList().getSelectionModel().isEmpty();
			}, getPaneList().getSelectionModel().selectedIndexProperty()));

			mbtnExport.setOnAction(evt -> exportSelected());
		}
		return mbtnExport;
	}

	protected Button getButtonStartWorkflow()
	{
		if(mbtnStartWorkflow==null)
		{
			mbtnStartWorkflow = new Button(TextUtil.get("startWorkflow"));
			mbtnStartWorkflow.setOnAction(evt -> setSelectedWorkflowsRunning(true));
			// Enabled when at least one selected workflow is not running. Selecting one running
			// and one stopped workflow therefore enables both start and stop. Changes to
			// latestChangeTimeProperty re-evaluate it when running states change without a
			// selection change.
			mbtnStartWorkflow.disableProperty().bind(Bindings.createBooleanBinding(() -> {
				boolean fAnyStopped = false;
				for(AWorkflowModel item : getPaneList().getSelectionModel().getSelectedItems())
				{
					fAnyStopped = fAnyStopped||!item.isRunning();
				}
				return !fAnyStopped;
			}, getPaneList().getSelectionModel().selectedItemProperty(), latestChangeTimeProperty()));
		}
		return mbtnStartWorkflow;
	}

	protected Button getButtonStopWorkflow()
	{
		if(mbtnStopWorkflow==null)
		{
			mbtnStopWorkflow = new Button(TextUtil.get("stopWorkflow"));
			mbtnStopWorkflow.setOnAction(evt -> setSelectedWorkflowsRunning(false));
			// Mirror of the start button: enabled when at least one selected workflow is running.
			mbtnStopWorkflow.disableProperty().bind(Bindings.createBooleanBinding(() -> {
				boolean fAnyRunning = false;
				for(AWorkflowModel item : getPaneList().getSelectionModel().getSelectedItems())
				{
					fAnyRunning = fAnyRunning||item.isRunning();
				}
				return !fAnyRunning;
			}, getPaneList().getSelectionModel().selectedItemProperty(), latestChangeTimeProperty()));
		}
		return mbtnStopWorkflow;
	}

	@Override
	public Node getControllerNode()
	{
		return getPaneControl();
	}

	@Override
	protected boolean isEditingInOwnScene()
	{
		return true;
	}

	/**
	 * Sends one request per selected model, including models already in the requested state.
	 */
	private void setSelectedWorkflowsRunning(boolean fRun)
	{
		for(AWorkflowModel item : getPaneList().getSelectionModel().getSelectedItems())
		{
			ServerBridge.getCommonInstance().doSetWorkflowRunning(item, fRun);
		}
	}

	@Override
	protected void stageCreated(Stage stage, ASetupPane<AWorkflowModel> pnlSetup)
	{
		CorbitClientUtil.modifyStageHeight(stage);
		// Any existing title binding is dropped before binding, because bind on a bound property
		// would replace it anyway and the unbind keeps the order explicit.
		stage.titleProperty().unbind();
		// The title is the translated "workflow" text, " - ", and the setup pane's window title,
		// and it updates whenever that window title changes.
		stage.titleProperty().bind(Bindings.createStringBinding(() -> {
			return new StringBuilder(TextUtil.get("workflow")).append(" - ").append(pnlSetup.windowTitleProperty().get()).toString();
		}, pnlSetup.windowTitleProperty()));
	}
}
