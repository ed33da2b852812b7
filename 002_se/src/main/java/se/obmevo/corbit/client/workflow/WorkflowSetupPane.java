/*
 * Provides the editor for a workflow model: a name field, a collapsible tab area for description,
 * buckets and advanced settings, and below them a workflow map pane that takes the remaining
 * height. dataModelChanged pushes a model into the subpanes, updateToDataModel reads them back
 * into a model, and clearImpl empties them. Every child pane's change time feeds this pane's
 * invalidation listener, so an edit anywhere marks the whole workflow changed. The tab area is a
 * titled pane whose header holds three toggle buttons in one group. Switching tabs collapses the
 * area, and the collapse callback swaps the content and expands it again.
 */
package se.obmevo.corbit.client.workflow;

import com.pelbera.fx.BTitledPane;
import com.pelbera.util.TextUtil;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.scene.Node;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

import se.obmevo.bucket.BucketString;
import se.obmevo.corbit.client.ACorbitTransferableSetupPane;
import se.obmevo.corbit.client.BucketListPane;
import se.obmevo.corbit.client.BucketRow;
import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.WorkflowMapPane;
import se.obmevo.corbit.common.AWorkflowModel;
import se.obmevo.corbit.common.WorkflowBucketModel;

public class WorkflowSetupPane extends ACorbitTransferableSetupPane<AWorkflowModel>
{

	/**
	 * Constructor.
	 */
	public WorkflowSetupPane()
	{
		getChildren().add(getPaneContent());
		// The window title follows the workflow name as the user types.
		this.windowTitleProperty().bind(getNameAndDescription().nameProperty());
		// The description content has the "titled-content" style class removed, while the advanced
		// and bucket panes have it added in their getters.
		getNameAndDescription().getDescriptionPane().getContent().getStyleClass().remove("titled-content");
	}
	
	@Override
	public boolean checkCanSave()
	{
		// Saving is never blocked by this pane.
		return true;
	}
	
	@Override
	protected void clearImpl()
	{
		getNameAndDescription().clear();
		getPaneAdvanced().clear();
		getPaneBucket().getItems().clear();
		getPaneWorkflowMap().setWorkflowMap(null);
	}
	
	@Override
	protected void dataModelChanged(AWorkflowModel model)
	{
		getNameAndDescription().setName(model.getName());
		getNameAndDescription().setDescription(model.getDescription());
		getPaneAdvanced().setData(model);
		// Sizes the bucket list first so that get(iRow) has a row for every bucket index; a null
		// bucket value is shown as an empty string.
		getPaneBucket().setRowCount(model.getWorkflowBuckets().size());
		int iRow = 0;
		BucketRow row = null;
		for (WorkflowBucketModel entry : model.getWorkflowBuckets())
		{
			row = getPaneBucket().getItems().get(iRow);
			row.setKey(entry.getKey());
			row.setValue(entry.getValue() == null ? "" : entry.getValue().toString());
			iRow++;
		}
		getPaneWorkflowMap().setWorkflowMap(model == null ? null : model.getWorkflowMap());
		
	}
	
	protected WorkflowSetupAdvancedPane getPaneAdvanced()
	{
		if (mpnlAdvanced == null)
		{
			mpnlAdvanced = new WorkflowSetupAdvancedPane(this);
			mpnlAdvanced.getStyleClass().add("titled-content");
			// Listening to the child's change time carries its edits up to this pane as a change.
			mpnlAdvanced.latestChangeTimeProperty().addListener(getInvalidationListener());
		}
		return mpnlAdvanced;
	}
	
	/**
	 * @return Pane for editing the workflow buckets.
	 */
	protected BucketListPane getPaneBucket()
	{
		if (mpnlBucket == null)
		{
			mpnlBucket = new BucketListPane(this);
			mpnlBucket.getStyleClass().add("titled-content");
			mpnlBucket.latestChangeTimeProperty().addListener(getInvalidationListener());
		}
		return mpnlBucket;
	}
	
	protected VBox getPaneContent()
	{
		if (mpnlContent == null)
		{
			mpnlContent = new VBox();
			mpnlContent.getStyleClass().add("item-setup-root-view");
			mpnlContent.setMaxWidth(java.lang.Double.MAX_VALUE);
			mpnlContent.setMaxHeight(java.lang.Double.MAX_VALUE);
			mpnlContent.getChildren().addAll(getPaneOtherSetup(), getPaneWorkflowMap());
			// Lets the workflow map fill whatever vertical space the name and tab area leave.
			VBox.setVgrow(getPaneWorkflowMap(), Priority.ALWAYS);
		}
		return mpnlContent;
	}

	protected VBox getPaneOtherSetup()
	{
		if (mpnlOtherSetup == null)
		{
			mpnlOtherSetup = new VBox();
			mpnlOtherSetup.getStyleClass().add("name-other-container");
			mpnlOtherSetup.setMaxWidth(java.lang.Double.MAX_VALUE);
			mpnlOtherSetup.getChildren().add(getNameAndDescription().getInputName());
			mpnlOtherSetup.getChildren().add(getTabContainer());
		}
		return mpnlOtherSetup;
	}
	
	/**
	 * @return Pane for editing workflow maps.
	 */
	private WorkflowMapPane getPaneWorkflowMap()
	{
		if (mpnlWorkflowMap == null)
		{
			mpnlWorkflowMap = new WorkflowWorkflowMapPane();
			mpnlWorkflowMap.latestChangeTimeProperty().addListener(getInvalidationListener());
		}
		return mpnlWorkflowMap;
	}
	
	protected BTitledPane getTabContainer()
	{
		if (mpnlTabContainer == null)
		{
			mpnlTabContainer = new BTitledPane();
			mpnlTabContainer.getStyleClass().add("workflow-misc-setup");
			mpnlTabContainer.setMaxSize(java.lang.Double.MAX_VALUE, java.lang.Double.MAX_VALUE);
			// Sets the expand and collapse animation of this titled pane to 150 ms.
			mpnlTabContainer.TRANSITION_DURATION = new Duration(150);
			mpnlTabContainer.setArrowVisible(false);
			HBox pnl = new HBox();
			pnl.getChildren().add(getToggleButtonDescription());
			pnl.getChildren().add(getToggleButtonBucket());
			pnl.getChildren().add(getToggleButtonAdvanced());
			mpnlTabContainer.setGraphic(pnl);
			// Starts collapsed; each finished collapse runs updateTabContent, so the content shown
			// always matches the toggle selected at that moment.
			mpnlTabContainer.setExpanded(false);
			mpnlTabContainer.setOnCollapsed(evt -> updateTabContent());
		}
		return mpnlTabContainer;
	}
	
	private ToggleButton getToggleButtonAdvanced()
	{
		if (mtbtnAdvanced == null)
		{
			mtbtnAdvanced = new ToggleButton();
			mtbtnAdvanced.setText(TextUtil.get("advanced"));
			mtbtnAdvanced.setToggleGroup(getToggleGroupTab());
		}
		return mtbtnAdvanced;
	}
	
	private ToggleButton getToggleButtonBucket()
	{
		if (mtbtnBucket == null)
		{
			mtbtnBucket = new ToggleButton();
			mtbtnBucket.setText(TextUtil.get("bucket"));
			mtbtnBucket.setToggleGroup(getToggleGroupTab());
		}
		return mtbtnBucket;
	}
	
	private ToggleButton getToggleButtonDescription()
	{
		if (mtbtnDescription == null)
		{
			mtbtnDescription = new ToggleButton();
			mtbtnDescription.setText(getNameAndDescription().getDescriptionPane().getText());
			mtbtnDescription.setToggleGroup(getToggleGroupTab());
		}
		return mtbtnDescription;
	}
	
	private ToggleGroup getToggleGroupTab()
	{
		if (mgrpTab == null)
		{
			mgrpTab = new ToggleGroup();
			// Choosing a different tab while expanded collapses first and then reopens through the
			// onCollapsed callback. Clicking the selected tab deselects it, so updateTabContent
			// finds no selection, sets null content and the area stays collapsed.
			mgrpTab.selectedToggleProperty().addListener((ChangeListener<Toggle>)(observable, oldValue, newValue) -> {
				if (getTabContainer().isExpanded())
				{
					// If tab is expanded, clicking on a tab header will collapse the content
					getTabContainer().setExpanded(false);
				}
				else
				{
					// If tab is collapsed, clicking on a tab header will expand the content and select the tab
					updateTabContent();
				}
			});
		}
		return mgrpTab;
	}
	
	@Override
	protected void highlightChanged(Node nodeOld, Node nodeNew)
	{
		super.highlightChanged(nodeOld, nodeNew);
		
		boolean fDescriptionExpanded = false;
		boolean fBucketExpanded = false;
		boolean fAdvancedExpanded = false;
		
		// A highlighted bucket row selects the bucket tab, and either advanced toggle switch
		// selects the advanced tab; any other node leaves all three buttons deselected. Each
		// setSelected call passes through the toggle group listener, which opens or closes the tab
		// area.
		if (nodeNew != null && nodeNew instanceof BucketRow)
		{
			fBucketExpanded = true;
		}
		else if (getPaneAdvanced().getToggleActivateOnStart().equals(nodeNew))
		{
			fAdvancedExpanded = true;
		}
		else if (getPaneAdvanced().getToggleUseCache().equals(nodeNew))
		{
			fAdvancedExpanded = true;
		}
		else if (getNameAndDescription().getDescriptionPane().equals(nodeNew))
		{
		}
		getToggleButtonBucket().setSelected(fBucketExpanded);
		getToggleButtonAdvanced().setSelected(fAdvancedExpanded);
		getToggleButtonDescription().setSelected(fDescriptionExpanded);
	}
	
	/**
	 * Saves the workflow
	 */
	@Override
	public void saveToBackend(AWorkflowModel mod)
	{
		System.out.println("Saves workflow " + mod.getWorkflowBucket("folder"));
		CorbitClientUtil.saveWorkflowToBackend(mod, 0);
	}
	
	private void updateTabContent()
	{
		// Picks the content in the order advanced, then bucket, then description; with no button
		// selected the content becomes null.
		mpnlTabContainer.setContent(
			getToggleButtonAdvanced().isSelected() ? getPaneAdvanced() :
			(getToggleButtonBucket().isSelected() ? getPaneBucket() :
				(getToggleButtonDescription().isSelected() ? getNameAndDescription().getDescriptionPane().getContent() : null)));
		
		// The expand is queued to run after the current event handling, including a collapse
		// callback, has finished, and it happens only when some content was chosen.
		Platform.runLater(() -> {
			if (mpnlTabContainer.getContent() != null)
			{
				mpnlTabContainer.setExpanded(true);
			}
		});
	}
	
	@Override
	protected void updateToDataModel(AWorkflowModel model)
	{
		model.setName(getNameAndDescription().getName());
		model.setDescription(getNameAndDescription().getDescription());
		getPaneAdvanced().getData(model);
		// The buckets are rebuilt from the rows each time, so removed rows disappear; rows with an
		// empty key are skipped and values are wrapped as BucketString.
		model.getWorkflowBuckets().clear();
		for (BucketRow row : getPaneBucket().getItems())
		{
			if (row.getKey().length() > 0)
			{
				model.setStationBucket(row.getKey(), new BucketString(row.getValue()));
				System.out.println("Workflow has bucket " + row.getKey() + ": " + row.getValue());
			}
		}
		model.setWorkflowMap(getPaneWorkflowMap().getWorkflowMap());
	}
	
	/**
	 * All panes and buttons are created lazily by their getters; updateTabContent uses
	 * mpnlTabContainer directly, which relies on getTabContainer having already run from the
	 * constructor.
	 */
	private VBox mpnlContent;
	private WorkflowMapPane mpnlWorkflowMap;
	private BucketListPane mpnlBucket;
	private WorkflowSetupAdvancedPane mpnlAdvanced;
	private VBox mpnlOtherSetup;
	private ToggleGroup mgrpTab;
	private ToggleButton mtbtnDescription;
	private ToggleButton mtbtnBucket;
	private ToggleButton mtbtnAdvanced;
	private BTitledPane mpnlTabContainer;
	
}
