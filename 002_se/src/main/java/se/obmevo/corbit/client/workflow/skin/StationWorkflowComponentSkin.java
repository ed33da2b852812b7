/*
 * Lays out a workflow map component as a box, with the title pane across the top and the optional
 * static content pane below it. Connector nodes are spread evenly along the four edges, each
 * centred on its edge. updateChildren fills a map from each side to its connectors, putting the
 * input node on the left and each output on the side it reports, and every size and layout method
 * reads that map. Min and pref sizes grow with the busiest connector edges and with the content
 * panes. The map is rebuilt and a new layout requested when the control's component model changes.
 */
package se.obmevo.corbit.client.workflow.skin;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.control.SkinBase;
import javafx.geometry.Side;
import javafx.scene.Node;

import se.obmevo.corbit.client.behavior.StationComponentBehavior;
import se.obmevo.corbit.client.workflow.control.WorkflowMapComponentOutput;
import se.obmevo.corbit.client.workflow.control.WorkflowMapComponentView;

public class StationWorkflowComponentSkin extends SkinBase<WorkflowMapComponentView> {
	/**
	 * GAP is added twice to the content size, plus 11 more, as padding in the min width and
	 * height.
	 */
	private static final double	GAP	= 5;
	private Map<Side, List<Node>>	mmapConnector;

	public StationWorkflowComponentSkin(final WorkflowMapComponentView control) {
		super(control);
		new StationComponentBehavior(control);
		// Fills the connector map before any size method runs; those methods call get for each
		// side and need all four lists present, which resetConnectors guarantees.
		updateChildren();
		// A model change rebuilds the children and connector map, then asks for a new layout.
		registerChangeListener(getSkinnable().componentModelProperty(), o -> handleControlPropertyChanged("MODEL"));
	}

	@Override
	protected double computeMinWidth(final double height, final double topInset, final double rightInset, final double bottomInset, final double leftInset) {
		// With 12-wide connectors, no top ones and two bottom ones, the connector need is 10 + 12
		// * 2 = 34. A 100-wide title with no static pane needs 100 + 5 * 2 + 11 = 121, so the min
		// width is the insets plus 121.
		final double dConnectorWidth = 10 + getConnectorSize() * Math.max(getMapConnectors().get(Side.TOP).size(), getMapConnectors().get(Side.BOTTOM).size());
		double dContentWidth = Math.max(getSkinnable().getPaneStaticContent() == null ? 0 : getSkinnable().getPaneStaticContent().prefWidth(-1), getSkinnable().getPaneTitle().prefWidth(-1));
		dContentWidth += GAP * 2 + 11;
		return leftInset + rightInset + Math.max(dConnectorWidth, dContentWidth);
	}

	@Override
	protected double computeMinHeight(final double width, final double topInset, final double rightInset, final double bottomInset, final double leftInset) {
		// Same sum as the width, but the title and static heights are stacked, so they are added
		// rather than maxed.
		final double dConnectorHeight = 10 + getConnectorSize() * Math.max(getMapConnectors().get(Side.RIGHT).size(), getMapConnectors().get(Side.LEFT).size());
		double dContentHeight = getSkinnable().getPaneTitle().prefHeight(-1) + (getSkinnable().getPaneStaticContent() == null ? 0 : getSkinnable().getPaneStaticContent().prefHeight(-1));
		dContentHeight += GAP * 2 + 11;
		return topInset + bottomInset + Math.max(dConnectorHeight, dContentHeight);
	}

	@Override
	protected double computePrefWidth(final double height, final double topInset, final double rightInset, final double bottomInset, final double leftInset) {
		// Pref width is 170 plus insets unless the min width calls for more; pref height does the
		// same with 35.
		return Math.max(leftInset + 170 + rightInset, computeMinWidth(height, topInset, rightInset, bottomInset, leftInset));
	}

	@Override
	protected double computePrefHeight(final double width, final double topInset, final double rightInset, final double bottomInset, final double leftInset) {
		return Math.max(topInset + 35 + bottomInset, computeMinHeight(width, topInset, rightInset, bottomInset, leftInset));
	}

	// Width of the first connector found, checking right, top, left, bottom in turn
	private double getConnectorSize() {
		// Stays 0 when no side has a connector, leaving only the fixed 10 in the connector terms
		// of the min sizes. The prefWidth found also serves as height, since every connector is
		// laid out as a square.
		double dSize = 0;
		for (final Node child : getMapConnectors().get(Side.RIGHT)) {
			dSize = child.prefWidth(-1);
			break;
		}
		if (dSize == 0) {
			for (final Node child : getMapConnectors().get(Side.TOP)) {
				dSize = child.prefWidth(-1);
				break;
			}
		}
		if (dSize == 0) {
			for (final Node child : getMapConnectors().get(Side.LEFT)) {
				dSize = child.prefWidth(-1);
				break;
			}
		}
		if (dSize == 0) {
			for (final Node child : getMapConnectors().get(Side.BOTTOM)) {
				dSize = child.prefWidth(-1);
				break;
			}
		}
		return dSize;
	}

	Map<Side, List<Node>> getMapConnectors() {
		if (mmapConnector == null) {
			mmapConnector = new HashMap<>();
		}
		return mmapConnector;
	}

	protected void handleControlPropertyChanged(final String property) {
		if ("MODEL".equals(property)) {
			updateChildren();
			getSkinnable().requestLayout();
		}
	}

	@Override
	protected void layoutChildren(final double contentX, final double contentY, final double contentWidth, final double contentHeight) {
		super.layoutChildren(contentX, contentY, contentWidth, contentHeight);
		int iIndex = 0;
		double dY, dH, dW, dSpace;
		dH = getSkinnable().getPaneTitle().prefHeight(-1);
		dY = contentY;
		getSkinnable().getPaneTitle().resizeRelocate(contentX, dY, contentWidth, dH);
		dY += dH;
		if (getSkinnable().getPaneStaticContent() != null) {
			dH = getSkinnable().getPaneStaticContent().prefHeight(-1);
			getSkinnable().getPaneStaticContent().resizeRelocate(contentX, dY, contentWidth, dH);
			dY += dH;
		}

		dW = getConnectorSize();
		// Spaces n connectors with n + 1 equal gaps, so connector i starts after i gaps and i - 1
		// connectors. For contentHeight 60, one connector and dW 12, dSpace is (60 - 12) / 2 = 24,
		// so the connector's top sits 24 below contentY and 24 remain beneath it.
		dSpace = (contentHeight - getMapConnectors().get(Side.LEFT).size() * dW) / (getMapConnectors().get(Side.LEFT).size() + 1);
		iIndex = 1;
		for (final Node child : getMapConnectors().get(Side.LEFT)) {
			// The x of contentX - dW / 2 centres the connector on the left content edge, half
			// inside and half outside, like the other sides.
			child.resizeRelocate(contentX - dW / 2, contentY + dSpace * iIndex + dW * (iIndex - 1), dW, dW);
			iIndex++;
		}
		dSpace = (contentHeight - getMapConnectors().get(Side.RIGHT).size() * dW) / (getMapConnectors().get(Side.RIGHT).size() + 1);
		iIndex = 1;
		for (final Node child : getMapConnectors().get(Side.RIGHT)) {
			child.resizeRelocate(contentX + contentWidth - dW / 2, contentY + dSpace * iIndex + dW * (iIndex - 1), dW, dW);
			iIndex++;
		}

		// Top and bottom connectors use the same spacing along the width instead of the height.
		dSpace = (contentWidth - getMapConnectors().get(Side.TOP).size() * dW) / (getMapConnectors().get(Side.TOP).size() + 1);
		iIndex = 1;
		for (final Node child : getMapConnectors().get(Side.TOP)) {
			child.resizeRelocate(contentX + dSpace * iIndex + dW * (iIndex - 1), contentY - dW / 2, dW, dW);
			iIndex++;
		}

		dSpace = (contentWidth - getMapConnectors().get(Side.BOTTOM).size() * dW) / (getMapConnectors().get(Side.BOTTOM).size() + 1);
		iIndex = 1;
		for (final Node child : getMapConnectors().get(Side.BOTTOM)) {
			child.resizeRelocate(contentX + dSpace * iIndex + dW * (iIndex - 1), contentY + contentHeight - dW / 2, dW, dW);
			iIndex++;
		}

	}

	private void resetConnectors() {
		getMapConnectors().clear();
		getMapConnectors().put(Side.LEFT, new ArrayList<>());
		getMapConnectors().put(Side.BOTTOM, new ArrayList<>());
		getMapConnectors().put(Side.RIGHT, new ArrayList<>());
		getMapConnectors().put(Side.TOP, new ArrayList<>());
	}

	private void updateChildren() {
		resetConnectors();
		// setAll drops every child from the previous build, so a model change leaves no old
		// connectors in the scene graph.
		getChildren().setAll(getSkinnable().getPaneTitle());
		if (getSkinnable().getPaneStaticContent() != null) {
			getChildren().add(getSkinnable().getPaneStaticContent());
		}
		if (getSkinnable().getInputNode() != null) {
			getChildren().add(getSkinnable().getInputNode());
			getMapConnectors().get(Side.LEFT).add(getSkinnable().getInputNode());
		}
		getChildren().addAll(getSkinnable().getOutputNodes());
		for (final WorkflowMapComponentOutput out : getSkinnable().getOutputNodes()) {
			// Each output is filed under the side it reports, so an output set to BOTTOM is spaced
			// along the bottom edge.
			getMapConnectors().get(out.getSide()).add(out);
		}
	}

}
