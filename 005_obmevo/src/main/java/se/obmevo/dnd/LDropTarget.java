package se.obmevo.dnd;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;

/**
 * Drop target that hands the drop on to its delegate: the delegate finds the drop location for the
 * mouse point, decides whether the data can be imported there, shows the location while dragging
 * and imports the data on drop.
 */
public class LDropTarget extends DropTarget {

	private static final long serialVersionUID = 1L;

	private final IDropDelegate mdelegate;
	private Object mobjState;

	public LDropTarget(IDropDelegate delegate) {
		super();
		mdelegate = delegate;
	}

	/**
	 * Shows the drop location when the delegate can import there, else rejects the drag.
	 */
	private void dragAt(DropTargetDragEvent evt) {
		LTransferSupport support = new LTransferSupport(mdelegate.findDropLocationForPoint(evt.getLocation()), evt.getCurrentDataFlavors());
		if (mdelegate.canImport(support)) {
			evt.acceptDrag(evt.getDropAction());
			mobjState = mdelegate.setDropLocation(support.getDropLocation(), mobjState, false);
		} else {
			evt.rejectDrag();
			mobjState = mdelegate.setDropLocation(null, mobjState, false);
		}
	}

	@Override
	public synchronized void dragEnter(DropTargetDragEvent evt) {
		super.dragEnter(evt);
		dragAt(evt);
	}

	@Override
	public synchronized void dragExit(DropTargetEvent evt) {
		super.dragExit(evt);
		mobjState = mdelegate.setDropLocation(null, mobjState, false);
		mdelegate.dndComplete();
	}

	@Override
	public synchronized void dragOver(DropTargetDragEvent evt) {
		super.dragOver(evt);
		dragAt(evt);
	}

	@Override
	public synchronized void drop(DropTargetDropEvent evt) {
		LTransferSupport support = new LTransferSupport(mdelegate.findDropLocationForPoint(evt.getLocation()), evt.getCurrentDataFlavors());
		boolean fDone = false;

		if (mdelegate.canImport(support)) {
			evt.acceptDrop(evt.getDropAction() == DnDConstants.ACTION_NONE ? DnDConstants.ACTION_MOVE : evt.getDropAction());
			mobjState = mdelegate.setDropLocation(support.getDropLocation(), mobjState, true);
			fDone = mdelegate.importData(support);
		} else {
			evt.rejectDrop();
		}
		evt.dropComplete(fDone);
		mobjState = mdelegate.setDropLocation(null, mobjState, false);
		mdelegate.dndComplete();
	}

	/**
	 * The place of a drop in the target component.
	 */
	public static class LDropLocation {
		private final Point mpntDrop;

		public LDropLocation(Point pntDrop) {
			mpntDrop = pntDrop;
		}

		public Point getDropPoint() {
			return mpntDrop;
		}
	}

	/**
	 * What the delegate is given of a drag or drop: its location and the offered data flavors.
	 */
	public static class LTransferSupport {
		private final LDropLocation mlocation;
		private final DataFlavor[] mrgflavor;

		private LTransferSupport(LDropLocation location, DataFlavor[] rgflavor) {
			mlocation = location;
			mrgflavor = rgflavor;
		}

		public DataFlavor[] getDataFlavors() {
			return mrgflavor;
		}

		public LDropLocation getDropLocation() {
			return mlocation;
		}
	}
}
