/*
 * Toolbox item offering the label layout component; its text and dragged model come from
 * LayoutComponentType.LABEL.
 */
package se.obmevo.corbit.client.layout.toolbox.general;

import se.obmevo.corbit.client.workflow.LayoutComponentType;

public class GeneralLayoutComponentLabel extends AGeneralToolboxItem {
	public GeneralLayoutComponentLabel() {
		super();
	}
	
	
	@Override
	protected LayoutComponentType getLayoutComponentType() {
		return LayoutComponentType.LABEL;
	}
}
