/*
 * Wires mouse and drag handlers onto one workflow map component so it can be selected, edited on
 * double click and dragged together with the rest of the selection. A press records the scene
 * point and selects the component unless it is already selected. Drag detection then puts the
 * selected components' VIIDs and that press point on the dragboard and saves each component's
 * starting location. When a drag ends without being accepted, those saved locations are written
 * back, and the saved map is cleared after every drag. The selection comes from the parent map
 * view, so the component must sit directly in a WorkflowMapView.
 */
package se.obmevo.corbit.client.behavior;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.geometry.BoundingBox;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.WorkflowComponentDragObject;
import se.obmevo.corbit.client.workflow.control.WorkflowMapComponentView;
import se.obmevo.corbit.client.workflow.control.WorkflowMapView;

/**
 * Behavior for the {@link WorkflowMapComponentView} control: handles selection, editing on double click and
 * dragging of the selected components.
 */
public class StationComponentBehavior {

    /**
     * The component this behavior handles; arrow keys and Tab move the focus as the scene does
     * for every node.
     */
    private final WorkflowMapComponentView mcontrol;

    /**
     * Scene coordinates of the last mouse press; they become the origin of the drag object built
     * when a drag is detected.
     */
    private Point2D pressPoint;

    /**
     * Create a behavior for the given workflow map component.
     *
     * @param control
     *        The workflow map component.
     */
    public StationComponentBehavior(final WorkflowMapComponentView control) {
        mcontrol = control;

        control.addEventHandler(MouseEvent.MOUSE_CLICKED, evt -> {
            // The popup-trigger check keeps a double click that opens a context menu from also
            // starting an edit.
            if ((evt.getClickCount() == 2) && (!evt.isPopupTrigger())) {
                editControl();
            }
        });

        control.addEventHandler(MouseEvent.MOUSE_PRESSED, evt -> {
            pressPoint = new Point2D(evt.getSceneX(), evt.getSceneY());
            List<WorkflowMapComponentView> selectedComponents = getView(control).getSelectedDragableComponents();
            // A press on a component that is already selected leaves the selection alone, so a
            // group can be dragged by grabbing any of its members.
            if (!selectedComponents.contains(control)) {
                getView(control).handleSelection(control, evt);
            }
        });

        control.setOnMousePressed(evt -> {
        });

        control.setOnDragDone(evt -> {
            // An unaccepted drop restores the locations saved at drag start, because the map view
            // moves the components live on each drag-over.
            if (!evt.isAccepted()) {
                if (originDragMap != null) {
                    // drag was not accepted, move the components back to where they started
                    for (WorkflowMapComponentView component : originDragMap.keySet()) {
                        component.locationXProperty().set(originDragMap.get(component).getX());
                        component.locationYProperty().set(originDragMap.get(component).getY());
                    }
                    control.requestLayout();
                }
            }
            // Cleared after every drag so that a later drag never restores stale positions.
            originDragMap = null;
        });

        control.setOnDragDetected(evt -> {
            List<WorkflowMapComponentView> selectedComponents = getView(control).getSelectedDragableComponents();
            // With nothing selected, no drag is started and the event is left unconsumed.
            if (selectedComponents.size() > 0) {

                final Dragboard dragboard = control.startDragAndDrop(TransferMode.MOVE);
                final ClipboardContent content = new ClipboardContent();

                List<String> viids = new ArrayList<>();
                Bounds snapshotBounds = null;
                originDragMap = new HashMap<>();
                for (WorkflowMapComponentView component : selectedComponents) {
                    viids.add(component.getVIID());
                    originDragMap.put(component, new Point2D(component.locationXProperty().get(), component.locationYProperty().get()));
                    if (snapshotBounds == null) {
                        snapshotBounds = component.getBoundsInParent();
                    } else {
                        snapshotBounds = computeUnion(snapshotBounds, component.getBoundsInParent());
                    }
                }

                final WorkflowComponentDragObject drag = new WorkflowComponentDragObject(pressPoint);
                drag.setDraggedVIID(viids);
                content.put(CorbitClientUtil.DATAFORMAT_WORKFLOW_COMPONENT, drag);
                dragboard.setContent(content);

                // An empty drag image is used because the dragged components themselves are moved
                // on the map.
                dragboard.setDragView(CorbitClientUtil.getEmptyDragImage());

                evt.consume();
            }
        });
    }

    /**
     * Returns the smallest box covering both bounds; for (0,0,10,10) and (5,5,10,10) the maxima
     * are 10 and 15, giving (0,0,15,15).
     */
    private Bounds computeUnion(Bounds originalBounds, Bounds newBounds) {
        double minX = Math.min(originalBounds.getMinX(), newBounds.getMinX());
        double minY = Math.min(originalBounds.getMinY(), newBounds.getMinY());
        double width = Math.max(originalBounds.getMaxX(), newBounds.getMaxX()) - minX;
        double height = Math.max(originalBounds.getMaxY(), newBounds.getMaxY()) - minY;
        return new BoundingBox(minX, minY, width, height);
    }

    /**
     * Starting locations of the dragged components, filled when a drag is detected and null
     * outside a drag.
     */
    private Map<WorkflowMapComponentView, Point2D> originDragMap;

    public void dispose() {
    }

    protected WorkflowMapComponentView getControl() {
        return mcontrol;
    }

    private void editControl() {
        getControl().edit();
    }

    public WorkflowMapView getView(final WorkflowMapComponentView workflowMapComponentView) {
        // Casts the parent without a check, so the component must be a direct child of a
        // WorkflowMapView or a ClassCastException follows.
        return (WorkflowMapView) workflowMapComponentView.getParent();
    }

}
