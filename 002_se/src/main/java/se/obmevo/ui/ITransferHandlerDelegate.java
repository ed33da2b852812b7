package se.obmevo.ui;

import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import se.obmevo.dnd.LDropTarget;

/**
 * Lets a component hand drag-and-drop work to a delegate, using the LTransferSupport wrapper in
 * place of TransferHandler.TransferSupport.
 */
public interface ITransferHandlerDelegate
{
	/**
	 * Compare to 'public boolean canImport(TransferHandler.TransferSupport support)' of 'TransferHandler'.
	 */
	public boolean		canImport(LDropTarget.LTransferSupport support);

	/**
	 * Returns the transferable to export.
	 */
	public Transferable	getTransferable();

	/**
	 * Compare to 'public boolean exportAsDrag(JComponent comp, InputEvent e, int action)' of 'TransferHandler'.
	 */
	public boolean		exportAsDrag(JComponent comp, InputEvent e, int action, TransferHandler handler);

	/**
	 * Compare to 'public boolean importData(TransferHandler.TransferSupport support)' of 'TransferHandler'.
	 */
	public boolean		importData(LDropTarget.LTransferSupport support);

	/**
	 * Compare to 'protected void exportDone(JComponent source, Transferable data, int action)' of 'TransferHandler'.
	 */
	public void			moveDone(JComponent comp, Transferable transferable, int iAction);
}
