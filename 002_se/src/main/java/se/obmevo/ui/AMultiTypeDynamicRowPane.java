/*
 * Base for a row pane that wraps several type-specific row panes and keeps each non-null one
 * returned by getTypeComponents attached to the same holder and dynamic row as itself.
 */
package se.obmevo.ui;

import java.util.List;

public abstract class AMultiTypeDynamicRowPane extends  DynamicRowPane {

	private static final long serialVersionUID = 1L;


	protected abstract List<DynamicRowPane> getTypeComponents();

	public void setHolder(IDynamicHolder holder) {
		
        super.setHolder(holder);
		
        for (DynamicRowPane pnlRow : getTypeComponents()) {
			
			if (pnlRow != null)
			
				pnlRow.setHolder(holder);
			
		}

	}
	
	public void setRowHolder(LDynamicPane.DynamicRow row) {
		
        super.setRowHolder(row);
		
        for (DynamicRowPane pnlRow : getTypeComponents()) {
			
			if (pnlRow != null)
			
				pnlRow.setRowHolder(row);
			
		}

	}
	

}
