/*
 * Renderer for workflow source components; it only reports the SOURCE category to its base
 * renderer.
 */
package se.obmevo.corbit.client.source;

import se.obmevo.corbit.client.AWorkflowComponentRenderer;
import se.obmevo.corbit.common.AWorkflowSourceModel;
import se.obmevo.corbit.common.WorkflowComponentCategoryType;

/**
 * Renderer for workflow sources
 *
 */
@SuppressWarnings("hiding")
public class SourceRenderer extends AWorkflowComponentRenderer<AWorkflowSourceModel> {

	/**
	 * @see se.obmevo.corbit.client.AWorkflowComponentRenderer#getCategoryType()
	 */
	@Override
	protected WorkflowComponentCategoryType getCategoryType() {
		return WorkflowComponentCategoryType.SOURCE;
	}
}
