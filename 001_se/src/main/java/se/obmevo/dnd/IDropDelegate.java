/*
 * Declares the operations a drop target hands off to a delegate: supplying a transfer handler,
 * checking and importing transfers, and mapping points to drop locations.
 */
package se.obmevo.dnd;

import java.awt.Point;

import javax.swing.TransferHandler;

import se.obmevo.dnd.LDropTarget.LDropLocation;
import se.obmevo.dnd.LDropTarget.LTransferSupport;

public interface IDropDelegate {
	public TransferHandler getTransferHandler();
	public boolean importData(LTransferSupport support);
	public LDropLocation findDropLocationForPoint(Point location);
	/**
	 * Takes a drop location, a state object and a show flag, and returns an object.
	 */
	public Object setDropLocation(LDropLocation dl, Object oState, boolean fShow);
	public boolean canImport(LTransferSupport support);
	public void dndComplete();
}
