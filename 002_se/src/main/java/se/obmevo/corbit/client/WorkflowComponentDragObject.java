package se.obmevo.corbit.client;

import java.io.Serializable;
import java.util.List;

import javafx.geometry.Point2D;

/**
 * Serializable drag payload holding the drag origin and the dragged VIIDs.
 */
public class WorkflowComponentDragObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private String mstrUID;
	private List<String> mlstDraggedVIID;
	/**
	 * Stored as two doubles because Point2D is not Serializable; getOrigin rebuilds a new Point2D
	 * on each call.
	 */
	private double mpntOriginLocationX;
	private double mpntOriginLocationY;
	
	public WorkflowComponentDragObject(Point2D pntOrigin) {
		this.setOrigin(pntOrigin.getX(), pntOrigin.getY());
		// Made here, before the dragboard serializes the object, so every copy read back during
		// the drag carries the same UID.
		mstrUID = java.util.UUID.randomUUID().toString();
	}
	
	public List<String> getDraggedVIID() {
		return mlstDraggedVIID;
	}
	
	public Point2D getOrigin() {
		return new Point2D(mpntOriginLocationX, mpntOriginLocationY);
	}
	
	public String getUID() {
		// The UID is made by the constructor; an object read without one gets its own here.
		if (mstrUID == null) {
			mstrUID = java.util.UUID.randomUUID().toString();
		}
		return mstrUID;
	}
	
	public void setDraggedVIID(List<String> lst) {
		mlstDraggedVIID = lst;
	}
	
	public void setOrigin(double dX, double dY) {
		mpntOriginLocationX = dX;
		mpntOriginLocationY = dY;
	}
}
