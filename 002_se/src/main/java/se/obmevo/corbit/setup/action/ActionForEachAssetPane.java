/*
 * Setup pane for the "system.action.forEachAsset" workflow action. It stacks a
 * name-and-description block above a nested workflow map editor in a two-column grid.
 * dataModelChanged copies the model's workflow map into the map pane, updateToDataModel copies it
 * back, and clearImpl empties both the name block and the map.
 */
package se.obmevo.corbit.setup.action;

import com.pelbera.util.TextUtil;

import java.util.Arrays;
import java.util.List;

import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;

import se.obmevo.corbit.client.WorkflowMapPane;
import se.obmevo.corbit.client.workflowcomponent.action.ClientActionForEachAssetModel;
import se.obmevo.corbit.common.AWorkflowActionModel;
import se.obmevo.corbit.common.wcomponent.action.ActionForEachAssetModel;

public class ActionForEachAssetPane extends AActionSetupPane {

	/**
	 * Stays null until getPaneWorkflowMap first runs, so code must use that getter rather than
	 * read this field directly.
	 */
	private WorkflowMapPane mpnlWorkflowMap;

	public ActionForEachAssetPane() {
		super();
	}

	@Override
	public void clearImpl() {
		getNameAndDescription().clear();
		// Setting a null map empties the map editor; going through the getter builds the pane
		// first if it does not exist yet.
		getPaneWorkflowMap().setWorkflowMap(null);
	}

	@Override
	protected Pane createContentPane() {
		GridPane pnl = new GridPane();
		pnl.setVgap(8.0);
		pnl.setMaxWidth(Double.MAX_VALUE);
		pnl.setMaxHeight(Double.MAX_VALUE);
		return pnl;
	}

	@Override
	public AWorkflowActionModel createModel() {
		return new ClientActionForEachAssetModel();
	}

	@Override
	protected void dataModelChanged(AWorkflowActionModel mod) {
		super.dataModelChanged(mod);
		// A null model yields an empty map; any other model must be an ActionForEachAssetModel, or
		// the cast throws ClassCastException.
		getPaneWorkflowMap().setWorkflowMap(mod == null ? null : ( (ActionForEachAssetModel)mod).getWorkflowMap());
	}

	@Override
	protected void fillContent(Pane pnlContent) {
		// iRow is incremented after each add, so the name block lands in row 0 and the map in row
		// 1, each spanning both columns.
		int iRow = 0;
		
		// > name and description
		( (GridPane)pnlContent).add(getNameAndDescription(), 0, iRow++, 2, 1);
		GridPane.setHgrow(getNameAndDescription(), Priority.ALWAYS);
		
		// > pane map
		( (GridPane)pnlContent).add(getPaneWorkflowMap(), 0, iRow++, 2, 1);
		GridPane.setFillHeight(getPaneWorkflowMap(), true);
		GridPane.setHgrow(getPaneWorkflowMap(), Priority.ALWAYS);
		// The map is the only node given vertical growth, so extra height in the grid goes to the
		// map row.
		GridPane.setVgrow(getPaneWorkflowMap(), Priority.ALWAYS);
	}

	@Override
	protected String getDefaultNameFromUI() {
		// The default name is only the localized "forEachAsset" text, with nothing taken from the
		// UI appended.
		StringBuilder str = new StringBuilder(TextUtil.get("forEachAsset"));
		return str.toString();
	}

	private WorkflowMapPane getPaneWorkflowMap() {
		if (mpnlWorkflowMap == null) {
			mpnlWorkflowMap = new ActionForEachAssetWorkflowMapPane();
			// Listening to the map pane's latest-change time makes edits inside the map count as
			// changes to this action.
			mpnlWorkflowMap.latestChangeTimeProperty().addListener(getInvalidationListener());
		}
		return mpnlWorkflowMap;
	}

	@Override
	public List<String> getSupportedClassIDs() {
		return Arrays.asList("system.action.forEachAsset");
	}

	@Override
	protected void updateToDataModel(AWorkflowActionModel mod) {
		// Base fields are written before the map; the cast requires an ActionForEachAssetModel.
		super.updateToDataModel(mod);
		( (ActionForEachAssetModel)mod).setWorkflowMap(getPaneWorkflowMap().getWorkflowMap());
	}
}
