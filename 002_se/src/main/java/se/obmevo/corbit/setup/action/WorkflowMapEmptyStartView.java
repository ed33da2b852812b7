/*
 * Draws the start node of a workflow map: a title labelled "start" and a single output connector
 * at the bottom, with no input connector and no content panes. The constructor styles the node
 * with the SOURCE category, registers the output connector, drops the title graphic and releases
 * any binding on the tooltip.
 */
package se.obmevo.corbit.setup.action;

import com.pelbera.fx.PelberaFXUtil;
import com.pelbera.util.TextUtil;

import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

import se.obmevo.corbit.client.workflow.control.WorkflowMapComponentInput;
import se.obmevo.corbit.client.workflow.control.WorkflowMapComponentOutput;
import se.obmevo.corbit.client.workflow.control.WorkflowMapComponentView;
import se.obmevo.corbit.common.WorkflowComponentCategoryType;

public class WorkflowMapEmptyStartView extends WorkflowMapComponentView {

	private WorkflowMapComponentOutput	mnodeOutput;

	public WorkflowMapEmptyStartView() {
		getStyleClass().add(WorkflowComponentCategoryType.SOURCE.getCategory());

		getOutputNodes().add(getOutputNode());
		getLabelTitle().setGraphic(null);
		titleProperty().set(TextUtil.get("start"));
		tooltipProperty().unbind();
	}

	@Override
	protected Node createHideableContentPane() {
		// Returns null for both content panes, so the title pane below holds only the title label.
		return null;
	}

	@Override
	protected Pane createStaticContentPane() {
		return null;
	}

	@Override
	protected Pane createTitlePane() {
		HBox pnl = new HBox();
		pnl.setSpacing(13);
		pnl.getChildren().add(getLabelTitle());
		return pnl;
	}

	@Override
	public WorkflowMapComponentInput getInputNode() {
		return null;
	}

	public WorkflowMapComponentOutput getOutputNode() {
		// Created once per view. Its component ID and UID are the fixed string "INITIAL", so every
		// start node's output carries the same identifiers.
		if (mnodeOutput == null) {
			mnodeOutput = new WorkflowMapComponentOutput();
			mnodeOutput.getStyleClass().add("blue");
			mnodeOutput.setComponentVIID("INITIAL");
			mnodeOutput.setUID("INITIAL");
			mnodeOutput.setSide(Side.BOTTOM);
			mnodeOutput.getChildren().add(PelberaFXUtil.createCircleIconPane(12, "arrow-down"));
		}
		return mnodeOutput;
	}

	@Override
	public String getVIID() {
		return "start";
	}

	@Override
	public boolean isDragable() {
		return true;
	}

}
