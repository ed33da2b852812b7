/*
 * Common contract for map elements that can be selected, moved by a delta, snapshotted and
 * identified by VIID.
 */
package se.obmevo.corbit.client.workflow.control;

import javafx.geometry.Bounds;
import javafx.scene.SnapshotParameters;
import javafx.scene.image.WritableImage;

public interface IWorkflowMapUIComponent {
	/**
	 * JavaFX Node already declares getBoundsInParent and snapshot with these signatures, so a Node
	 * subclass fulfils them without extra code.
	 */
	public Bounds getBoundsInParent();
	public String getVIID();
	public boolean isSelected();
	public void move(double dDeltaX, double dDeltaY);
	public void setSelected(boolean fSelected);
	public WritableImage snapshot(SnapshotParameters params, WritableImage image);
}
