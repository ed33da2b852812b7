/*
 * Abstract toolbox item base adding nothing to AToolboxItem; subclasses still supply
 * createLayoutComponentModel.
 */
package se.obmevo.corbit.client.layout.toolbox.workflow;

import se.obmevo.corbit.client.layout.toolbox.AToolboxItem;

public abstract class AWorkflowToolboxItem extends AToolboxItem {

	public AWorkflowToolboxItem() {
		super();
	}
}
