/*
 * Leaf component showing the model's text in a Label at least 40 wide and 20 high, rebound on each
 * model change.
 */
package com.pelbera.layout.component;

import com.pelbera.layout.LayoutLabelModel;

import javafx.scene.control.Label;

public abstract class LayoutLabel extends ALayoutComponent<LayoutLabelModel>{


	private transient	Label	mlbl;
	
	public LayoutLabel(final LayoutLabelModel mod) {
		super(mod);
	}

	@Override
	public String getLayoutTypeID() {
		
		return "label";
	}

	@Override
	protected Label getNode() {
		
		// Built on the first call, which the base constructor makes; text changes go to the
		// listener from getInvalidationListener.
		if (this.mlbl==null) {
			this.mlbl = new Label();
			this.mlbl.setMinWidth(40.0);
			this.mlbl.setMinHeight(20.0);
			this.mlbl.textProperty().addListener(this.getInvalidationListener());
		}
		return this.mlbl;
	}
	
	@Override
	protected void layoutModelChanged(final LayoutLabelModel oldV, final LayoutLabelModel newV) {
		
		super.layoutModelChanged(oldV, newV);
		
		if (newV!=null) {
			this.getNode().textProperty().unbind();
			this.getNode().textProperty().bind(newV.textProperty());
		}
	}

}
