/*
 * An output connector on a map component that starts link drags and tracks whether it is occupied.
 * A drag carries the owning component's VIID, this output's UID and the connector's centre in the
 * map view's coordinates, packed in a WorkflowComponentLinkDragObject. The occupied flag switches
 * the "occupied" or "free" style class, and an occupied output starts no drag.
 */
package se.obmevo.corbit.client.workflow.control;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.css.PseudoClass;
import javafx.geometry.Point2D;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.StackPane;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.WorkflowComponentLinkDragObject;

public class WorkflowMapComponentOutput extends StackPane {

	private static final PseudoClass PSEUDO_CLASS_OCCUPIED = PseudoClass.getPseudoClass("occupied"), PSEUDO_CLASS_FREE = PseudoClass.getPseudoClass("free"); 
	
	private static final String DEFAULT_STYLE_CLASS = "station-workflow-component-output";
	
	private StringProperty mpropComponentVIID, mpropUID;
	private BooleanProperty mpropOccupied;
	private Side mside;
	private int miIndex;
	
	public WorkflowMapComponentOutput() {
		super();

		getStyleClass().setAll(DEFAULT_STYLE_CLASS);
		
		// The drag uses LINK mode, replaces the drag image with the empty image from
		// CorbitClientUtil, and consumes the event.
		setOnDragDetected(evt -> {
			if (isOccupied()) return;
			
			Dragboard db = startDragAndDrop(TransferMode.LINK);
			ClipboardContent content = new ClipboardContent();
			Point2D pnt = getDragPoint();
			content.put(CorbitClientUtil.DATAFORMAT_WCMP_LINK, new WorkflowComponentLinkDragObject(getComponentVIID(), getUID(), 
					pnt.getX(), pnt.getY()));
			db.setContent(content);
			db.setDragView(CorbitClientUtil.getEmptyDragImage());
			evt.consume();
    	});
	}
    		
	public StringProperty componentVIIDProperty() {
		if (mpropComponentVIID == null) {
			mpropComponentVIID = new SimpleStringProperty(this, "component VIID", "");
		}
		return mpropComponentVIID;
	}

	public String getComponentVIID() {
		return componentVIIDProperty().get();
	}
	
	/**
	 * Takes the connector's centre in its parent's coordinates, then converts it upward through
	 * each ancestor until a WorkflowMapView is reached. For example, a 10x10 output at (5,20)
	 * inside a component placed at (100,50) in the view yields (10,25), then (110,75). With no
	 * such ancestor the conversion runs up to the root.
	 */
	private Point2D getDragPoint() {
		Point2D point = localToParent(new Point2D(this.getWidth() / 2d, this.getHeight() / 2d));
		Node node = getParent();
		
		while (node != null) {
	        if (node instanceof WorkflowMapView) {
	            break;
	        } else {
	        	point = node.localToParent(point);
	        	node = node.getParent();
	        }
	    }

		node = null;
		
	   return point;
	}
	
	public int getIndex() {
		return miIndex;
	}
	
	public Side getSide() {
		return mside;
	}

	public String getUID() {
		return uidProperty().get();
	}
	
	public boolean isOccupied() {
		return occupiedProperty().get();
	}
	
	public BooleanProperty occupiedProperty() {
		if (mpropOccupied == null) {
			mpropOccupied = new SimpleBooleanProperty(this, "occupied", false);
			// Both classes are removed before the matching one is added, so exactly one is present
			// after any change; before the first change neither is set.
			mpropOccupied.addListener(observable -> {
				getStyleClass().remove("occupied");
				getStyleClass().remove("free");
				
				if (isOccupied()) {
					getStyleClass().add("occupied");
				} else {
					getStyleClass().add("free");
				}
			});
		}
		return mpropOccupied;
	}

	public void setComponentVIID(String str) {
		componentVIIDProperty().set(str);
	}

	public void setOccupied(boolean f) {
		occupiedProperty().set(f);
	}

	public void setIndex(int iIndex) {
		miIndex = iIndex;
	}
	
	public void setSide(Side side) {
		mside = side;
	}
	
	public void setUID(String strUID) {
		uidProperty().set(strUID);
	}
	
	@Override
	public String toString() {
		return "Output for VIID: " + getComponentVIID() + ", UID: " + getUID();
	}

	/**
	 * The default UID is "-" rather than a generated value, so outputs rely on setUID for a
	 * distinct identifier.
	 */
	public StringProperty uidProperty() {
		if (mpropUID == null) {
			mpropUID = new SimpleStringProperty(this, "UID", "-");
		}
		return mpropUID;
	}
	
}
