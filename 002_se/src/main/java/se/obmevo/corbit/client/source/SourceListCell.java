/*
 * List cell for workflow source models. It adds the cell style classes, reports the SOURCE
 * category, and creates one SourceRenderer on first request, then returns that same renderer on
 * every call.
 */
package se.obmevo.corbit.client.source;

import se.obmevo.corbit.client.AWorkflowComponentListCell;
import se.obmevo.corbit.common.AWorkflowSourceModel;
import se.obmevo.corbit.common.WorkflowComponentCategoryType;

public class SourceListCell extends AWorkflowComponentListCell<AWorkflowSourceModel> {

	public SourceListCell() {
		this.getStyleClass().addAll("station-component-cell", "source-cell");
	}

	@Override
	protected WorkflowComponentCategoryType getCategoryType() {
		return WorkflowComponentCategoryType.SOURCE;
	}

	private SourceRenderer mpnlRenderer;

	@SuppressWarnings({ "unchecked", "hiding" })
	@Override
	public SourceRenderer getRenderer() {
		if (mpnlRenderer == null) {
			mpnlRenderer = new SourceRenderer();
		}

		return mpnlRenderer;
	}
}
