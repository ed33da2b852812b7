/*
 * Top-level layout container that creates its own root model and supplies no node or setup pane of
 * its own.
 */
package se.obmevo.corbit.client.layout.component;

import com.pelbera.layout.LayoutGridModel;
import com.pelbera.layout.component.ALayoutContainer;

import javafx.scene.layout.Pane;

import se.obmevo.corbit.client.layout.model.CorbitLayoutRootModel;
import se.obmevo.corbit.client.layout.setup.ALayoutComponentSetupPane;

public class CorbitLayoutRoot extends ALayoutContainer<CorbitLayoutRootModel> {

	public CorbitLayoutRoot() {
		// Each root starts with a fresh CorbitLayoutRootModel, so no model is passed in.
		super(new CorbitLayoutRootModel());
	}

	@Override
	protected Pane createNode() {
		// Callers get null here in place of a pane.
		return null;
	}

	@Override
	public String getLayoutTypeID() {
		return "root";
	}

	@Override
	public ALayoutComponentSetupPane<LayoutGridModel> getSetupPane() {
		// Callers get null here, so no setup pane is offered for the root.
		return null;
	}
}
