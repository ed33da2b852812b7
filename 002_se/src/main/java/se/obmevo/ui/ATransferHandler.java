package se.obmevo.ui;

import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.TransferHandler;

import se.obmevo.dnd.LDropTarget;

/**
 * A TransferHandler that passes data, drag, drop and move decisions to a delegate. The subclass
 * supplies the drag icon.
 */
public abstract class ATransferHandler extends TransferHandler {
    private static final long serialVersionUID = 1L;

    private ITransferHandlerDelegate mdelegate;

    public ATransferHandler(ITransferHandlerDelegate delegate) {
        super();
        setDelegate(delegate);
    }

    /**
     * These take LDropTarget.LTransferSupport, a different type from
     * TransferHandler.TransferSupport, so they overload rather than override canImport and
     * importData.
     */
    public boolean canImport(LDropTarget.LTransferSupport support) {
        return getTransferDelegate().canImport(support);
    }

    /**
     * Creates the object to be used as the source for a data transfer, as supplied by the
     * delegate.
     */
    @Override
    protected Transferable createTransferable(JComponent cmp) {
        // The component is ignored; the delegate alone decides the data.
        return getTransferDelegate().getTransferable();
    }

    /**
     * Starts a drag, but only if the delegate allows it.
     */
    @Override
    public void exportAsDrag(JComponent c, InputEvent evt, int action) {
        // The delegate also receives this handler and can veto the drag by returning false.
        if (getTransferDelegate().exportAsDrag(c, evt, action, this)) {
            super.exportAsDrag(c, evt, action);
        }
    }

    /**
     * Inform the source of data that it has been disposed. This implementation does nothing if the
     * data transfer is not a move operation; a move is passed on to the delegate.
     */
    @Override
    protected void exportDone(JComponent source, Transferable data, int action) {
        // Copies need no cleanup at the source, so only a MOVE reaches the delegate.
        if (action == MOVE) {
            getTransferDelegate().moveDone(source, data, action);
        }
    }

    protected abstract ImageIcon getDragIcon();

    @Override
    public int getSourceActions(JComponent cmp) {
        // Every component offers both copy and move.
        return COPY_OR_MOVE;
    }

    protected ITransferHandlerDelegate getTransferDelegate() {
        return mdelegate;
    }

    /**
     * Returns the drag icon as the visual representation of the transfer.
     */
    @Override
    public Icon getVisualRepresentation(Transferable t) {
        return getDragIcon();
    }

    public boolean importData(LDropTarget.LTransferSupport support) {
        return getTransferDelegate().importData(support);
    }

    protected void setDelegate(ITransferHandlerDelegate delegate) {
        this.mdelegate = delegate;
    }
}
