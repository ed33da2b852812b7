/*
 * Builds a pane with a row of add and zoom buttons above a zoomable scroll pane, which holds a
 * workflow map view that a subclass supplies through createPaneView. Each child is built lazily by
 * its getter on first call and cached in a field, so the constructor's single call to
 * getPaneContent builds the whole tree. The scroll pane owns the zoom value: the view's zoom
 * property is bound to it, and the buttons change it through zoomIn, zoomOut or a reset to 1.0.
 * Changes to the view's latest change time go to the inherited invalidation listener, and reading
 * or setting the map is passed to the view.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.AChangePane;
import com.pelbera.fx.PelberaFXUtil;
import com.pelbera.fx.RoundButton;
import com.pelbera.fx.ZoomableScrollPane;

import javafx.geometry.Pos;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import se.obmevo.corbit.client.workflow.control.WorkflowMapView;
import se.obmevo.corbit.common.WorkflowMapModel;

public abstract class WorkflowMapPane extends AChangePane {
	
	private VBox mpnlContent;
	private HBox mpnlWorkflowControlButtons;
	private HBox mpnlWorkflowZoom;
	private RoundButton mbtnZoomIn;
	private RoundButton mbtnZoomReset;
	private RoundButton mbtnZoomOut;
	
	private ZoomableScrollPane mpnlWorkflowMapScroll;
	private WorkflowMapView mpnlWorkflowMap;
	
	/**
	 * Constructor
	 */
	public WorkflowMapPane () {
        // Lets the pane grow to whatever size its parent offers, instead of stopping at its
        // preferred size.
        setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
        getStyleClass().add("workflow-map-layout-container");

        getChildren().add(getPaneContent());
        // getPaneContent above has already built and cached the view, so this call returns that
        // same view and registers this pane as its drop node.
        getPaneView().dropNodeProperty().set(this);
	}
	
	/**
	 * Clears the change pane
	 */
	@Override
	protected void clearImpl() {
	}
	
	/**
	 * Called from the constructor chain, before a subclass's own field initializers and
	 * constructor body have run, so an implementation must not rely on subclass fields. It is
	 * called once, because getPaneView caches the result.
	 */
	protected abstract WorkflowMapView createPaneView();
	
	public RoundButton getButtonZoomIn() {
		if (mbtnZoomIn == null) {
			mbtnZoomIn = new RoundButton(22f);
			mbtnZoomIn.setGraphic(PelberaFXUtil.createCircleIconPane(16, "zoom-in"));
			mbtnZoomIn.setOnMouseClicked(e -> zoomIn());
		}
		return mbtnZoomIn;
	}
	
	public RoundButton getButtonZoomOut() {
		if (mbtnZoomOut == null) {
			mbtnZoomOut = new RoundButton(22f);
			mbtnZoomOut.setGraphic(PelberaFXUtil.createCircleIconPane(16, "zoom-out"));
			mbtnZoomOut.setOnMouseClicked(e -> zoomOut());
		}
		return mbtnZoomOut;
	}

	public RoundButton getButtonZoomReset() {
		if (mbtnZoomReset == null) {
			mbtnZoomReset = new RoundButton(22f);
			mbtnZoomReset.setGraphic(PelberaFXUtil.createCircleIconPane(12, "zoom-reset"));
			// Reset goes straight to 1.0; the clamping used by zoomIn and zoomOut is not needed
			// for this value.
			mbtnZoomReset.setOnMouseClicked(e -> getPaneScroll().setZoom(1.0));
		}
		return mbtnZoomReset;
	}

	/**
	 * Content holding the control buttons and the workflow map scroll pane
	 * @return VBox
	 */
	protected VBox getPaneContent() {
		if (mpnlContent == null) {
			mpnlContent  = new VBox();
			mpnlContent.getStyleClass().add("content");
			mpnlContent.getChildren().add(getPaneControlButtons());
			mpnlContent.getChildren().add(getPaneScroll());
			// The scroll pane takes all vertical space left after the button row.
			VBox.setVgrow(getPaneScroll(), Priority.ALWAYS);
		}
		return mpnlContent;
	}

	private HBox getPaneControlButtons() {
		if (mpnlWorkflowControlButtons == null) {
			mpnlWorkflowControlButtons = new HBox();
			mpnlWorkflowControlButtons.getStyleClass().add("workflow-control-buttons");
			// Also called during construction, so the same limit on subclass fields applies; when
			// it returns false, no add-source button is placed.
			if (hasSources())
				mpnlWorkflowControlButtons.getChildren().add(getPaneView().getButtonAddSource());
			mpnlWorkflowControlButtons.getChildren().add(getPaneView().getButtonAddFilter());
			mpnlWorkflowControlButtons.getChildren().add(getPaneView().getButtonAddAction());
			mpnlWorkflowControlButtons.getChildren().add(getPaneWorkflowZoom());
			// With a maximum width of Double.MAX_VALUE and CENTER_RIGHT alignment, the zoom box
			// takes the leftover width and pushes its buttons to the right edge.
			HBox.setHgrow(getPaneWorkflowZoom(), Priority.ALWAYS);
		}
		return mpnlWorkflowControlButtons;
	}

	protected abstract boolean hasSources();
	
	protected ZoomableScrollPane getPaneScroll() {
		if (mpnlWorkflowMapScroll == null) {
			mpnlWorkflowMapScroll = new ZoomableScrollPane();
			mpnlWorkflowMapScroll.getStyleClass().add("station-workflow-view-scroll");
			// When getPaneView triggers this, the view field was assigned before the binding call,
			// so this returns the cached view and does not recurse.
			mpnlWorkflowMapScroll.setContent(getPaneView());
			mpnlWorkflowMapScroll.setFitToWidth(true);
			mpnlWorkflowMapScroll.setFitToHeight(true);
		}
		return mpnlWorkflowMapScroll;
	}

	protected WorkflowMapView getPaneView() {
		if (mpnlWorkflowMap == null) {
			mpnlWorkflowMap = createPaneView();
			// The view reports edits through this property, which marks the change pane as
			// changed.
			mpnlWorkflowMap.latestChangeTimeProperty().addListener(getInvalidationListener());
			// The view's zoom only follows the scroll pane; because the property is bound, setting
			// it on the view directly would fail, so zoom must be changed on the scroll pane.
			mpnlWorkflowMap.zoomProperty().bind(getPaneScroll().zoomProperty());
		}
		return mpnlWorkflowMap;
	}

	private HBox getPaneWorkflowZoom() {
		if (mpnlWorkflowZoom == null) {
			mpnlWorkflowZoom = new HBox();
			mpnlWorkflowZoom.setAlignment(Pos.CENTER_RIGHT);
			mpnlWorkflowZoom.setMaxWidth(Double.MAX_VALUE);
			// The buttons appear in the order out, reset, in.
			mpnlWorkflowZoom.getChildren().add(getButtonZoomOut());
			mpnlWorkflowZoom.getChildren().add(getButtonZoomReset());
			mpnlWorkflowZoom.getChildren().add(getButtonZoomIn());
		}
		return mpnlWorkflowZoom;
	}

	public WorkflowMapModel getWorkflowMap() {
		return getPaneView().getUpdatedWorkflowMap();
	}
	
	public void setWorkflowMap(WorkflowMapModel map) {
		getPaneView().setWorkflowMap(map);
	}

	public void zoomIn() {
		// Each step adds 0.1, capped at 3. For example, 2.95 gives min(3, 3.05) = 3.
		getPaneScroll().setZoom(Math.min(3, getPaneScroll().getZoom() + 0.1));
	}
	
	public void zoomOut() {
		// Each step subtracts 0.1, floored at 0.1. For example, 0.15 gives max(0.1, 0.05) = 0.1.
		getPaneScroll().setZoom(Math.max(0.1, getPaneScroll().getZoom() - 0.1));
	}
}
