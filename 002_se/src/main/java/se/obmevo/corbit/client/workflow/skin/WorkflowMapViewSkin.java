/*
 * Lays out a workflow map control by mirroring its component views, links, drag curve, initial
 * container and rubber-band rectangle into the skin's children, and by marking a component dirty
 * whenever its stored location changes. Each layout pass does one of two things. It either runs a
 * one-off suggested layout, which walks output chains from the initial container and then clears
 * the control's flag on a later pulse, or it resizes and moves only the dirty components to their
 * stored locations, clamped to the insets. The skin shares two flags and the components' dirty
 * flags across calls. Links are inserted at index 0 so they sit beneath other nodes, while the
 * drag curve and rubber band go on top.
 */
package se.obmevo.corbit.client.workflow.skin;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.control.SkinBase;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.BoundingBox;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.input.MouseEvent;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;

import se.obmevo.corbit.client.behavior.StationWorkflowViewBehavior;
import se.obmevo.corbit.client.workflow.control.WorkflowMapComponentLink;
import se.obmevo.corbit.client.workflow.control.WorkflowMapComponentOutput;
import se.obmevo.corbit.client.workflow.control.WorkflowMapComponentView;
import se.obmevo.corbit.client.workflow.control.WorkflowMapView;
import se.obmevo.corbit.common.WorkflowComponentCategoryType;

public class WorkflowMapViewSkin extends SkinBase<WorkflowMapView> {

	/**
	 * Holds, for each component view, the exact listener instance attached to its location
	 * properties, so removeComponentListeners can detach that same instance; created lazily by
	 * getListenerWorkflowComponent.
	 */
	private Map<WorkflowMapComponentView, ChangeListener<Number>> mmapWorkflowComponent;
	private Rectangle clipRect;
	/**
	 * Mirrors computeSuggestedLayoutProperty; while true, the next layout pass runs
	 * relayoutToSuggested instead of placing dirty components.
	 */
	private boolean mfRelayoutToSuggested;
	/**
	 * True only while relayoutToSuggested runs; layoutChildren returns at once while it is set.
	 */
	private boolean mfInMiddleOfRelayout;
	/**
	 * The curve currently in the children, kept so it can be removed when the control's drag curve
	 * property changes.
	 */
	private Shape mcurveDrag;
	private Rectangle mrubberBand;
	private EventHandler<MouseEvent> mhandlerComponentEnter;

  /**
   * Left and top floors for component positions in layoutChildren; they are also added to the
   * preferred size.
   */
  private static final double LEFT_INSET = 34;
  private static final double TOP_INSET  = 8;


	public WorkflowMapViewSkin(WorkflowMapView control) {
		super(control);
		new StationWorkflowViewBehavior(control);
		// Removed components lose their listeners before they leave the children. Added components
		// get listeners and are each inserted at index 0, so adding A then B in one change gives
		// the order B, A, with B painted first.
		control.getUIComponents().addListener((ListChangeListener) c-> {
			while (c.next()) {
				if (!c.getRemoved().isEmpty()) {
					removeComponentListeners(c.getRemoved());
					getWorkflowUIChildren().removeAll(c.getRemoved());
				}
				if (!c.getAddedSubList().isEmpty()) {
					initComponentListeners(c.getAddedSubList());
					for(WorkflowMapComponentView cmp : (List<WorkflowMapComponentView>)c.getAddedSubList()){
						getWorkflowUIChildren().add(0, cmp);
					}
				}
			}
			// One layout request per change batch, made after every sub-change has been handled.
			childrenUpdated();
		});
		// initial container
		initComponentListeners(Arrays.asList(control.getPaneInitialContainer()));

		// Links, added or existing, always go to index 0 so they paint beneath components and the
		// drag curve.
		control.getLinks().addListener((ListChangeListener) c -> {
			while (c.next()) {
				if (!c.getRemoved().isEmpty()) {
					for(WorkflowMapComponentLink cmp : (List<WorkflowMapComponentLink>)c.getRemoved()){
						getWorkflowUIChildren().remove(cmp);
					}
				}
				if (!c.getAddedSubList().isEmpty()) {
					for(WorkflowMapComponentLink cmp : (List<WorkflowMapComponentLink>)c.getAddedSubList()){
						getWorkflowUIChildren().add(0, cmp);
					}
				}
			}
			childrenUpdated();
		});

		// The old curve is removed before the new one is appended at the end of the children,
		// which paints it above links and components; a null curve just clears it.
		control.dragCurveProperty().addListener(observable->{
			if(mcurveDrag != null){
				getWorkflowUIChildren().remove(mcurveDrag);
			}
			mcurveDrag = getSkinnable().getDragCurve();
			// need to keep it at the top.
			// TODO: Verify if the add(0...) for links works fine with this.
			if(mcurveDrag != null){
				getWorkflowUIChildren().add(mcurveDrag);
			}
			childrenUpdated();
		});

		// The clip starts at the control's size; handleControlPropertyChanged keeps it in step
		// with width and height.
		clipRect = new Rectangle(control.getWidth(), control.getHeight());
    getSkinnable().setClip(clipRect);

    // Initial child order is the initial container, then the existing components, with the
    // existing links inserted before them all and the rubber band appended last.
    getWorkflowUIChildren().add(control.getPaneInitialContainer());
		initComponentListeners(control.getUIComponents());
		for (WorkflowMapComponentView cmp : control.getUIComponents()) {
			getWorkflowUIChildren().add(cmp);
		}

    for(WorkflowMapComponentLink cmp : control.getLinks()){
      getWorkflowUIChildren().add(0, cmp);
    }

		getWorkflowUIChildren().add(getRubberBand());

		registerChangeListener(getSkinnable().computeSuggestedLayoutProperty(), o -> handleControlPropertyChanged("COMPUTE_SUGGESTED_LAYOUT"));
		registerChangeListener(getSkinnable().widthProperty() , o -> handleControlPropertyChanged("WIDTH"));
		registerChangeListener(getSkinnable().heightProperty(), o -> handleControlPropertyChanged("HEIGHT"));
    registerChangeListener(getSkinnable().zoomProperty(), o -> handleControlPropertyChanged("ZOOM"));

		// Just simulate an property changed to get the proper state
		mfRelayoutToSuggested = getSkinnable().computeSuggestedLayoutProperty().get();
	}


	private void childrenUpdated() {
		// Trigger sizes and relayout
		getSkinnable().requestLayout();
	}


	@Override
	protected double computeMinWidth(double height, double topInset, double rightInset, double bottomInset,
	    double leftInset) {
	  	// Never below 50 px, even for empty content.
	  	return Math.max(super.computeMinWidth(height, topInset, rightInset, bottomInset, leftInset), 50);
	}

	@Override
	protected double computeMinHeight(double width, double topInset, double rightInset, double bottomInset,
	    double leftInset) {
	  	return Math.max(super.computeMinHeight(width, topInset, rightInset, bottomInset, leftInset), 50);
	}

	@Override
	protected double computePrefWidth(double height, double topInset, double rightInset, double bottomInset,
	    double leftInset) {
	  	// Content preference plus the left inset plus 100 px of spare room, e.g. 400 becomes 534.
	  	return super.computePrefWidth(height, topInset, rightInset, bottomInset, leftInset) + LEFT_INSET + 100;
	}

	@Override
	protected double computePrefHeight(double width, double topInset, double rightInset, double bottomInset,
	    double leftInset) {
	  	// Same pattern vertically, e.g. 300 becomes 408.
	  	return super.computePrefHeight(width, topInset, rightInset, bottomInset, leftInset) + TOP_INSET + 100;
	}


	/**
	 * One handler instance is shared by every component so removeEventHandler can match it. On
	 * mouse entry, toFront moves the hovered component to the end of the children so it paints
	 * above any it overlaps.
	 */
	private EventHandler<MouseEvent> getListenerMouseEnterComponent(){
		if(mhandlerComponentEnter == null){
			mhandlerComponentEnter = new EventHandler<MouseEvent>() {
				@Override
				public void handle(MouseEvent evt) {
					Node cmp = (Node)evt.getSource();
					cmp.toFront();
					WorkflowMapViewSkin.this.childrenUpdated();
				}
			};
		}
		return mhandlerComponentEnter;
	}


	private Map<WorkflowMapComponentView, ChangeListener<Number>> getListenerWorkflowComponent(){
		if(mmapWorkflowComponent == null){
			mmapWorkflowComponent = new HashMap<WorkflowMapComponentView, ChangeListener<Number>>();
		}
		return mmapWorkflowComponent;
	}


	/**
	 * The rectangle's geometry is bound to the control's rubberband properties, so the control
	 * drives it without further skin code.
	 */
	private Rectangle getRubberBand(){
		if(mrubberBand == null){
			mrubberBand = new Rectangle();
			mrubberBand.getStyleClass().addAll("rubber-band");
			mrubberBand.xProperty().bind(getSkinnable().rubberbandXProperty());
			mrubberBand.yProperty().bind(getSkinnable().rubberbandYProperty());
			mrubberBand.widthProperty().bind(getSkinnable().rubberbandWidthProperty());
			mrubberBand.heightProperty().bind(getSkinnable().rubberbandHeightProperty());
			mrubberBand.setManaged(false); // prevent scrollpane resize on show rubberband
			mrubberBand.setTranslateZ(1); // on top of everything, interaction transform
		}
		return mrubberBand;
	}

	private ObservableList<Node> getWorkflowUIChildren(){
		return getChildren();
	}

	/**
	 * Dispatches on the keys registered in the constructor: width and height only resize the clip,
	 * while suggested layout and zoom request a new layout.
	 */
	protected void handleControlPropertyChanged(String property) {
		if("WIDTH".equals(property)) {
			clipRect.setWidth(getSkinnable().getWidth());
		}
		else if("HEIGHT".equals(property)) {
			clipRect.setHeight(getSkinnable().getHeight());
		}
		else if ("COMPUTE_SUGGESTED_LAYOUT".equals(property)) {
			mfRelayoutToSuggested = getSkinnable().computeSuggestedLayoutProperty().get();
			getSkinnable().requestLayout();
		}
		else if ("ZOOM".equals(property)) {
			// Invoke a forced layout
			getSkinnable().requestLayout();
		}
	}

	private void initComponentListeners(List<? extends WorkflowMapComponentView> list){
		for(WorkflowMapComponentView cmp : list){
      // The lambda is stored before it is attached, so both X and Y use the instance that
      // removeComponentListeners later looks up.
      getListenerWorkflowComponent().put(cmp, (observable, oldValue, newValue) -> cmp.setDirty(true));
      cmp.locationXProperty().addListener(getListenerWorkflowComponent().get(cmp));
      cmp.locationYProperty().addListener(getListenerWorkflowComponent().get(cmp));
      cmp.addEventHandler(MouseEvent.MOUSE_ENTERED, getListenerMouseEnterComponent());
		}
	}

	public boolean isInMiddleOfRelayout(){
		return mfInMiddleOfRelayout;
	}

	/**	
	 * ContentBounds is the bounds of the layed out contentx as specified by the standard layout, 
	 * it will also account for other standard elements , like scrollbars and such.
	 */
	@Override
	protected void layoutChildren(double contentX, double contentY,
			double contentWidth, double contentHeight)
			{
		// Layout passes requested while a suggested relayout is running are skipped.
		if(isInMiddleOfRelayout()){
			// TODO: Somehow make this work! Big problem - height values cached?... in prefWidth()??
			return;
    }
		// relayoutToSuggested only sets locations and dirty flags. Clearing the property later
		// fires handleControlPropertyChanged, which resets the flag and requests the pass that
		// actually moves the dirty components.
		if(mfRelayoutToSuggested){
			// keep it within bounds
			relayoutToSuggested(contentX + TOP_INSET, contentY + LEFT_INSET, contentWidth - LEFT_INSET, contentHeight - TOP_INSET); // TODO: Figure out if this insets are correct
			Platform.runLater(()->{
				// Disable suggested layout
				getSkinnable().computeSuggestedLayoutProperty().set(false);
		  });
			return;
		}

		if(getSkinnable().getPaneInitialContainer().isDirty()){
			// get its suggested heigh
			double dH = getSkinnable().getPaneInitialContainer().prefHeight(-1);
			// The initial container is clamped only to 0, not to the insets used for other
			// components.
			getSkinnable().getPaneInitialContainer().resizeRelocate(
					Math.max(0.0, getSkinnable().getPaneInitialContainer().locationXProperty().get()),
					Math.max(0.0, getSkinnable().getPaneInitialContainer().locationYProperty().get()),
					getSkinnable().getPaneInitialContainer().prefWidth(-1),
					dH);
			getSkinnable().getPaneInitialContainer().setDirty(false);
		}

		updateClip();
		// Components that are not dirty keep their current bounds. A dirty component stored at
		// (10, 3) is placed at (34, 8).
		for (WorkflowMapComponentView cmp : getSkinnable().getUIComponents()) {
            if (cmp.isDirty()) {
              cmp.resizeRelocate(
								Math.max(LEFT_INSET, cmp.locationXProperty().get()),
								Math.max(TOP_INSET, cmp.locationYProperty().get()),
								cmp.prefWidth(-1),
								cmp.prefHeight(-1));
              cmp.setDirty(false);
			}
		}
	}



	/**
	 * Places cmp at (contentX, contentY), recursively places its downstream chain, and returns the
	 * union of their bounds. Each component is appended to lstUpdated after its successors, since
	 * the add follows the recursion.
	 */
	private Bounds relayout(
			WorkflowMapComponentView cmp,
			double contentX, double contentY,
			List<WorkflowMapComponentView> lstUpdated){

		double dW = 0, dH = 0;
		// A filter's successor goes to its right, 54 px past its right edge; an action's successor
		// stacks 21 px below it.
		double FILTER_TO_ACTION_GAP = 54, ACTION_TO_ACTION_GAP = 21;
		WorkflowMapComponentView nodeTmp = null;
		WorkflowMapComponentOutput outputCurrent = null;

		// Update this component bounds
		cmp.locationXProperty().set(contentX);
		cmp.locationYProperty().set(contentY);
		cmp.setDirty(true);

		dW = cmp.prefWidth(-1);
		// Height is asked for at the preferred width, so width-dependent content reports a
		// matching height.
		dH = cmp.prefHeight(dW);
		BoundingBox box = new BoundingBox(contentX, contentY, dW, dH);

		// Layout any children
		Bounds boundsChild = null;
		nodeTmp = cmp;

		// Iterate through children
		switch (cmp.getComponentModel().getCategory()) {
		// Follows the "pass" output. For a filter at x=50 with width 100, the child goes to x=204;
		// a child 120 wide makes the box width 324 - 50 = 274.
		case FILTER:
			outputCurrent = nodeTmp.getOutputNodeWithUID("pass");
      nodeTmp = getSkinnable().getDestination(outputCurrent);// TODO: move to behaviour // TODO: add check for only passon

			if(nodeTmp != null){
				boundsChild = relayout(
						nodeTmp,
						box.getMaxX() + FILTER_TO_ACTION_GAP,
						box.getMinY(),
						lstUpdated);

				// Update box
				double dMinY = Math.min(contentY, boundsChild.getMinY());
				box = new BoundingBox(
						contentX,
						dMinY,
						boundsChild.getMaxX() - contentX,
						Math.max(box.getMaxY(), boundsChild.getMaxY()) - dMinY);
			}

			break;

		// Follows "passon" only to a different component (by VIID) that is itself an ACTION, so a
		// self-link or non-action target ends the column. An action at y=100 with height 40 puts
		// its successor at y=161.
		case ACTION:
			outputCurrent = nodeTmp.getOutputNodeWithUID("passon");
			nodeTmp = getSkinnable().getDestination(outputCurrent);// TODO: move to behaviour
			if(nodeTmp != null
                && !nodeTmp.getComponentModel().getVIID().equals(cmp.getComponentModel().getVIID())
                && (nodeTmp.getComponentModel().getCategory() == WorkflowComponentCategoryType.ACTION)){
				boundsChild = relayout(
						nodeTmp,
						contentX,
						box.getMaxY() + ACTION_TO_ACTION_GAP,
						lstUpdated);

				double dMinX = Math.min(box.getMinX(), boundsChild.getMinX());
				double dMinY = Math.min(box.getMinY(), boundsChild.getMinY());
				box = new BoundingBox(
						dMinX,
						dMinY,
						Math.max(box.getMaxX(), boundsChild.getMaxX()) - dMinX,
						Math.max(box.getMaxY(), boundsChild.getMaxY()) - dMinY);
			}
			break;
		default:
			break;
		}

		// Recording the component lets relayoutToSuggested skip it when it places leftovers.
		lstUpdated.add(cmp);
		return box;
	}

	/**
	 * Positions the initial container, then the main chain from its "INITIAL" output, with each
	 * chain member's subtree placed NORMAL_GAP (34 px) below the previous one. Any component still
	 * unplaced then starts a further chain below. With contentY 10 and a container height of 60,
	 * the first component lands at y=104.
	 */
	private void relayoutToSuggested(double contentX, double contentY, double contentWidth, double contentHeight){

		double dY =0 , dH = 0;
		double NORMAL_GAP = 34;
		List<WorkflowMapComponentView> lstUpdated = new ArrayList<WorkflowMapComponentView>();
		WorkflowMapComponentView cmpCurrent = null;
		WorkflowMapComponentOutput outputCurrent = null;

		mfInMiddleOfRelayout = true;

		getSkinnable().getPaneInitialContainer().locationXProperty().set(contentX);
		getSkinnable().getPaneInitialContainer().locationYProperty().set(contentY);
		getSkinnable().getPaneInitialContainer().setDirty(true);
		dH = getSkinnable().getPaneInitialContainer().prefHeight(-1);

    // Positon the main trigger node
    outputCurrent = getSkinnable().getPaneInitialContainer().getOutputNodeWithUID("INITIAL");
		dY = contentY + dH + NORMAL_GAP;

		// Layout main triggered nodes
		while((cmpCurrent = getSkinnable().getDestination(outputCurrent)) != null // see if there is a componentnode
				&& ! cmpCurrent.getComponentModel().getVIID().equals(outputCurrent.getComponentVIID())){ // if the cmp is same as owner - dont layout it TODO: Find what happen here

      Bounds bounds = relayout(
          cmpCurrent,
          contentX + LEFT_INSET,
          dY,
          lstUpdated);
      outputCurrent = cmpCurrent.getOutputNodeWithUID("passon"); // TODO: add check for "pass"
			dY = bounds.getMaxY() + NORMAL_GAP;
		}

		// Layout all un arranged nodes
    // TODO: What happens when I click collect or select from DB in two different stations?
		for(WorkflowMapComponentView cmp : getSkinnable().getUIComponents()){
			// Each component not yet placed starts a new chain, and the do-while keeps following
			// its "passon" successors down the same column.
			if(! lstUpdated.contains(cmp)){
				outputCurrent = null;
				cmpCurrent = cmp;
				do{
					Bounds bounds = relayout(
							cmpCurrent,
							contentX + LEFT_INSET,
							dY,
							lstUpdated);
					dY = bounds.getMaxY() + NORMAL_GAP;
          outputCurrent = cmpCurrent.getOutputNodeWithUID("passon"); // TODO: add check for "pass"

        } while((cmpCurrent = getSkinnable().getDestination(outputCurrent))!= null
						&& !cmpCurrent.getComponentModel().getVIID().equals(outputCurrent == null ? "" : outputCurrent.getComponentVIID()));
			}
		}
		mfInMiddleOfRelayout = false;
	}

	/**
	 * Detaches the instances stored by initComponentListeners and the shared mouse handler, then
	 * drops the map entry.
	 */
	private void removeComponentListeners(List<? extends WorkflowMapComponentView> list){
		for(WorkflowMapComponentView cmp : list){
			cmp.locationXProperty().removeListener(getListenerWorkflowComponent().get(cmp));
			cmp.locationYProperty().removeListener(getListenerWorkflowComponent().get(cmp));
			cmp.removeEventHandler(MouseEvent.MOUSE_ENTERED, getListenerMouseEnterComponent());
			getListenerWorkflowComponent().remove(cmp);
		}
	}

	// Ancestor clipping is currently disabled
	private void updateClip(){
	}

	private void updateClip(Parent parent){
		if(parent == null){
			return;
		}
		if(parent.getClip() != null){
			parent.setClip(new Rectangle(clipRect.getWidth(), clipRect.getHeight()));
		}
		else{
			updateClip(parent.getParent());
		}
	}
}
