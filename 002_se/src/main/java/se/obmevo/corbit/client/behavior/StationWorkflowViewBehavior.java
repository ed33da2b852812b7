/*
 * Handles keyboard deletion and drag-and-drop on a workflow map view. A key press matching the
 * platform delete binding deletes the selected components through the view. The same drag-over and
 * drop handlers are installed on the view and on its drop node, including a drop node set later.
 * These handlers serve two kinds of drag: moving components, where each drag-over shifts every
 * dragged component by the pointer's zoom-scaled travel, and linking, where a line follows the
 * pointer, inputs under it are highlighted and a drop adds a link. The accumulated drag offset and
 * the last drag id are state shared by these handlers.
 */
package se.obmevo.corbit.client.behavior;

import com.pelbera.util.OSUtil;

import javafx.scene.Node;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.shape.Line;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.WorkflowComponentDragObject;
import se.obmevo.corbit.client.WorkflowComponentLinkDragObject;
import se.obmevo.corbit.client.workflow.control.WorkflowMapComponentInput;
import se.obmevo.corbit.client.workflow.control.WorkflowMapComponentView;
import se.obmevo.corbit.client.workflow.control.WorkflowMapView;

public class StationWorkflowViewBehavior {

    private static final String DELETE = "Delete";

    /**
     * Checked against every key press on the view; it is chosen once, in the static block below.
     */
    public static KeyCodeCombination DELETE_BINDING;

    static {
        // The delete shortcut depends on the platform: Ctrl+D on Windows, Meta+Backspace
        // elsewhere. Arrow keys and Tab move the focus as the scene does for every node.
        if (OSUtil.isWindows()) {
            DELETE_BINDING = new KeyCodeCombination(KeyCode.D, KeyCombination.CONTROL_DOWN);
        } else {
            DELETE_BINDING = new KeyCodeCombination(KeyCode.BACK_SPACE, KeyCombination.META_DOWN);
        }
    }

    private final WorkflowMapView mcontrol;

    /**
     * Create a behavior for the given workflow map view.
     *
     * @param control
     *        The workflow map view.
     */
    public StationWorkflowViewBehavior(final WorkflowMapView control) {
        mcontrol = control;
        control.addEventHandler(KeyEvent.KEY_PRESSED, evt -> {
            if (DELETE_BINDING.match(evt)) {
                // Consuming the event keeps the key press from reaching other handlers after the
                // delete.
                callAction(DELETE);
                evt.consume();
            }
        });

        initDnD(control, false);

        // A drop node that is already present gets the handlers now; the listener below covers one
        // set later.
        if (control.dropNodeProperty().get() != null) {
            initDnD(control.dropNodeProperty().get(), true);
        }

        control.dropNodeProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                initDnD(newValue, true);
            }
        });
    }

    protected void callAction(String name) {
        // Only the delete name has a case; any other name does nothing.
        switch (name) {
            case DELETE:
                getControl().doDeleteSelected();
                break;
        }
    }

    public void dispose() {
    }

    protected WorkflowMapView getControl() {
        return mcontrol;
    }

    /**
     * Id of the drag object the offset below belongs to; a new id restarts the offset at zero.
     */
    private String dragUid;

    /**
     * Travel, in zoom-scaled units, already applied to the dragged components during the current
     * drag.
     */
    private double dragDeltaX;
    private double dragDeltaY;

    private void initDnD(Node node, boolean linkedDrag) {
        node.setOnDragOver(evt -> {
            // An event consumed by another handler is skipped here.
            if (!evt.isConsumed()) {
                if (evt.getDragboard().hasContent(CorbitClientUtil.DATAFORMAT_WORKFLOW_COMPONENT)) {
                    evt.acceptTransferModes(TransferMode.ANY);
                    moveDragged(evt);
                    evt.consume();
                }
                // This is checked separately from the component format, so a dragboard holding
                // both formats runs both branches.
                if (evt.getDragboard().hasContent(CorbitClientUtil.DATAFORMAT_WCMP_LINK)) {
                    evt.acceptTransferModes(TransferMode.LINK);

                    final Dragboard dragboard = evt.getDragboard();
                    final WorkflowComponentLinkDragObject dragObject = (WorkflowComponentLinkDragObject) dragboard.getContent(CorbitClientUtil.DATAFORMAT_WCMP_LINK);

                    // A new line replaces the drag curve on each drag-over, running from the
                    // link's start point to the pointer.
                    Line curve = new Line();
                    curve.getStyleClass().add("station-workflow-link-drag");
                    curve.setStartX(dragObject.getX());
                    curve.setStartY(dragObject.getY());
                    curve.setEndX(evt.getX());
                    curve.setEndY(evt.getY());
                    getControl().setDragCurve(curve);

                    for (WorkflowMapComponentInput inputNode : getControl().getInputNodes()) {
                        // The scene point is converted into each input's local coordinates; only
                        // inputs under the pointer keep the drag-over style, so the highlight
                        // follows the pointer.
                        if (inputNode.contains(inputNode.sceneToLocal(evt.getSceneX(), evt.getSceneY()))) {
                            if (!inputNode.getStyleClass().contains("drag-over")) {
                                inputNode.getStyleClass().add("drag-over");
                            }
                        } else {
                            inputNode.getStyleClass().remove("drag-over");
                        }
                    }
                    evt.consume();
                }
            }
        });

        node.setOnDragDropped(evt -> {
            boolean success = false;
            final Dragboard dragboard = evt.getDragboard();
            if (dragboard.hasContent(CorbitClientUtil.DATAFORMAT_WORKFLOW_COMPONENT)) {
                moveDragged(evt);
                success = true;

                evt.setDropCompleted(success);
                evt.consume();
            } else if (dragboard.hasContent(CorbitClientUtil.DATAFORMAT_WCMP_LINK)) {
                final WorkflowComponentLinkDragObject dragObject = (WorkflowComponentLinkDragObject) dragboard.getContent(CorbitClientUtil.DATAFORMAT_WCMP_LINK);
                // Every input loses its highlight, and each input under the drop point receives a
                // link from the dragged connector.
                for (WorkflowMapComponentInput inputNode : getControl().getInputNodes()) {
                    inputNode.getStyleClass().remove("drag-over");
                    if (inputNode.contains(inputNode.sceneToLocal(evt.getSceneX(), evt.getSceneY()))) {
                        getControl().addLink(dragObject.getComponentVIID(), dragObject.getConnectorUID(),inputNode.getComponentVIID(), inputNode.getUID());
                        success = true;
                    }
                }
                evt.setDropCompleted(success);
                evt.consume();
            }
            // reset relative drag position
            dragDeltaX = 0;
            dragDeltaY = 0;
            getControl().requestLayout();
        });
    }

    private void moveDragged(DragEvent evt) {
        final WorkflowComponentDragObject dragObject = (WorkflowComponentDragObject) evt.getDragboard().getContent(CorbitClientUtil.DATAFORMAT_WORKFLOW_COMPONENT);

        // The offset is reset when no drag id is recorded yet or it differs from the current
        // drag object's id.
        if (dragUid == null || !dragUid.equals(dragObject.getUID())) {
            dragUid = dragObject.getUID();
            dragDeltaX = 0;
            dragDeltaY = 0;
        }

        // Pointer travel in map units: the scene position and the origin are divided by the zoom,
        // and the offset already applied is subtracted. At zoom 2 with scene x 300, origin x 200
        // and no offset, deltaX is 150 - 0 - 100 = 50.
        double deltaX = (evt.getSceneX() * 1d / getControl().zoomProperty().get()) - dragDeltaX - (dragObject.getOrigin().getX() * 1d / getControl().zoomProperty().get());
        double deltaY = (evt.getSceneY() * 1d / getControl().zoomProperty().get()) - dragDeltaY - (dragObject.getOrigin().getY() * 1d / getControl().zoomProperty().get());
        // The origin now holds the zoom-scaled pointer position for the next drag-over.
        dragObject.setOrigin(evt.getSceneX() * 1d / getControl().zoomProperty().get(), evt.getSceneY() * 1d / getControl().zoomProperty().get());

        dragDeltaX += deltaX;
        dragDeltaY += deltaY;
        WorkflowMapComponentView component = null;
        // Each dragged component moves by the same delta, so the spacing between them is kept.
        for (String viid : dragObject.getDraggedVIID()) {
            component = getControl().getUIComponentWithVIID(viid);
            component.move(deltaX, deltaY);
        }
        getControl().requestLayout();
    }
}
