/*
 * A list cell for action components. It adds two style classes, reports the ACTION category to its
 * generic base class, and hands that base class an ActionRenderer created on first request and
 * reused after that.
 */
package se.obmevo.corbit.client.action;

import se.obmevo.corbit.client.AWorkflowComponentListCell;
import se.obmevo.corbit.common.AWorkflowActionModel;
import se.obmevo.corbit.common.WorkflowComponentCategoryType;

public class ActionListCell extends AWorkflowComponentListCell<AWorkflowActionModel> {
	//------------------------------------------------------------------------------------//
	//																					  //
	//	Inits																			  //
	//																					  //
	//------------------------------------------------------------------------------------//
	/*
	 * Constructor
	 */
	public ActionListCell() {
		// Both the shared component-cell class and the action-specific class are added, so styles
		// can target either.
		getStyleClass().addAll("station-component-cell", "action-cell");
	}

	@Override
	protected WorkflowComponentCategoryType getCategoryType() {
		return WorkflowComponentCategoryType.ACTION;
	}

	@Override
	protected ActionRenderer getRenderer() {
		// The renderer is created on first request and then kept for the life of this cell.
		if (mpnlRenderer == null) {
			mpnlRenderer = new ActionRenderer();
		}
		return mpnlRenderer;
	}

	//------------------------------------------------------------------------------------//
	//																					  //
	//	Attributes and data members														  //
	//																					  //
	//------------------------------------------------------------------------------------//
	private ActionRenderer mpnlRenderer;
}
