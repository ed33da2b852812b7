/*
 * Toolbox item offering the grid layout component; its text and dragged model come from
 * LayoutComponentType.GRID.
 */
package se.obmevo.corbit.client.layout.toolbox.general;

import se.obmevo.corbit.client.workflow.LayoutComponentType;

public class GeneralLayoutComponentGrid extends AGeneralToolboxItem {
	public GeneralLayoutComponentGrid() {
		super();
	}
	
	
	@Override
	protected LayoutComponentType getLayoutComponentType() {
		return LayoutComponentType.GRID;
	}
}
