/*
 * Provides the setup pane for soft-color actions. Both constructors end in the superclass
 * constructor, the content pane gets no widgets, and createModel returns a new
 * ClientActionSoftColorModel for class ID system.action.softColor.
 */
package se.obmevo.corbit.setup.action;

import java.util.Arrays;
import java.util.List;

import javafx.scene.layout.Pane;

import se.obmevo.corbit.client.workflowcomponent.action.ClientActionSoftColorModel;
import se.obmevo.corbit.common.AWorkflowActionModel;

public class ActionSoftColorPane extends AActionSetupPane {
	public ActionSoftColorPane() {
		this(false);
	}

	public ActionSoftColorPane(boolean fSampleView) {
		super();
	}

	@Override
	public AWorkflowActionModel createModel() {
		return new ClientActionSoftColorModel();
	}

	@Override
	protected void fillContent(final Pane pnlContent) {
	}

	@Override
	protected String getDefaultNameFromUI() {
		return "XXX TODO";
	}

	@Override
	public List<String> getSupportedClassIDs() {
		return Arrays.asList("system.action.softColor");
	}
}
