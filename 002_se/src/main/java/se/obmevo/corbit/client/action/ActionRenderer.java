/*
 * A renderer for action components that only supplies the ACTION category to its generic base
 * class.
 */
package se.obmevo.corbit.client.action;

import se.obmevo.corbit.client.AWorkflowComponentRenderer;
import se.obmevo.corbit.common.AWorkflowActionModel;
import se.obmevo.corbit.common.WorkflowComponentCategoryType;

/*
 * Renderer for actions
 */
public class ActionRenderer extends AWorkflowComponentRenderer<AWorkflowActionModel> {

	@Override
	protected WorkflowComponentCategoryType getCategoryType() {
		return WorkflowComponentCategoryType.ACTION;
	}
}
